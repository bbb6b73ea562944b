package de.dalremex.crc901.configurationsetting.serialization.testset;

import de.dalremex.crc901.configurationsetting.challenge.ChallengeList;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import de.dalremex.crc901.configurationsetting.serialization.AbstractSettingIOParser;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.Converter;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.TestsetConverterFactory;

import jaicore.planning.model.task.ceocstn.OCMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

/**
 *  Some basic things:
 *  - Comment lines are starting with #--> Skip them
 *  - Empty lines are to be skipped
 *  - A line of the form [name] starts a new segment
 *  - Each non-comment text line inside of a segment is a statement (one line per statement)
 * */
public class TestsetParser extends AbstractSettingIOParser {
	
	private static final String FORMAT_IDENTIFIER = "testset";

	public TestsetParser() {
		super(FORMAT_IDENTIFIER);
	}

	@Override
	public SerializationWrapper parse(final Reader... reader) throws IOException {
		final OperationRepository opRepo = new OperationRepository();
		final Collection<OCMethod> methods = new ArrayList<>();
		final CompositionDomain compDomain = new CompositionDomain();
		final ChallengeList challengeSet = new ChallengeList();
		// Only the first reader is used and any further readers are ignored. With no readers at
		// all, this line throws ArrayIndexOutOfBoundsException.
		final BufferedReader br = new BufferedReader(reader[0]);

		String currentLine = br.readLine();
		TestsetConverterFactory fac = TestsetConverterFactory.getInstance();
		// Statement lines that come before the first [name] header are handed to this converter.
		Converter<String,?> currentConverter = fac.getDummyConverter();
		while (currentLine != null) {
			// Only a "#" in the very first column marks a comment, so an indented "#" line is read
			// as a statement. Lines holding only whitespace count as empty.
			if (currentLine.trim().equals("") || currentLine.startsWith("#") ) { 
				//Skip empty lines or comments
				currentLine = br.readLine();
				continue; 
			} else if (currentLine.matches("\\[([a-zA-Z])*\\]")) {
				// The previous segment's afterRead runs before the next converter starts, so a
				// converter can finish its buffered work first.
				if(currentConverter!=null)
					currentConverter.afterRead();
				//switch between segments
				currentConverter = fac.getConverterByString(currentLine.substring(1, currentLine.length()-1).toLowerCase());
				// Every new segment's converter is bound to the same four containers, so all
				// segments fill one shared result.
				if(currentConverter!=null){
					currentConverter.initConverter(compDomain, methods, opRepo, challengeSet);
					currentConverter.beforeRead();
				}
			} else {
				//interpret line based on segment
				currentConverter.convertAndAddToRepo(currentLine);
			}
			currentLine = br.readLine();
		}
		// The last segment ends with the file.
		if(currentConverter!=null)
			currentConverter.afterRead();
		return new SerializationWrapper(opRepo, methods, compDomain, challengeSet, null);

	}

}
