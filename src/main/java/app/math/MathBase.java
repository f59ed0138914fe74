package app.math;

/**
 * Base of {@link MathUtils}; it holds no members of its own.
 */
abstract class MathBase {
}
