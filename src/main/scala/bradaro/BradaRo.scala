package bradaro
import util.misc
import util.misc.Error
import scala.collection.mutable.MutableList
import java.io.PrintWriter

abstract class BradaRo {
  /** Eliminates occurrences of Iff and Imp from the BradaRo making it simple to 
   *  reason about and manipulate structurally
   */
  def eliminateImpIff(): BradaRo = this match {
    case Variable(_) | TrueConst() | FalseConst() => this
    case Neg(f) => Neg(f.eliminateImpIff)
    case Imp(f1,f2) => Or(Neg(f1),f2).eliminateImpIff
    case Iff(f1,f2) => Neg(XOr(f1,f2)).eliminateImpIff
    case XOr(f1,f2) => XOr(f1.eliminateImpIff,f2.eliminateImpIff)
    case Or(f1,f2) => Or(f1.eliminateImpIff,f2.eliminateImpIff)
    case And(f1,f2) => And(f1.eliminateImpIff,f2.eliminateImpIff)
    case _ => throw Error("\n BradaRo.eliminateImpIff: error with " + this.toString + " \n")
  }
 /** Rewrites implications, equivalences and exclusive ors in terms of 
  * conjunction, disjunction and negation
  */
  def eliminateImpIffXor(): BradaRo = this match {
    case Neg(Variable(_)) | Variable(_) | TrueConst() | FalseConst() => this
    case Imp(f1,f2) => Or(Neg(f1),f2).eliminateImpIffXor
    case Neg(Imp(f1,f2)) => And(f1,Neg(f2)).eliminateImpIffXor
    case Iff(f1,f2) => Or(And(f1,f2),And(Neg(f1),Neg(f2))).eliminateImpIffXor
    case Neg(Iff(f1,f2)) => Iff(Neg(f1),f2).eliminateImpIffXor
    case XOr(f1,f2) => And(Or(f1,f2),Neg(And(f1,f2))).eliminateImpIffXor
    case Neg(f) => Neg(f.eliminateImpIffXor)
    case Or(f1,f2) => Or(f1.eliminateImpIffXor,f2.eliminateImpIffXor)
    case And(f1,f2) => And(f1.eliminateImpIffXor,f2.eliminateImpIffXor)
  }

  /**
   * Constants become vble ∨ ¬vble, which is always true, or vble ∧ ¬vble, which is always false,
   * so no constant remains. vble can be any variable.
   */
  def eliminateImpIffXorTruthConstants(vble: Variable): BradaRo = this match {
    case Neg(Variable(_)) | Variable(_) => this
    case TrueConst() | Neg(FalseConst()) => Or(vble,Neg(vble))
    case FalseConst() | Neg(TrueConst()) => And(vble,Neg(vble))
    case Imp(f1,f2) => Or(Neg(f1),f2).eliminateImpIffXorTruthConstants(vble)
    case Neg(Imp(f1,f2)) => And(f1,Neg(f2)).eliminateImpIffXorTruthConstants(vble)
    case Iff(f1,f2) => Or(And(f1,f2),And(Neg(f1),Neg(f2))).eliminateImpIffXorTruthConstants(vble)
    case Neg(Iff(f1,f2)) => Iff(Neg(f1),f2).eliminateImpIffXorTruthConstants(vble)
    case XOr(f1,f2) => And(Or(f1,f2),Neg(And(f1,f2))).eliminateImpIffXorTruthConstants(vble)
    case Neg(f) => Neg(f.eliminateImpIffXorTruthConstants(vble))
    case Or(f1,f2) => Or(f1.eliminateImpIffXorTruthConstants(vble),f2.eliminateImpIffXorTruthConstants(vble))
    case And(f1,f2) => And(f1.eliminateImpIffXorTruthConstants(vble),f2.eliminateImpIffXorTruthConstants(vble))
  }
  
