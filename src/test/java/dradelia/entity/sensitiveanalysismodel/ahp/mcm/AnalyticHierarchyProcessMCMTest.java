/*
 * Tests the injected analysis model end to end: each test fills a problem service, lets the e4
 * injector make the model from a context, and checks what execute or the example builders leave
 * behind. The expected numbers are worked from the ratings: column 0 of RATINGS, (1, 3, 2), is
 * divided by √14 to give 0.2673, 0.8018 and 0.5345, and the weighted sums of the rounded entries
 * give the preferences. Threshold values are checked against formulas rebuilt from those numbers,
 * and the failure cases pin down which exception each incomplete setup raises.
 */
package dradelia.entity.sensitiveanalysismodel.ahp.mcm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dradelia.entity.problemelement.entities.Alternative;
import dradelia.entity.problemelement.entities.Criterion;
import dradelia.entity.problemelement.entities.ProblemElement;
import dradelia.entity.sensitiveanalysismodel.SensitiveAnalysisModel.FieldsChanges;
import dradelia.entity.valuation.Valuation;
import dradelia.helper.data.HashMatrix;
import dradelia.model.problemelement.service.IProblemElementService;
import dradelia.model.problemelement.service.ProblemElementService;
import dradelia.valuation.twoTuple.TwoTupleValuation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.Test;

class AnalyticHierarchyProcessMCMTest {

	// The best alternative is the second one: ranking [1, 2, 0].
	private static final int[][] RATINGS = { { 1, 2, 1 }, { 3, 2, 3 }, { 2, 3, 2 } };

	/**
	 * Alternatives come first, then the parent, then its criteria, so getSubElements returns just
	 * the three criteria while getAll(Criterion.Type) would also include the parent.
	 */
	private static ProblemElementService service(int size, Criterion parent) {
		ProblemElementService service = new ProblemElementService();
		for (int i = 1; i <= size; i++) {
			service.add(new Alternative("Alternative " + i));
		}
		if (parent != null) {
			service.add(parent);
		}
		for (int i = 1; i <= size; i++) {
			service.add(new Criterion("Criterion " + i, parent));
		}
		return service;
	}

	private static AnalyticHierarchyProcessMCM model(IProblemElementService service) {
		IEclipseContext context = EclipseContextFactory.create();
		// Leaving the service out lets a test build a model whose problemService was never
		// injected.
		if (service != null) {
			context.set(IProblemElementService.class, service);
		}
		return ContextInjectionFactory.make(AnalyticHierarchyProcessMCM.class, context);
	}

	/** Three alternatives and three leaf criteria under one parent; only the given weights are set. */
	private static AnalyticHierarchyProcessMCM execute(int[][] ratings, double... weights) {
		ProblemElementService service = service(3, new Criterion("Criterion", null));
		AnalyticHierarchyProcessMCM model = model(service);
		ProblemElement[] alternatives = service.getAll(Alternative.Type);
		ProblemElement[] criteria = service.getSubElements(Criterion.Type);
		HashMatrix<ProblemElement, ProblemElement, Valuation> matrix = new HashMatrix<>();
		Map<ProblemElement, Double> criteriaWeights = new HashMap<ProblemElement, Double>();
		// Criteria past the end of weights get no weight at all, which is how the missing-weight
		// case is set up.
		for (int c = 0; c < criteria.length; c++) {
			for (int a = 0; a < alternatives.length; a++) {
				matrix.put(alternatives[a], criteria[c], new TwoTupleValuation(ratings[a][c], 0));
			}
			if (c < weights.length) {
				criteriaWeights.put(criteria[c], weights[c]);
			}
		}
		model.execute(matrix, criteriaWeights);
		return model;
	}

	@Test
	void executeRanksTheAlternativesAndFindsTheCriticalCriteria() {
		AnalyticHierarchyProcessMCM model = execute(RATINGS, 0.5, 0.3, 0.2);
		Double[][] matrix = model.getDecisionMatrix();

		assertEquals(3, matrix[0].length);
		assertArrayEquals(new Double[] { 0.2673, 0.8018, 0.5345 },
				new Double[] { matrix[0][0], matrix[1][0], matrix[2][0] });
		// Preference 0 is 0.5·0.2673 + 0.3·0.4851 + 0.2·0.2673 = 0.33264, where column 1, (2, 2,
		// 3), is divided by √17.
		Double[] preferences = model.getAlternativesFinalPreferences();
		assertArrayEquals(new double[] { 0.33264, 0.70679, 0.59243 },
				new double[] { preferences[0], preferences[1], preferences[2] }, 1e-9);
		assertArrayEquals(new int[] { 1, 2, 0 }, model.getRanking());

		double difference = preferences[1] - preferences[2];
		// Here difference is 0.70679 − 0.59243 = 0.11436 and 0.5·(0.5345 − 0.8018 + 1) = 0.36635,
		// so the threshold is 0.11436 / 0.48071 ≈ 0.2379.
		double threshold = difference / (difference + 0.5 * (matrix[2][0] - matrix[1][0] + 1));
		assertEquals(0.2379, threshold, 1e-4);
		assertEquals(threshold, model.getAbsoluteThresholdValues()[1][2][0], 1e-12);
		// The relative threshold is the absolute one as a percentage of the first alternative's
		// entry: 0.2379·100/0.8018 ≈ 29.7.
		assertEquals(threshold * 100 / matrix[1][0], model.getRelativeThresholdValues()[1][2][0], 1e-9);

		// The absolute and relative searches pick different criteria here, as each list is chosen
		// from its own kind of threshold.
		assertEquals(List.of(1), model.getAbsoluteTop());
		assertEquals(List.of(1), model.getAbsoluteAny());
		assertEquals(List.of(0), model.getRelativeTop());
		assertEquals(List.of(0), model.getRelativeAny());

		// The any search takes each pair in ranking order, here [1, 2, 0], not in index order.
		model = execute(new int[][] { { 1, 2, 1 }, { 3, 1, 2 }, { 1, 2, 3 } }, 0.5, 0.3, 0.2);
		assertArrayEquals(new int[] { 1, 2, 0 }, model.getRanking());
		assertEquals(List.of(0), model.getAbsoluteAny());
		assertEquals(List.of(1), model.getRelativeAny());
	}

