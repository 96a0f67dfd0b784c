/*
 * An OutOfMemoryError that carries only the string passed in as version.
 */
package unnamed;

public final class MemoryBudgetError extends OutOfMemoryError {
  public MemoryBudgetError(String version) {
    super(version);
  }
}
