// Stand-in for OscaR CP, which cannot be had here: only what this project calls.
package oscar.cp.core.variables

import oscar.cp.CPSolver
import oscar.cp.core.{CPOutcome, Constraint}

class CPIntVar(val store: CPSolver, private[cp] var domain: Array[Int]) {

  // Constraints whose propagate runs each time the search binds this variable
  private[cp] var onBind = Array[Constraint]()

  def isBound: Boolean = domain.length == 1

  /** @return the values left in the domain */
  def toArray: Array[Int] = domain.clone

  def callPropagateWhenBind(c: Constraint): Unit = {
    onBind :+= c
  }
}

object CPIntVar {

  def apply(values: Array[Int])(implicit store: CPSolver): CPIntVar = new CPIntVar(store, values.distinct)
}

class CPBoolVar(store: CPSolver) extends CPIntVar(store, Array(0, 1)) {

  def assign(v: Int): CPOutcome = {
    if (!domain.contains(v)) return CPOutcome.Failure
    domain = Array(v)
    CPOutcome.Suspend
  }
}
