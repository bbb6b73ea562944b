package de.dalremex.crc901.configurationsetting.serialization;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;

import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Serializes sequential compositions into dot format and reads such dot files back
 * into sequential compositions.
 * 
 * DOT file example:
 * ----------------------------------------
 * digraph G {
 * 		source [label="source",shape=box]
 * 		target [label="target",shape=box]
 * 		invo0 [label="vm(c1,c2)@r"]
 * 		source -> invo0 [label="0->0"]
 * 		invo0 -> target [label="0->0"]
 * }
 * ----------------------------------------
 * 
 * Vertices are structured as {@code <alias> [label="<operation>(<constants>)@<ressources>"]}.
 * Edges are structured as {@code <source alias> -> <sink alias> [label="<output#>-><input#>, ..."]},
 * where the numbers are the indices of the output parameter of the source and the input parameter of the sink.
 * Lines without a "[" are skipped.
 */

public class DOTFileParser {

	/* Parameter signaling */
	private static final boolean DOT_TARGET_OUTPUT = true;

	/* Parameter names */
	private static final String DOT_TARGET_OUTPUT_NAME = "return";
	private static final String DOT_OUTPUT_NAME = "t";
	private static final String DOT_INPUT_NAME = "i";
	private static final String DOT_CONSTANT_NAME = "c";

	/* Information constants */
	private static final String ALIAS_NAME = "invo";


	/* Domain handling */
	private final CompositionDomain domain;

	public DOTFileParser(CompositionDomain domain){
		this.domain = domain;
	}

