/*
 * A criterion is a problem element of kind "criterion"; naming one as another criterion's parent
 * makes it a non-leaf, which getSubElements then leaves out.
 */
package dradelia.entity.problemelement.entities;

/**
 * A criterion the alternatives are rated on, possibly a sub-criterion of another.
 */
public class Criterion extends ProblemElement {

	/**
	 * The kind of element that the problem service is asked for.
	 */
	public static final String Type = "criterion";

	/**
	 * @param id the id of the criterion
	 * @param parent the criterion it stands under, null at the top
	 */
	public Criterion(String id, Criterion parent) {
		super(Type, id, parent);
	}
}
