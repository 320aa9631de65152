package graphGenerator

import util.misc._
import graph.DirectedGraph
import scala.collection.mutable.{Set => MSet}

class GraphGenerator {

  /**
   * numberOfParents: how many parents node 1 gets
   *
   * numberOfNodes:  how many nodes in the graph
   *
   * probabilityOfSelfLoop: probability
   *
   * 1. This is \Gamma_0
   *
   * 2. All nodes have ID greater than 0*/

  def generator0(numberOfParents: Int, numberOfNodes: Int, probabilityOfSelfLoop: Double): DirectedGraph = {
    val edges = MSet.empty[(String, String)]
    val parents = MSet.empty[Int]; for (i <- 1 to numberOfNodes) {parents += i}

    for (j <- 1 to numberOfParents) {
      val parent = genRandFromSet(parents.toSet)
      edges += ((parent.toString, 1.toString))
      // Parents are drawn without replacement, so node 1 never gets the same parent twice. The
      // pool includes node 1 itself, so it can get a self loop here.
      parents -= parent
    }

    // Starts at 2, so node 1 gets a self loop only through its parent draw. With fewer than two
    // nodes, the probability is never checked.
    for (i <- 2 to numberOfNodes) {
      //induce probability of self loop
      if (probabilityOfSelfLoop > 1.0 || probabilityOfSelfLoop < 0.0) throw new Error("\nProbability of self loop needs to be less than 1.0, greater than 0.0\n")
      val probNoSelfLoop = 1.0-probabilityOfSelfLoop
      val sampleRes = sample(Map('N'->probNoSelfLoop, 'L'->(probabilityOfSelfLoop)))

      sampleRes match {
        case 'L' => edges += ((i.toString, i.toString))
        case 'N' =>
        case _ =>  throw new Error("\n GraphGenerator:generator0: shouldnt get here  \n")
      }
    }
    new DirectedGraph(edges.toSet, Set()) //TODO try catch clause to make sure that we are generating DAG's
  }

  /**
   * Randomly picks the number of parents.
   *
   * Question : self loop nodes won't have parents?
   *
   * */
  def generator1(minNumberOfParents: Int, maxNumberOfParents: Int, numberOfNodes: Int): DirectedGraph = {
    val edges = MSet.empty[(String, String)]

    for (i <- 1 to numberOfNodes) {
      val numberOfParents = genRand(minNumberOfParents to maxNumberOfParents)
      // A fresh pool for each node keeps its parents distinct, and a node may draw itself.
      val parents = MSet.empty[Int]; for (k <- 1 to numberOfNodes) {parents += k}
      for (j <- 1 to numberOfParents) {
        val parent = genRandFromSet(parents.toSet)
        edges += ((parent.toString, i.toString))
        parents -= parent
      }
    }

    new DirectedGraph(edges.toSet, Set())
  }
}