	/**
	 * Serializes an operation composition into a string in dot format.
	 * 
	 * @param composition the composition to serialize
	 * @param dotFileName the name of the digraph
	 * @return the composition in dot format
	 */
	public String writeDOTFile(SequentialComposition composition, String dotFileName) {
		System.out.println("Starting to format into dot syntax...");
		StringBuilder serializer = new StringBuilder();

		// Initialise the builder
		serializer.append("digraph " + dotFileName + " {\n");
		serializer.append("\tsource [label=\"source\",shape=box]\n");
		serializer.append("\ttarget [label=\"target\",shape=box]\n");

		int invoNr = 0;
		final Map<OperationInvocation, String> aliasLookUp = new HashMap<>();

		/**
		 * Writing down the operation identifiers into the dot file
		 */
		for (final OperationInvocation invocation : composition) {
			String operationName = invocation.getOperation().getName();
			String resources = "";
			/* Ressources in case more than one */
			if (operationName.contains("@")) {
				// Get resources, separated them
				resources = operationName.substring(operationName.indexOf("@") + 1, operationName.length());

				// A single resource character is kept as "@r".
				if (resources.length() > 1) {
					StringBuilder sepRes = new StringBuilder();
					// Splitting on "" yields one string per character, so each resource is a
					// single character: "ab" becomes "@a,b". getOpNameWithRessources joins them
					// back without separators into "@ab".
					String[] singleRes = resources.split("");
					for (int i = 0; i < singleRes.length - 1; i++) {
						sepRes.append(singleRes[i] + ",");
					}
					sepRes.append(singleRes[singleRes.length-1]);
					resources = "@" + sepRes.toString();
				} else {
					resources = "@" + resources;
				}
				operationName = operationName.substring(0, operationName.indexOf("@"));
			}

			// The target is already written as a box vertex and gets no alias.
			if (operationName.equals("target")) {
				continue;
			}
			serializer.append("\t" + ALIAS_NAME + invoNr + " [label=\"" + operationName);
			boolean needEnclosing = true;

			// Searching for constants
			final List<String> constants = new ArrayList<String>();
			// Constants are written in the iteration order of the input mapping. The reader
			// assigns them to c0, c1, ... in that same order.
			for (final LiteralParam input : invocation.getInputMapping().values()) {

				// Note down inputs, that are a constant
				if (input instanceof ConstantParam){
					constants.add(input.getName());

				}
			}

			// Add constants to dotFile as a measure to reconstruct VMs
			final Iterator<String> constantIterator = constants.iterator();
			while (constantIterator.hasNext()) {
				if (needEnclosing){
					serializer.append("(");
					needEnclosing = false;
				}
				serializer.append(constantIterator.next());
				if (constantIterator.hasNext()) {
					serializer.append(",");
				}
			}
			if (!needEnclosing) {
				// Constants are wrapped in parentheses only when at least one exists, so "op@r"
				// has no "()".
				serializer.append(")");
			}
			serializer.append(resources);
			serializer.append("\"]\n");
			aliasLookUp.put(invocation, ALIAS_NAME + invoNr);
			invoNr++;
		}

		/**
		 * Now iterating through again, this time wiring Aliasses up with edges
		 */
		final Iterator<OperationInvocation> compIterator = composition.iterator();
		invoNr = 0;
		// An empty composition becomes a single direct edge from source to target.
		if (!compIterator.hasNext()) {
			serializer.append("source -> target [label=\"0->0\"]\n}");
			return serializer.toString(); 
		}

		OperationInvocation lastInvo = null;
		OperationInvocation nextInvo = null;
		// Aliases are recounted here rather than looked up. They match the first pass's "invoN"
		// names as long as no invocation follows one named "target".
		String alias = ALIAS_NAME + invoNr;
		List<LiteralParam> inputArguments = new ArrayList<>(); // Needed to keep track of an arrayparameter index in case of unordered inputs
		while (compIterator.hasNext()) {
			// lastInvo trails nextInvo by one. When the loop stops at "target", lastInvo is the
			// invocation just before it, and its alias is invo(invoNr-1).
			lastInvo = nextInvo;
			nextInvo = compIterator.next();
			if (nextInvo.getOperation().getName().equals("target")) {
				break;
			}

			for (final Map.Entry<VariableParam, LiteralParam> entry :
				nextInvo.getInputMapping().entrySet()) {

				// If input is no "real" input, skip it
				if (!entry.getKey().getName().startsWith(DOT_INPUT_NAME)) {
					continue;
				}

				// Find Operation producing the desired Literal (if any), otherwise it is an input argument from the source
				final OperationInvocation sourceInvoke = findInvocation(entry.getValue(), composition);
				if (sourceInvoke != null) {
					int sourceNr = -1;

					// Extracting the output number
					for (final Map.Entry<VariableParam, VariableParam> sourceEntry : sourceInvoke.getOutputMapping().entrySet()) {
						// Matches by identity or by equal name, like findInvocation. If nothing
						// matches, sourceNr stays -1 and is written as is.
						if ((sourceEntry.getValue() == entry.getValue()) || sourceEntry.getValue().getName().equals(entry.getValue().getName())) {
							sourceNr = sourceInvoke.getOperation().getOutputParameters().indexOf(sourceEntry.getKey());
							break;
						}
					}// end sourceEntry

					//Write down edge
					final String sourceAlias = aliasLookUp.get(sourceInvoke);
					int sinkNr = nextInvo.getOperation().getInputParameters().indexOf(entry.getKey());
					serializer.append("\t" + sourceAlias + " -> " + alias + " [label=\"" + sourceNr + "->" + sinkNr + "\"]\n");
				} else {
					// External values are numbered across the composition in order of first use,
					// so a repeated value reuses its index. For values x, y, x the source outputs
					// are 0, 1, 0.
					if (!inputArguments.contains(entry.getValue())) {
						inputArguments.add(entry.getValue());
					}
					serializer.append("\tsource -> ");
					serializer.append(alias + " [label=\"" + inputArguments.indexOf(entry.getValue()) + "->" + nextInvo.getOperation().getInputParameters().indexOf(entry.getKey()) + "\"]\n");
				}// end  no source invo

			}// end entry
			invoNr ++;
			alias = ALIAS_NAME + invoNr;
		}// end while comp iterator
		// Without a "target" invocation the loop ends on the last invocation, which is the one to
		// connect.
		if (!nextInvo.getOperation().getName().equals("target")) {
			lastInvo = nextInvo;
		}

		// Last operation before the target get's connected with target:
		if (lastInvo != null) {
			for (int outNr = 0; outNr < lastInvo.getOutputMapping().size(); outNr++) {
				// One edge per output of the last invocation, each mapped index to index: 0->0,
				// 1->1, ...
				serializer.append("\t" + ALIAS_NAME +  (invoNr -1)+ " -> target [label=\"" + outNr + "->" + outNr + "\"]\n");
			}
		}// end last inbo

		serializer.append("}");
		System.out.println("The dot format is created.");
		return serializer.toString();
	}// end method wirteDOTFile

