/*
 * Holds a label index and a translation exactly as given and turns them into one number by adding
 * them.
 */
package dradelia.valuation.twoTuple;

import dradelia.entity.valuation.Valuation;

/**
 * A linguistic 2-tuple (s_i, alpha): the index i of a label and its symbolic translation alpha in
 * [-0.5, 0.5).
 */
public class TwoTupleValuation extends Valuation {

	private int label;
	private double alpha;

	/**
	 * @param label the index of the label
	 * @param alpha the symbolic translation
	 */
	public TwoTupleValuation(int label, double alpha) {
		this.label = label;
		this.alpha = alpha;
	}

	/**
	 * @return the numeric value Δ⁻¹(s_i, alpha) = i + alpha
	 */
	public double calculateInverseDelta() {
		// For example, (3, 0) gives 3.0 and (2, -0.25) gives 1.75.
		return this.label + this.alpha;
	}
}
