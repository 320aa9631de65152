/*
 * Reads DL files through main.Main and compares the parent sets of the printed ADF for the
 * edge-list, embedded and matrix forms and for the -c, -acyc and -nslf options. Unreadable files
 * must end in a message.
 */
package parser

import org.junit.Test
import org.junit.Assert._
import bradaro._
import main.Cli._

class DlParserTest {

  // a triangle a-b-c, a self loop on d and the isolated e, all links supports
  val supports = Seq("-S", "1", "-A", "0", "-B", "0", "-T", "0", "-X", "0")
  /**
   * Lowercase keywords, labels spread over two lines with a comma, and a weight column 1.0 on one
   * edge are all accepted.
   */
  val edgeList = file("dl n=5\nformat = edgelist1\nlabels:\na,b,c\nd e\ndata:\n1 2\n2 3 1.0\n3 1\n4 4\n")
  val triangle = Map("a" -> Set("b", "c"), "b" -> Set("a", "c"), "c" -> Set("a", "b"))

  /**
   * Each statement's condition is reduced to the names of its parents.
   */
  def parentsOf(args: String*): Map[String, Set[String]] = adf(run(args ++ supports: _*)).mapValues(parents).toMap

  @Test def edgeListWithLabels(): Unit = {
    val acs = adf(run("-I", edgeList))
    assertEquals(Set("a", "b", "c", "d", "e"), acs.keySet)
    assertEquals(TrueConst(), acs("e"))
    // The graph is undirected, so each triangle edge makes both ends parents of each other.
    assertEquals(triangle + ("d" -> Set("d")) + ("e" -> Set()), acs.mapValues(parents))
  }

  @Test def embeddedLabelsAndFullMatrixGiveTheSameGraph(): Unit = {
    val fromEdgeList = parentsOf("-I", edgeList)
    val embedded = file("DL N = 5\nFORMAT = EDGELIST1\nLABELS EMBEDDED\nDATA:\na b\nb c 1\nc a\nd d\n")
    // An embedded edge list has no isolated vertices, so e is missing there.
    assertEquals(fromEdgeList - "e", parentsOf("-I", embedded))
    val matrix = file("DL N=5\nLABELS:\na b c d e\nDATA:\n0 1 1 0 0\n1 0 1 0 0\n1 1 0 0 0\n0 0 0 1 0\n0 0 0 0 0\n")
    assertEquals(fromEdgeList, parentsOf("-I", matrix))
  }

  @Test def convertNamesToIntegers(): Unit = {
    val acs = parentsOf("-I", edgeList, "-c")
    assertEquals((1 to 5).map(_.toString).toSet, acs.keySet)
    // The sorted sizes are 0 for e, 1 for d and 2 for each triangle vertex.
    assertEquals(List(0, 1, 2, 2, 2), acs.values.map(_.size).toList.sorted)
  }

  @Test def acyclicDropsCyclesAndSelfLoops(): Unit = {
    val acs = parentsOf("-I", edgeList, "-acyc")
    assertFalse(acs.exists { case (s, ps) => ps.contains(s) })
    assertEquals(3, acs.values.map(_.size).sum)
    // a topological order exists: some statement has no parents, and so on
    var left = acs
    while (left.nonEmpty) {
      val sources = left.filter(_._2.forall(!left.contains(_))).keySet
      assertTrue(left.toString, sources.nonEmpty)
      left --= sources
    }
  }

  @Test def noSelfLoopsKeepsTheOtherLinks(): Unit = {
    // d, whose only link was its self loop, is no statement at all afterwards, while the isolated
    // e stays.
    assertEquals(triangle + ("e" -> Set()), parentsOf("-I", edgeList, "-nslf"))
  }

  @Test def unreadableFilesEndInAMessage(): Unit = {
    val cases = Seq(
      Seq() -> "No input file given",
      Seq("-I", edgeList + ".missing") -> "cannot be read",
      Seq("-I", file("DL N=3\nFORMAT=EDGELIST1\nDATA:\n1 4\n")) -> "vertex number 4 outside 1..3",
      Seq("-I", file("N=3\nDATA:\n1 2\n")) -> "no DL header",
      Seq("-I", file("DL N=3\nFORMAT=EDGELIST1\nDATA:\n1 x\n")) -> "'x' is not a number",
      Seq("-I", file("DL N=2 FORMAT=EDGELIST1\n1 2\n")) -> "no DATA:")
    for ((args, message) <- cases) {
      val output = run(args: _*)
      // Each bad case must give its message and no exception text.
      assertTrue(output, output.contains(message) && !output.contains("Exception"))
    }
  }
}