	/**
	 * Searches the invocation of the composition that produces the given value.
	 * 
	 * @param value to produce
	 * @param composition the composition whose invocations are searched
	 * @return the producing invocation, or null if none produces the value
	 */
	private OperationInvocation findInvocation(LiteralParam value, SequentialComposition composition) {
		for (final OperationInvocation invocation : composition) {
			if (invocation.getOutputMapping() == null) {
				System.out.println("Outputmapping of : " + invocation.getOperation().getName() + " is null!");
				continue;
			}
			final Collection<VariableParam> outputs = invocation.getOutputMapping().values();
			// Check whether specified param is found in operation outputs
			for (final VariableParam output: outputs) {
				if ((output == value) || output.getName().equals(value.getName())) {
					return invocation;
				}
			}
		}
		System.out.println("\t>>OperationInvocation that produces output: " + value.getName() + " could not be found.\n\t>>Hence it's assumed to be given as an input argument.");
		return null;
	}


	/***************************************
	 *** Deserialisation of DOT File
	 **************************************/


	/**
	 * Read in a DOT File and stores the serialised operation composition in an
	 * OperationComposition.
	 * 
	 * @param dotFile File in which the dot format composition specification is stored
	 * @return A new instance of a sequential composition
	 */
	public SequentialComposition readDOTFile(final File dotFile) {
		System.out.println("Reading out dot file...");

		/* Reading out the file */
		List<String> fileContent;
		try {
			// Reads with the platform default charset. On failure this method returns null instead
			// of a composition.
			fileContent = FileUtils.readLines(dotFile);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Something went wrong while reading out the DOT file.");
			return null;
		}

		List<Edge<String>> dotEdges;
		HashMap<String, DOTVertexInformation> dotVertices;

		// Inputs and constants are told apart only by name prefix, so the two names must differ
		// and neither may be a prefix of the other.
		if (DOT_INPUT_NAME.equals(DOT_CONSTANT_NAME)) {
			System.err.println("Having the same name for regular inputs and constants will most likely cause parsing errors!");
		}

//Processing: start

		Map<String, String> vertices = new HashMap<>();
		List< Vector<String>> edges = new ArrayList<>();

		/** ------------------------------------
		 * Process in two steps: 
		 * 1. Process line source/vertex-wise
		 * 2. Process line target/edge-wise
		 * 
		 * Asumming a well-formatted file...
		 */
		System.out.println("dot file being processed: ");
		for (String line : fileContent) {
			System.out.println(line);
		}


		/** ---------------------------------------
		 *  Sift out edges from vertices
		 */
		for (String line : fileContent) {
			if (!line.contains("[")){
				continue;
			}
			String info = line.substring(0, line.indexOf("[")).trim();
			// Uses the first "[" and "]". A line with "[" but no "]" makes substring throw.
			String meta = line.substring( line.indexOf("[") + 1,  line.indexOf("]"));

			// Any line containing "->" counts as an edge, so vertex labels must not contain "->".
			if (line.contains("->")) {
				Vector<String> tmp = new Vector<>();
				tmp.add(info);
				tmp.add(getLabel(meta));
				edges.add(tmp);
			} else {
				// A repeated vertex alias keeps only its last label.
				vertices.put(info, getLabel(meta));
			}
		}

		dotEdges = processEdges(edges);
		dotVertices = processVertices(vertices);

		/** ----------------------------
		 *  Draw conclusions over the domain
		 */

		// Infer minimal operation signature from edges
		inferOpSignature(dotEdges, dotVertices);
		Map<String, Operation> operations;

		// 1.1 Map operation to dot alias
		operations = deriveOperation(dotVertices, DOT_TARGET_OUTPUT);

		// 1.2 Zip Operations with constants
		Map<Operation, List<String>> operationConstMapping = zipOpConst(dotVertices, operations);

		// 2.1 Map edges on found Operations
		List<Edge<Operation>> operationEdges = mapOperationsOnEdges(dotEdges, operations);

		// 2/3.  Format into composition
		System.out.println("A sequential composition is derived from the dot file.");

		return deriveSequentialComposition(operationEdges, operationConstMapping);
	}// end readDOTFile

//Processing: helpers	
	


