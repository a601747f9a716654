/*
 * Builds four alternatives and four top-level criteria, which getSubElements therefore returns in
 * full, then asks the injected analysis for its built-in example matrix and weights before
 * executing it. The example weights are read back and reused as the weights of the real run, so
 * createExampleCriteriaWeights must come before execute. Execute replaces the example matrix with
 * the normalized one, which is why the decision matrix is printed once before and once after.
 */
package dradelia.example;

import dradelia.entity.problemelement.entities.Alternative;
import dradelia.entity.problemelement.entities.Criterion;
import dradelia.entity.problemelement.entities.ProblemElement;
import dradelia.entity.sensitiveanalysismodel.SensitiveAnalysisModel.FieldsChanges;
import dradelia.entity.sensitiveanalysismodel.ahp.mcm.AnalyticHierarchyProcessMCM;
import dradelia.entity.valuation.Valuation;
import dradelia.helper.data.HashMatrix;
import dradelia.model.problemelement.service.IProblemElementService;
import dradelia.model.problemelement.service.ProblemElementService;
import dradelia.valuation.twoTuple.TwoTupleValuation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Does the host application's part: puts the problem service into an e4 context, lets the injector
 * create the analysis, runs it on 2-tuple ratings and prints what it computes.
 */
public class SensitiveAnalysisExample {

	/**
	 * One row per alternative and one column per criterion; each entry becomes a 2-tuple with zero
	 * translation, so its numeric value is the integer itself.
	 */
	private static final int[][] RATINGS = { { 3, 2, 4, 1 }, { 2, 3, 1, 4 }, { 4, 2, 1, 0 }, { 1, 1, 3, 1 } };

	/**
	 * @param args not used
	 */
	public static void main(String[] args) {
		ProblemElementService service = new ProblemElementService();
		for (int i = 1; i <= 4; i++) {
			service.add(new Alternative("Alternative " + i));
		}
		for (int i = 1; i <= 4; i++) {
			service.add(new Criterion("Criterion " + i, null));
		}
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IProblemElementService.class, service);
		// The service has to be in the context before make: without it the model's problemService
		// stays null and execute throws a NullPointerException.
		AnalyticHierarchyProcessMCM model = ContextInjectionFactory.make(AnalyticHierarchyProcessMCM.class, context);

		// Both arrays keep the service's insertion order, and every index printed below, from the
		// ranking to the critical criteria, is read against them.
		ProblemElement[] alternatives = service.getAll(Alternative.Type);
		ProblemElement[] criteria = service.getSubElements(Criterion.Type);
		model.createExampleDecisionMatrix();
		printMatrix("Example decision matrix", model.getDecisionMatrix(), alternatives);
		model.createExampleCriteriaWeights();
		for (ProblemElement criterion : criteria) {
			System.out.println("Weight of " + criterion.getId() + ": " + model.getCriteriaWeights().get(criterion));
		}

		// Rows are keyed by alternative and columns by criterion, using the very instances the
		// service holds, since elements compare by identity.
		HashMatrix<ProblemElement, ProblemElement, Valuation> matrix = new HashMatrix<>();
		for (int a = 0; a < alternatives.length; a++) {
			for (int c = 0; c < criteria.length; c++) {
				matrix.put(alternatives[a], criteria[c], new TwoTupleValuation(RATINGS[a][c], 0));
			}
		}
		model.execute(matrix, model.getCriteriaWeights());

		printMatrix("Normalized decision matrix", model.getDecisionMatrix(), alternatives);
		System.out.println("Final preferences: " + Arrays.toString(model.getAlternativesFinalPreferences()));
		System.out.println("Ranking: " + Arrays.stream(model.getRanking()).mapToObj(i -> alternatives[i].getId())
				.collect(Collectors.joining(", ")));
		for (FieldsChanges type : new FieldsChanges[] { FieldsChanges.absolute, FieldsChanges.relative }) {
			for (int i = 0; i < alternatives.length; i++) {
				// Each threshold array is indexed by this alternative, then another alternative,
				// then criterion; the alternative's own row is never written and prints as null.
				printMatrix(type + " thresholds of " + alternatives[i].getId(), model.getChanges(type)[i],
						alternatives);
			}
		}
		printCriteria("Absolute top critical criteria", model.getAbsoluteTop(), criteria);
		printCriteria("Absolute any critical criteria", model.getAbsoluteAny(), criteria);
		printCriteria("Relative top critical criteria", model.getRelativeTop(), criteria);
		printCriteria("Relative any critical criteria", model.getRelativeAny(), criteria);
	}

	/**
	 * Prints only rows.length rows, so the matrix needs at least that many.
	 */
	private static void printMatrix(String label, Double[][] matrix, ProblemElement[] rows) {
		System.out.println(label + ":");
		for (int i = 0; i < rows.length; i++) {
			System.out.println("  " + rows[i].getId() + ": " + Arrays.toString(matrix[i]));
		}
	}

	private static void printCriteria(String label, List<Integer> indices, ProblemElement[] criteria) {
		System.out.println(label + ": "
				+ indices.stream().map(k -> criteria[k].getId()).collect(Collectors.joining(", ")));
	}
}