  /** Negated Normal Form (NNF) pushes negations inwards so that negation is applied to literals only,
   * implications are rewritten as disjunctions and exclusive ors in terms of and, or and negation
   */
  def nnf(): BradaRo = { this match {  
    case Neg(Neg(f)) => (f.nnf)
    case Neg(And(f1, f2)) => (Or(Neg(f1).nnf, Neg(f2).nnf))
    case Neg(Or(f1, f2)) => (And(Neg(f1).nnf, Neg(f2).nnf))
    case Neg(Imp(f1, f2)) => (And(f1.nnf, Neg(f2).nnf))  /* in general : {"not conclusion" and permise } */
    // Iff is kept, and Neg(Iff(f1,f2)) becomes the equivalent Iff(f1, ¬f2).
    case Neg(Iff(f1, f2)) => (Iff(f1.nnf, Neg(f2).nnf))
    case Neg(XOr(f1, f2)) => Neg(And(Or(f1,f2),Neg(And(f1,f2)))).nnf
    case And(f1, f2) => And(f1.nnf, f2.nnf)
    case Or(f1, f2)  => Or(f1.nnf, f2.nnf)
    case Imp(f1, f2) => Or(Neg(f1).nnf, f2.nnf)
    case Iff(f1, f2) => Iff(f1.nnf, f2.nnf)
    // Expanding XOr before recursing lets the Neg(And) case push the inner negation down.
    case XOr(f1,f2) => And(Or(f1,f2),Neg(And(f1,f2))).nnf
    // Negated variables and constants reach this case and stay unchanged.
    case _ =>  this
  }}
  /** Auxilary finction for transforming NNF into CNF**/
  def distrib(): BradaRo = this match {
    case Or(p, And(q,r)) => And((Or(p,q)).distrib, (Or(p,r)).distrib)
    case Or(And(p,q), r) => And((Or(p,r)).distrib, (Or(q,r)).distrib)
    case _ => this
  }
  /** cnf distributes disjunctions over conjunctions.
   * Not that this is not Tseitin's CNF but a CNF translation exponential in the worst case;
   * it preserves logical equivalence and the variables of the formula
   */
  def cnf(): BradaRo = this match {
    case Or(p, q) => Or(p.cnf, q.cnf).distrib 
    case And(p, q) => And(p.cnf, q.cnf)
    case Iff(p, q) =>  And(Or(Neg(p),q), Or(Neg(q),p)).nnf.cnf
    case _ =>  this
  }  
  /** Tests whether clause l2 is a proper subset of clause l1 */
  private def subsumes(l1:List[BradaRo],l2:List[BradaRo]) :Boolean =  {
    val l2s = l2.toSet
    val l1s = l1.toSet
    l2s != l1s && l2s.subsetOf(l1s)
  }
  
