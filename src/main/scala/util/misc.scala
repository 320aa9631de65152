package util

import scala.util.Random

object misc {

  /** The program's own error: Main prints its message and exits. */
  case class Error(message: String) extends Exception(message)

  /** One element of seq, uniformly; an empty seq throws Error */
  def getRandomElement[A](seq: Seq[A]): A = {
    if (seq.isEmpty) throw Error("\n Cannot draw from nothing: more parents asked for than there are nodes, or min > max \n")
    seq(Random.nextInt(seq.length))
  }

  /** One Int of the range, both ends of `min to max` included */
  def genRand(range: Range): Int = getRandomElement(range)

  def genRandFromSet[A](set: Set[A]): A = getRandomElement(set.toSeq)

  /** Draws one key with a chance proportional to its value; a key valued 0 is never drawn */
  def sample(dist: Map[Char, Double]): Char = {
    val keys = dist.toSeq.filter(_._2 > 0)
    if (keys.isEmpty) throw Error("\n The probabilities " + dist + " are all 0 \n")
    var rest = Random.nextDouble * keys.map(_._2).sum
    for ((key, weight) <- keys) {
      if (rest < weight) return key
      rest -= weight
    }
    keys.last._1
  }
}
