package dradelia.entity.valuation;

/**
 * The base of the valuations an alternative receives on a criterion.
 */
public abstract class Valuation {
}