  /** Puts a formula in DNF, given as a list of conjunctions,
   *  each being a list of its conjuncts
   */
  def purednf(): List[List[BradaRo]] = {
    def allPairs(s1: List[List[BradaRo]], s2: List[List[BradaRo]]) : List[List[BradaRo]] = {
      (s1 flatMap (ss1 => s2 map (ss2 => ss1 union ss2))).toSet.toList
    }  
    def distrib2(s1: List[List[BradaRo]], s2: List[List[BradaRo]]) : List[List[BradaRo]] = {
      allPairs(s1,s2)
    }  
    this match {
      case And(p,q) => distrib2(p.purednf, q.purednf)
      case Or(p,q) => p.purednf.union(q.purednf)
      case _ => List(List(this))
    }
  }
  /** Puts a formula in CNF, given as a list of clauses, by taking the DNF of 
   * its negation and negating every literal
   */
  def purecnf(): List[List[BradaRo]] = Neg(this).nnf.purednf.map(_.map( _ match {
    case Variable(n) => Neg(Variable(n))
    case Neg(Variable(n)) => Variable(n)
    case _ =>  throw Error("Error in purecnf: non literal found!")
  }))
  /** As purecnf, but removes duplicate literals from every clause
   */
  def simplepurecnf(): List[List[BradaRo]] = {
    val pcnf = this.purecnf
    // toSet drops the literal order as well as duplicates.
    pcnf.map((c: List[BradaRo]) => c.toSet.toList)
  }
  /** Makes translation to cnf using the purecnf
   *  transformation above
   */
  def cnf2(): BradaRo = {
    // purednf never yields an empty list or an empty conjunction, so head and reduceLeft cannot
    // fail here. The result is a left-nested And of Or clauses.
    val pcnf = this.simplepurecnf
    val h = pcnf.head
    val htranslate = h.reduceLeft((d1, d2) => Or(d1,d2))
    pcnf.tail.foldLeft(htranslate)((c1,c2) => And(c1,c2.reduceLeft((d1, d2) => Or(d1,d2))))
  }
  /** Tests wheter given BradaRo is a literal
   *>>> val a = Variable("a")
   *scala> a.isLiteral
   *res1: Boolean = true
   */
  def isLiteral: Boolean = this match {
      case Variable(id) => true
      case Neg(Variable(id)) => true
      case _ => false
  }
  def variable: Variable = this match {
    case Variable(n) => Variable(n)
    case Neg(Variable(n)) => Variable(n)
    case _ => throw new Error("\nIs not a literal\n")
  }
  /** Translation to 3cnf **/
  def to3cnf(counter: Int): (Set[Array[BradaRo]],Int) = {
    import collection.mutable.{Set => MSet}
    /**  We can encounter singleton variable a, disjunction of two variables a \/ b or
     * more variables. In the latter case we have to introduce fresh variables
     * we use an internal counter for this.
     */
    val processedConjuncts = MSet[Array[BradaRo]]() 
    // Fresh variables are named counter+1, counter+2, ... as decimal strings, so the caller must
    // pass a counter at or above every numeric name already in use. The second result is the last
    // name handed out. Every conjunct must be a disjunction of literals, or toListOfLiterals
    // throws. Arrays compare by reference, so the set does not merge identical clauses.
    var internalCounter: Int = counter
    def conjunctTo3CNFTail(conjunct: List[BradaRo]): Unit = {
      /** In this tail-head pair we use the convention of [a,b,c] as the 
       *  clause !x \/ a \/ b \/ c (for it is [!x,a,b,c]) 
       */
      val literalForCounterOld = Neg(Variable(internalCounter.toString)) 
      conjunct match {
        case l1 :: Nil if l1.isLiteral => 
          // Repeating the literal pads the array to width 3 without changing the clause.
          processedConjuncts += Array(literalForCounterOld, l1,l1)
        case l1 :: l2 :: Nil if l1.isLiteral && l2.isLiteral => processedConjuncts += Array(literalForCounterOld,l1,l2)
        case l1 :: tail if l1.isLiteral => 
          internalCounter += 1
          val variableForCounterNew = Variable(internalCounter.toString)
          processedConjuncts += Array(literalForCounterOld,l1,variableForCounterNew)
          conjunctTo3CNFTail(tail)
        case _ => Error("\n to3cnf:conjunctTo3cnfTail: expects a list of literals \n")
      }  
    }
    // Splits one clause into width-3 arrays. The first holds two literals and a fresh variable x,
    // each later one holds ¬x, one literal and the next fresh variable, and the last holds ¬x and
    // the final one or two literals. With counter 5, a∨b∨c∨d∨e gives [a,b,6], [¬6,c,7] and
    // [¬7,d,e], and the counter ends at 7.
    def conjunctTo3CNFHead(conjunct: List[BradaRo]): Unit = {
      /** In this tail-head pair we use the convention of [a,b,c] as the 
       *  clause a \/ b \/ c (for it is [a,b,c]) 
       */
      conjunct match {
        case l1 :: Nil if l1.isLiteral => 
          processedConjuncts += Array(l1, l1,l1)
        case l1 :: l2 :: Nil if l1.isLiteral && l2.isLiteral => processedConjuncts += Array(l1, l2, l2)
        case l1 :: l2 :: l3 :: Nil if l1.isLiteral && l2.isLiteral && l3.isLiteral => processedConjuncts += Array(l1, l2, l3)
        case l1 :: l2 :: tail if l1.isLiteral && l2.isLiteral => 
          internalCounter += 1
          val variableForCounterNew = Variable(internalCounter.toString)
          processedConjuncts += Array(l1,l2,variableForCounterNew)
          conjunctTo3CNFTail(tail)
        case _ => Error("\n to3cnf:conjunctTo3cnfHead: expects a list of literals \n")
      }
    }     
    // Here the real excecution starts
    for (c <- conjunctsAsList) conjunctTo3CNFHead(c.toListOfLiterals)  
    (processedConjuncts.toSet,internalCounter)
  }
  /** function toListOfLiterals is for formulas in clause-form returns the list of
   *  literals in a clause
   *  c = (a /\ b) ; c.toListOfLiterals should yield an error
   *  c = (!a \/ b) ; c.toListOfLiterals should yield [!a,b]
   */  
  def toListOfLiterals: List[BradaRo] = {
    if (isLiteral) List(this)
    else this match {
      case Or(f1,f2) => f1.toListOfLiterals ++ f2.toListOfLiterals
      case _ => throw Error("\ntoListOfLiterals: Formula is not a disjunction of literals\n")
    }
  }   
  /**
   * Application of the the renaming scheme allows to bridge between 
   * decision procedures that use different renaming schemes
   **/
  def rename(renamingScheme: String => String) : BradaRo = this match {
    case Variable(n)        => Variable(renamingScheme(n))
    case TrueConst()          => this
    case FalseConst()         => this
    case Neg(p)             => Neg(p.rename(renamingScheme))
    case Or(p,q)            => Or(p.rename(renamingScheme), q.rename(renamingScheme))
    case And(p,q)           => And(p.rename(renamingScheme), q.rename(renamingScheme))
    case Imp(p,q)           => Imp(p.rename(renamingScheme), q.rename(renamingScheme))
    case Iff(p,q)           => Iff(p.rename(renamingScheme), q.rename(renamingScheme))
    case XOr(p,q)           => XOr(p.rename(renamingScheme), q.rename(renamingScheme))
    case _ => throw new misc.Error("BradaRo:rename case analysis failed on " + this.toString)
  }   

  /**
  Function tseitin implements the basic translation.
  It is weakly equisatisfiable as it introduces new variables. All multi-valued
  disjuncts and disjuncts in which their are multiple occurrences of the same literal
  are properly re-written with the new variable that is introduced
  @return triple consisting of: new expression, new definitions, new counter number
  **/ 

