/*
 * Always throws a RuntimeException; the generic return lets callers use it as an expression.
 */
package zalsaTix.bytecodes;

public final class b {
	public static <T> T a(String message) {
		throw new RuntimeException(message);
	}

	public static <T> T a() {
		return a("Unknown action");
	}
}