	private List<String> dissolveLoops(List<String> fileContent) {
		List<String> result = new ArrayList<>();
		List<String> vertices = new ArrayList<>(); // information of vertices are always placed on top of the edge-flows
		List<String> edges = new ArrayList<>();

		// Loop edges with a single count are held back until an edge of their sink unfolds them
		Map<String,String> holdBack = new HashMap<>();
		Set<String> noHoldBack = new HashSet<>();
		for (String line :  fileContent) {
			if (line.contains("->")) {
				if (line.contains(":")) {
					String info =  line.substring(0, line.indexOf("[")).trim();

					String source = info.substring(0, info.indexOf("->")).trim();
					String sink =   info.substring(info.indexOf("->")).trim();

					String meta =   line.substring(  line.indexOf("[") + 1, line.indexOf("]")).trim();
					String lineWithoutFor = line.substring(0, line.indexOf(":")) + "]";
					final Vector<Integer> interval = getLoopInterval(meta);
					List<String> newLines = new ArrayList<>();

					if (interval.size() != 1) {
						//Normal sublining
						noHoldBack.add(source);
						for (int i = 0; i < interval.size(); i++) {
							newLines.add(lineWithoutFor);
						}

						// Dissolve open strings
						if (holdBack.containsKey(sink)) {
							newLines.add(holdBack.get(sink));
							holdBack.remove(sink);
						}
					} else {
						if (noHoldBack.contains(source)) {
							newLines.add(lineWithoutFor);
							noHoldBack.remove(source);
						} else {
							holdBack.put(source, lineWithoutFor);
						}
					}//end else interval
					edges.addAll(newLines);
				} else {
					//Normal edge
					edges.add(line);
				}// end no id
			} else {
				vertices.add(line);
			}
		}// end for
		result.addAll(vertices);
		result.addAll(edges);

		return result;
	}// end dissolve



	/**
	 * Keys the constants by Operation object instead of by alias.
	 */
	private Map<Operation, List<String>> zipOpConst(HashMap<String, DOTVertexInformation> dotVertices, Map<String, Operation> operations) {
		Map<Operation, List<String>> result = new HashMap<>();

		for (Map.Entry<String, Operation> entry : operations.entrySet()) {
			// Keys come from operations, which deriveOperation builds from these same vertices, so
			// every lookup finds an entry.
			List<String> operationConstants = dotVertices.get(entry.getKey()).getConstParam();
			result.put(entry.getValue(), operationConstants);
		}// end for
		return result;
	}// end zipOpConst


	private List<Edge<Operation>> mapOperationsOnEdges(List<Edge<String>> dotEdges,
			Map<String, Operation> operations) {
		List<Edge<Operation>> result = new ArrayList<Edge<Operation>>();

		for (Edge<String> edge : dotEdges) {
			Operation source = null, sink = null;
			try {
				// An alias with no vertex line maps to null here.
				source = operations.get(edge.getFlow().getSource());
				sink = operations.get(edge.getFlow().getSink());

			} catch (NullPointerException e) {
				System.err.println("The operation names could not be mapped successfully!");
				return null;
			}
			EdgeFlow<Operation> operationFlow = new EdgeFlow<Operation>(source, sink);
			result.add(new Edge<Operation>(operationFlow, edge.getIOFlow(), edge.getLineOfOccurence())); //Copy of edges, still connecting aliasmaps
		}// end for
		return result;
	}// end mapOperationOnEdges 

