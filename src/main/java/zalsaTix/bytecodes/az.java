/*
 * Tables by name, in the order they were added; b and c expose values and size.
 */
package zalsaTix.bytecodes;

import java.util.LinkedHashMap;

/**
 * The tables of one database by name.
 */
public final class az extends LinkedHashMap<String, ay> {
	private static final long serialVersionUID = 1L;

	public Iterable<ay> b() {
		return values();
	}

	public int c() {
		return size();
	}
}
