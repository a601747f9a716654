/*
 * Stores a kind, an id and an optional parent, all set once at construction and never changed.
 * Since equals and hashCode are not overridden, elements compare by identity, so maps and services
 * keyed by them tell two instances with the same id apart.
 */
package dradelia.entity.problemelement.entities;

/**
 * An element of a decision problem, identified by its kind and its id, standing under a parent
 * element or at the top.
 */
public abstract class ProblemElement {

	private String type;
	private String id;
	private ProblemElement parent;

	/**
	 * @param type the kind of element, one of the subclasses' Type constants
	 * @param id the id of the element
	 * @param parent the element it stands under, null at the top
	 */
	protected ProblemElement(String type, String id, ProblemElement parent) {
		this.type = type;
		this.id = id;
		this.parent = parent;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the parent, null at the top
	 */
	public ProblemElement getParent() {
		return parent;
	}
}
