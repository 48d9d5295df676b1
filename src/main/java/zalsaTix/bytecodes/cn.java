/*
 * Wraps stored bytes; s and q expose the length and the array itself without copying, and a(data)
 * swaps in new bytes.
 */
package zalsaTix.bytecodes;

import java.io.Serializable;

/**
 * A stored record or page: its bytes and reserved length.
 */
public final class cn implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] a;
	public int d;

	public cn(byte[] data) {
		a = data;
	}

	void a(byte[] data) {
		a = data;
	}

	public int s() {
		return a.length;
	}

	public byte[] q() {
		return a;
	}
}
