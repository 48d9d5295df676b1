/*
 * A HashMap whose short-named methods forward to get, put, containsKey and remove: a(k) and c(k)
 * both read, and d() returns the live values view.
 */
package zalsaTix.bytecodes;

import java.util.Collection;
import java.util.HashMap;

public class df<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public V a(K k) {
		return get(k);
	}

	public V a(K k, V v) {
		return put(k, v);
	}

	public boolean b(K k) {
		return containsKey(k);
	}

	public V c(K k) {
		return get(k);
	}

	public V d(K k) {
		return remove(k);
	}

	public Collection<V> d() {
		return values();
	}
}
