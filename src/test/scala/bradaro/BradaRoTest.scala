/*
 * Checks the BradaRo formula classes against a truth-table evaluator written in the test itself.
 * Rewritings, normal forms and CNF splits must give a formula that value finds equivalent to the
 * input over every assignment, while Tseitin naming, circuits, printing and structure queries are
 * checked against exact expected results.
 */
package bradaro

import org.junit.Test
import org.junit.Assert._
import java.io.{PrintWriter, StringWriter}
import scala.collection.mutable.MutableList
import util.misc

class BradaRoTest {

  val (a, b, c, d, e) = (Variable("a"), Variable("b"), Variable("c"), Variable("d"), Variable("e"))
  /**
   * Holds ⇔, ⇒, ⊕, ¬ and ⊤, so each rewriting has connectives left to remove.
   */
  val mixed: BradaRo = Iff(Imp(a, Neg(b)), Neg(XOr(Neg(c), And(a, TrueConst()))))

  /**
   * A reference semantics that does not use the class under test, so equivalence checks do not
   * depend on the code they check.
   */
  def value(f: BradaRo, truth: Set[String]): Boolean = f match {
    case Variable(n) => truth(n)
    case TrueConst() => true
    case FalseConst() => false
    case Neg(g) => !value(g, truth)
    case And(g, h) => value(g, truth) && value(h, truth)
    case Or(g, h) => value(g, truth) || value(h, truth)
    case Imp(g, h) => !value(g, truth) || value(h, truth)
    case Iff(g, h) => value(g, truth) == value(h, truth)
    case XOr(g, h) => value(g, truth) != value(h, truth)
  }

  def assertEquivalent(f: BradaRo, g: BradaRo): Unit =
    // Runs through all 16 subsets of a to d; e is not covered, so only formulas over a to d are
    // compared.
    for (truth <- Set("a", "b", "c", "d").subsets) assertEquals(f + " / " + g + " at " + truth, value(f, truth), value(g, truth))

  /**
   * Rebuilds a formula from a clause list: each inner list joined by ∨, the clauses joined by ∧.
   */
  def clauses(list: List[List[BradaRo]]): BradaRo = list.map(_.reduceLeft[BradaRo](Or(_, _))).reduceLeft[BradaRo](And(_, _))

  def lines(write: PrintWriter => Unit): String = {
    val text = new StringWriter
    // Autoflush is on, so each println reaches the StringWriter before it is read.
    write(new PrintWriter(text, true))
    text.toString
  }

  @Test def rewritingConnectivesKeepsNegations(): Unit = {
    assertEquals(Neg(And(a, b)), Neg(And(a, b)).eliminateImpIffXor)
    assertEquals(Neg(TrueConst()), Neg(TrueConst()).eliminateImpIffXor)
    // The double negation ¬¬b is kept, not reduced to b.
    assertEquals(Or(And(a, Neg(b)), And(Neg(a), Neg(Neg(b)))), Iff(a, Neg(b)).eliminateImpIffXor)
    // The ⇒ inside the negation becomes ¬b ∨ c while the outer ¬ stays in place.
    assertEquals(Neg(Or(a, Or(Neg(b), c))), Neg(Or(a, Imp(b, c))).eliminateImpIffXorTruthConstants(a))
    assertEquals(Or(Neg(a), And(Neg(b), c)), Neg(And(a, Or(b, Neg(c)))).nnf)
    val rewritten = Seq(mixed.eliminateImpIff, mixed.eliminateImpIffXor, mixed.eliminateImpIffXorTruthConstants(d), mixed.nnf)
    for (f <- rewritten) assertEquivalent(mixed, f)
    assertFalse(rewritten(0).toString, rewritten(0).toString.exists("⇒⇔".contains(_)))
    assertFalse(rewritten(1).toString, rewritten(1).toString.exists("⇒⇔⊕".contains(_)))
    // With the constants gone, And(a, ⊤) must also leave no ⊤ in the printed text.
    assertFalse(rewritten(2).toString, rewritten(2).toString.exists("⇒⇔⊕⊤⊥".contains(_)))
  }

  @Test def normalFormsAreEquivalentClausesAndConjunctions(): Unit = {
    val f = mixed.eliminateImpIffXorTruthConstants(d).nnf
    for (cnf <- Seq(f.cnf, f.cnf2)) {
      // Calling toListOfLiterals on every conjunct makes the test fail if any conjunct is not a
      // plain clause.
      cnf.conjunctsAsList.foreach(_.toListOfLiterals)
      assertEquivalent(f, cnf)
    }
    assertEquivalent(f, clauses(f.purecnf))
    assertEquivalent(XOr(a, b), clauses(XOr(a, b).purecnf))
    assertEquivalent(f, f.purednf.map(_.reduceLeft[BradaRo](And(_, _))).reduceLeft[BradaRo](Or(_, _)))
    // purecnf keeps the repeated literal a, while simplepurecnf below drops it and leaves a clause
    // of 2.
    assertEquals(List(List(a, b, a)), Or(Or(a, b), a).purecnf)
    assertEquals(List(Set(a, b)), Or(Or(a, b), a).simplepurecnf.map(_.toSet))
    assertEquals(2, Or(Or(a, b), a).simplepurecnf.head.size)
    // A formula that is already one clause comes back from cnf2 unchanged.
    assertEquals(Or(a, Neg(b)), Or(a, Neg(b)).cnf2)
  }