	/**
	 * Builds the sequential composition from the operation edges. An invocation is added
	 * as soon as all input parameters of its operation are mapped.
	 * 
	 * @param edges the edges between the operations
	 * @param constMapping the constants of each operation
	 * @return the composition, or null if the first edge does not start at "source"
	 */
	private SequentialComposition deriveSequentialComposition(List<Edge<Operation>> edges, Map<Operation, List<String>> constMapping) {

		/* Prequisite: Operation with alias source listed as the only source (Has no sources itself) */
		if(!edges.get(0).getFlow().getSource().getName().equals("source")) {
			System.err.println("The dot file needs to start with an edge that has a vertex \"source\" as source");
			return null;
		}

		SequentialComposition composition = new SequentialComposition(domain);

		// Computed for all edges up front, so every edge source already has an entry when the loop
		// below looks it up.
		Map<Operation, Map<VariableParam, VariableParam>> opOutputMapping = getCompositionOutputMapping(edges, DOT_TARGET_OUTPUT);

		// Basis for subsequently built Input parameter list and indicator of whether a node has all parameters
		Map<Operation, Map<VariableParam, LiteralParam>> opInputMapping = getInitialConstMapping(constMapping);

		/* Set up inputMap */
		// Iterate over the edges
		for (Edge<Operation> edge : edges) {
			Operation sink = edge.getFlow().getSink();
			Operation source = edge.getFlow().getSource();

			// Get Io-Flows
			Map<VariableParam, LiteralParam> inputMap = new HashMap<VariableParam, LiteralParam>();
			for (EdgeFlow<Integer> ioFlow : edge.getIOFlow()) {
				VariableParam in = sink.getInputParameters().get(ioFlow.getSink());
				VariableParam out = opOutputMapping.get(source).get(source.getOutputParameters().get(ioFlow.getSource()));

				inputMap.put(in, out);
				/* Error detection */
				if (in.getName().startsWith(DOT_CONSTANT_NAME)) {
					System.err.println("The sink: " + sink.getName() + " Nr." + ioFlow.getSink() + " points on a constant!\n");
				}
				if (out.getName().startsWith(DOT_CONSTANT_NAME)) {
					System.err.println("The source: " + sink.getName() + " Nr." + ioFlow.getSource() + " points on a constant!\n");
				}
			}// end ioFlow
			// Constants and inputs collected from earlier edges into this sink are merged in. On
			// equal keys the earlier entries win.
			if (opInputMapping.containsKey(sink)) {
				// Add
				inputMap.putAll(opInputMapping.get(sink));
			}

			opInputMapping.put(sink, inputMap);

			// An invocation is appended when the edge that completes its inputs is read, so file
			// order of edges sets composition order. An operation that is never an edge sink is
			// never added.
			if (opInputMapping.get(sink).size() == sink.getInputParameters().size()) {
				OperationInvocation invocation = new OperationInvocation(sink, opInputMapping.get(sink), opOutputMapping.get(sink));
				composition.addOperationInvocation(invocation);
			}
		}// end for each edge


		System.out.println("OutputMap :");
		for (Map.Entry<Operation, Map<VariableParam, VariableParam>> entry : opOutputMapping.entrySet()) {
			System.out.println(entry.getKey().getName() + " -->");

			for (Map.Entry<VariableParam, VariableParam> mapE : entry.getValue().entrySet()) {
				System.out.println("\t" + mapE.getKey() + " : " + mapE.getValue());
			}// end map e
			System.out.println("\n");

		}// end all entries
		System.out.println("InputMap :");
		for (Map.Entry<Operation, Map<VariableParam, LiteralParam>> entry : opInputMapping.entrySet()) {
			System.out.println(entry.getKey().getName() + " -->");

			for (Map.Entry<VariableParam, LiteralParam> mapE : entry.getValue().entrySet()) {
				System.out.println("\t" + mapE.getKey() + " : " + mapE.getValue());
			}// end map e
			System.out.println("");

		}// end all entries
		System.out.println("Resulting Composition-size: "+composition.size());
		return composition;

	}// end deringer

	/**
	 * @param edges
	 * @param setTargetOutput (true) = also set the outputs of the first "target" operation found as sink
	 * @return Outputs that this operation is producing and that have to be named accordingly, in order to use them as inputparameter for successive methods. 
	 */
	private Map<Operation, Map<VariableParam, VariableParam>> getCompositionOutputMapping(List<Edge<Operation>> edges, boolean setTargetOutput) {
		int incOutNumber = 0;
		Map<Operation, Map<VariableParam, VariableParam>> opOutputMapping = new HashMap<>();

		//Setting the output mapping
		for (Edge<Operation> edge : edges) {
			Operation source = edge.getFlow().getSource();
			Map<VariableParam, VariableParam> outputMap;

			if (!opOutputMapping.containsKey(source)) {
				outputMap = new HashMap<VariableParam, VariableParam>();

				for (VariableParam output : source.getOutputParameters()) {
					// The counter is shared across operations, so names are unique per
					// composition. A first source with two outputs gets t0 and t1, and the next
					// new source starts at t2.
					outputMap.put(output, new VariableParam(DOT_OUTPUT_NAME+incOutNumber));
					incOutNumber++;
				}// end for OutputParams
				opOutputMapping.put(source, outputMap);
			}// endif

			/**
			 *  Put targetting operation into mapping as well, in case of setTargetOutput
			 */
			if (setTargetOutput) {
				// Only the first edge into "target" sets its outputs as return0, return1, ...
				// Clearing the local flag keeps later target edges from redoing it.
				if (edge.getFlow().getSink().getName().equals("target")) {
					Operation targetOP = edge.getFlow().getSink();
					Map<VariableParam, VariableParam> targetOut = new HashMap<>();

					int targetOutNr = 0;
					for (VariableParam output : targetOP.getOutputParameters()) {
						targetOut.put(output , new VariableParam(DOT_TARGET_OUTPUT_NAME + targetOutNr));
						targetOutNr ++;
					}
					opOutputMapping.put(targetOP, targetOut);
					setTargetOutput = false;
				}
			}
		}// endfor Edge

		return opOutputMapping;
	}// end method: get output mapping

