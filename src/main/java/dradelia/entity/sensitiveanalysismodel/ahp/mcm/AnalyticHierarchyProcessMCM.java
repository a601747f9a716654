/*
 * Runs a sensitivity analysis on a weighted-sum ranking. execute fills a decision matrix from
 * two-tuple valuations, normalizes each criterion column, then scores and ranks the alternatives.
 * It then computes a threshold for every pair of alternatives and every criterion, and picks out
 * the criteria with the smallest thresholds. The steps share state through fields, some of them
 * inherited (decisionMatrix, criteriaWeights, ranking, NON_FEASIBLE), so each step depends on the
 * ones run before it in execute. Rows and columns follow the order in which problemService returns
 * alternatives and criteria.
 */
package dradelia.entity.sensitiveanalysismodel.ahp.mcm;

import dradelia.entity.problemelement.entities.Alternative;
import dradelia.entity.problemelement.entities.Criterion;
import dradelia.entity.problemelement.entities.ProblemElement;
import dradelia.entity.sensitiveanalysismodel.SensitiveAnalysisModel;
import dradelia.entity.valuation.Valuation;
import dradelia.helper.data.HashMatrix;
import dradelia.model.problemelement.service.IProblemElementService;
import dradelia.valuation.twoTuple.TwoTupleValuation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;

public class AnalyticHierarchyProcessMCM extends SensitiveAnalysisModel {

	/**
	 * Every computation step uses this; execute dereferences it without a null check, so it must
	 * be injected before execute runs.
	 */
	@Optional
	@Inject
	IProblemElementService problemService;

	/**
	 * Weighted score per alternative, indexed like the decision matrix rows.
	 */
	private Double[] alternativesFinalPreferences;
	/**
	 * Indexed [i][j][k] as first alternative, second alternative, criterion; entries with i == j
	 * are never assigned.
	 */
	private Double[][][] absoluteThresholdValues;
	/**
	 * Same shape as the absolute array, with each feasible value scaled by 100 divided by the
	 * first alternative's normalized value on that criterion.
	 */
	private Double[][][] relativeThresholdValues;

	/**
	 * All four lists hold criterion indices k, not alternative indices; the same index can appear
	 * more than once when several pairs tie at the minimum.
	 */
	private List<Integer> absoluteTop;
	private List<Integer> absoluteAny;
	private List<Integer> relativeTop;
	private List<Integer> relativeAny;
	/**
	 * execute caches these counts, and normalize and every loop below read them, so they must be
	 * set first.
	 */
	private int numAlternatives;
	private int numCriteria;

	/**
	 * @return the criteriaWeights
	 */
	public Map<ProblemElement, Double> getCriteriaWeights() {
		return criteriaWeights;
	}

	/**
	 * @param criteriaWeights the criteriaWeights to set
	 */
	public void setCriteriaWeights(Map<ProblemElement, Double> criteriaWeights) {
		this.criteriaWeights = criteriaWeights;
	}

	/**
	 * @return the alternativesFinalPreferences
	 */
	public Double[] getAlternativesFinalPreferences() {
		// The getters and setters pass the array or list reference itself, so callers share state
		// with this model.
		return alternativesFinalPreferences;
	}

	/**
	 * @param alternativesFinalPreferences the alternativesFinalPreferences to set
	 */
	public void setAlternativesFinalPreferences(Double[] alternativesFinalPreferences) {
		this.alternativesFinalPreferences = alternativesFinalPreferences;
	}

	/**
	 * @return the absoluteThresholdValues
	 */
	public Double[][][] getAbsoluteThresholdValues() {
		return absoluteThresholdValues;
	}

	/**
	 * @param absoluteThresholdValues the absoluteThresholdValues to set
	 */
	public void setAbsoluteThresholdValues(Double[][][] absoluteThresholdValues) {
		this.absoluteThresholdValues = absoluteThresholdValues;
	}

	/**
	 * @return the relativeThresholdValues
	 */
	public Double[][][] getRelativeThresholdValues() {
		return relativeThresholdValues;
	}

	/**
	 * @param relativeThresholdValues the relativeThresholdValues to set
	 */
	public void setRelativeThresholdValues(Double[][][] relativeThresholdValues) {
		this.relativeThresholdValues = relativeThresholdValues;
	}

