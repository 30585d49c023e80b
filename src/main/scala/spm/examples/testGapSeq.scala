package spm.examples

import oscar.cp._
import oscar.cp.core.variables.CPIntVar
import spm.constraints.GapSeq
import spm.utils._

// Arguments: file minsup length M N
object testGapSeq extends CPModel with App {
  val pp = PreProcess(0, args(0), args(1).toInt)
  val P = Array.fill(args(2).toInt)(CPIntVar(pp.freq))
  solver.add(new GapSeq(P, pp.hSdb, pp.minsup, args(3).toInt, args(4).toInt))
  solver.search(P)
  // Each pattern in the file's items
  solver.onSolution {
    println(P.map(x => pp.backToOldItems(x.toArray(0))).mkString(" "))
  }
  println(s"nPatterns = ${solver.start()}")
}
