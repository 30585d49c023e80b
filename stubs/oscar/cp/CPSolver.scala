// Stand-in for OscaR CP, which cannot be had here: only what this project calls.
package oscar.cp

import oscar.cp.core.{CPOutcome, CPPropagStrength, Constraint}
import oscar.cp.core.variables.CPIntVar

/** Gives a program its solver */
trait CPModel {
  implicit val solver: CPSolver = new CPSolver
}

/** Holds the constraints and searches depth first over the variables given to search */
class CPSolver {

  private[this] var failed = false

  private[this] var vars = Array[CPIntVar]()

  private[this] var solution: () => Unit = () => ()

  /** Runs the setup of c; a Failure there leaves the model without solution */
  def add(c: Constraint): Unit = {
    if (c.setup(CPPropagStrength.Weak) == CPOutcome.Failure) failed = true
  }

  /** The variables to bind, in order */
  def search(x: Array[CPIntVar]): Unit = {
    vars = x
  }

  def onSolution(block: => Unit): Unit = {
    solution = () => block
  }

  /** @return the number of solutions */
  def start(): Int = if (failed) 0 else dfs(0)

  private[this] def dfs(i: Int): Int = {
    if (i == vars.length) {
      solution()
      return 1
    }
    val x = vars(i)
    val domain = x.domain
    var nSol = 0
    for (v <- domain.sorted) {
      x.domain = Array(v)
      if (x.onBind.forall(_.propagate() != CPOutcome.Failure)) nSol += dfs(i + 1)
    }
    // Give the variable its domain back on the way back
    x.domain = domain
    nSol
  }
}
