/*
 * Checks that SimplePreProcessTime splits item-time pairs, recodes items, counts support, builds
 * the time windows, and that newSdb rebuilds all of these after filtering.
 */
package spm.utils

import org.junit.Assert._
import org.junit.Test
import spm.TestFile

class SimplePreProcessTimeTest {

  @Test def readsRecodesAndFiltersTimedDatabase(): Unit = {
    val file = TestFile.write("1 1 8 2 2 3 9 4 3 8", "9 2 1 5 3 6", "5 0 7 1", "2 1 3 9")
    // Minsup 2, lmin 3, no lmax, and gaps from 2 to 4.
    val pp = SimplePreProcessTime(file, 2, 3, 0, 2, 4)
    assertEquals(List(List(1, 2, 3, 4, 5), List(4, 1, 5), List(6, 7), List(3, 5)), pp.hSdb.map(_.toList).toList)
    assertEquals(List(List(1, 2, 3, 4, 8), List(2, 5, 6), List(0, 1), List(1, 9)), pp.hSdbTime.map(_.toList).toList)
    assertEquals(List(0, 1, 8, 2, 9, 3, 5, 7), pp.backToOldItems.toList)
    assertEquals(List(0, 2, 1, 2, 2, 3, 1, 1), pp.supportCounter.toList)
    // Items enter when they reach minsup: the second sequence brings 4, 1 and 5 to two sequences
    // each, and the fourth then brings 3.
    assertEquals(List(4, 1, 5, 3), pp.freq.toList)
    assertEquals(List(2, 6, 7), pp.unFreq.toList)
    assertEquals((4, 7, 5, 5), (pp.nSeq, pp.nItems, pp.seqLenMax, pp.nItemPerSeqMax))
    // Windows [t + 2, t + 4]; (4, 3) and (5, 4) hold no position
    assertEquals(List((2, 3), (3, 3), (4, 3), (4, 4), (5, 4)), pp.hSdbTimePos(0).toList)

    // Item 8 and sequence 2 go for their support, sequence 3 for lmin; item 2 then falls under minsup
    pp.newSdb()
    assertEquals(List(List(1, 2, 3, 4), List(3, 1, 4)), pp.hSdb.map(_.toList).toList)
    assertEquals(List(List(1, 3, 4, 8), List(2, 5, 6)), pp.hSdbTime.map(_.toList).toList)
    assertEquals(List(0, 1, 2, 9, 3), pp.backToOldItems.toList)
    assertEquals(List(3, 1, 4), pp.freq.toList)
    assertEquals(List(2), pp.unFreq.toList)
    assertEquals((2, 4, 4), (pp.nSeq, pp.nItems, pp.seqLenMax))
    // For time 1 the window is [3, 5]: one time lies below 3 and three times are at most 5, giving
    // (1, 2).
    assertEquals(List((1, 2), (3, 2), (3, 3), (4, 3)), pp.hSdbTimePos(0).toList)
  }
}
