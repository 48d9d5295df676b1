/*
 * Pairs a key or page id with a cn record; the static a gives null when ret is null, otherwise it
 * takes or.b() as the key and or.d as the record.
 */
package zalsaTix.bytecodes;

/**
 * A done row or page write: its key values (or page id) and the stored record.
 */
public final class k {
	private final Object a;
	private final cn c;

	k(Object key, cn stored) {
		a = key;
		c = stored;
	}

	public Object d() {
		return a;
	}

	public cn b() {
		return c;
	}

	public static k a(bx or, Object ret) {
		return ret == null ? null : new k(or.b(), or.d);
	}
}
