// Stand-in for OscaR CP, which cannot be had here: only what this project calls.
package oscar

package object cp {

  /** Lets a range be assigned where an Array[Int] is expected */
  implicit def indexedSeqToArray(s: IndexedSeq[Int]): Array[Int] = s.toArray
}