	/**
	 * Pre-fills each operation's input mapping with its constants, so the edge counts in
	 * deriveSequentialComposition include them.
	 */
	private Map<Operation, Map<VariableParam, LiteralParam>> getInitialConstMapping(Map<Operation, List<String>> constMapping) {

		Map<Operation, Map<VariableParam, LiteralParam>> result = new HashMap<Operation, Map<VariableParam, LiteralParam>>();

		for (Operation operation: constMapping.keySet()) {
			Iterator<String> constIterator = constMapping.get(operation).iterator();
			Map<VariableParam, LiteralParam> tmp = new HashMap<VariableParam, LiteralParam>();

			for (VariableParam var : operation.getInputParameters()) {
				if (var.getName().startsWith(DOT_CONSTANT_NAME)) {
					// deriveOperation creates exactly one c-parameter per label constant, so
					// next() has a value for each. Constants are assigned in label order.
					tmp.put(var, new ConstantParam(constIterator.next()));
				}

			}
			result.put(operation, tmp);
		}// end map de map
		return result;
	}// end get consts


	/**
	 * Builds one operation per alias, with parameters named by position and an empty
	 * non-functional vector from the domain.
	 */
	private Map<String, Operation> deriveOperation(Map<String, DOTVertexInformation> dotVertices, boolean setTargetOutput) {
		Map<String, Operation> operations = new HashMap<>();

		for (Map.Entry<String, DOTVertexInformation> dotVertex : dotVertices.entrySet()) {
			DOTVertexInformation info = dotVertex.getValue();
			String name = info.getOpNameWithRessources();
			List<VariableParam> inputParameters = new ArrayList<>();
			List<VariableParam> outputParameters = new ArrayList<>();
			ConfigurationState precond = new ConfigurationState();
			ConfigurationState effect = new ConfigurationState();

			// Input variables i0..i(n-1) come before the constants c0..c(m-1), so an edge's sink
			// index k always names i_k, never a constant.
			for (int i = 0; i < info.getInputNumber(); i++) {
				VariableParam tmp = new VariableParam(DOT_INPUT_NAME+i);
				precond.addVariableParam(tmp);
				inputParameters.add(tmp);
			}
			for (int i = 0; i < info.getConstParam().size(); i++) {
				VariableParam tmp = new VariableParam(DOT_CONSTANT_NAME+i);
				precond.addVariableParam(tmp);
				inputParameters.add(tmp);
			}

			/* Create set of output parameters */
			for (int i = 0; i < info.getOutputNumber(); i++) {
				VariableParam tmp = new VariableParam("out" + i);
				effect.addVariableParam(new VariableParam("out" + i));
				outputParameters.add(tmp);
			}
			/* The target gets one output per input parameter */
			if (setTargetOutput) {
				if (dotVertex.getValue().getOpName().equals("target")) {
					for (int targetOutNr = 0; targetOutNr < inputParameters.size(); targetOutNr++) {
						VariableParam tmp = new VariableParam("out" + targetOutNr);
						effect.addVariableParam(new VariableParam("out" + targetOutNr));
						outputParameters.add(tmp);
					}
					setTargetOutput = false;
				}
			}
			// The name carries the joined resources, for example "vm@r".
			operations.put(dotVertex.getKey(), new Operation(name, inputParameters, outputParameters, 
					precond, effect, domain.getNFModule().newEmptyVector()));
		}

		return operations;
	}// end create op

