/*
 * An ArrayList built from a collection or an array; the array form copies the elements seen
 * through Arrays.asList into the list.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class dh<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public dh(Collection<T> c) {
		super(c);
	}

	public dh(T[] a) {
		super(Arrays.asList(a));
	}
}
