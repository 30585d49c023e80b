package spm.utils

import oscar.cp._

import scala.io.Source

class SimplePreProcessOld {

  // The file name
  private[this] var filename = ""
  
  // The minimum support
  var minsup: Int = _

  // The minimum length of a sequence
  var lmin = 1

  // The maximum length of a sequence
  var lmax = 0

  // Horizontal database
  var hSdb = Array[Array[Int]]()

  // The maximum length of a sequence in the database
  var seqLenMax = 1

  // The number of sequence by item
  var supportCounter = Array[Int]()

  // For each i, lastItemPosInSid(i)(sid) denote the last occurence of item i in sequence sid
  var lastItemPosInSid = Array[Array[Int]]()

  // For each i, firstItemPosInSid(i)(sid) denote the first occurence of item i in sequence sid
  var firstItemPosInSid = Array[Array[Int]]()

  // For each i, hSdbLastNextPos(sid)(i) denote the next position of the last occurence of an item in sequence sid
  var hSdbLastNextPos = Array[Array[Int]]()

  // For each item we got his old value before the filtering
  var backToOldItems = Array[Int]()

  // Array of the items in the database
  var items = Array[Int]()

  // Array of the items with support < minsup in the database
  var unFreq = Array[Int]()

  // Set of the items with support >= minsup in the database
  var freq = Set[Int]()

  // The number of sequence in the database
  var nSeq: Int = 0

  // The number of items in the database
  var nItems: Int = 0

  // Time spend in pre-processing
  var pptime: Double = 0.0

