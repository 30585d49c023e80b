/*
 * Checks that PreProcess recodes items by first appearance, counts per-sequence support and
 * derives positions and length statistics, and that an lmax set before getStart caps seqLenMax.
 */
package spm.utils

import org.junit.Assert._
import org.junit.Test
import spm.TestFile

class PreProcessTest {

  @Test def readsRecodesAndCountsSupport(): Unit = {
    val file = TestFile.write("7 3 7 5", "3 6 5", "9 9 9 9 9 9 9 7")
    val pp = PreProcess(0, file, 2)
    assertEquals(List(List(1, 2, 1, 3), List(2, 4, 3), List(5, 5, 5, 5, 5, 5, 5, 1)), pp.hSdb.map(_.toList).toList)
    assertEquals(List(0, 7, 3, 5, 6, 9), pp.backToOldItems.toList)
    // Sequences holding the item, not its occurrences
    assertEquals(List(0, 2, 2, 2, 1, 1), pp.supportCounter.toList)
    assertEquals(List(2, 3, 1), pp.freq.toList)
    assertEquals(List(4, 5), pp.unFreq.toList)
    // Positions count from 1 and 0 marks absence: old item 7 last sits at index 2 of the first
    // sequence and index 7 of the third.
    assertEquals(List(3, 0, 8), pp.lastItemPosInSid(1).toList)
    assertEquals(List(0, 0, 7), pp.lastItemPosInSid(5).toList)
    assertEquals((3, 5, 8), (pp.nSeq, pp.nItems, pp.seqLenMax))
    // ceil((4/3 + 3/3 + 8/2) / 3)
    assertEquals(3, pp.sparsity)

    // The longest sequence has 8 items, so lmax 5 lowers seqLenMax to 5.
    val capped = new PreProcess
    capped.lmax = 5
    capped.getStart(0, file, 2)
    assertEquals(5, capped.seqLenMax)
  }
}
