package graph

import util.misc

/**
 * A graph over string vertices: the ends of its edges and the extra vertices that no edge touches.
 */
abstract class Graph(edges:Set[(String,String)], extraVertices:Set[String]) {
  val vertices:Set[String] = edges.flatMap(e => Set(e._1, e._2)) ++ extraVertices
  def neighbors(vertex:String):Set[String]
  def removeSelfLoops:Graph
  def verticesToInts:Graph
  def dag():DirectedGraph = toUndirectedGraph.dag()
  def toUndirectedGraph:UndirectedGraph = new UndirectedGraph(edges, extraVertices)
  override def toString:String =
    "vertices: " + vertices.mkString("{", ", ", "}") + "\nedges: " + edges.map(e => "(" + e._1 + "," + e._2 + ")").mkString("{", ", ", "}")
}

/**
 * An undirected graph.
 */
class UndirectedGraph(edges:Set[(String,String)],
                      extraVertices:Set[String]) extends Graph(edges, extraVertices) {
  def neighbors(vertex:String):Set[String] = {
    val neighbors = scala.collection.mutable.Set[String]()
    for ((n, v) <- edges) {
      if (v == vertex)
        neighbors += n
    }
    // An edge may name the vertex at either end, so both ends are checked.
    for ((n, v) <- edges) {
      if (v == vertex)
        neighbors += n
      if (n == vertex)
        neighbors += v
    }
    return neighbors.toSet
  }

  /**
   * Convert this ``UndirectedGraph'' to a DAG as follows: each vertex is
   * assigned an arbitrary distinct integer from 1 to N, where N is the number
   * of vertices. Each edge (v1, v2) of the undirected graph becomes a directed
   * edge (v1, v2) if f(v1) > f(v2) and (v2, v1) otherwise.
   *
   * @return The resulting DirectedGraph
   */
  override def dag():DirectedGraph = {
    /**
     * Traverses all the vertices in this graph and assigns a random distinct integer to each one.
     * @return A mapping from vertices to integers
     */
    def totalOrderAmongVertices():Map[String,Int] = {
      val totalOrder = scala.collection.mutable.Map[String,Int]()
      var verticesCopy:Seq[String] = Seq(this.vertices.toArray: _*)
      for (i <- 1 to this.vertices.size) {
        val vrt = misc.getRandomElement(verticesCopy)
        totalOrder += (vrt -> i)
        // Vertices come from a set, so diff removes exactly the drawn vertex; after N draws each
        // vertex holds a unique rank from 1 to N.
        verticesCopy = verticesCopy.diff(Seq(vrt))
      }
      return totalOrder.toMap
    }

    val totalOrder = totalOrderAmongVertices()
    val directedEdges = scala.collection.mutable.Set[(String, String)]()
    for ((v1, v2) <- edges) {
      // A self loop would be a cycle of length one, so it is dropped, not oriented.
      if (v1 == v2) {
        /* ignore self loops */
      } else {
        val i1 = totalOrder(v1)
        val i2 = totalOrder(v2)
        // Edges always point from higher rank to lower, so every path strictly decreases in rank
        // and no cycle can form; this relies on ranks being distinct.
        if (i1 > i2) {
          directedEdges += ((v1, v2))
        } else {
          directedEdges += ((v2, v1))
        }
      }
    }
    return new DirectedGraph(directedEdges.toSet, extraVertices)
  }
  def removeSelfLoops:Graph = new UndirectedGraph(edges.filter(e => e._1 != e._2), extraVertices)
  def verticesToInts:UndirectedGraph = {
    val ids = scala.collection.mutable.Map[String,Int]()
    var id:Int = 1
    for (v <- this.vertices) {
      ids += (v -> id)
      id += 1
    }
    // Every endpoint and extra vertex must be a key of ids, or the lookup throws.
    new UndirectedGraph(edges.map(e => (ids(e._1).toString, ids(e._2).toString)),
      extraVertices.map(v => ids(v).toString))
  }
}

class DirectedGraph(edges:Set[(String,String)],
                    extraVertices:Set[String]) extends Graph(edges, extraVertices) {
  // the neighbors of a vertex are its parents
  def neighbors(vertex:String):Set[String] = {
    val parents = scala.collection.mutable.Set[String]()
    for ((p, v) <- edges) {
      if (v == vertex)
        parents += p
    }
    return parents.toSet
  }
  def removeSelfLoops:Graph = new DirectedGraph(edges.filter(e => e._1 != e._2), extraVertices)
  def verticesToInts:DirectedGraph = {
    val ids = scala.collection.mutable.Map[String,Int]()
    var id:Int = 1
    for (v <- this.vertices) {
      ids += (v -> id)
      id += 1
    }
    new DirectedGraph(edges.map(e => (ids(e._1).toString, ids(e._2).toString)),
      extraVertices.map(v => ids(v).toString))
  }
}
