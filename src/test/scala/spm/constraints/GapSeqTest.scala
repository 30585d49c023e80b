/*
 * Checks GapSeq in two ways: by enumerating every two-item pattern over a three-sequence database
 * under several minsup and gap settings, and by asking it directly which items it counts as
 * frequent in a right-extension window.
 */
package spm.constraints

import oscar.cp._
import oscar.cp.core.variables.CPIntVar
import org.junit.Assert._
import org.junit.Test

class GapSeqTest {

  private val SDB = Array(Array(1, 2, 3), Array(1, 3, 2), Array(2, 1, 3))

  /**
   * Binds both pattern items from the domain 1 to 3, smallest values first, so the expected lists
   * come in that order; the solution count from start must equal the number of patterns collected.
   */
  private def patterns(minsup: Int, M: Int, N: Int): List[List[Int]] = {
    implicit val solver: CPSolver = new CPSolver
    val P = Array.fill(2)(CPIntVar(Array(1, 2, 3)))
    var found = List[List[Int]]()
    solver.add(new GapSeq(P, SDB, minsup, M, N))
    solver.search(P)
    solver.onSolution {
      found :+= P.map(_.toArray(0)).toList
    }
    val nSol = solver.start()
    assertEquals(found.length, nSol)
    found
  }

  @Test def searchYieldsFrequentPatternsUnderGap(): Unit = {
    // Only (1, 3) has its items side by side in two sequences; allowing one item between lets (1,
    // 2) and (2, 3) reach two as well, while at minsup 3 only (1, 3), present in all three,
    // remains.
    assertEquals(List(List(1, 3)), patterns(2, 0, 0))
    assertEquals(List(List(1, 2), List(1, 3), List(2, 3)), patterns(2, 0, 1))
    assertEquals(List(List(1, 3)), patterns(3, 0, 1))
  }

  @Test def frequentItemsCountWholeWindow(): Unit = {
    implicit val solver: CPSolver = new CPSolver
    val longSDB = Array(Array(1, 2, 3, 4), Array(1, 4, 3, 2))
    val g = new GapSeq(Array(CPIntVar(Array(1, 2, 3, 4))), longSDB, 2, 0, 2)
    // After item 1, at most two items between: the window (1, 3) in both sequences
    val extR = g.getRightExt(longSDB, g.allOccs(0), Array(1), 0, 2)
    // Positions 1 to 3 hold 2, 3, 4 in one sequence and 4, 3, 2 in the other, so all three items
    // reach support 2.
    assertEquals(List(2, 3, 4), g.getFrequentItems(longSDB, extR, 2).toList.sorted)
  }
}
