/*
 * Checks SimplePreProcessOld on one four-sequence file: that an absolute minsup of 2 and the
 * fraction 0.5 of four sequences read the same, that newSdb drops infrequent items and short
 * sequences and renames the rest, and that the sorting methods order items by support and
 * sequences by length.
 */
package spm.utils

import org.junit.Assert._
import org.junit.Test
import spm.TestFile

class SimplePreProcessOldTest {

  private val file = TestFile.write("1 2 50", "4 3 1 3 2", "1", "3 2")

  @Test def readsWithMinsupOrPercentage(): Unit = {
    for (pp <- Seq(SimplePreProcessOld(file, 2), SimplePreProcessOld(file, 0.5, 1, 3))) {
      assertEquals(List(List(1, 2, 3), List(4, 5, 1, 5, 2), List(1), List(5, 2)), pp.hSdb.map(_.toList).toList)
      assertEquals(List(0, 1, 2, 50, 4, 3), pp.backToOldItems.toList)
      assertEquals(List(0, 3, 3, 1, 1, 2), pp.supportCounter.toList)
      assertEquals(Set(1, 2, 5), pp.freq)
      assertEquals(List(3, 4), pp.unFreq.toList)
      assertEquals(List(1, 2, 3, 4, 5), pp.items.toList)
      // One-based last positions: old item 3 sits last at index 3 of the second sequence and index
      // 0 of the fourth.
      assertEquals(List(0, 4, 0, 1), pp.lastItemPosInSid(5).toList)
      assertEquals((2, 4, 5), (pp.minsup, pp.nSeq, pp.nItems))
    }
    // The longest sequence has five items; the other factory's last argument, 3, caps seqLenMax.
    assertEquals(5, SimplePreProcessOld(file, 2).seqLenMax)
    assertEquals(3, SimplePreProcessOld(file, 0.5, 1, 3).seqLenMax)
  }

  @Test def newSdbDropsAndRenames(): Unit = {
    val pp = SimplePreProcessOld(file, 2, 2, 0)
    // Items 3 and 4 are infrequent; sequence 2 keeps one item, fewer than lmin
    assertEquals(List(List(1, 2), List(3, 1, 3, 2), List(3, 2)), pp.newSdb().map(_.toList).toList)
    assertEquals(List(0, 1, 2, 5), pp.backToOldItems.toList)
    assertEquals(List(0, 2, 3, 2), pp.supportCounter.toList)
    assertEquals(List(0, 1, 1), pp.firstItemPosInSid(3).toList)
    assertEquals(List(0, 3, 1), pp.lastItemPosInSid(3).toList)
    assertEquals(List(List(2, 0), List(2, 3, 4, 0), List(2, 0)), pp.hSdbLastNextPos.map(_.toList).toList)
    assertEquals((3, 3, 4), (pp.nSeq, pp.nItems, pp.seqLenMax))
    assertEquals(List(1, 2, 3), pp.items.toList)

    // Minsup 5 exceeds the four sequences, so no item is frequent, every sequence empties and
    // seqLenMax drops to -1.
    val none = SimplePreProcessOld(file, 5)
    assertEquals(0, none.newSdb().length)
    assertEquals(-1, none.seqLenMax)
  }

  @Test def sortsBySupportAndLength(): Unit = {
    val pp = SimplePreProcessOld(file, 2)
    pp.sortItemBySupport()
    // Items come out by decreasing support, and the next check shows they are only reordered.
    assertEquals(List(3, 3, 2, 1, 1), pp.items.toList.map(pp.supportCounter))
    assertEquals(List(1, 2, 3, 4, 5), pp.items.toList.sorted)
    // Lengths 3, 5, 1, 2 sorted longest first give sequence indices 1, 0, 3, 2.
    assertEquals(List(1, 0, 3, 2), pp.sortSeqByLength().toList)
  }
}