	/**
	 * Derives each vertex's input and output counts from the largest indices on its incoming and
	 * outgoing edges.
	 */
	private static void inferOpSignature(List<Edge<String>> dotEdges, Map<String, DOTVertexInformation> dotVertices) {
		for (Map.Entry<String, DOTVertexInformation> vertex : dotVertices.entrySet()) {
			int inputNumber = 0;
			int outputNumber = 0;
			for (Edge<String> edge : dotEdges) {
				if (edge.getFlow().getSink().equals(vertex.getKey())) {
					for (EdgeFlow<Integer> ioFlow : edge.getIOFlow()) {
						// The count is the highest index seen plus one, so gaps still count. Sink
						// indices 0 and 2 into a vertex give inputNumber 3.
						if (ioFlow.getSink()+1 > inputNumber) {
							inputNumber = ioFlow.getSink() +1;
						}
					}// end ioFlow sink
				}// end if sink
				if (edge.getFlow().getSource().equals(vertex.getKey())) {
					for (EdgeFlow<Integer> ioFlow : edge.getIOFlow()) {
						if (ioFlow.getSource()+1 > outputNumber) {
							outputNumber = ioFlow.getSource() +1;
						}
					}// end ioFlow source
				}// end source
			}// edges
			vertex.getValue().setInputNumber(inputNumber);
			vertex.getValue().setOutputNumber(outputNumber);
		}// vertexs
	}// end infer


// Helpers: On request

	private static String getLabel(String input) {
		// Returns the text between label=" and the next quote, trimmed. Escaped quotes are not
		// handled. For label="0->0" the result is "0->0".
		if (!input.contains("label=\"")) {
			return "";
		}

		final int firstLabelCharIndex = input.indexOf("label=\"") + "label=\"".length(); 
		return input.substring(firstLabelCharIndex, input.indexOf("\"", input.indexOf("label=\"")+"label=\"".length())).trim();
	}// end get Label


	private Vector<Integer> getLoopInterval(String meta) {
		String labelContent = getLabel(meta);
		Vector<Integer> result = new Vector<Integer>();

		if (! labelContent.contains(":")) {
			// No loop detected, hence the interval stays empty
		} else {
			String countInfo = labelContent.substring(labelContent.indexOf(":") + 1);

			if (countInfo.length() == 1) {
				result.add(Integer.parseInt(countInfo));
			} else if (countInfo.contains("..")) {
				result.add(Integer.parseInt(countInfo.substring(0, countInfo.indexOf(".."))));
				result.add(Integer.parseInt(countInfo.substring(countInfo.indexOf("..")+2, countInfo.length())));
			} else {
				System.err.println("Counter in meta information:\n\t" + meta 
						+"\n ...seems to be formatted incorrectly."
						);
			}
		}
		return result;
	}// end getLoopInterval



	/**
	 * @return key: Aliasname, value: the vertex information parsed from the label
	 */
	private HashMap<String, DOTVertexInformation>  processVertices(Map<String, String> infoToLabelMap) {
		final HashMap<String, DOTVertexInformation> result = new HashMap<String, DOTVertexInformation>();

		System.out.println("Processing Vertices...");
		System.out.println("Info \t Label\n-------------------------");
		for (Map.Entry<String, String> entry :infoToLabelMap.entrySet()) {
			System.out.println(entry.getKey() + "\t" + entry.getValue());
		}
		for (String vertex : infoToLabelMap.keySet()) {
			String[] ressources = null;
			List<String> consts = new ArrayList<>();
			String opName = "";
			final String meta = infoToLabelMap.get(vertex);

			if (meta.contains("@")) {
				// Resources follow "@" and are split on commas. For "vm(c1,c2)@r" this yields name
				// "vm", constants [c1, c2] and resources [r].
				ressources = meta.substring(meta.indexOf("@") + 1, meta.length()).split(",");
			} else {
				// Set ressource to zero, for explicitness
				ressources= new String[0];
			}

			if (meta.contains("(") && meta.contains(")")) {
				for(String constant : meta.substring(meta.indexOf("(") + 1, meta.indexOf(")")).split(",")) {
					// Empty pieces are dropped, so "op()" has no constants.
					if (!constant.isEmpty()) {
						consts.add(constant);
					}
				}//end for constant
				opName = meta.substring(0, meta.indexOf("(")).trim();
			} else {
				consts = new ArrayList<>();
				if (meta.contains("@")) {
					opName = meta.substring(0, meta.indexOf("@")).trim();
				} else {
					// A label with neither "(" nor "@", such as "source", is the operation name
					// itself.
					opName = meta;
				}
			}
			result.put(vertex, new DOTVertexInformation(opName, consts, ressources));
		}// end for vertex
		System.out.println("Processing Vertices done.\n");
		return result;
	}// end extract vert

