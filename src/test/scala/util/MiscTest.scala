/*
 * Checks that misc.sample follows the weights and never draws a key weighted 0, and that genRand
 * covers both ends of its range.
 */
package util

import org.junit.Test
import org.junit.Assert._
import scala.util.Random

class MiscTest {

  @Test def drawsFollowTheWeightsAndTheRange(): Unit = {
    Random.setSeed(1)
    val draws = Seq.fill(4000)(misc.sample(Map('A' -> 3.0, 'S' -> 1.0, 'X' -> 0.0)))
    assertEquals(Set('A', 'S'), draws.toSet)
    // Weights 3 to 1 give A about 3000 of 4000 draws; 150 allows for the spread.
    assertEquals(3000.0, draws.count(_ == 'A').toDouble, 150.0)
    assertEquals(Set(1, 2, 3), Seq.fill(100)(misc.genRand(1 to 3)).toSet)
    assertEquals(Set('N'), Seq.fill(100)(misc.sample(Map('N' -> 1.0, 'L' -> 0.0))).toSet)
  }
}
