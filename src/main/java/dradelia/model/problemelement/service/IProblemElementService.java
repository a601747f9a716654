package dradelia.model.problemelement.service;

import dradelia.entity.problemelement.entities.ProblemElement;

/**
 * Gives the elements of the problem: its alternatives and criteria.
 */
public interface IProblemElementService {

	/**
	 * @param type the kind of element
	 * @return every element of that kind
	 */
	ProblemElement[] getAll(String type);

	/**
	 * @param type the kind of element
	 * @return the elements of that kind that no other element stands under
	 */
	ProblemElement[] getSubElements(String type);

	/**
	 * @param type the kind of element
	 * @param id the id of the element
	 * @return the element of that kind with that id, or null
	 */
	ProblemElement getById(String type, String id);
}
