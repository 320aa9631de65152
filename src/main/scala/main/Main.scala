package main

import parser._
import generator._
import graph._
import adf._
import util.misc._
import graphGenerator._
import java.io._

object Main {

  def main(args : Array[String]) : Unit = {
    try {
      
      /* 
       * Usage info
       */
      
      def usage : Unit = {
        // Prints the option summary and then exits with status 0, so every call ends the program
        // before any graph or ADF is built.
        println("usage: adfgen [options]")
        println("with options:")
        println(" -h              display this help")
        println(" -A PA -S PS -B PB -T PT -X PX            probability that a statement is an attacker (A), supporter (S), part of a group attack (B), part of a group support (T), or part of an xor pattern (X)")
        println(" -G minNumberOfParents maxNumberOfParents numberOfStatements            generate (directed) graph randomly")
        println(" -GS numberOfParents numberOfStatements probabilityOfSelfLoop           generate star (directed) graph randomly")
        println(" -I inputfile    generate (undirected) graph from input file")
        println(" -c              generate integer identifiers for arguments in graph generated via input file")
        println(" -acyc           make (undirected) graph generated via input file acyclic")
        println(" -nslf           remove self-loops from (undirected) graph generated via input file")
        println(" -supacyc        make support links acyclic (defined for graph generated via input file only)")
     
        println(" -d              print debug info")
        
        sys.exit(0)
      }
      
      /* 
       * Argument processing
       */
      
      var argVect : List[String] = args.toList
      var done    : Boolean      = false
      
      // debugFlag is set in case additional debugging info is requested via command line parameter -d
      var debugFlag      : Boolean = false
      // verboseFlag is set via command line parameter -v
      var verboseFlag    : Boolean = false
      // true iff ADF is printed to standard output and not to a file
      var standardOutput : Boolean = true
      
      var graph : Graph = null
      
      var printer : PrintWriter = null   
      
      var inputFileName  : String = null // input file from which graph can be generated
      var outputFileName : String = null
      
      var dlFileParser : DlParser = null // Parser for input file
      
      /* 
       *  Some default values for probabilities
       */
      
      var pa : Double = 0.2
      var pb : Double = 0.2
      var ps : Double = 0.2
      var pt : Double = 0.2
      var px : Double = 0.2      
      
      // some default values for generating graphs
      var numberOfStatements : Int = 20
      var minNumberOfParents : Int = 1
      var maxNumberOfParents : Int = 20
      
      // for generating star graphs
      var numberOfParents       : Int    = 1
      var probabilityOfSelfLoop : Double = 1.0/3.0 
      
      var generateGraphRandomly : Boolean = false
      
      var convert : Boolean = false // if set then convert generated graph for arbitrary arguments to integer arguments
    
      var graphGeneratorType : Int = 1 // 0: generates star graph, 1: generates random graph
      
      // true if some graph generated via an input file should be converted to an acyclic one
      var acyc : Boolean = false
      // true if some graph generated via an input file should be converted to a graph without self loops
      var nslf : Boolean = false
      // true if a graph generated via an input file should be made acyclic and support links should be added accordingly
      var supacyc : Boolean = false
      
     
      // ADF
      var adf : Adf = null
      
      // Options are consumed left to right. A repeated option overwrites the earlier value, so "-G
      // 1 3 10 -GS 2 5 0.5" ends in star mode with 5 statements.
      while ( !done && !argVect.isEmpty ) {
        argVect match {
          
          // enabling verbose mode
          case "-v" :: rest => {
            verboseFlag = true
            argVect = rest
          }
          
          // enabling debug mode
          case "-d" :: rest => {
            debugFlag = true              
            argVect   = rest
          }
          
          // probability for non-default: argument is attacker
          case "-A" :: p :: rest => {                        
            pa      = p.toDouble
            argVect = rest
          } // case "-A" 
          
          // probability for non-default: argument is part of a group attack
          case "-B" :: p :: rest => {                        
            pb      = p.toDouble
            argVect = rest
          } // -B
          
          // probability for non-default: argument is supporter
          case "-S" :: p :: rest => {                        
            ps      = p.toDouble
            argVect = rest
          } // case "-S" 
          
          // probability for non-default: argument is part of a group support
          case "-T" :: p :: rest => {                        
            pt      = p.toDouble
            argVect = rest
          } // -T
          
          // probability for non-default: argument is part of an xor pattern
          case "-X" :: p :: rest => {                        
            px      = p.toDouble
            argVect = rest
          } // -X
          
          // generating graph (non-star mode), followed by minimum number of parents, maximum number of parents, and number of statements
          case "-G" :: p1 :: p2 :: p3 :: rest => {
            generateGraphRandomly = true
            minNumberOfParents    = p1.toInt
            maxNumberOfParents    = p2.toInt
            numberOfStatements    = p3.toInt
            graphGeneratorType    = 1
            argVect               = rest
          } // case "-G" 

          // generating star graph, followed by (fixed) number of parents, number of statements, and probability of self loop
          case "-GS" :: p1 :: p2 :: p3 :: rest => {
            generateGraphRandomly = true
            numberOfParents       = p1.toInt
            numberOfStatements    = p2.toInt
            probabilityOfSelfLoop = p3.toDouble
            graphGeneratorType    = 0
            argVect               = rest
          } // case "-GS" 
          
          // generating a graph from a given (.dl format) inputfile
          case "-I" :: inputFile :: rest => {                        
            inputFileName = inputFile            
            argVect       = rest
          } // case "-I" => 
          
          case "-acyc" :: rest => {                        
            acyc    = true
            argVect = rest
          } // case "-acyc" => 
          
          case "-nslf" :: rest => {                        
            nslf    = true
            argVect = rest
          } // case "-nslf"
          
          case "-supacyc" :: rest => {                        
            supacyc = true
            argVect = rest
          } // case "-supacyc"
          
          case "-c" :: rest => {                        
            convert = true
            argVect = rest
          } // case "-c"
          
          case "-h" :: rest => {
            usage
          }

          // This case also catches known options whose values are missing, such as a trailing
          // "-A".
          case _ => {
            usage
            done = true
          } // case _           

        } // matching argVect
      } // while \+ done
      
      
      if (debugFlag) {
        println("\n Initializing program \n")
      } // if (debugFlag)
      
       /*
       *  Generate a graph randomly, or via an input file
       */       
      
      if (generateGraphRandomly) {
        var graphGenerator : GraphGenerator = new GraphGenerator // used for generating random graphs
        if (debugFlag) {
          println("Generating graph randomly")
        } // if 
        // The value 1 selects generator1 (min/max parents); any other value selects generator0
        // (star).
        if (graphGeneratorType == 1) {
          graph = graphGenerator.generator1(minNumberOfParents,maxNumberOfParents,numberOfStatements)
        } // if 
        else {
          graph = graphGenerator.generator0(numberOfParents,numberOfStatements,probabilityOfSelfLoop)
        } // else
        if (debugFlag) {
          println(graph.toString) 
        } // if 
      } // if (generateGraphRandomly)
      else {
        // Without -G or -GS, the graph always comes from the input file. inputFileName is still
        // null here if -I was not given.
        dlFileParser = new DlParser
        if (dlFileParser == null) {
          throw new Error("\n Error when creating parser \n")
        }
        graph = dlFileParser.parseDlFile(inputFileName)
        
        if (debugFlag) {
          println("\n Result of parsing input file: \n")
        } // if
        if (debugFlag) {
          println(graph.toString) 
        } // if        
        
        // File graphs are transformed in a fixed order: integer conversion, then acyclicity, then
        // self-loop removal. Each step replaces graph with its result.
        if (convert) {
          graph = graph.verticesToInts
          if (debugFlag) {
            println("\n Result of converting vertices to integers: \n")
          } // if
          if (debugFlag) {
            println(graph.toString) 
          } // if   
        } // if
        if (acyc) {
          graph = graph.dag
          if (debugFlag) {
            println("\n Result of making graph acyclic: \n")
          } // if
          if (debugFlag) {
            println(graph.toString) 
          } // if        
        } // if
        // Self-loop removal runs only when -nslf is given without -acyc. Passing both applies only
        // dag.
        if (!acyc && nslf) {
          graph = graph.removeSelfLoops
          if (debugFlag) {
            println("\n Result of removing self loops from graph: \n")
          } // if
          if (debugFlag) {
            println(graph.toString) 
          } // if               
        } // if 
      }
      
      if (standardOutput) {
        // With autoflush set to true, each println on the writer flushes to standard output.
        printer = new PrintWriter(System.out, true)   
      } // if
      else {
       
        val output = new File(outputFileName)         
        printer    = new PrintWriter(output)
      } // else
      if (printer == null) {
        throw new Error("\n Error while opening connection to file or standard output \n") 
      } // if
      
      var generator : Generator = new Generator(graph)
      
      // The keys are the option letters. The defaults are 0.2 each and sum to 1.0. Values given on
      // the command line are passed on without any range or sum check.
      var dist : Map[Char,Double] = Map('A' -> pa, 'B' -> pb, 'S' -> ps, 'T' -> pt, 'X' -> px)
      
      if (debugFlag) {
        println("\n Distribution: \n")
      } // if
      if (debugFlag) {
        println(dist.toString) 
      } // if 
      
      // Only the flag is tested, so -supacyc also takes effect for randomly generated graphs. The
      // generator receives the undirected form of the graph.
      if (supacyc) {
        adf = generator.generate1SupportAcyclic(dist,graph.toUndirectedGraph,debugFlag)      
      } // if (supacyc)
      else {
        adf = generator.generate1(dist)
      }
      
      if (debugFlag) {
        if (standardOutput) {
          println("\n ADF: \n")
        } // if
      } // if
      adf.print(printer)       
      
      if (debugFlag) {
        println("\n Exiting program \n")
      } // if
      // When printing to standard output, this also closes System.out.
      printer.close
      
      if (debugFlag) {
        println("\n Closed printer \n")
      } // if
      // A normal run always ends here with exit status 0.
      sys.exit
    }
    catch {
      case Error(s) =>
        println(s)
        sys.exit

       // Stack exhaustion anywhere in the try block is reported as an aborted status instead of a
       // stack trace. main then returns normally, without calling sys.exit.
       case _: StackOverflowError =>
     
        println()
        println(s"Status: aborted (not enough ressources)")
        println(s"=======================================")      
      
    } // try - catch 
   
  } // main
  
}
