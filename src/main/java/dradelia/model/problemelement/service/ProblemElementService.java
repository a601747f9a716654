/*
 * Keeps every added element in one list, duplicates included, and answers each query by filtering
 * that list, so results follow insertion order.
 */
package dradelia.model.problemelement.service;

import dradelia.entity.problemelement.entities.ProblemElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the problem's elements in the order they were added.
 */
public class ProblemElementService implements IProblemElementService {

	private List<ProblemElement> elements = new ArrayList<ProblemElement>();

	/**
	 * @param element the element to add
	 */
	public void add(ProblemElement element) {
		this.elements.add(element);
	}

	@Override
	public ProblemElement[] getAll(String type) {
		return this.elements.stream().filter(e -> e.getType().equals(type)).toArray(ProblemElement[]::new);
	}

	@Override
	public ProblemElement[] getSubElements(String type) {
		// Keeps the elements of this kind that no element in the list, of any kind, names as its
		// parent, compared by identity; a parent added above criteria is thus left out.
		return Arrays.stream(getAll(type)).filter(e -> this.elements.stream().noneMatch(o -> o.getParent() == e))
				.toArray(ProblemElement[]::new);
	}

	@Override
	public ProblemElement getById(String type, String id) {
		// With duplicate ids, the element added first wins.
		return Arrays.stream(getAll(type)).filter(e -> e.getId().equals(id)).findFirst().orElse(null);
	}
}
