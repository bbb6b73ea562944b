package de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl;

import de.dalremex.crc901.configurationsetting.challenge.ChallengeList;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;
import de.dalremex.crc901.configurationsetting.serialization.SerializationWrapper;

import jaicore.planning.model.task.ceocstn.OCMethod;

import java.io.IOException;
import java.util.Collection;

/**
 * 
 * @param <D>
 *            Type of data to convert
 * @param <O>
 *            Type of needed object for the repo
 */
public abstract class Converter<D, O> {

	// essential informations to convert a line into an object
	private String name;
	/**
	 * These four fields stay null until initConverter runs. The parser calls it at each header, so
	 * converters may use them only inside a segment.
	 */
	protected CompositionDomain compDomain;
	protected OperationRepository opRepo;
	protected Collection<OCMethod> methods;
	protected ChallengeList challenge;

	// convert a line of input data into an object
	public abstract O convertStringToObject(D serializedData) throws IOException;

	// adds the data to repo, BEWARE handle access to correct repo carefully
	public abstract void convertAndAddToRepo(D serializedData) throws IOException;

	// returns a well-formatted string
	public abstract String serialize(final SerializationWrapper pSerializationWrapper) throws IOException;
	
	/**
	 * Each subclass passes a fixed lowercase name.
	 */
	protected Converter(String pName){
		this.name = pName;
	}

	public String getName(){
		return name;
	}
	
	// called when the converter's segment starts
	public void beforeRead(){
		
	}
	
	// called when the converter's segment ends
	public void afterRead(){
		
	}

	/**
	 * The fields keep references rather than copies. Anything a converter adds shows up in the
	 * parser's result and in every other converter bound to the same objects.
	 */
	public void initConverter(CompositionDomain compDomain, Collection<OCMethod> methods, OperationRepository opRepo, ChallengeList challenge){
		this.compDomain = compDomain;
		this.methods = methods;
		this.opRepo = opRepo;
		this.challenge = challenge;
	}

	protected CompositionDomain getCompositionDomain(){
		return compDomain;
	}

	protected OperationRepository getOperationRepository(){
		return opRepo;
	}
	
	public Collection<OCMethod> getMethods(){
		return methods;
	}
	
	protected ChallengeList getChallengeSet(){
		return challenge;
	}
}