	/**
	 * @return the absoluteTop
	 */
	public List<Integer> getAbsoluteTop() {
		return absoluteTop;
	}

	/**
	 * @param absoluteTop the absoluteTop to set
	 */
	public void setAbsoluteTop(List<Integer> absoluteTop) {
		this.absoluteTop = absoluteTop;
	}

	/**
	 * @return the absoluteAny
	 */
	public List<Integer> getAbsoluteAny() {
		return absoluteAny;
	}

	/**
	 * @param absoluteAny the absoluteAny to set
	 */
	public void setAbsoluteAny(List<Integer> absoluteAny) {
		this.absoluteAny = absoluteAny;
	}

	/**
	 * @return the relativeTop
	 */
	public List<Integer> getRelativeTop() {
		return relativeTop;
	}

	/**
	 * @param relativeTop the relativeTop to set
	 */
	public void setRelativeTop(List<Integer> relativeTop) {
		this.relativeTop = relativeTop;
	}

	/**
	 * @return the relativeAny
	 */
	public List<Integer> getRelativeAny() {
		return relativeAny;
	}

	/**
	 * @param relativeAny the relativeAny to set
	 */
	public void setRelativeAny(List<Integer> relativeAny) {
		this.relativeAny = relativeAny;
	}
	// ---------------------------------- Essensial --------------------------------------//

	/**
	 * @param decisionMatrix
	 * @param criteriaWeights
	 */
	public void execute(HashMatrix<ProblemElement, ProblemElement, Valuation> decisionMatrix,
			Map<ProblemElement, Double> criteriaWeights) {
		// The counts are taken before normalization because normalize and criterionNorm bound
		// their loops with them.
		numAlternatives = this.problemService.getAll(Alternative.Type).length;
		numCriteria = this.problemService.getSubElements(Criterion.Type).length;
		setCriteriaWeights(criteriaWeights);
		normalizeDecisionMatrix(decisionMatrix);
		computeFinalPreferences();
		// Ranking needs the final preferences; the Any methods walk all of it and the Top methods
		// read its first entry.
		computeRanking();
		computeAbsoluteThresholdValues();
		// Relative thresholds are derived from the absolute ones, so this call must come after the
		// previous one.
		computeRelativeThresholdValues();
		computeAbsoluteTopCriticalAlternative();
		computeAbsoluteAnyCriticalAlternative();
		computeRelativeTopCriticalAlternative();
		computeRelativeAnyCriticalAlternative();
	}

	/*
	 * Example decision matrix (4 alternatives x 4 criteria).
	 */
	public void createExampleDecisionMatrix() {
		// The matrix is sized from the problem's counts but filled at fixed indices 0 to 3, so it
		// needs at least four alternatives and four criteria; execute allocates a new matrix,
		// which replaces these values.
		decisionMatrix = new Double[problemService.getAll(Alternative.Type).length][problemService
				.getSubElements(Criterion.Type).length];

		this.decisionMatrix[0][0] = 0.3088;
		this.decisionMatrix[0][1] = 0.2897;
		this.decisionMatrix[0][2] = 0.3867;
		this.decisionMatrix[0][3] = 0.1922;
		this.decisionMatrix[1][0] = 0.2163;
		this.decisionMatrix[1][1] = 0.3458;
		this.decisionMatrix[1][2] = 0.1755;
		this.decisionMatrix[1][3] = 0.6288;
		this.decisionMatrix[2][0] = 0.4509;
		this.decisionMatrix[2][1] = 0.2473;
		this.decisionMatrix[2][2] = 0.1194;
		this.decisionMatrix[2][3] = 0.0575;
		this.decisionMatrix[3][0] = 0.0240;
		this.decisionMatrix[3][1] = 0.1172;
		this.decisionMatrix[3][2] = 0.3184;
		this.decisionMatrix[3][3] = 0.1215;
	}

