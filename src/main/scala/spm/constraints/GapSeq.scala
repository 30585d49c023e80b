/*
 * Checks whether the bound prefix of a pattern of integer variables still has enough support in a
 * sequence database when each next item must sit M+1 to N+1 positions after the previous one. On
 * every variable binding, propagate reads the bound values as a prefix, and filterGapSeq takes the
 * occurrences cached for the prefix one item shorter in allOccs. getRightExt extends those through
 * getAllOcc, stores the result back into allOccs, and counts the supporting sequences. The cache
 * shared across calls means shorter prefixes must be processed before longer ones.
 */
package spm.constraints

import oscar.cp.core.variables.{CPBoolVar, CPIntVar}
import oscar.cp.core.{CPOutcome, CPPropagStrength, Constraint}

import scala.math._

/**
 * Fails when the bound prefix of P has fewer than minsup right extensions in SDB under the gap constraint [M, N].
 */
class GapSeq(val P: Array[CPIntVar], val SDB: Array[Array[Int]], val minsup: Int, val M: Int, val N: Int) extends Constraint(P(0).store, "GapSeq") {
  // The constraint never changes variable domains; it only succeeds or fails.
  idempotent = true

  private val epsilon: Int = 0
  private val lenSDB: Int = SDB.length
  /**
   * A copy of the array of variable references, used when registering for bind events and when
   * filtering.
   */
  private val patternSeq: Array[CPIntVar] = P.clone()
  private val lenPatternSeq: Int = patternSeq.length
  /**
   * Slot k holds, per supporting sequence id, the (start, end) positions of each occurrence of the
   * prefix of length k.
   */
  var allOccs: Array[Array[(Int, Set[(Int, Int)])]] = Array()

  // initialize allOccs
  allOccs = allOccs ++ Array(Array.tabulate(lenSDB)(i => {
    (i, Set((0, SDB(i).length - 1)))
  }))
  // One initially empty slot per pattern variable, so allOccs has P.length + 1 entries.
  for (Pi <- P) {
    allOccs = allOccs ++ Array(Array[(Int, Set[(Int, Int)])]())
  }

  /**
   * Fails at once if the current bindings are already infrequent; otherwise subscribes to every
   * variable's bind event, in reverse order.
   */
  override def setup(l: CPPropagStrength): CPOutcome = {
    if (propagate() == CPOutcome.Failure) {
      CPOutcome.Failure
    } else {
      var i = patternSeq.length
      while (i > 0) {
        i -= 1
        patternSeq(i).callPropagateWhenBind(this)
      }
      CPOutcome.Suspend
    }
  }

  /**
   * An empty prefix always suspends because nothing can be checked yet.
   */
  override def propagate(): CPOutcome = {
    val prefix: Array[Int] = getPrefix()
    if (prefix.length > 0) {
      if (!filterGapSeq(SDB, prefix, prefix.length, patternSeq, minsup, M, N)) {
        return CPOutcome.Failure
      }
    }

    return CPOutcome.Suspend
  }

  /**
   * Reads the occurrences cached for the prefix of length j-1, so that slot must have been filled
   * by an earlier propagation.
   */
  def filterGapSeq(SDB: Array[Array[Int]], prefix: Array[Int], j: Int, P: Array[CPIntVar], minsup: Int, M: Int, N: Int): Boolean = {
    val tabIndex: Int = j - 1
    val extR: Array[(Int, Set[(Int, Int)])] = this.getRightExt(SDB, this.allOccs(tabIndex), prefix, M, N)
    // The support is the number of sequences that still contain the prefix.
    if (extR.length < minsup) {
      return false
    }
    return true
  }

  /**
   * An item counts once per sequence however many windows contain it, and it is added to the
   * result each time its count reaches or passes minsup; converting to a set removes the repeats.
   */
  def getFrequentItems(SDB: Array[Array[Int]], extR: Array[(Int, Set[(Int, Int)])], minsup: Int): Array[Int] = {
    var F: Array[Int] = Array()
    var supCount: collection.immutable.HashMap[Int, Int] = collection.immutable.HashMap()
    for ((sid, occSet) <- extR) {
      var existItem: collection.immutable.HashMap[Int, Boolean] = collection.immutable.HashMap()
      val Ti: Array[Int] = SDB(sid)
      for (occ <- occSet) {
        for (idxItem <- occ._1 to occ._2) {
          val item: Int = Ti(idxItem)
          if (!supCount.contains(item)) {
            supCount = supCount ++ Map(item -> 0)
          }
          if (!existItem.contains(item)) {
            existItem = existItem ++ Map(item -> false)
          }
          if (!existItem(item)) {
            supCount = supCount ++ Map(item -> (supCount(item) + 1))
            existItem = existItem ++ Map(item -> true)
            if (supCount(item) >= minsup) {
              F = F ++ Array(item)
            }
          }
        }
      }
    }

    return F.toSet.toArray
  }

