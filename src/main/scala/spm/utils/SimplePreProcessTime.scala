package spm.utils

import scala.io.Source

/**
  * Class to read and process a sequence database whose items carry a time
  */
class SimplePreProcessTime {

  // The file name
  private[this] var filename = ""

  // The minimum support
  var minsup: Int = _

  // The minimum length of a sequence
  var lmin = 1

  // The maximum length of a sequence
  var lmax = 0

  // The minimum and maximum time between two consecutive items
  var minGapTime = 0
  var maxGapTime = 0

  // Horizontal database
  var hSdb = Array[Array[Int]]()

  // Time of each item of hSdb, position by position
  var hSdbTime = Array[Array[Int]]()

  // hSdbTimePos(sid)(j) is the (first, last) positions of sequence sid whose time lies in
  // [hSdbTime(sid)(j) + minGapTime, hSdbTime(sid)(j) + maxGapTime]; first > last when none does
  var hSdbTimePos = Array[Array[(Int, Int)]]()

  // The maximum length of a sequence in the database
  var seqLenMax = 1

  // The maximum number of distinct items in a sequence
  var nItemPerSeqMax = 0

  // The number of sequence by item
  var supportCounter = Array[Int]()

  // For each item the item as written in the file
  var backToOldItems = Array[Int]()

  // Array of the items in the database
  var items = Array[Int]()

  // Array of the items with support < minsup in the database
  var unFreq = Array[Int]()

  // Array of the items with support >= minsup, in the order they reach it
  var freq = Array[Int]()

  // The number of sequence in the database
  var nSeq: Int = 0

  // The number of items in the database
  var nItems: Int = 0

  def getStart(name: String, sup: Int): Unit = {
    filename = name
    minsup = sup
    // Each line is one sequence of space-separated pairs "item time"
    val source = Source.fromFile(filename)
    val lines = try source.getLines.map(_.split(" ").map(_.trim.toInt)).toArray finally source.close()
    compute(lines.map(l => Array.tabulate(l.length / 2)(k => l(2 * k))), lines.map(l => Array.tabulate(l.length / 2)(k => l(2 * k + 1))))
  }

  /**
   * Methode which renames the items 1, 2, ... in order of first appearance, counts their support
   * and builds the time positions table
   */
  private[this] def compute(oldTab: Array[Array[Int]], oldTime: Array[Array[Int]]): Unit = {
    backToOldItems = 0 +: oldTab.flatten.distinct
    nItems = backToOldItems.length - 1
    val correspondanceItem = backToOldItems.zipWithIndex.toMap
    hSdb = oldTab.map(_.map(correspondanceItem))
    hSdbTime = oldTime
    nSeq = hSdb.length
    supportCounter = Array.ofDim[Int](nItems + 1)
    freq = Array[Int]()
    for (seq <- hSdb; item <- seq.distinct) {
      supportCounter(item) += 1
      if (supportCounter(item) >= minsup && !freq.contains(item)) freq :+= item
    }
    items = (1 to nItems).toArray
    unFreq = items diff freq
    if (nSeq != 0) {
      seqLenMax = hSdb.map(_.length).max
      if (lmax != 0 && lmax < seqLenMax) seqLenMax = lmax
      nItemPerSeqMax = hSdb.map(_.distinct.length).max
    } else {
      // -1 marks a database left empty by the filtering.
      seqLenMax = -1
      nItemPerSeqMax = 0
    }
    // Times do not decrease along a sequence, so counting positions gives the window ends
    hSdbTimePos = hSdbTime.map(ts => ts.map(t => (ts.count(_ < t + minGapTime), ts.count(_ <= t + maxGapTime) - 1)))
  }

  /**
   * Methode removing the non frequent items with their times, and the sequences left shorter than lmin
   * @return The new horizontal database
   */
  def newSdb(): Array[Array[Int]] = {
    val kept = hSdb.map(seq => seq.indices.filter(j => freq.contains(seq(j))))
    val sids = (0 until nSeq).filter(sid => kept(sid).nonEmpty && kept(sid).length >= lmin).toArray
    compute(sids.map(sid => kept(sid).map(j => backToOldItems(hSdb(sid)(j))).toArray), sids.map(sid => kept(sid).map(hSdbTime(sid)(_)).toArray))
    hSdb
  }
}

/** Factory object */
object SimplePreProcessTime {

  def apply(filename: String, minsup: Int, lmin: Int, lmax: Int, minGapTime: Int, maxGapTime: Int): SimplePreProcessTime = {
    val p = new SimplePreProcessTime()
    // lmin, lmax and the gaps must be set before getStart, which reads them.
    p.lmin = lmin
    p.lmax = lmax
    p.minGapTime = minGapTime
    p.maxGapTime = maxGapTime
    p.getStart(filename, minsup)
    p
  }
}
