/*
 * Runs main.Main in a separate JVM with this JVM's own java and class path, and collects
 * everything it writes. file writes a temporary input file for it, and adf, formula and supporters
 * read the printed s(...) and ac(...) lines back into BradaRo formulas for the tests.
 */
package main

import bradaro._
import java.io.File
import java.nio.file.Files
import scala.io.Source

/** Runs main.Main in a child JVM (it ends in sys.exit) and reads back the ADF it prints. */
object Cli {

  def run(args: String*): String = {
    val java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"
    val command = Seq(java, "-cp", System.getProperty("java.class.path"), "main.Main") ++ args
    // stderr is merged into stdout, so error messages appear in the returned text.
    val process = new ProcessBuilder(command: _*).redirectErrorStream(true).start()
    // The output is read to the end before waitFor, so the child never blocks on a full pipe.
    val output = Source.fromInputStream(process.getInputStream, "UTF-8").mkString
    process.waitFor()
    output
  }

  def file(text: String): String = {
    val f = File.createTempFile("graph", ".dl")
    f.deleteOnExit()
    Files.write(f.toPath, text.getBytes("UTF-8"))
    f.getPath
  }

  /** The statements of printed ADF lines, each with its acceptance condition */
  def adf(output: String): Map[String, BradaRo] = {
    val statements = "(?m)^s\\((\\w+)\\)\\.$".r.findAllMatchIn(output).map(_.group(1)).toSet
    // The greedy (.*) reaches the last ). of the line, so nested parentheses stay in the formula
    // text.
    val acs = "(?m)^ac\\((\\w+),(.*)\\)\\.$".r.findAllMatchIn(output).map(m => m.group(1) -> formula(m.group(2))).toMap
    // Every statement must have exactly one condition and the reverse.
    assert(acs.keySet == statements, output)
    acs
  }

  def formula(text: String): BradaRo = {
    var rest = text
    def next(): BradaRo = {
      // The name runs up to the next parenthesis or comma, so this parser reads no spaces.
      val name = rest.takeWhile(c => c != '(' && c != ',' && c != ')')
      rest = rest.drop(name.length)
      if (!rest.startsWith("(")) return Variable(name)
      val args = scala.collection.mutable.ListBuffer[BradaRo]()
      do { rest = rest.drop(1); args += next() } while (rest.startsWith(","))
      rest = rest.drop(1)
      (name, args.toList) match {
        case ("c", List(Variable("v"))) => TrueConst()
        case ("neg", List(f)) => Neg(f)
        case ("and", List(f, g)) => And(f, g)
        case ("or", List(f, g)) => Or(f, g)
        case ("xor", List(f, g)) => XOr(f, g)
      }
    }
    next()
  }

  def parents(f: BradaRo): Set[String] = f.variables.map(_.name)

  /** The variables that occur outside any negation */
  def supporters(f: BradaRo): Set[String] = f match {
    // Descends only through ∧ and ∨, so a variable under ¬ or ⊕ does not count.
    case Variable(n) => Set(n)
    case And(g, h) => supporters(g) ++ supporters(h)
    case Or(g, h) => supporters(g) ++ supporters(h)
    case _ => Set()
  }
}