	/*
	 * Example criteria weights.
	 */
	public void createExampleCriteriaWeights() {
		// Weights are keyed by the criterion objects looked up by id; execute replaces this map
		// with the one it is given.
		this.criteriaWeights = new HashMap<ProblemElement, Double>();
		Criterion c1 = (Criterion) problemService.getById(Criterion.Type, "Criterion 1");
		this.criteriaWeights.put(c1, 0.3277);
		Criterion c2 = (Criterion) problemService.getById(Criterion.Type, "Criterion 2");
		this.criteriaWeights.put(c2, 0.3058);
		Criterion c3 = (Criterion) problemService.getById(Criterion.Type, "Criterion 3");
		this.criteriaWeights.put(c3, 0.2876);
		Criterion c4 = (Criterion) problemService.getById(Criterion.Type, "Criterion 4");
		this.criteriaWeights.put(c4, 0.0790);
	}

	// ---------------------------------- Normalization --------------------------------------//
	/**
	 * Fills the decision matrix from the aggregated two-tuple valuations and normalizes it.
	 * 
	 * @param decisionMatrixAggregation
	 */
	private void normalizeDecisionMatrix(HashMatrix<ProblemElement, ProblemElement, Valuation> decisionMatrixAggregation) {
		// Rows follow getAll(Alternative.Type) order and columns follow
		// getSubElements(Criterion.Type) order; later steps look up weights by that same column
		// order.
		this.decisionMatrix = new Double[problemService.getAll(Alternative.Type).length][problemService
				.getSubElements(Criterion.Type).length];

		int critPos = 0;
		int altPos = 0;
		for (ProblemElement crit : this.problemService.getSubElements(Criterion.Type)) {
			altPos = 0;

			for (ProblemElement alt : this.problemService.getAll(Alternative.Type)) {
				// Each cell must hold a TwoTupleValuation; calculateInverseDelta turns it into the
				// numeric value that is then normalized.
				this.decisionMatrix[altPos][critPos] = ((TwoTupleValuation) decisionMatrixAggregation.get(alt, crit))
						.calculateInverseDelta();
				altPos++;
			}
			critPos++;

		}
		normalize();
	}

	/**
	 * Vector normalization per criterion, rounded to four decimals.
	 */
	private Double[][] normalize() {
		// Each value is divided by its column's Euclidean norm and rounded to four decimals; for
		// example, the column [3, 4] has norm 5 and becomes [0.6, 0.8]. An all-zero column gives
		// 0/0 = NaN, and Math.round(NaN) is 0, so that column becomes all 0.0.
		for (int i = 0; i < this.numCriteria; i++) {
			double norm = criterionNorm(i);
			for (int j = 0; j < this.numAlternatives; j++) {
				double noStandarizedValue = this.decisionMatrix[j][i];
				this.decisionMatrix[j][i] = Math.round((noStandarizedValue / norm) * 10000.0) / 10000.0;
			}
		}
		return this.decisionMatrix;
	}

	/**
	 * Euclidean norm of the given criterion column.
	 * 
	 * @param numCriterion
	 */
	private double criterionNorm(int numCriterion) {
		double value = 0;
		for (int j = 0; j < this.numAlternatives; j++) {
			value = value + Math.pow(this.decisionMatrix[j][numCriterion], 2);
		}
		return Math.sqrt(value);
	}
	// ---------------------------------- Ranking --------------------------------------//

	/**
	 * Weighted sum of each alternative's normalized values.
	 */
	private void computeFinalPreferences() {
		// An alternative's preference is the sum over criteria k of matrix[a][k] times the weight
		// of the k-th criterion; for example, values [0.6, 0.8] with weights [0.5, 0.5] give 0.7.
		// A criterion with no entry in criteriaWeights makes the unboxing throw.
		this.alternativesFinalPreferences = new Double[this.numAlternatives];
		for (int alternative = 0; alternative < this.numAlternatives; alternative++) {
			this.alternativesFinalPreferences[alternative] = 0.0d;

			for (int criterion = 0; criterion < this.numCriteria; criterion++)
				this.alternativesFinalPreferences[alternative] = this.alternativesFinalPreferences[alternative]
						+ this.decisionMatrix[alternative][criterion] * this.criteriaWeights
								.get(problemService.getSubElements(Criterion.Type)[criterion]);
		}
	}

