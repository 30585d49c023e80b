// Stand-in for OscaR CP, which cannot be had here: only what this project calls.
package oscar.cp.core

import oscar.cp.CPSolver

sealed trait CPOutcome

object CPOutcome {
  case object Failure extends CPOutcome
  case object Suspend extends CPOutcome
  case object Success extends CPOutcome
}

sealed trait CPPropagStrength

object CPPropagStrength {
  case object Weak extends CPPropagStrength
}

abstract class Constraint(store: CPSolver, name: String) {

  var idempotent = false

  def setup(l: CPPropagStrength): CPOutcome

  def propagate(): CPOutcome
}
