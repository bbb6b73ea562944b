/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The type dictionary of a domain: types by name and the declared types of constants. */
public class TypeModule {
	private final Map<String, Type> types = new LinkedHashMap<>();
	private final Map<String, Type> constantTypes = new LinkedHashMap<>();

	/** @return the type of that name, created if it is not known yet */
	public Type getType(final String name) {
		return this.types.computeIfAbsent(name, Type::new);
	}

	public Collection<Type> getAllTypes() {
		return this.types.values();
	}

	/** @return the declared type of the constant, null for an unknown constant */
	public Type getConstantType(final String constant) {
		return this.constantTypes.get(constant);
	}

	public void setConstantType(final String constant, final Type type) {
		this.constantTypes.put(constant, type);
	}

	public Collection<ConstantParam> getConstants() {
		Collection<ConstantParam> constants = new ArrayList<>();
		this.constantTypes.forEach((name, type) -> constants.add(new ConstantParam(name, type)));
		return constants;
	}

	/** Adds the other module's types (with their supertypes) and constants to this one. */
	public void merge(final TypeModule other) {
		for (Type type : other.getAllTypes()) {
			Collection<Type> parents = new ArrayList<>();
			for (Type parent : other.getAllTypes()) {
				if (parent.getDirectSubTypes().contains(type)) {
					parents.add(this.getType(parent.getName()));
				}
			}
			this.getType(type.getName()).addSuperType(parents);
		}
		other.constantTypes.forEach((name, type) -> this.setConstantType(name, this.getType(type.getName())));
	}

	@Override
	public String toString() {
		return "types " + this.types.keySet() + ", constants " + this.constantTypes;
	}
}
