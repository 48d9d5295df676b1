/*
 * Starts before the first row, so a() must return true before each b().
 */
package zalsaTix.bytecodes;

/**
 * A cursor over the rows of a cz.
 */
public final class da {
	private final cz a;
	private int b = -1;

	da(cz rows) {
		a = rows;
	}

	public boolean a() {
		return ++b < a.a.size();
	}

	// the current row, read into the query's class
	public Object b() {
		return ae.a(a.b).DBObjectReader(a.a.get(b));
	}
}
