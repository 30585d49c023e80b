package spm.utils

import scala.io.Source

/**
  * Class to read and process the sequence database
  */
class PreProcess {

  private[this] var filename = ""

  private[this] var maxItem = 0

  var minsup: Int = _
  /** min length for the mined pattern */
  var lmin: Int = 1
  /** max length for the mined pattern */
  var lmax: Int = 0
  var minGapTime: Int = 0
  var maxGapTime: Int = 0

  var hSdb: Array[Array[Int]] = Array.empty[Array[Int]]
  // Time sequence database
  var hSdbTime: Array[Array[Int]] = Array.empty[Array[Int]]
  // Sequence Maximum length in the database
  var seqLenMax: Int = 1
  // Support values of the items
  var supportCounter: Array[Int] = Array.empty[Int]
  // Positions of all the items
  var lastItemPosInSid: Array[Array[Int]] = Array.empty[Array[Int]]
  var firstItemPosInSid: Array[Array[Int]] = Array.empty[Array[Int]]
  // Position in each sequence for each item
  var hSdbLastNextPos: Array[Array[Int]] = Array.empty[Array[Int]]
  /** correspondance between new and old items */
  var backToOldItems: Array[Int] = Array.empty[Int]
  /** correspondance between old and new items */
  var correspondanceItem: Array[Int] = Array.empty[Int]

  /** array of the items in the database */
  var items: Array[Int] = Array.empty[Int]
  /** array of the items that doesn't respect the min support in the database */
  var unFreq: Array[Int] = Array.empty[Int]
  /** array of the items that respect the min support in the database */
  var freq: Array[Int] = Array.empty[Int]
  /** number of transactions in the database */
  var nSeq = 0
  /** number of items in the database */
  var nItems = 0

  var pptime: Double = 0.0
  var sparsity: Int = 2
  private[this] var oldNItems: Int = 0

  /**
    * Method to read the database and call the oder methods
   **/
  def getStart(typeDb: Int, name: String, sup: Int): Unit = {
    filename = name
    hSdb = time(readFile())
    nSeq = hSdb.length
    items = hSdb.flatten.distinct
    nItems = items.length
    oldNItems = nItems
    maxItem = items.max
    minsup = sup
    time(compute(hSdb))
    seqLenMax = Array.tabulate(nSeq)(i => hSdb(i).length).max
    // lmax of 0 means no cap on pattern length.
    if (lmax != 0 && lmax < seqLenMax) seqLenMax = lmax
  }
  /**
    * Method to read the database and count the support to determine unfrequent items to delete and
    * try to recode at the same time
   **/
  private[this] def compute(oldTab: Array[Array[Int]]): Unit = {
    lastItemPosInSid = Array.ofDim[Int](nItems + 1, nSeq)
    backToOldItems = Array.ofDim[Int](nItems + 1)
    supportCounter = Array.ofDim[Int](nItems + 1)
    supportCounter(0) = 0
    val initVisitedItem, visitedItem = Array.ofDim[Boolean](nItems + 1)
    val generalVisitedItem = Array.ofDim[Boolean](nItems + 1)
    val tempFreq = Array.ofDim[Int](nItems + 1)
    // Local map indexed by original item value, so it needs maxItem + 1 slots; 0 means "not yet
    // recoded".
    val correspondanceItem = Array.ofDim[Int](maxItem + 1)
    var (i, j, item, newItem, len) = (0, 0, 0, 0, 0)
    var compteurItem = 1
    var nFreqItem = 0
    var sumMoyItem = 0d
    while (i < nSeq) { // for each sequence in the database
      // while we don't reach the end of the sequence
      j = 0
      len = oldTab(i).length
      // Reset per sequence so support counts sequences containing an item, not its occurrences.
      System.arraycopy(initVisitedItem, 0, visitedItem, 0, nItems + 1)
      var nDistinctItem = 0
      while (j < len) {
        item = oldTab(i)(j)
        if (correspondanceItem(item) == 0) {
          // New codes start at 1 in order of first appearance, leaving 0 free as the unassigned
          // marker.
          correspondanceItem(item) = compteurItem
          backToOldItems(compteurItem) = item
          compteurItem += 1
        }
        newItem = correspondanceItem(item)
        // oldTab is hSdb itself, so the database is recoded in place.
        hSdb(i)(j) = newItem
        // Positions are stored 1-based so that 0 means the item never occurs in sequence i; the
        // last occurrence wins.
        if (lastItemPosInSid(newItem)(i) < j + 1) {
          lastItemPosInSid(newItem)(i) = j + 1
        }
        j += 1
        if (!visitedItem(newItem)) {
          supportCounter(newItem) += 1
          nDistinctItem += 1
          visitedItem(newItem) = true
          // Items enter freq in the order they first reach minsup; generalVisitedItem keeps them
          // from being added twice.
          if (supportCounter(newItem) >= minsup && !generalVisitedItem(newItem)) {
            tempFreq(nFreqItem) = newItem
            nFreqItem += 1
            generalVisitedItem(newItem) = true
          }
        }
      }
      // Average repetitions per distinct item, e.g. 6 items with 3 distinct adds 2.0.
      sumMoyItem += len.toDouble / nDistinctItem.toDouble
      i += 1
    }
    freq = Array.ofDim[Int](nFreqItem)
    System.arraycopy(tempFreq, 0, freq, 0, nFreqItem)
    items = (1 to nItems).toArray
    unFreq = items diff freq
    // Rounded-up mean over sequences, e.g. 2.0 and 1.5 give 1.75, so 2.
    sparsity = math.ceil(sumMoyItem / nSeq).toInt
  }

  /**
    * Method to read the database
   **/
  private[this] def readFile(): Array[Array[Int]] = {
    val source = Source.fromFile(filename)
    try source.getLines().map(_.split(" ").map(_.trim.toInt)).toArray finally source.close()
  }

  /**
    * Function to measure the time taken by the algo
    */
  private[this] def time[R](block: => R): R = {
    val t0 = System.nanoTime()
    val result = block // call-by-name
    val t1 = System.nanoTime()
    val t = t1 - t0
    // Accumulates across calls, so pptime covers both reading and compute.
    pptime += t / 1000000000.0 // 10^9 ns in 1 sec
    result
  }
}

object PreProcess {

  /**
    * @return a new preprocess object
    */
  def apply(typeDb: Int, filename: String, minsup: Int): PreProcess = {
    val p = new PreProcess
    p.getStart(typeDb, filename, minsup)
    p
  }
}