	/**
	 * Turns raw edge lines into alias flows and index flows.
	 */
	private List<Edge<String>> processEdges(List<Vector<String>> edges){
		System.out.println("Processing Edges...");
		System.out.println("Info \t Meta\n-------------------------");
		List<Edge<String>> result = new ArrayList<>();

		for (int line = 0; line < edges.size(); line++) {
			String aliasSection = edges.get(line).get(0);
			String ioSection = edges.get(line).get(1);
			// Splits at the first "->" into source alias and sink alias.
			EdgeFlow<String> aliasFlow = new EdgeFlow<>(aliasSection.substring(0, aliasSection.indexOf("->")).trim(), aliasSection.substring(aliasSection.indexOf("->") +2, aliasSection.length()).trim());
			List<EdgeFlow<Integer>> ioFlows = new ArrayList<>();

			// Each comma-separated pair "out->in" must hold two integers, otherwise parseInt
			// throws. An edge without a label gives "", and substring then throws.
			for (String s : ioSection.split(",")) {
				EdgeFlow<Integer> ioFlow = new EdgeFlow<>( Integer.parseInt(s.substring(0, s.indexOf("->")).trim()), Integer.parseInt(s.substring(s.indexOf("->") +2, s.length()).trim()));
				ioFlows.add(ioFlow);
			}
			// The stored number is the index among edge lines, not the line number in the file.
			result.add(new Edge<String>(aliasFlow, ioFlows, line));
			System.out.println(aliasSection + " \t "+ioSection);

		}
		System.out.println("Processing Edges done.\n");
		return result;
	}// end process


	// Simple classes for imrpoved handling
	private class Edge<FLOW> {
		EdgeFlow<FLOW> flow;
		List<EdgeFlow<Integer>> ioFlows;

		int lineOfOccurence;

		public Edge(EdgeFlow<FLOW> flow, List<EdgeFlow<Integer>> ioFlows, int lineOfOccurence) {
			this.flow = flow;
			this.ioFlows = ioFlows;

			this.lineOfOccurence = lineOfOccurence;
		}

		public EdgeFlow<FLOW> getFlow(){
			return this.flow;
		}
		public List<EdgeFlow<Integer>> getIOFlow(){
			return this.ioFlows;
		}
		public int getLineOfOccurence() {
			return this.lineOfOccurence;
		}
		@Override
		public String toString()  {
			StringBuilder stringBuild = new StringBuilder();
			stringBuild.append(flow.getSource() + "\t-->\t" + flow.getSink() +"\n( ");

			for (EdgeFlow<Integer> ioFlow : ioFlows) {
				stringBuild.append(ioFlow.getSource() + "  -->  " + ioFlow.getSink() + " | ");
			}
			stringBuild.append(")\n");
			return stringBuild.toString();
		}

	}//end Edge

	/**
	 * Ordered pair, used both for alias/operation endpoints and for parameter indices.
	 */
	private class EdgeFlow<T>{

		private final T source;
		private final T sink;

		EdgeFlow(T source, T sink){
			this.source = source; 
			this.sink = sink;
		}

		public T getSource(){
			return this.source;
		}
		public T getSink(){
			return this.sink;
		}
	}// end alias flow


	/**
	 * Parsed vertex label. Input and output counts stay 0 until inferOpSignature sets them.
	 */
	private class DOTVertexInformation {
		private final String opName;
		private final List<String> constParam;

		private final String[] ressources;

		private int inputNumber;
		private int outputNumber;

		DOTVertexInformation(String opName, List<String> constParam, String[] ressources) {
			this.opName = opName;
			this.constParam = constParam;
			// Only null gets the default resource; an empty array is kept as is.
			if (ressources == null) {
				this.ressources= new String[]{"s"};
			} else {
				this.ressources = ressources;
			}
		}

		public void setOutputNumber(int outputNumber) {
			this.outputNumber = outputNumber;
		}

		public void setInputNumber(int inputNumber) {
			this.inputNumber = inputNumber;
		}

		public int getInputNumber() {
			return this.inputNumber;
		}

		public int getOutputNumber() {
			return this.outputNumber;
		}
		public String getOpName() {
			return this.opName;
		}
		public String getOpNameWithRessources() {
			// Joins the resources without separators, the reverse of the writer's per-character
			// split: ["a","b"] gives "op@ab". An empty array keeps the bare name.
			if (this.ressources.length == 0) {
				return this.opName;
			}
			StringBuilder build = new StringBuilder();
			build.append(this.opName);
			build.append("@");
			for (String s : this.ressources) {
				build.append(s);
			}
			return build.toString();
		}

		public List<String> getConstParam() {
			return this.constParam;
		}

		public String[] getRessources() {
			return this.ressources;
		}
	}// end Operation info

}
//end Class