  @Test def tseitinDefinitionsAndCircuits(): Unit = {
    val ab = Or(And(a, b), c)
    // With counter 0 the inner conjunction gets the name 1, keyed as And(b, a), and the counter
    // ends at 1.
    assertEquals((Or(Variable("1"), c), Map(And(b, a) -> Variable("1")), 1), ab.tseitin(Map(), 0))
    val (top, defs, counter) = Or(And(Neg(TrueConst()), a), b).tseitin2(Map(), 0)
    // ¬⊤ shows up as ⊥ and the operands are swapped in the key; tseitin2 also names the outer ∨
    // and the top, so the counter ends at 3.
    assertEquals(Some(Variable("1")), defs.get(And(a, FalseConst())))
    assertEquals(Some(Variable("2")), defs.get(Or(Variable("1"), b)))
    assertEquals((Variable(counter.toString), 3), (top, counter))
    // Gates are numbered bottom up: c ∨ d is 1, its negation 2, and the whole conjunction 3, while
    // a ∧ b gets no name of its own.
    val gates = Map[BradaRo, Variable](Or(c, d) -> Variable("1"), Neg(Variable("1")) -> Variable("2"), And(And(a, b), Variable("2")) -> Variable("3"))
    assertEquals((Variable("3"), gates, 3), And(And(a, b), Neg(Or(c, d))).circuit(Map(), 0))
    // Given the same map and counter 3, circuit reuses every name and adds nothing.
    assertEquals((Variable("3"), gates, 3), And(And(a, b), Neg(Or(c, d))).circuit(gates, 3))
    try { Imp(a, b).circuit(Map(), 0); fail() } catch { case misc.Error(message) => assertTrue(message.contains("Circuit")) }
  }

  @Test def splittingIntoThreeCnf(): Unit = {
    val (split, counter) = Or(Or(Or(Or(a, b), c), d), e).to3cnf(5)
    val (six, seven) = (Variable("6"), Variable("7"))
    // A 5-literal clause starting at counter 5 becomes three chained clauses linked by the fresh 6
    // and 7, leaving the counter at 7.
    assertEquals(Set(List(a, b, six), List(Neg(six), c, seven), List(Neg(seven), d, e)), split.map(_.toList))
    assertEquals(7, counter)
    // Shorter clauses are padded to three by repeating their last literal, and the counter stays
    // at 0.
    assertEquals((Set(List(a, b, b), List(c, c, c)), 0), And(Or(a, b), c).to3cnf(0) match { case (s, n) => (s.map(_.toList), n) })
  }

  @Test def outputForms(): Unit = {
    val f = Imp(And(a, Neg(b)), Iff(TrueConst(), XOr(a, FalseConst())))
    assertEquals("((a & ~b) => ($true <=> (a xor $false)))", f.toTPTP)
    assertEquals("imp(and(a,neg(b)),iff(c(v),xor(a,c(f))))", f.toAdfFormat)
    assertEquals("((a ∧ ¬b) ⇒ (⊤ ⇔ (a ⊕ ⊥)))", f.toString)
    val clauseSet = And(And(Or(a, Neg(b)), Or(c, FalseConst())), TrueConst())
    // a and b map to 1 and 2, so ¬b prints as -2 and each clause ends in 0; c, not in the map,
    // prints by name, and the ⊤ conjunct prints as the clause 1 -1.
    assertEquals("1 -2 0\nc  0\n1 -1 0\n", lines(clauseSet.printConjunctsAsDimacs(_, Map(a -> Variable("1"), b -> Variable("2")))))
    assertEquals("a\n(b ∨ c)\n¬d\n", lines(And(And(a, Or(b, c)), Neg(d)).printConjuncts(_)))
  }

  @Test def structureQueries(): Unit = {
    val conjunction = And(And(a, Or(b, c)), And(Neg(d), e))
    assertEquals(List(a, Or(b, c), Neg(d), e), conjunction.conjunctsAsList)
    assertEquals(List(a, b, c, Neg(d)), Or(Or(a, b), Or(c, Neg(d))).disjunctsAsList)
    val list = MutableList[BradaRo](a)
    // The list already held a; after the four conjuncts are appended the call returns 5, its new
    // length.
    assertEquals(5, conjunction.conjunctsToMutableList(list, 1))
    assertEquals(List(a, a, Or(b, c), Neg(d), e), list.toList)
    assertEquals(Set(a, b, c, d), mixed.variables ++ Set(d))
    assertEquals(Iff(Imp(Variable("x_a"), Neg(Variable("x_b"))), Neg(XOr(Neg(Variable("x_c")), And(Variable("x_a"), TrueConst())))), mixed.rename("x_" + _))
    // Only a variable or a single negated variable counts: ¬¬a and ⊤ do not.
    assertEquals(Seq(true, true, false, false), Seq(a, Neg(a), Neg(Neg(a)), TrueConst()).map(_.isLiteral))
    assertEquals(a, Neg(a).variable)
    try { Or(a, b).variable; fail() } catch { case misc.Error(message) => assertTrue(message.contains("not a literal")) }
  }
}
