/*
 * Reads a UCINET DL file into an undirected graph in four steps: it reads the whole file, splits
 * it at the first DATA:, walks the header words to set n, the format, the labels and the embedded
 * flag, then reads the body as an edge list or a matrix. Each problem goes through the local fail,
 * which throws util.misc.Error naming the file, so callers get one message instead of a stack
 * trace. Vertex names are the labels if given and "1" to "n" if not, and every name no edge
 * touches is kept as an isolated vertex.
 */
package parser

import util.misc.Error
import graph.UndirectedGraph
import scala.collection.mutable.{Set => MSet}

/**
 * Reads a UCINET DL file: a header `DL N=n`, an optional `FORMAT = EDGELIST1 | FULLMATRIX`
 * (FULLMATRIX by default), optional `LABELS:` with n labels and optional `LABELS EMBEDDED`,
 * then `DATA:` and the edge list or the n by n matrix.
 */
class DlParser {

  def parseDlFile(fileName: String): UndirectedGraph = {
    // A null name means no -I option was given, so the message points to the three ways of giving
    // a graph.
    if (fileName == null) throw Error("\n No input file given: use -I inputfile or -G/-GS \n")
    def fail(problem: String) = throw Error("\n Error in input file " + fileName + ": " + problem + " \n")
    // fail returns Nothing, so the catch branch still types as String.
    val text = try {
      val source = scala.io.Source.fromFile(fileName)
      try source.mkString finally source.close
    } catch {
      case e: java.io.IOException => fail("cannot be read (" + e.getMessage + ")")
    }
    // The limit 2 cuts only at the first DATA:, in any case, so later text in the body stays
    // whole.
    val parts = text.split("(?i)\\bdata\\s*:", 2)
    if (parts.length < 2) fail("no DATA:")
    // Spaces around = and before : are closed up and then words are split at spaces and commas;
    // for example "dl n=5\nformat = edgelist1\nlabels:\na,b,c\nd e" becomes dl, n=5,
    // format=edgelist1, labels:, a, b, c, d, e.
    val header = parts(0).replaceAll("\\s*=\\s*", "=").replaceAll("\\s*:", ":").split("[\\s,]+").filter(_.nonEmpty).toList
    if (header.isEmpty || !header.head.equalsIgnoreCase("DL")) fail("no DL header")

    // -1 marks N as not yet given; labels stays null until LABELS: is seen.
    var n: Int = -1
    var format: String = "FULLMATRIX"
    var labels: Seq[String] = null
    var embedded: Boolean = false
    def number(word: String): Int = try word.toInt catch { case _: NumberFormatException => fail("'" + word + "' is not a number") }

    var rest = header.tail
    while (rest.nonEmpty) {
      val item = rest.head
      // Keywords are matched upper-cased, so format values are upper-cased too, while labels are
      // taken from rest in their own case.
      val word = item.toUpperCase
      rest = rest.tail
      if (word.startsWith("N=")) n = number(word.drop(2))
      else if (word.startsWith("FORMAT=")) format = word.drop(7)
      else if (word == "LABELS:") {
        // N must come first, because it says how many of the following words are labels.
        if (n < 0) fail("LABELS: before N")
        if (rest.length < n) fail("fewer than " + n + " labels")
        labels = rest.take(n)
        rest = rest.drop(n)
      }
      else if (word == "LABELS" && rest.nonEmpty && rest.head.toUpperCase.stripSuffix(":") == "EMBEDDED") {
        embedded = true
        rest = rest.tail
      }
      else fail("unknown header item '" + item + "'")
    }
    if (n < 0) fail("no N")
    val names: Seq[String] = if (labels != null) labels else (1 to n).map(_.toString)
    def vertex(word: String): String = {
      val i = number(word)
      // Numbers are 1-based: with N=3 the word 4 fails and 1 maps to names(0).
      if (i < 1 || i > n) fail("vertex number " + i + " outside 1.." + n)
      names(i - 1)
    }

    // A set, so an edge listed twice is kept once.
    val edges = MSet.empty[(String, String)]
    format match {
      case "EDGELIST1" =>
        for (line <- parts(1).split("\n").map(_.trim) if line.nonEmpty) {
          line.split("[\\s,]+") match {
            // With embedded labels the two ends are used as names with no range check; a third
            // column such as the weight 1.0 is ignored in both cases.
            case Array(u, v, _*) if embedded => edges += ((u, v))
            case Array(u, v, _*) => edges += ((vertex(u), vertex(v)))
            case _ => fail("edge line '" + line + "' has no two ends")
          }
        }
      case "FULLMATRIX" =>
        val entries = parts(1).split("[\\s,]+").filter(_.nonEmpty)
        // Entries are read row by row; for N=5 there must be exactly 25, and any nonzero entry at
        // row i, column j gives the edge from names(i) to names(j).
        if (entries.length != n * n) fail("the matrix has " + entries.length + " entries, not " + n * n)
        for (i <- 0 until n; j <- 0 until n) {
          val entry = try entries(i * n + j).toDouble catch { case _: NumberFormatException => fail("'" + entries(i * n + j) + "' is not a number") }
          if (entry != 0) edges += ((names(i), names(j)))
        }
      case _ => fail("format " + format + " is not read, only EDGELIST1 or FULLMATRIX")
    }
    // an embedded edge list names its vertices itself, so it has no isolated ones
    val isolated = if (embedded) Set[String]() else names.toSet -- edges.flatMap(e => Set(e._1, e._2))
    new UndirectedGraph(edges.toSet, isolated)
  }
}
