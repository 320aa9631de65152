package adf

import bradaro.BradaRo
import java.io.PrintWriter

/**
 * An abstract dialectical framework: its statements, each with its acceptance condition.
 */
class Adf(acceptanceConditions: Map[String, BradaRo]) {

  /** Writes s(x). for each statement, then ac(x,φ). for each, numeric names in numeric order first */
  def print(printer: PrintWriter): Unit = {
    val statements = acceptanceConditions.keys.toSeq.sortBy(s =>
      if (s.nonEmpty && s.forall(_.isDigit)) (0, BigInt(s), "") else (1, BigInt(0), s))
    for (s <- statements) printer.println("s(" + s + ").")
    for (s <- statements) printer.println("ac(" + s + "," + acceptanceConditions(s).toAdfFormat + ").")
  }
}