  private[this] var oldNItems: Int = 0

  
  /** Initialisation with minsup as an Int */
  def getStart(name: String, sup: Int): Unit = {
    
    // Get the filename
    filename = name
    
    // Read the square database
    hSdb = time { readFile() }
    
    // Get the number of sequence in the database
    nSeq = hSdb.length
    items = hSdb.flatten.distinct
    nItems = items.length
    oldNItems = nItems

    // Get the minsup
    minsup = sup 
    
    // Build the horizontal and vertical database without the non-frequent item and get the frequent patterns
    // The vertical database is not in the attribut but can be get by the attribut supportCounter
    time {compute(hSdb)}

    // Get the length of longest sequence
    seqLenMax = Array.tabulate(nSeq)(i => hSdb(i).length).max
    // lmax = 0 means no cap on sequence length.
    if(lmax != 0 && lmax < seqLenMax) {
      seqLenMax = lmax
    }
  }

  
  /** Initialisation with minsup as a Double */
  def getStart(name: String, per: Double): Unit = {
    
    // Get the filename
    filename = name
    
    // Read the square database
    hSdb = time {readFile()}
    
    // Get the number of sequence in the database
    nSeq = hSdb.length
    items = hSdb.flatten.distinct
    nItems = items.length
    oldNItems = nItems

    // Get the minsup
    minsup = math.floor(per * nSeq).toInt 
    
    // Build the horizontal and vertical database without the non-frequent item and get the frequent patterns
    // The vertical database is not in the attribut but can be get by the attribut supportCounter
    time {compute(hSdb)}

    // Get the length of longest sequence
    seqLenMax = Array.tabulate(nSeq)(i => hSdb(i).length).max
    if(lmax != 0 && lmax < seqLenMax) {
      seqLenMax = lmax
    }
  }

  
  /** 
   * Methode wich filter the item by his support
   * And get the frequent items
   */
  private[this] def compute(oldTab: Array[Array[Int]]): Unit = {
    
    // Initialise the nessesary array with their dimension
    lastItemPosInSid = Array.ofDim[Int](nItems + 1, nSeq)
    backToOldItems = Array.ofDim[Int](nItems + 1)
    supportCounter = Array.ofDim[Int](nItems + 1)
    supportCounter(0) = 0
    // Indexed by the file's item values, which may exceed the number of distinct items.
    val correspondanceItem = Array.ofDim[Int](items.max + 1)
    
    // Counter of item
    var compteurItem: Int = 1
    
    var sid = 0
    
    // For each sequence
    while(sid < nSeq) {
      var j = 0
      val len = oldTab(sid).length
      // Reset per sequence so that support counts sequences containing the item, not occurrences.
      val visitedItem = Array.ofDim[Boolean](nItems + 1)
      while(j < len) {
        val item = oldTab(sid)(j)
        
        // If unknow item
        if(correspondanceItem(item) == 0) {
          
          // Give him a new name (int)
          correspondanceItem(item) = compteurItem
          
          // Get the correspondence between the old and the new name
          backToOldItems(compteurItem) = item
          compteurItem += 1
        }
        
        // Give him his new value in the database
        val newItem = correspondanceItem(item)
        // compute is called with hSdb itself, so this renames the database in place; items get new
        // names 1, 2, … in order of first appearance, and 0 is never used.
        hSdb(sid)(j) = newItem
        
        // Get the last occurence of the item 
        if(lastItemPosInSid(newItem)(sid) < j + 1)
          // Positions are stored 1-based so that 0 means the item does not occur in sequence sid.
          lastItemPosInSid(newItem)(sid) = j + 1
        
        j += 1
        
        // If first occurence in sequence
        if(!visitedItem(newItem)) {
          
          // Increase the support
          supportCounter(newItem) += 1
          visitedItem(newItem) = true
          
          // If item frequent
          if(supportCounter(newItem) >= minsup)
            // An item joins freq the first time its support reaches minsup; being a Set, later
            // additions change nothing.
            freq ++= Set(newItem)
        }
      }
      sid += 1
    }
    
    // Get the new items value and the non-frequent items
    items = 1 to nItems
    // Items never reaching minsup during the scan.
    unFreq = items diff freq.toSeq
  }

  
  /**
   * Methode getting the new horizontal and vertical database without the non frequent items
   * @return The new horizontal database
   */
  def newSdb(): Array[Array[Int]] = {
    val seqIds = (0 until nSeq)
    
    // Set of all the reachable sequences in the database by the frequent item
    var reachSeq = Set.empty[Int]
    
    // Get all the items reachable and the sequences Ids
    time {
      for(it <- freq) {
        reachSeq ++= seqIds.filter(seqId => lastItemPosInSid(it)(seqId) != 0).toSet
      }
    }
    
    // The new horizontal database
    var oldTab = Array[Array[Int]]()
    
    // For all sequence, if sequence not empty add it to the new database
    var i = 0
    while(i < nSeq) {
      val freqSeq = hSdb(i).filter(freq.contains(_))
      // A sequence survives only if it keeps at least one frequent item and at least lmin of them.
      if(freqSeq.length != 0 && freqSeq.length >= lmin)
        oldTab ++= Array(freqSeq)
      i += 1
    }
    
    // Get the new database parameter
    nSeq = oldTab.size
    // computeNew renames the surviving items again, as 1..freq.size.
    nItems = freq.size
    
    // Compute the horizontal and vertical database without the unFrequent Items
    time {computeNew(oldTab)}

    //Get the length of longest sequence
    if(hSdb.length != 0) {
      // hSdb here is the rebuilt database from computeNew, so lengths are after filtering.
      seqLenMax = Array.tabulate(nSeq)(i => hSdb(i).length).max
      if(lmax != 0 && lmax < seqLenMax) {
        seqLenMax = lmax
      }
    } else {
      // -1 marks a database left empty by the filtering.
      seqLenMax = -1
    }
    hSdb
  }

  
  /** Method sorting the items in decreasing order of there support */
  def sortItemBySupport(): Unit = {
    // supportCounter is indexed by item name, so items must hold the current names.
    sortByWeigth(items, supportCounter)
  }
  