  /**
   * Each occurrence ending at jm1 opens the window jm1+M+1 to min(jm1+N+1, lenTi-1); with jm1=3,
   * M=0, N=2, lenTi=10 that is (4, 6).
   */
  def getRightExt(SDB: Array[Array[Int]], allOccJ_1: Array[(Int, Set[(Int, Int)])], prefix: Array[Int], M: Int, N: Int): Array[(Int, Set[(Int, Int)])] = {
    var extR: Array[(Int, Set[(Int, Int)])] = Array[(Int, Set[(Int, Int)])]()
    val lenPrefix: Int = prefix.length

    if (prefix.isEmpty) {
      return this.allOccs(0)
    } else {
      val allOccJ: Array[(Int, Set[(Int, Int)])] = getAllOcc(SDB, allOccJ_1, prefix, M, N)
      // Caching here lets the next, longer prefix start from these occurrences.
      this.allOccs(lenPrefix) = allOccJ
      for ((sid, occset) <- allOccJ) {
        val lenTi: Int = SDB(sid).length
        var sbOccset: Set[(Int, Int)] = Set[(Int, Int)]()
        for (occ <- occset) {
          val (j1, jm1): (Int, Int) = occ
          val j1_prime: Int = jm1 + M + 1
          val jm_prime: Int = min(jm1 + N + 1, lenTi - 1)
          if (j1_prime <= jm_prime) {
            sbOccset = sbOccset ++ Set((j1_prime, jm_prime))
          }
        }
        // A sequence is kept even when all its windows run past its end, so it still adds to the
        // support.
        extR = extR ++ Array((sid, sbOccset))
      }
    }

    return extR
  }

  /**
   * Return the set of occurrences of prefix in SDB
   * @param SDB: a sequence database
   * @param allOccJ_1: all occurrences of prefix[0 ... len-2] in SDB
   * @param prefix: a prefix
   * @param M: gap constraint (min)
   * @param N: gap constraint (max)
   * @return all occurrences of prefix in SDB
   */
  def getAllOcc(SDB: Array[Array[Int]], allOccJ_1: Array[(Int, Set[(Int, Int)])], prefix: Array[Int], M: Int, N: Int): Array[(Int, Set[(Int, Int)])] = {
    var allOccJ: Array[(Int, Set[(Int, Int)])] = Array[(Int, Set[(Int, Int)])]()
    val lenPrefix: Int = prefix.length
    var lowerBound: Int = 0
    var upperBound: Int = 0

    for ((sid, occset) <- allOccJ_1) {
      val occsetArray: Array[(Int, Int)] = occset.toArray
      val lenOccset: Int = occset.size
      val Ti: Array[Int] = SDB(sid)
      val lenTi: Int = Ti.length
      val j: Int = lenPrefix - 1
      var newOccset: Set[(Int, Int)] = Set[(Int, Int)]()
      var redundant: Boolean = false
      // there exists a position m in Ti such that: n > m and prefix(1 ... j) has an occurrence ending at position m
      var posInOccSet: Int = 0
      while (posInOccSet < lenOccset && redundant == false) {
        val (j1, jm): (Int, Int) = occsetArray(posInOccSet)
        posInOccSet += 1

        // A single item is searched across the whole sequence, giving occurrences (k, k).
        if (lenPrefix == 1) {
          lowerBound = 0
          upperBound = lenTi - 1
        } else {
          // With jm=2, M=1, N=3 and lenTi=10, positions 4 to 6 are scanned, and each match keeps
          // the original start j1.
          lowerBound = jm + M + 1
          upperBound = min(jm + N + 1, lenTi)
        }

        var k: Int = lowerBound
        while (k <= upperBound && k < lenTi && redundant == false) {
          if (Ti(k) == prefix(j)) {
            if (lenPrefix == 1) {
              newOccset = newOccset ++ Set((k, k))
            } else {
              newOccset = newOccset ++ Set((j1, k))
            }

            // After a match, scanning of this sequence stops if the window was cut at the end of
            // the sequence or if N is at least the sequence length.
            if ((upperBound == lenTi && lenPrefix > 1) || (N >= lenTi)) {
              redundant = true
            }
          }
          k += 1
        }
      }

      // Sequences with no match are left out, so they stop counting toward support.
      if (!newOccset.isEmpty) {
        allOccJ = allOccJ ++ Array((sid, newOccset))
      }
    }

    return allOccJ
  }

  /**
   * Return the binding of variables
   */
  def getPrefix(): Array[Int] = {
    // Unbound variables are skipped, and the values of the bound ones are joined in the order of
    // P.
    var prefix: Array[Int] = Array()
    for (Pi <- P) {
      if (Pi.isBound) {
        prefix = prefix ++ Pi.toArray
      }
    }

    return prefix
  }

  /**
   * Assigns e to Ci and reports Failure if the assignment empties its domain, otherwise Success.
   */
  def assign_and_return(Ci: CPBoolVar, e: Int): CPOutcome = {
    if (Ci.assign(e) == CPOutcome.Failure) {
      return CPOutcome.Failure
    }
    return CPOutcome.Success
  }

}
