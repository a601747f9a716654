/*
 * An alternative is a problem element of kind "alternative" and never stands under a parent, so
 * its parent is always null.
 */
package dradelia.entity.problemelement.entities;

/**
 * An alternative to be ranked.
 */
public class Alternative extends ProblemElement {

	/**
	 * The kind of element that the problem service is asked for.
	 */
	public static final String Type = "alternative";

	/**
	 * @param id the id of the alternative
	 */
	public Alternative(String id) {
		super(Type, id, null);
	}
}