	/**
	 * Alternative indices sorted by descending final preference.
	 */
	private void computeRanking() {
		// The comparator compares its second argument's preference against its first, which gives
		// descending order. Stream.sorted is stable, so tied alternatives keep the lower index
		// first. For preferences [0.3, 0.5, 0.4] the ranking is [1, 2, 0].
		this.ranking = IntStream.range(0, alternativesFinalPreferences.length).boxed()
				.sorted((j, i) -> alternativesFinalPreferences[i].compareTo(alternativesFinalPreferences[j]))
				.mapToInt(ele -> ele).toArray();

	}

	/**
	 * Only the index equal to ranking[0] is ever added, so the list holds exactly one alternative
	 * when there is any, even if other alternatives tie its score.
	 */
	private List<Integer> getBestAlternatives() {
		List<Integer> bestAlternatives = new LinkedList<Integer>();
		for (int i = 0; i < this.numAlternatives; i++) {
			if (this.ranking[0] == i) {
				bestAlternatives.add(new Integer(i));
			}
		}
		return bestAlternatives;
	}

	// ---------------------------------- Computation Sensibility Model --------------------------------------//

	private void computeAbsoluteThresholdValues() {
		// For a pair (i, j) and criterion k the value is (Pi - Pj) / (Pi - Pj + wk * (ajk - aik +
		// 1)). For example, with Pi = 0.6, Pj = 0.5, wk = 0.4, ajk = 0.3 and aik = 0.2, the
		// denominator is 0.54 and the value is about 0.185.
		this.absoluteThresholdValues = new Double[this.numAlternatives][this.numAlternatives][this.numCriteria];
		for (int i = 0; i < this.numAlternatives; i++) {
			for (int j = 0; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					Criterion cr = (Criterion) problemService.getSubElements(Criterion.Type)[k];
					if (i != j) {
						double denominator = this.alternativesFinalPreferences[i] - this.alternativesFinalPreferences[j]
								+ this.criteriaWeights.get(cr) * (this.decisionMatrix[j][k] - this.decisionMatrix[i][k]
										+ 1);
						// A zero denominator cannot give a value, so the entry is marked
						// NON_FEASIBLE instead of dividing.
						if (denominator == 0) {
							this.absoluteThresholdValues[i][j][k] = NON_FEASIBLE;
						} else {
							this.absoluteThresholdValues[i][j][k] = (this.alternativesFinalPreferences[i]
									- this.alternativesFinalPreferences[j]) / denominator;
							// A value larger than the criterion's current weight is also marked
							// NON_FEASIBLE; the 0.185 from the example is kept because it is below
							// 0.4.
							if (this.absoluteThresholdValues[i][j][k] > this.criteriaWeights.get(cr))
								this.absoluteThresholdValues[i][j][k] = NON_FEASIBLE;
						}
					}
				}
			}
		}
	}

	/**
	 * Multiplies each feasible absolute value by 100 / aik, the first alternative's normalized
	 * value on that criterion; the 0.185 example with aik = 0.2 becomes about 92.6. Entries that
	 * are not feasible, and entries with aik = 0 where the division is undefined, are marked
	 * NON_FEASIBLE.
	 */
	private void computeRelativeThresholdValues() {
		this.relativeThresholdValues = new Double[this.numAlternatives][this.numAlternatives][this.numCriteria];
		for (int i = 0; i < this.numAlternatives; i++) {
			for (int j = 0; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					if (this.absoluteThresholdValues[i][j][k] != NON_FEASIBLE) {
						if (this.decisionMatrix[i][k] == 0)
							this.relativeThresholdValues[i][j][k] = NON_FEASIBLE;
						else
							this.relativeThresholdValues[i][j][k] = this.absoluteThresholdValues[i][j][k]
									* (100 / this.decisionMatrix[i][k]);
					} else {
						this.relativeThresholdValues[i][j][k] = NON_FEASIBLE;
					}
				}
			}
		}

	}

	/**
	 * Looks only at pairs whose first alternative is the top-ranked one. It keeps the smallest
	 * absolute feasible threshold seen so far and records every criterion index k that reaches it;
	 * a strictly smaller value clears the list first.
	 */
	private void computeAbsoluteTopCriticalAlternative() {
		List<Integer> bestAlternatives = getBestAlternatives();
		this.absoluteTop = new LinkedList<Integer>();

		// Starting at Double.MAX_VALUE means the first feasible value always replaces it; if no
		// value is feasible, the list stays empty.
		Double minimum = Double.MAX_VALUE;
		Double change;
		for (int i = 0; i < bestAlternatives.size(); i++) {
			for (int j = 0; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					change = this.absoluteThresholdValues[bestAlternatives.get(i)][j][k];
					if (change != NON_FEASIBLE) {
						change = Math.abs(change);
						if (change < minimum) {
							minimum = change;
							this.absoluteTop.clear();
							this.absoluteTop.add(new Integer(k));
						} else if (change.doubleValue() == minimum.doubleValue()) {
							this.absoluteTop.add(new Integer(k));
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the same minimum search as the Top variant, but over every pair taken in ranking order.
	 */
	private void computeAbsoluteAnyCriticalAlternative() {
		this.absoluteAny = new LinkedList<Integer>();
		Double minimum = Double.MAX_VALUE;
		Double change;
		// Only pairs whose first alternative ranks above the second are scanned, so each pair is
		// checked in one direction only.
		for (int i = 0; i < this.numAlternatives - 1; i++) {
			for (int j = i + 1; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					// Both indices go through ranking, so i and j here are positions in the
					// ranking, not alternative indices.
					change = this.absoluteThresholdValues[this.ranking[i]][this.ranking[j]][k];
					if (change != NON_FEASIBLE) {
						change = Math.abs(change);
						if (change < minimum) {
							minimum = change;
							this.absoluteAny.clear();
							this.absoluteAny.add(new Integer(k));
						} else if (change.doubleValue() == minimum.doubleValue()) {
							this.absoluteAny.add(new Integer(k));
						}
					}
				}
			}
		}
	}

	/**
	 * Relative counterpart of computeAbsoluteTopCriticalAlternative, reading
	 * relativeThresholdValues; its scaling can make a different criterion the smallest.
	 */
	private void computeRelativeTopCriticalAlternative() {
		List<Integer> bestAlternatives = getBestAlternatives();

		this.relativeTop = new LinkedList<Integer>();

		Double minimum = Double.MAX_VALUE;
		Double change;
		for (int i = 0; i < bestAlternatives.size(); i++) {
			for (int j = 0; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					change = this.relativeThresholdValues[bestAlternatives.get(i)][j][k];
					if (change != NON_FEASIBLE) {
						change = Math.abs(change);
						if (change < minimum) {
							minimum = change;
							this.relativeTop.clear();
							this.relativeTop.add(new Integer(k));
						} else if (change.doubleValue() == minimum.doubleValue()) {
							this.relativeTop.add(new Integer(k));
						}
					}
				}
			}
		}
	}

	/**
	 * Relative counterpart of computeAbsoluteAnyCriticalAlternative, over the same ranked pairs.
	 */
	private void computeRelativeAnyCriticalAlternative() {
		this.relativeAny = new LinkedList<Integer>();
		Double minimum = Double.MAX_VALUE;
		Double change;
		for (int i = 0; i < this.numAlternatives - 1; i++) {
			for (int j = i + 1; j < this.numAlternatives; j++) {
				for (int k = 0; k < this.numCriteria; k++) {
					change = this.relativeThresholdValues[this.ranking[i]][this.ranking[j]][k];
					if (change != NON_FEASIBLE) {
						change = Math.abs(change);
						if (change < minimum) {
							minimum = change;
							this.relativeAny.clear();
							this.relativeAny.add(new Integer(k));
						} else if (change.doubleValue() == minimum.doubleValue()) {
							this.relativeAny.add(new Integer(k));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the stored array itself. A FieldsChanges constant other than relative or absolute
	 * falls through to null, and a null argument makes the switch throw NullPointerException.
	 */
	public Double[][][] getChanges(FieldsChanges typeOfChange) {
		switch (typeOfChange) {
		case relative:
			return relativeThresholdValues;
		case absolute:
			return absoluteThresholdValues;
		}
		return null;
	}

}
