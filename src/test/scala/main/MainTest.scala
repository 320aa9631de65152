/*
 * Runs main.Main through Cli and checks its usage text, the parent counts of random and star
 * graphs, that bad values end in a message, and the -d debug output.
 */
package main

import org.junit.Test
import org.junit.Assert._
import Cli._

class MainTest {

  @Test def usageForHelpAndForAnOptionWithoutItsValue(): Unit = {
    assertTrue(run("-h").startsWith("usage: adfgen [options]"))
    assertTrue(run("-A").startsWith("usage: adfgen [options]"))
  }

  @Test def randomGraphGivesEachStatementItsParents(): Unit = {
    // With arguments 1 3 10 there are ten statements, each with one to three parents.
    val acs = adf(run("-G", "1", "3", "10"))
    assertEquals((1 to 10).map(_.toString).toSet, acs.keySet)
    for ((statement, ac) <- acs) assertTrue(statement + ": " + ac, (1 to 3).contains(parents(ac).size))
  }

  @Test def starGraphGivesStatementOneItsParents(): Unit = {
    assertEquals(2, parents(adf(run("-GS", "2", "5", "0.5"))("1")).size)
  }

  @Test def starGraphWithCertainSelfLoops(): Unit = {
    // Self-loop probability 1.0 makes each of statements 2 to 4 depend on itself alone.
    val acs = adf(run("-GS", "1", "4", "1.0"))
    for (i <- 2 to 4) assertEquals(Set(i.toString), parents(acs(i.toString)))
  }

  @Test def wrongValuesEndInAMessage(): Unit = {
    val probability = run("-GS", "1", "3", "1.5")
    assertTrue(probability, probability.contains("Probability of self loop needs to be"))
    // Five parents cannot be drawn from three nodes.
    val parentsOutOfNodes = run("-G", "5", "5", "3")
    assertTrue(parentsOutOfNodes, parentsOutOfNodes.contains("more parents asked for than there are nodes"))
    // Both errors must end in a message and never in a stack trace.
    for (output <- Seq(probability, parentsOutOfNodes)) assertFalse(output, output.contains("Exception"))
  }

  @Test def debugPrintsTheGraph(): Unit = {
    val output = run("-G", "1", "1", "3", "-d")
    assertTrue(output, output.contains("vertices: {") && output.contains("edges: {("))
    adf(output.substring(output.indexOf("ADF:")))
  }
}
