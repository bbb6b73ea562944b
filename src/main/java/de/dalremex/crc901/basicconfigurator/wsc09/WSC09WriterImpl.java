/*
 * Writes a list of sequential compositions as a BPEL process document, using a StAX stream writer
 * with namespace prefixes from BpelNamespaceContext. writeSolutionsToBPEL emits one fixed receive,
 * then a switch with one case per solution and one invoke per operation call in that solution, in
 * list order. Line breaks and indentation are written by hand as character data, tracked by a
 * nesting counter. writeToFile always passes an empty list, so its output holds the switch with no
 * cases.
 */
package de.dalremex.crc901.basicconfigurator.wsc09;

import de.dalremex.crc901.basicconfigurator.wsc09.bpel.BpelNamespaceContext;
import de.dalremex.crc901.configurationsetting.challenge.ChallengeList;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class WSC09WriterImpl {

	/**
	 * One nesting level of indentation; indent writes it once per level.
	 */
	private static final String INDENT_SPACE = "    ";

	public void writeSolutionsToBPEL(List<SequentialComposition> solutions, File file) {
		XMLOutputFactory xmlof = XMLOutputFactory.newInstance();
		
		try (FileOutputStream out = new FileOutputStream(file)) {
			//INIT: Prefixes und Indentlevel
			String bpelPrefix = "bpel", servicePrefix = "service";
			// Current nesting depth, raised after each opening tag and lowered before the matching
			// closing tag so closing tags line up with their openers.
			int lvl = 0;
			//Writer und Context initialisieren
			// Closing the stream writer does not close the file stream, which the try closes.
			XMLStreamWriter writer = xmlof.createXMLStreamWriter(out,"UTF-8");
			BpelNamespaceContext context = new BpelNamespaceContext();
			writer.setNamespaceContext(context);
			// Both prefixes are present in the context, so neither lookup throws.
			String bpelURI = context.getNamespaceURI(bpelPrefix), serviceURI = context.getNamespaceURI(servicePrefix);
			
			
			//DOKUMENT ANFANG
			writer.writeStartDocument("UTF-8", "");
			lineBreak(writer);
			//Root Ebene <bpel:process>
			writer.writeStartElement(bpelPrefix, "process", bpelURI);
			// Prefix "xmlns" with local name "bpel" yields the attribute xmlns:bpel, declaring the
			// namespace on the root by hand; the next line does the same for "service".
			writer.writeAttribute("xmlns", "", bpelPrefix, bpelURI);
			writer.writeAttribute("xmlns", "", servicePrefix, serviceURI);
			writer.writeAttribute("targetNamespace", "http://www.ws-challenge.org/WSC08CompositionSolution/");
			lineBreak(writer);
			
			lvl++;
				// Depth 1 here; by the invoke elements the depth reaches 4, giving 16 spaces.
				indent(writer,lvl);
				//Ebene <bpel:sequence name="main">
				writer.writeStartElement(bpelPrefix, "sequence", bpelURI);
				writer.writeAttribute("name", "main");
				lineBreak(writer);
				
				lvl++;
					indent(writer,lvl);
					//Ebene Receive (empty element)
					writer.writeEmptyElement(bpelPrefix, "receive", bpelURI);
					writer.writeAttribute("name","receiveQuery");
					writer.writeAttribute("portType", "solutionProcess");
					writer.writeAttribute("variable", "query");
					lineBreak(writer);
					
					indent(writer,lvl);
					//Ebene <bpel:switch name="SolutionAlternatives">
					writer.writeStartElement(bpelPrefix, "switch", bpelURI);
					writer.writeAttribute("name", "SolutionAlternatives");
					lineBreak(writer);
					
					lvl++;
					// An empty list writes an empty switch element with no case children.
					for (int i = 0; i < solutions.size(); i++) {
						indent(writer,lvl);
						//Ebene <bpel:case name="string">
						writer.writeStartElement(bpelPrefix,"case",bpelURI);
						// Cases are numbered from the list index, so the first solution is
						// "Alternative-Solution0", the second "Alternative-Solution1".
						writer.writeAttribute("name", "Alternative-Solution" + i);
						lineBreak(writer);
						
						lvl++;
						SequentialComposition solution = solutions.get(i);
						for (OperationInvocation opInvoc : solution) {
							Operation opToWrite = opInvoc.getOperation();
							indent(writer,lvl);
							//Ebene <bpel:invoke name="service:OperationNameService" portType="service:OperationNamePortType" operation="service:OperationNameOperation"/>
							writer.writeEmptyElement(bpelPrefix, "invoke", bpelURI);
							// For an operation named X this writes name="service:XService";
							// portType and operation follow the same pattern with "PortType" and
							// "Operation".
							writer.writeAttribute("name", servicePrefix + ":" + opToWrite.getName() + "Service");
							writer.writeAttribute("portType", servicePrefix + ":" + opToWrite.getName() + "PortType");
							writer.writeAttribute("operation", servicePrefix + ":" + opToWrite.getName() + "Operation");
							lineBreak(writer);
						}
						// Back to the case's own depth so its closing tag is indented like its
						// opening tag.
						lvl--;
						indent(writer,lvl);
						writer.writeEndElement();//</bpel:case>
						lineBreak(writer);
					}
					lvl--;
					indent(writer,lvl);
					writer.writeEndElement();//</bpel:switch>
					lineBreak(writer);
				lvl--;
				indent(writer,lvl);
				writer.writeEndElement();//</bpel:sequence>
				lineBreak(writer);
			lvl--;
			indent(writer,lvl);
			// No line break follows the root's closing tag before the document end.
			writer.writeEndElement();//</bpel:process>
			
			//Dokument ende
			writer.writeEndDocument();
			// Flushes buffered output into the file stream before the try block closes it.
			writer.flush();
			writer.close();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}




	private void lineBreak(XMLStreamWriter writer) throws XMLStreamException {
		// Written as character data, so the newline appears in the XML text between elements.
		writer.writeCharacters("\n");
	}

	private void indent(XMLStreamWriter writer, int lvl) throws XMLStreamException {
		// A depth of zero or less writes nothing.
		for (int i = 0;i < lvl;i++){
			writer.writeCharacters(INDENT_SPACE);
		}
	}




	/**
	 * Writes the BPEL output for the WSC. The given arguments are not used;
	 * an empty solution list is written to "output/test.bpel".
	 * 
	 * @param compDomain
	 *            a composition domain (unused)
	 * @param opRepo
	 *            an operation repository (unused)
	 * @param challenge
	 *            the challenge list (unused)
	 * @param file
	 *            a target file (unused)
	 */
	public void writeToFile(CompositionDomain compDomain, OperationRepository opRepo, ChallengeList challenge, File file) {
		File bpelFile = new File("output/test.bpel");
		List<SequentialComposition> convertedSolutions = new LinkedList<>();
		writeSolutionsToBPEL(convertedSolutions, bpelFile);
	}

}