  def tseitin(defs: Map[BradaRo, Variable], counter: Int): 
                                (BradaRo, Map[BradaRo, Variable], Int) = {
    def makeOp(op: String, f1: BradaRo, f2: BradaRo): BradaRo = op match {
        case "and" => And(f1, f2)
        case "or" => Or(f1, f2)
        case "iff" => Iff(f1, f2)
        case _ => throw new misc.Error("\nTseitin:makeOp: Should be And, Or or Iff\n")
      }
    // Names compare as strings, so "9" sorts above "10", and the larger name goes first. Only
    // pairs of literals and the pair of the two constants are accepted. Any other pair, such as a
    // literal with a constant, throws.
    def order(fm1: BradaRo, fm2: BradaRo): (BradaRo, BradaRo) = (fm1, fm2) match {
      case (Variable(n1), Variable(n2)) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Variable(n1), Neg(Variable(n2))) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Neg(Variable(n1)), Variable(n2)) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Neg(Variable(n1)), Neg(Variable(n2))) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (FalseConst(), TrueConst()) | (TrueConst(), FalseConst()) => (TrueConst(), FalseConst())
      case _ => throw new misc.Error("\nTseitin:order: Wrong input\n")
    }  
    // Reduces both operands to literals or definition variables, then defines a variable for op
    // over them. An identical definition already in the map is reused, so shared subformulas get
    // one variable. Example with counter 0: a∧b becomes variable 1 and adds And(b,a) -> 1, since
    // "b" sorts above "a".
    def defStepBin(op: String, f1: BradaRo, f2: BradaRo, 
                  innerDefs: Map[BradaRo, Variable], 
                  innerCounter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      // defs1 and counter1 are threaded into the second call, so the two operands share
      // definitions and never hand out the same number twice.
      val (fm1, defs1, counter1) = mainCNF(f1, innerDefs, innerCounter)
      val (fm2, defs2, counter2) = mainCNF(f2, defs1, counter1)
      // ensure that args to commutative ops always come in same order (improves sharing)
      val (fm3, fm4) = order(fm1, fm2)
      val defFm = makeOp(op, fm3, fm4)
      defs2.get(defFm) match {
        case Some(v1) => (v1, defs2, counter2)
        case None => {
          val newCounter = counter2 + 1
          val newVar = Variable(newCounter.toString)
          val newDefs = defs2 + (defFm -> newVar)
          (newVar, newDefs, newCounter)
        }
      }
    }
    def defStepUn(f1: BradaRo, innerDefs: Map[BradaRo, Variable],
                  innerCounter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      innerDefs.get(f1) match {
        case Some(v1) => (v1, innerDefs, innerCounter)
        case None => {
          val newCounter = innerCounter + 1
          val newVar = Variable(newCounter.toString)
          val newDefs = innerDefs + (f1 -> newVar)
          (newVar, newDefs, newCounter)
        }
      }
    }
    // Anything other than And, Or or Iff is returned unchanged and gets no definition.
    def mainCNF(f: BradaRo, defs: Map[BradaRo, Variable],
                counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case And(f1, f2)  => defStepBin("and", f1, f2, defs, counter)
      case Or(f1, f2)   => defStepBin("or", f1, f2, defs, counter)
      case Iff(f1, f2)  => defStepBin("iff", f1, f2, defs, counter)
      case XOr(f1,f2) => throw new misc.Error("Tseitin: " + f.toString + " has inocorrect formula type")
      case Imp(f1,f2) => throw new misc.Error("Tseitin: " + f.toString + " has inocorrect formula type")
      case _            => (f, defs, counter)
    }

    def subCNF(sfn: (BradaRo, Map[BradaRo, Variable], Int) => (BradaRo, Map[BradaRo, Variable], Int), 
            op: String, f1: BradaRo, f2: BradaRo, 
            defs: Map[BradaRo, Variable], 
            counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      val (fm1, defs1, counter1) = sfn(f1, defs, counter)
      val (fm2, defs2, counter2) = sfn(f2, defs1, counter1)
      (makeOp(op, fm1, fm2), defs2, counter2)
    }
    def orCNF(f: BradaRo, defs: Map[BradaRo, Variable],
              counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case Or(f1, f2) => subCNF(orCNF, "or", f1, f2, defs, counter)
      case _          => mainCNF(f, defs, counter)
    } 
    // The top-level conjunction and the disjunctions directly under it keep their shape; only
    // operators nested below them are replaced by definition variables. Example with counter 0:
    // (a∧b)∨c returns Or(1,c) with defs {And(b,a) -> 1}.
    def andCNF(f: BradaRo, defs: Map[BradaRo, Variable],
              counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case And(f1, f2) => subCNF(andCNF, "and", f1, f2, defs, counter)
      case _           => orCNF(f, defs, counter)
    }
    // nnf rewrites every Imp and XOr that mainCNF would reach, so its error cases are not hit from
    // here.
    andCNF(this.nnf, defs, counter) 
  }
  /**
   Main difference with tseitin above is that this tseitin:
   1. orders boolean constants after the other argument of a binary operator
   2. tries to make a top level expression that is n-ary conjunction over conjuncts 
      that themselves are not conjuncts by introducing new definitions if these hadn't been introduced yet
   @return triple consisting of: new expression, new definitions, new counter number 
  **/ 
  def tseitin2(defs: Map[BradaRo, Variable], counter: Int): 
                                (BradaRo, Map[BradaRo, Variable], Int) = {
    def makeOp(op: String, f1: BradaRo, f2: BradaRo): BradaRo = op match {
        case "and" => And(f1, f2)
        case "or" => Or(f1, f2)
        case "iff" => Iff(f1, f2)
        case _ => throw new misc.Error("\nTseitin:makeOp: Should be And, Or or Iff\n")
      }
    // Literal pairs are ordered as in tseitin. A constant is always moved second, and a negated
    // constant is replaced by the opposite constant, so (¬⊤, a) becomes (a, ⊥).
    def order(fm1: BradaRo, fm2: BradaRo): (BradaRo, BradaRo) = (fm1, fm2) match {
      case (Variable(n1), Variable(n2)) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Variable(n1), Neg(Variable(n2))) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Neg(Variable(n1)), Variable(n2)) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (Neg(Variable(n1)), Neg(Variable(n2))) => if (n1 > n2) (fm1,fm2) else (fm2,fm1)
      case (TrueConst(), _) => (fm2, TrueConst())
      case (FalseConst(), _) => (fm2, FalseConst())
      case (Neg(TrueConst()), _) => (fm2, FalseConst())
      case (Neg(FalseConst()), _) => (fm2, TrueConst())
      case (_, TrueConst()) => (fm1, TrueConst())
      case (_, FalseConst()) => (fm1, FalseConst())
      case (_, Neg(TrueConst())) => (fm1, FalseConst())
      case (_, Neg(FalseConst())) =>  (fm1, TrueConst())
      case _ => throw new misc.Error("\nTseitin:order: Wrong input with " + fm1.toString + " and " + fm2.toString)
    }  
    def defStepBin(op: String, f1: BradaRo, f2: BradaRo, 
                  innerDefs: Map[BradaRo, Variable], 
                  innerCounter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      val (fm1, defs1, counter1) = mainCNF(f1, innerDefs, innerCounter)
      val (fm2, defs2, counter2) = mainCNF(f2, defs1, counter1)
      // ensure that args to commutative ops always come in same order (improves sharing)
      val (fm3, fm4) = order(fm1, fm2)
      val defFm = makeOp(op, fm3, fm4)
      defs2.get(defFm) match {
        case Some(v1) => (v1, defs2, counter2)
        case None => {
          val newCounter = counter2 + 1
          val newVar = Variable(newCounter.toString)
          val newDefs = defs2 + (defFm -> newVar)
          (newVar, newDefs, newCounter)
        }
      }
    }
    def defStepUn(f1: BradaRo, innerDefs: Map[BradaRo, Variable],
                  innerCounter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      innerDefs.get(f1) match {
        case Some(v1) => (v1, innerDefs, innerCounter)
        case None => {
          val newCounter = innerCounter + 1
          val newVar = Variable(newCounter.toString)
          val newDefs = innerDefs + (f1 -> newVar)
          (newVar, newDefs, newCounter)
        }
      }
    }
    // We ensure that no new definitions are introdcues for literals
    def mainCNF(f: BradaRo, defs: Map[BradaRo, Variable],
                counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case And(f1, f2)  => defStepBin("and", f1, f2, defs, counter)
      case Or(f1, f2)   => defStepBin("or", f1, f2, defs, counter)
      case Iff(f1, f2)  => defStepBin("iff", f1, f2, defs, counter)
      case XOr(f1,f2) => throw new misc.Error("Tseitin: " + f.toString + " has inocorrect formula type")
      case Imp(f1,f2) => throw new misc.Error("Tseitin: " + f.toString + " has inocorrect formula type")
      case _        => (f, defs, counter)
    }

    def subCNF(sfn: (BradaRo, Map[BradaRo, Variable], Int) 
                              => (BradaRo, Map[BradaRo, Variable], Int), 
            op: String, f1: BradaRo, f2: BradaRo, 
            defs: Map[BradaRo, Variable], 
            counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      val (fm1, defs1, counter1) = sfn(f1, defs, counter)
      val (fm2, defs2, counter2) = sfn(f2, defs1, counter1)
      (makeOp(op, fm1, fm2), defs2, counter2)
    }
    def orCNF(f: BradaRo, defs: Map[BradaRo, Variable],
              counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case Or(f1, f2) => subCNF(orCNF, "or", f1, f2, defs, counter)
      case _          => mainCNF(f, defs,counter)
    } 
    def andCNF(f: BradaRo, defs: Map[BradaRo, Variable],
              counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case And(f1, f2) => subCNF(andCNF, "and", f1, f2, defs, counter)
      case _           => orCNF(f, defs, counter)
    }
    // here we collect all disjuncts together (except for disjuncts that are 
    // conjuncts, these had tseitin definitions introduced for them above)
    def makeExpressionsForConjuncts(conjuncts: List[BradaRo], defs: Map[BradaRo,Variable],
      counter: Int, expr: BradaRo): (List[BradaRo], Map[BradaRo,Variable], Int, BradaRo) = {
      conjuncts match {
        case disjunct :: Nil => 
          defs.get(disjunct) match {
            case Some(v1) => 
              //since this disjunct is not a conjunct it is already represented 
              //by a variable that will function as a conjunct in the top expression
              //so just add it to the expression expr that includes all other 
              //disjuncts that were no conjunctions
              if (expr == TrueConst() ) 
                (Nil, defs, counter, v1) 
              else 
                (Nil, defs, counter, And(expr, v1))
            case None => 
              //since this disjunct is not a conjunct and is not represented by a
              //variable we introduce a new variable for it and
              //and add a definition to defs
              val newCounter = counter + 1
              val newVar = Variable(newCounter.toString)
              val newDefs = defs + (disjunct -> newVar)
              if (expr == TrueConst() ) 
                (Nil, newDefs, newCounter, newVar)
              else 
                (Nil, newDefs, newCounter, And(expr, newVar))
          }
        case disjunct :: xs =>
          defs.get(disjunct) match {
            case Some(v1) => 
              //since this disjunct is not a conjunct it is already represented 
              //by a variable that will function as a conjunct in the top expression
              //so just add it to the expression expr that includes all other 
              //disjuncts that were no conjunctions
              if (expr == TrueConst() ) 
                makeExpressionsForConjuncts(xs, defs, counter, v1)
              else 
                makeExpressionsForConjuncts(xs, defs, counter, And(expr,v1))
            case None => 
              //since this disjunct is not a conjunct and is not represented by a
              //variable we introduce a new variable for it and
              //and add a definition to defs
              val newCounter = counter + 1
              val newVar = Variable(newCounter.toString)
              val newDefs = defs + (disjunct -> newVar)
              if (expr == TrueConst() ) 
                makeExpressionsForConjuncts(xs, newDefs, newCounter, newVar)
              else 
                makeExpressionsForConjuncts(xs, newDefs, newCounter, And(expr, newVar))
          }
        // conjunctsAsList never returns an empty list, so makeTopExpression does not lead here.
        case Nil =>
          //shouldn't come here
          throw new misc.Error("tseitin2: reached nil case in makeExpressionsForConjuncts")
      }
    }
    //makes the top expression and introduces a definition for it if there is none yet
    def makeTopExpression(f: BradaRo, defs: Map[BradaRo,Variable], 
                              counter: Int): (BradaRo, Map[BradaRo,Variable], Int) = { 
      val (_, newDefs, newCounter, expr) = makeExpressionsForConjuncts(f.conjunctsAsList, defs, counter, TrueConst())
      newDefs.get(expr) match {
        case Some(v2) => (v2, newDefs, newCounter)
        case None =>  
          val newCounter2 = newCounter + 1
          val newVar = Variable(newCounter2.toString)
          val newDefs2 = newDefs + (expr -> newVar)
          (newVar, newDefs2, newCounter2)
      }
    }
    val thisInNNF = this.nnf
    val (mainFormula, resultingDefs, counter1): (BradaRo, Map[BradaRo, Variable], Int) = 
        andCNF(thisInNNF, defs, counter) 
    makeTopExpression(mainFormula, resultingDefs, counter1)
  }
  /**
   * Each maximal chain of one operator becomes one gate whose inputs are literals, constants or
   * gate variables. A negated non-variable becomes its own gate Neg(x), and gates already in the
   * map are reused. Example with counter 0: (a∧b)∧¬(c∨d) adds Or(c,d) -> 1, Neg(1) -> 2 and
   * And(And(a,b),2) -> 3, and returns variable 3. Imp, Iff and XOr throw.
   */
  def circuit(gates: Map[BradaRo, Variable], counter: Int): 
                                (BradaRo, Map[BradaRo, Variable], Int) = {
   
    def makeOp(op: String, f1: BradaRo, f2: BradaRo): BradaRo = op match {
        case "and" => And(f1, f2)
        case "or" => Or(f1, f2)
        case _ => throw new misc.Error("\nCircuit:makeOp: Should be a string correspnding to and or or\n")
      }
    def makeGateExprSub(makeGateExpr: (BradaRo,Map[BradaRo,Variable],Int) => 
      (BradaRo,Map[BradaRo,Variable],Int),
      op: String, f1: BradaRo, f2: BradaRo, 
                  gates: Map[BradaRo, Variable], 
                  counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = {
      val (fm1, gates1, counter1) = makeGateExpr(f1, gates, counter)
      val (fm2, gates2, counter2) = makeGateExpr(f2, gates1, counter1)
      (makeOp(op, fm1, fm2), gates2, counter2)
    }
    def makeAndGateExpr(f: BradaRo, gates: Map[BradaRo, Variable],
                counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case And(f1, f2)  => makeGateExprSub(makeAndGateExpr,"and", f1, f2, gates, counter)
      // Anything that is not an And ends the chain and is turned into a gate variable by a
      // recursive circuit call.
      case _        => f.circuit(gates, counter)
    }
    def makeOrGateExpr(f: BradaRo, gates: Map[BradaRo, Variable],
                counter: Int): (BradaRo, Map[BradaRo, Variable], Int) = f match {
      case Or(f1, f2)  => makeGateExprSub( makeOrGateExpr, "or", f1, f2, gates, counter)
      case _        => f.circuit(gates, counter)
    }
    
    this match {
      case Variable(n) => (this, gates, counter)
      case Neg(Variable(n)) => (this, gates, counter)
      case TrueConst() => (this,gates,counter)
      case FalseConst() => (this,gates,counter)
      case Neg(f1) => 
        val (gateVar, gates1, counter1) = f1.circuit(gates, counter)
        gates1.get(Neg(gateVar)) match {
          case Some(v2) => (v2, gates1, counter1)
          case None => {
            val newCounter = counter1 + 1
            val newGateVar = Variable(newCounter.toString)
            val gates2 = gates1 + (Neg(gateVar) -> newGateVar)
            (newGateVar,gates2,newCounter)
          }
        }  
      case And(f1, f2)  => 
         val (andGate, gates1, counter1) = makeAndGateExpr(this, gates, counter)
         gates1.get(andGate) match {
          case Some(v2) => (v2, gates1, counter1)
          case None => {
            val newCounter = counter1 + 1
            val newGateVar = Variable(newCounter.toString)
            val gates2 = gates1 + (andGate -> newGateVar)
            (newGateVar,gates2,newCounter)
          }
        }  
      case Or(f1, f2)  => 
        val (orGate, gates1, counter1) = makeOrGateExpr(this, gates, counter)
        gates1.get(orGate) match {
          case Some(v2) => (v2, gates1, counter1)
          case None => {
            val newCounter = counter1 + 1
            val newGateVar = Variable(newCounter.toString)
            val gates2 = gates1 + (orGate -> newGateVar)
            (newGateVar,gates2,newCounter)
          }
        }  
      case _            => throw new misc.Error("Circuit: failed with " + this.toString + " incorrect formula type")
    }
  }  
 
  def printConjuncts(printer: PrintWriter): Unit = this match {
    case And(f1,f2) => 
      f1.printConjuncts(printer)
      f2.printConjuncts(printer)
    case _ => printer.println(this.toString)
  }
  /** function c.conjunctsAsList for conjunction c returns a list of its conjuncts
   *  So if c is of the form (a /\ b) /\ (c /\d) then 
   *  c.conjunctsAsList should give [a,b,c,d]
   */
  def conjunctsAsList: List[BradaRo] = this match {
    case And(f1,f2) => 
      f1.conjunctsAsList ++ f2.conjunctsAsList
    case _ => List(this)
  }  
  /**
   * Appends conjuncts left to right and returns numberOfConjuncts plus the number appended.
   */
  def conjunctsToMutableList(list: MutableList[BradaRo],numberOfConjuncts: Int): Int = this match {
    case And(f1,f2) => 
      val numberOfConjuncts1 = f1.conjunctsToMutableList(list,numberOfConjuncts)
      f2.conjunctsToMutableList(list,numberOfConjuncts1)
    case _ => 
      list += this
      numberOfConjuncts + 1
  }  
  /** function c.disjunctsAsList for disjunct c returns a list of its disjuncts
   *  So if c is of the form (a \/ b) \/ (c \/d) then 
   *  c.disjunctsAsList should give [a,b,c,d]
   */
  def disjunctsAsList: List[BradaRo] = this match {
    case Or(f1,f2) => 
      f1.disjunctsAsList ++ f2.disjunctsAsList
    case _ => List(this)
  }
  /**
   * An unmapped variable prints under its own name. A true literal is written as x ∨ ¬x using the
   * first entry of map, so an empty map throws there. A false literal prints nothing, so it drops
   * out of its clause, and a clause of only false literals prints as the empty clause.
   */
  def clauseToDimacs(map: Map[Variable, Variable]): String = this match {
     case TrueConst() | Neg(FalseConst()) => 
      val alwaysTrue = Or(map.head._2, Neg(map.head._2))
      alwaysTrue.clauseToDimacs(map)     
    case FalseConst() | Neg(TrueConst()) => ""
    case Variable(name) => 
      map.get(Variable(name)) match {
        case Some(Variable(id1)) => id1
        case None => name
      }
    case Neg(Variable(id)) => 
      "-" + Variable(id).clauseToDimacs(map)
    case Or(f1, f2) => 
      f1.clauseToDimacs(map) + " " + f2.clauseToDimacs(map)
    case _ => throw new misc.Error("\n Error in clauseToDimacs: " + this.toString + " not a disjunction of literals \n")
  }
  /**
   * Every non-And conjunct is written as one clause line ending in the 0 terminator that DIMACS
   * requires.
   */
  def printConjunctsAsDimacs(printer: PrintWriter, map: Map[Variable, Variable]): Unit = this match {
    case And(f1,f2) => 
      f1.printConjunctsAsDimacs(printer, map)
      f2.printConjunctsAsDimacs(printer, map)
    case or => 
      printer.println(or.clauseToDimacs(map) + " 0")
  }
  def toTPTP: String
  def toAdfFormat: String
  /** method implemented to extract the names of all variables
   *  in a boolean formula this is used so one can avoid problems 
   *  with fresh variable generation that needs to avoid name clashes 
   */ 
  def variables(): Set[Variable] = this match {
    case Variable(n) => Set(Variable(n))
    case TrueConst() | FalseConst() => Set[Variable]()
    case Neg(f)     => f.variables()
    case Imp(f1, f2) => f1.variables() ++ f2.variables()
    case Iff(f1, f2) => f1.variables() ++ f2.variables()
    case XOr(f1,f2)  => f1.variables() ++ f2.variables()
    case Or(f1,f2)   => f1.variables() ++ f2.variables()
    case And(f1,f2)  => f1.variables() ++ f2.variables()
    case _          => throw new misc.Error("\n method variables in BradaRo: " + this.toString + "is incorrect input \n")
  }
}

