/*
 * Holds a page UUID; a(stored) marks the operation done by copying that UUID to c and keeping the
 * stored bytes.
 */
package zalsaTix.bytecodes;

import java.util.UUID;

/**
 * A page reference, and the result of an operation on it.
 */
public final class bx {
	final UUID a;
	private UUID c;
	cn d;

	private bx(UUID id) {
		a = id;
	}

	public static bx a(UUID id) {
		return new bx(id);
	}

	// the page's id when the operation took place, else null
	public UUID b() {
		return c;
	}

	bx a(cn stored) {
		c = a;
		d = stored;
		return this;
	}
}
