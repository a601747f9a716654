/*
 * Holds the state a sensitivity analysis fills in and exposes; the getters hand out the arrays
 * themselves, so a caller's edits change the model.
 */
package dradelia.entity.sensitiveanalysismodel;

import dradelia.entity.problemelement.entities.ProblemElement;

import java.util.Map;

/**
 * The base of the sensitivity analysis models, holding the decision matrix, the criteria weights
 * and the ranking.
 */
public abstract class SensitiveAnalysisModel {

	/**
	 * Marks a threshold that cannot be reached. It is null, so entries never written read as it.
	 */
	public static final Double NON_FEASIBLE = null;

	/**
	 * The kinds of threshold changes.
	 */
	public enum FieldsChanges {
		relative, absolute
	}

	/**
	 * One row per alternative and one column per criterion, as the tests index it.
	 */
	protected Double[][] decisionMatrix;
	protected Map<ProblemElement, Double> criteriaWeights;
	/**
	 * Indices of the alternatives, best first.
	 */
	protected int[] ranking;

	/**
	 * @return the decisionMatrix
	 */
	public Double[][] getDecisionMatrix() {
		return decisionMatrix;
	}

	/**
	 * @return the ranking
	 */
	public int[] getRanking() {
		return ranking;
	}
}