	@Test
	void createExampleDecisionMatrixFillsTheExampleValues() {
		// Needs four alternatives because the example matrix has four fixed rows; with three, the
		// call below raises ArrayIndexOutOfBoundsException.
		AnalyticHierarchyProcessMCM model = model(service(4, null));
		model.createExampleDecisionMatrix();

		assertArrayEquals(new Double[][] { { 0.3088, 0.2897, 0.3867, 0.1922 }, { 0.2163, 0.3458, 0.1755, 0.6288 },
				{ 0.4509, 0.2473, 0.1194, 0.0575 }, { 0.0240, 0.1172, 0.3184, 0.1215 } }, model.getDecisionMatrix());
	}

	@Test
	void createExampleCriteriaWeightsWeighsTheCriteriaById() {
		ProblemElementService service = service(4, null);
		AnalyticHierarchyProcessMCM model = model(service);
		model.createExampleCriteriaWeights();

		Map<ProblemElement, Double> weights = model.getCriteriaWeights();
		assertEquals(4, weights.size());
		// Weights are looked up through getById, so the model must attach them to the same
		// instances the service holds.
		assertEquals(0.3277, weights.get(service.getById(Criterion.Type, "Criterion 1")));
		assertEquals(0.3058, weights.get(service.getById(Criterion.Type, "Criterion 2")));
		assertEquals(0.2876, weights.get(service.getById(Criterion.Type, "Criterion 3")));
		assertEquals(0.0790, weights.get(service.getById(Criterion.Type, "Criterion 4")));
	}

	@Test
	void getChangesGivesTheThresholdsThatExecuteComputed() {
		AnalyticHierarchyProcessMCM model = execute(RATINGS, 0.5, 0.3, 0.2);

		// getChanges hands back the very arrays for either kind, not copies.
		assertSame(model.getAbsoluteThresholdValues(), model.getChanges(FieldsChanges.absolute));
		assertSame(model.getRelativeThresholdValues(), model.getChanges(FieldsChanges.relative));
	}

	@Test
	void thresholdsThatCannotBeReachedAreNotFeasible() {
		AnalyticHierarchyProcessMCM model = execute(RATINGS, 0.5, 0.3, 0.2);
		Double[] preferences = model.getAlternativesFinalPreferences();
		Double[][] matrix = model.getDecisionMatrix();

		// Above its criterion's weight.
		double difference = preferences[1] - preferences[2];
		// 0.11436 / (0.11436 + 0.2·0.7327) ≈ 0.438 is above criterion 2's weight of 0.2, and the
		// model reports such a threshold as NON_FEASIBLE.
		assertTrue(difference / (difference + 0.2 * (matrix[2][2] - matrix[1][2] + 1)) > 0.2);
		assertNull(model.getAbsoluteThresholdValues()[1][2][2]);
		assertNull(model.getRelativeThresholdValues()[1][2][2]);
		// The diagonal is never written.
		for (int k = 0; k < 3; k++) {
			assertNull(model.getAbsoluteThresholdValues()[1][1][k]);
			assertNull(model.getRelativeThresholdValues()[1][1][k]);
		}

		// Over a zero rating.
		model = execute(new int[][] { { 1, 2, 1 }, { 3, 0, 3 }, { 2, 3, 2 } }, 0.5, 0.3, 0.2);
		// Alternative 1 rates criterion 1 at 0 (zero-based), so its normalized entry is 0: the
		// absolute threshold still exists, but the relative one, which divides by that entry, is
		// null.
		assertNotNull(model.getAbsoluteThresholdValues()[1][2][1]);
		assertNull(model.getRelativeThresholdValues()[1][2][1]);
	}

	@Test
	void incompleteProblemsThrow() {
		AnalyticHierarchyProcessMCM withoutService = model(null);
		// make succeeds without the service and leaves the field null, so the failure only shows
		// at execute.
		assertNull(withoutService.problemService);
		assertThrows(NullPointerException.class, () -> withoutService.execute(new HashMatrix<>(), new HashMap<>()));

		// Only two weights for three criteria: the third criterion's missing weight makes execute
		// throw.
		assertThrows(NullPointerException.class, () -> execute(RATINGS, 0.5, 0.3));

		AnalyticHierarchyProcessMCM threeAlternatives = model(service(3, null));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> threeAlternatives.createExampleDecisionMatrix());
	}
}
