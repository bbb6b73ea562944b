package de.dalremex.crc901.configurationsetting.compositiondomain;

import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;

import jaicore.logic.fol.structure.TypeModule;

import java.util.HashSet;
import java.util.Set;

/**
 * This class implements a module collecting all information required for an
 * automaded service discovery and composition.
 * 
 */
public class CompositionDomain {
	private final KnowledgeModule knowledgeModule;
	private final TypeModule typeModule;
	/**
	 * Not final because setNFModule can replace it after construction.
	 */
	private NFModule nfModule;

	/**
	 * Contains names of those (general) literals, the interpretation of which
	 * is known. This is used to distinguish whether an input parameter needs to
	 * be grounded or can be instantiated by the composition algorithm .
	 */
	private final Set<String> interpretedLiteralNames;

	/**
	 * Starts with empty modules and an empty literal-name set.
	 */
	public CompositionDomain() {
		this.knowledgeModule = new KnowledgeModule();
		this.typeModule = new TypeModule();
		this.nfModule = new NFModule();
		this.interpretedLiteralNames = new HashSet<>();
	}

	/**
	 * The given modules are stored by reference, not copied. Null arguments are stored as they
	 * are, and merge or toString would then fail on them.
	 */
	public CompositionDomain(final TypeModule types, final KnowledgeModule kb, final NFModule nf) {
		this.nfModule = nf;
		this.knowledgeModule = kb;
		this.typeModule = types;
		this.interpretedLiteralNames = new HashSet<>();
	}

	public CompositionDomain(final NFModule pNfModule) {
		this.nfModule = pNfModule;
		this.knowledgeModule = new KnowledgeModule();
		this.typeModule = new TypeModule();
		this.interpretedLiteralNames = new HashSet<>();
	}

	public CompositionDomain(final TypeModule typesGenerated) {
		this.knowledgeModule = new KnowledgeModule();
		this.typeModule = typesGenerated;
		this.nfModule = new NFModule();
		this.interpretedLiteralNames = new HashSet<>();
	}

	/**
	 * @return the knowledge
	 */
	public final KnowledgeModule getKnowledgeModule() {
		return this.knowledgeModule;
	}

	/**
	 *
	 * @return The type dictionary
	 */
	public final TypeModule getTypeModule() {
		return this.typeModule;
	}

	/**
	 *
	 * @return The NFModule of this composition domain
	 */
	public final NFModule getNFModule() {
		return this.nfModule;
	}

	/**
	 *
	 * @param nfModule
	 *            The new instance of a NFModule, which is to be set
	 */
	public final void setNFModule(final NFModule nfModule) {
		this.nfModule = nfModule;
	}

	/**
	 * @return {@link #interpretedLiteralNames}
	 */
	public Set<String> getInterpretedLiteralNames() {
		// Returns the live set, so callers add interpreted literal names directly through it.
		return this.interpretedLiteralNames;
	}

	/**
	 * Adds the other domain's contents into this one. Clauses go through KnowledgeModule.add, so
	 * Horn rules are derived only for clauses not already present.
	 */
	public void merge(final CompositionDomain compositionDomain) {
		this.knowledgeModule.addAll(compositionDomain.knowledgeModule);
		this.typeModule.merge(compositionDomain.typeModule);
		this.nfModule.merge(compositionDomain.nfModule);
		this.interpretedLiteralNames.addAll(compositionDomain.getInterpretedLiteralNames());
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[NFModule]");
		sb.append("\n");
		sb.append(this.nfModule);
		sb.append("\n");
		sb.append("[KnowledgeModule]");
		sb.append("\n");
		sb.append(this.knowledgeModule);
		sb.append("[InterpretedLiterals]");
		sb.append("\n");
		sb.append(this.interpretedLiteralNames);
		sb.append("[TypeModule]");
		sb.append("\n");
		sb.append(this.typeModule);
		sb.append("[KnowledgeModule]");
		sb.append("\n");
		sb.append(this.knowledgeModule);

		return sb.toString();
	}

}
