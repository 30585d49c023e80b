/*
 * Loads one sequence database file through SimplePreProcessTime, prints its counts, item mappings,
 * supports and derived databases, then calls newSdb and prints the same fields again so the two
 * states can be compared. It ends by printing the elapsed wall-clock time.
 */
package spm.examples

import oscar.cp._
import spm.utils._

object testPreProcess extends CPModel with App {
  /**
   * Taken before construction, so the reported time includes loading the file.
   */
  val t0 = System.nanoTime()
  var pp = SimplePreProcessTime("data/test3.data.spt", 3, 1, 0, 3, 7)
  System.out.println(s"minsup = ${pp.minsup}")
  System.out.println(s"nSeq = ${pp.nSeq}")
  System.out.println(s"nItems (freq) = ${pp.nItems} (${pp.freq.length})")
  System.out.println(s"seqLenMax = ${pp.seqLenMax}")

  System.out.println(s"items = ${pp.items.mkString(",")}")
  System.out.println(s"oldIt = ${pp.backToOldItems.mkString(",")}")
  System.out.println(s"supps = ${pp.supportCounter.mkString(",")}")
  System.out.println(s"freq items = ${pp.freq.mkString(",")}")
  System.out.println(s"infreq items = ${pp.unFreq.mkString(",")}")

  println("Db")
  pp.hSdb.foreach(u => println(u.mkString("-")))
  println("DbTime")
  pp.hSdbTime.foreach(u => println(u.mkString("-")))
  println("DbTimePos")
  pp.hSdbTimePos.foreach(u => println(u.mkString(",")))
  println(s"nItemPerSeqMax = ${pp.nItemPerSeqMax}")
  System.out.println()
  // The return value is discarded; the prints below read the same instance after this call.
  pp.newSdb
  System.out.println(s"minsup = ${pp.minsup}")
  System.out.println(s"nSeq = ${pp.nSeq}")
  System.out.println(s"nItems (freq) = ${pp.nItems} (${pp.freq.length})")
  System.out.println(s"seqLenMax = ${pp.seqLenMax}")

  System.out.println(s"items = ${pp.items.mkString(",")}")
  System.out.println(s"oldIt = ${pp.backToOldItems.mkString(",")}")
  System.out.println(s"supps = ${pp.supportCounter.mkString(",")}")
  System.out.println(s"freq items = ${pp.freq.mkString(",")}")
  System.out.println(s"infreq items = ${pp.unFreq.mkString(",")}")

  println("Db")
  pp.hSdb.foreach(u => println(u.mkString("-")))
  println("DbTime")
  // This second pass leaves out hSdbTimePos and nItemPerSeqMax.
  pp.hSdbTime.foreach(u => println(u.mkString("-")))

  System.out.println()
  println()
  val t1 = System.nanoTime()
  // Nanoseconds divided by 1e9 give seconds, so 2500000000 ns prints as 2.5s.
  println("Elapsed time: " + (t1 - t0) / 1000000000.0 + "s")
}
