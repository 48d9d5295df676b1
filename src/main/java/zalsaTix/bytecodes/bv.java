/*
 * Closes a possibly null Closeable, rethrowing IOException unchecked; BoxFileStreamConfig, Mirror
 * and ao close their files through it.
 */
package zalsaTix.bytecodes;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class bv {
	// closes c and returns null, for "field = bv.a(field)"
	public static <T extends Closeable> T a(T c) {
		try {
			if (c != null) {
				c.close();
			}
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
