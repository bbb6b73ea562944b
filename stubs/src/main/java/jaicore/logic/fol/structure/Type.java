/* Stand-in for the jaicore library (jaicore.logic): written from the callers in this project. */
package jaicore.logic.fol.structure;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/** A named type in a hierarchy; types are equal iff their names are. */
public class Type {
	private final String name;
	private final Set<Type> superTypes = new LinkedHashSet<>();
	private final Set<Type> subTypes = new LinkedHashSet<>();

	Type(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/** Declares the given types as direct supertypes of this one; the type itself is never its own parent. */
	public void addSuperType(final Collection<Type> parents) {
		for (Type parent : parents) {
			if (!parent.equals(this)) {
				this.superTypes.add(parent);
				parent.subTypes.add(this);
			}
		}
	}

	/** @return true iff the given type is this type or one of its (transitive) subtypes */
	public boolean isSuperTypeOf(final Type type) {
		return this.equals(type) || this.getAllSubTypes().contains(type);
	}

	/** @return true iff the given type is this type or one of its (transitive) supertypes */
	public boolean isSubTypeOf(final Type type) {
		return type.isSuperTypeOf(this);
	}

	/** @return the more specific of two related types, null if they are unrelated */
	public static Type getGreatestSubType(final Type a, final Type b) {
		if (a.isSubTypeOf(b)) {
			return a;
		}
		return b.isSubTypeOf(a) ? b : null;
	}

	public Collection<Type> getDirectSubTypes() {
		return this.subTypes;
	}

	public Collection<Type> getAllSubTypes() {
		Set<Type> all = new LinkedHashSet<>();
		for (Type sub : this.subTypes) {
			if (all.add(sub)) {
				all.addAll(sub.getAllSubTypes());
			}
		}
		return all;
	}

	/** @return "Name" or "Name;ParentA&amp;ParentB", the line a [types] segment holds */
	public String serialize() {
		if (this.superTypes.isEmpty()) {
			return this.name;
		}
		return this.name + ";" + this.superTypes.stream().map(Type::getName).collect(Collectors.joining("&"));
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof Type && this.name.equals(((Type) obj).name);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