case class Variable(name: String) extends BradaRo {
  override def toString() = name  
  override def toTPTP = name
  override def toAdfFormat = name
  /**
   * Overrides with the narrower return type Variable.
   */
  override def rename(renamingScheme: String => String) : Variable = Variable(renamingScheme(name))
}
case class TrueConst() extends BradaRo {
  override def toString() = "⊤"
  override def toTPTP = "$true"
  override def toAdfFormat = "c(v)"
}

case class FalseConst() extends BradaRo {
  override def toString() = "⊥"  
  override def toTPTP = "$false"
  override def toAdfFormat = "c(f)"
}

case class Neg(f: BradaRo) extends BradaRo {
  override def toString() = "¬" + f.toString   
  override def toTPTP = "~" + f.toTPTP
  override def toAdfFormat = "neg(" + f.toAdfFormat + ")"
}

case class And(f1: BradaRo, f2: BradaRo) extends BradaRo {
  override def toString() = "(" + f1.toString + " "  +  "∧" + " " + f2.toString + ")"  
  override def toTPTP = "(" + f1.toTPTP + " & " +  f2.toTPTP + ")"
  override def toAdfFormat = "and(" + f1.toAdfFormat + "," +  f2.toAdfFormat + ")"
}

case class Or(f1: BradaRo, f2: BradaRo) extends BradaRo {
  override def toString() = "(" + f1.toString + " "  +  "∨" + " " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " | " +  f2.toTPTP + ")"
  override def toAdfFormat = "or(" + f1.toAdfFormat + "," +  f2.toAdfFormat + ")"
}

case class Imp(f1: BradaRo, f2: BradaRo) extends BradaRo {
  override def toString() = "(" + f1.toString + " "  +  "⇒" + " " + f2.toString + ")"  
  override def toTPTP = "(" + f1.toTPTP + " => " +  f2.toTPTP + ")"
  override def toAdfFormat = "imp(" + f1.toAdfFormat + "," +  f2.toAdfFormat + ")"
}

case class Iff(f1: BradaRo, f2: BradaRo) extends BradaRo {
  override def toString() = "(" + f1.toString + " "  +  "⇔" + " " + f2.toString + ")"  
  override def toTPTP = "(" + f1.toTPTP + " <=> " +  f2.toTPTP + ")"
  override def toAdfFormat = "iff(" + f1.toAdfFormat + "," +  f2.toAdfFormat + ")"
}

case class XOr(f1:BradaRo, f2: BradaRo) extends BradaRo {
    override def toString() = "(" + f1.toString + " "  +  "⊕" + " " + f2.toString + ")"  
    override def toTPTP = "(" + f1.toTPTP + " xor " +  f2.toTPTP + ")"
    override def toAdfFormat = "xor(" + f1.toAdfFormat + "," +  f2.toAdfFormat + ")"
}
