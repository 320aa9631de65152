package generator

import adf.Adf
import bradaro._
import graph.{Graph, UndirectedGraph}
import util.misc.sample

/**
 * Turns a graph into an ADF: the vertices are the statements, the neighbors of a statement its
 * parents, and each link gets a type drawn from dist: 'A' attacker, 'S' supporter, 'B' part of a
 * group attack, 'T' part of a group support, 'X' part of an xor pattern.
 */
class Generator(graph: Graph) {

  def generate1(dist: Map[Char,Double]): Adf = generate(dist, (statement, parent, linkType) => linkType)

  /**
   * As generate1, but a support ('S' or 'T') against the direction of a DAG of undirected becomes
   * an attack ('A' or 'B'), so the support links form no cycle.
   */
  def generate1SupportAcyclic(dist: Map[Char,Double], undirected: UndirectedGraph, debug: Boolean): Adf = {
    val dag = undirected.dag
    if (debug) {
      println("\n DAG for the support links: \n")
      println(dag.toString)
    } // if
    val dagParents = dag.vertices.map(v => v -> dag.neighbors(v)).toMap
    generate(dist, (statement, parent, linkType) =>
      if (dagParents.getOrElse(statement, Set())(parent)) linkType
      else linkType match {
        case 'S' => 'A'
        case 'T' => 'B'
        case _ => linkType
      })
  }

  /**
   * The acceptance condition of a statement is the conjunction of ¬p for each attacker, p for each
   * supporter, ¬(p1 ∧ … ∧ pk) over its group attackers, (p1 ∨ … ∨ pk) over its group supporters
   * and (p1 ⊕ … ⊕ pk) over its xor parents; without parents it is ⊤.
   */
  private def generate(dist: Map[Char,Double], linkTypeOf: (String, String, Char) => Char): Adf = {
    val acceptanceConditions = for (statement <- graph.vertices) yield {
      // one draw for each parent
      val parentsByType = graph.neighbors(statement).toSeq.groupBy(parent => linkTypeOf(statement, parent, sample(dist)))
      def parents(linkType: Char): Seq[BradaRo] = parentsByType.getOrElse(linkType, Seq()).map(Variable(_))
      val conjuncts: Seq[BradaRo] = parents('A').map(Neg(_)) ++ parents('S') ++
        parents('B').reduceLeftOption[BradaRo](And(_, _)).map(Neg(_)) ++
        parents('T').reduceLeftOption[BradaRo](Or(_, _)) ++
        parents('X').reduceLeftOption[BradaRo](XOr(_, _))
      statement -> conjuncts.reduceLeftOption[BradaRo](And(_, _)).getOrElse(TrueConst())
    }
    new Adf(acceptanceConditions.toMap)
  }
}