  /** Method sorting the sequences in decreasing order of there length
   *  @return array corresponding to the order of each sequence
   */
  def sortSeqByLength(): Array[Int] = {
    val seq: Array[Int] = 0 until nSeq
    val seqlen = Array.tabulate(nSeq)(e => hSdb(e).length)
    sortByWeigth(seq, seqlen)
    // seq(k) is the sid of the k-th longest sequence.
    seq
  }

  
  /**
   * Methode wich rename the items of the filtered database
   * And build the positions tables of each item
   */
  private[this] def computeNew(oldTab: Array[Array[Int]]): Unit = {
    
    // New horizontal Database
    hSdb = Array[Array[Int]]()
    
    // Initialise the nessesary array with their dimension
    lastItemPosInSid = Array.ofDim[Int](nItems + 1, nSeq)
    firstItemPosInSid = Array.ofDim[Int](nItems + 1, nSeq)
    backToOldItems = Array.ofDim[Int](nItems + 1)
    supportCounter = Array.ofDim[Int](nItems + 1)
    supportCounter(0) = 0
    // Sized by oldNItems because the input still uses the names given by compute.
    val correspondanceItem = Array.ofDim[Int](oldNItems + 1)
      
    var sid = 0
    var compteurItem: Int = 1
    
    while(sid < nSeq) {
      val len = oldTab(sid).length
      val temp = Array.ofDim[Int](len)
      val visitedItem = Array.ofDim[Boolean](nItems + 1)
      var j = 0
      while(j < len) {
        val item = oldTab(sid)(j)
        if(correspondanceItem(item) == 0) {
          correspondanceItem(item) = compteurItem
          backToOldItems(compteurItem) = item
          compteurItem += 1
        }
        val newItem = correspondanceItem(item)
        temp(j) = newItem
        if(lastItemPosInSid(newItem)(sid) < j + 1)
          lastItemPosInSid(newItem)(sid) = j + 1
        
        // If first occurence in sequence
        if(!visitedItem(newItem)) {
          supportCounter(newItem) += 1
          // Also 1-based; 0 means absent.
          firstItemPosInSid(newItem)(sid) = j + 1
          visitedItem(newItem) = true
        }
        j += 1
      }
      hSdb = hSdb ++ Array(temp)
      sid += 1
    }
      
    sid = 0
      
    while(sid < nSeq) {
      var j = 0
      val len = oldTab(sid).length
      val tempLastNext = Array.ofDim[Int](len)
      // Last 1-based position of every item in sequence sid, 0 for absent items.
      val col = lastItemPosInSid.map(x => x(sid))
      while(j < len) {
        // For position j + 1, keep only the last occurrences strictly after it; e.g. last
        // positions {2, 5, 7} and j = 1 give 5, and 0 is stored when none remain.
        val tab = col.filter(p => p != 0 && p > j + 1)
        if(!tab.isEmpty)
          tempLastNext(j) = tab.min
        j += 1
      }
      hSdbLastNextPos ++= Array(tempLastNext)
      sid += 1
    }
    
    // compteurItem ends one past the last name handed out.
    items = 1 to compteurItem - 1
  }

  
  /** Read the file and get the database */
  private[this] def readFile(): Array[Array[Int]] = {
    // Each line is one sequence of space-separated ints; an empty token, e.g. from two adjacent
    // spaces, makes toInt throw.
    val source = Source.fromFile(filename)
    try source.getLines.map(_.split(" ").map(_.trim.toInt)).toArray finally source.close()
  }

  
  /** Method return the time of exectution of a block */
  private[this] def time[R](block: => R): R = {
    val t0 = System.nanoTime()
    val result = block    // call-by-name
    val t1 = System.nanoTime()
    var t = t1 - t0
    // Adds this block's duration, in seconds, to the total preprocessing time.
    pptime += t / 1000000000.0
    result
  }

  
  /** Method sorting xs in decreasing order of the weigth ws */
  private[this] def sortByWeigth(xs: Array[Int], ws: Array[Int]): Unit = {
    def swap(i: Int, j: Int) {
      val t = xs(i); xs(i) = xs(j); xs(j) = t
    }
    def sort(l: Int, r: Int) {
      // Weights are looked up by element value, not by position, so every element of xs must be a
      // valid index into ws.
      val pivot = ws(xs((l + r) / 2))
      var i = l; var j = r
      while (i <= j) {
        while (ws(xs(i)) > pivot) i += 1
        while (ws(xs(j)) < pivot) j -= 1
        if (i <= j) {
          swap(i, j)
          i += 1
          j -= 1
        }
      }
      if (l < j) sort(l, j)
      if (j < r) sort(i, r)
    }
    // In-place quicksort in decreasing weight; equal weights keep no guaranteed order.
    if (xs.length > 0) sort(0, xs.length - 1)
  }
}

/** Factory object */
object SimplePreProcessOld {
  
  def apply(filename: String, minsup: Int): SimplePreProcessOld = {
    val p = new SimplePreProcessOld()
    p.getStart(filename, minsup)
    p
  }

  def apply(filename: String, per: Double): SimplePreProcessOld = {
    val p = new SimplePreProcessOld()
    p.getStart(filename, per)
    p
  }

  def apply(filename: String, minsup: Int, lmin: Int, lmax: Int): SimplePreProcessOld = {
    val p = new SimplePreProcessOld()
    // lmin and lmax must be set before getStart, which reads them.
    p.lmin = lmin
    p.lmax = lmax
    p.getStart(filename, minsup)
    p
  }

  def apply(filename: String, per: Double, lmin: Int, lmax: Int): SimplePreProcessOld = {
    val p = new SimplePreProcessOld()
    p.lmin = lmin
    p.lmax = lmax
    p.getStart(filename, per)
    p
  }
}
