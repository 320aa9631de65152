/*
 * Tests the link types that Generator draws, checked on the ADF as main.Main prints it or as
 * Adf.print writes it, both read back through Cli.adf. The tests cover parent sets following graph
 * edges, each link type's connective shape, and supports turned into attacks wherever they do not
 * follow the DAG.
 */
package generator

import org.junit.Test
import org.junit.Assert._
import bradaro._
import graph._
import adf.Adf
import main.Cli._
import java.io.{PrintWriter, StringWriter}

class GeneratorTest {

  /**
   * All weight on one type; sample never draws a type weighted 0, so each link gets that type.
   */
  def only(linkType: Char): Map[Char, Double] = "ABSTX".map(k => k -> (if (k == linkType) 1.0 else 0.0)).toMap

  def printed(generated: Adf): Map[String, BradaRo] = {
    val text = new StringWriter
    generated.print(new PrintWriter(text, true))
    adf(text.toString)
  }

  /** The edges of the last graph that -d printed */
  def lastEdges(output: String): Set[(String, String)] = {
    // Only the last edges: line is used, since -d may print more than one graph before the ADF.
    val line = output.split("\n").filter(_.startsWith("edges: ")).last
    "\\((\\w+),(\\w+)\\)".r.findAllMatchIn(line).map(m => (m.group(1), m.group(2))).toSet
  }

  @Test def eachStatementDependsOnItsParents(): Unit = {
    val output = run("-G", "1", "3", "8", "-d")
    assertTrue(output, output.contains("Distribution:"))
    val edges = lastEdges(output)
    val acs = adf(output.substring(output.indexOf("ADF:")))
    // An edge (u, s) makes u a parent of s, so each statement's variables are exactly the sources
    // of edges into it.
    for ((s, ac) <- acs) assertEquals(s, edges.filter(_._2 == s).map(_._1), parents(ac))
    val connectives = acs.values.map(_.toAdfFormat).mkString.split("[^a-z]+").toSet
    // Splitting the printed conditions into lowercase words checks that the default distribution
    // drew some type other than a plain support.
    assertTrue(connectives.toString, (connectives & Set("neg", "or", "xor")).nonEmpty)
  }

  @Test def supportsFollowTheDag(): Unit = {
    val dl = file("DL N=4 FORMAT=EDGELIST1\nDATA:\n1 2\n2 3\n3 1\n4 4\n")
    val output = run("-I", dl, "-supacyc", "-d", "-S", "1", "-A", "0", "-B", "0", "-T", "0", "-X", "0")
    assertTrue(output, output.contains("DAG for the support links"))
    val dag = lastEdges(output)
    val acs = adf(output.substring(output.indexOf("ADF:")))
    // The self loop on 4 is not in the DAG, so its support became the attack ¬4.
    assertEquals(Neg(Variable("4")), acs("4"))
    for ((s, ac) <- acs) assertEquals(s, dag.filter(_._2 == s).map(_._1), supporters(ac))
    // The triangle gives each of its three vertices two parents and 4 has one, 7 in all; less 4's
    // one gives 6.
    assertEquals(6, acs.values.map(parents(_).size).sum - 1)
  }

  @Test def linkTypesMakeTheirConnectives(): Unit = {
    // statement 1 has the parents 2, 3 and 4, statement 2 only itself, and 5 none
    val graph = new DirectedGraph(Set(("2", "1"), ("3", "1"), ("4", "1"), ("2", "2")), Set("5"))
    val shapes: Map[Char, Seq[BradaRo] => BradaRo] = Map(
      'A' -> (ps => ps.map(Neg(_)).reduceLeft[BradaRo](And(_, _))),
      'S' -> (ps => ps.reduceLeft[BradaRo](And(_, _))),
      'B' -> (ps => Neg(ps.reduceLeft[BradaRo](And(_, _)))),
      'T' -> (ps => ps.reduceLeft[BradaRo](Or(_, _))),
      'X' -> (ps => ps.reduceLeft[BradaRo](XOr(_, _))))
    for ((linkType, shape) <- shapes) {
      val acs = printed(new Generator(graph).generate1(only(linkType)))
      // The parents' order in the condition is not fixed, so it is read from the printed text
      // before the expected shape is built.
      val order = "\\d".r.findAllIn(acs("1").toAdfFormat).map(Variable(_)).toSeq
      assertEquals(Set("2", "3", "4"), order.map(_.name).toSet)
      assertEquals(linkType.toString, shape(order), acs("1"))
      // Statement 2's only parent is itself, and reducing one element leaves it bare, so 'B' gives
      // ¬2, for example.
      assertEquals(linkType.toString, shape(Seq(Variable("2"))), acs("2"))
      assertEquals(TrueConst(), acs("5"))
    }
  }

  @Test def groupSupportsAgainstTheDagBecomeGroupAttacks(): Unit = {
    val triangle = new UndirectedGraph(Set(("a", "b"), ("b", "c"), ("c", "a")), Set())
    for (linkType <- "TX") {
      // 'X' links are never changed by the DAG, so every condition stays a single ⊕.
      val acs = printed(new Generator(triangle).generate1SupportAcyclic(only(linkType), triangle, false))
      val supports = acs.toSeq.flatMap { case (s, ac) => supporters(ac).map(_ -> s) }
      if (linkType == 'X') assertTrue(acs.values.forall(ac => ac.isInstanceOf[XOr]))
      else {
        assertEquals(3, supports.size)
        // The three remaining supports follow one orientation: no pair goes both ways, and they
        // come from only two distinct statements.
        assertTrue(supports.toString, supports.forall { case (p, s) => !supports.contains((s, p)) } && supports.map(_._1).toSet.size == 2)
        for (ac <- acs.values) assertEquals(2, parents(ac).size)
        // the first statement of the DAG's order has no support: its two parents form one group attack
        assertTrue(acs.toString, acs.values.exists { case Neg(And(_, _)) => true case _ => false })
      }
    }
  }
}
