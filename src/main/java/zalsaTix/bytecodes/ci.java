/*
 * Stores values with standard Java serialization, so everything a record or map holds must be
 * Serializable; a() gives an empty cn.
 */
package zalsaTix.bytecodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

public final class ci {
	public static cn a() {
		return new cn(new byte[0]);
	}

	// Java serialization to and from bytes
	static byte[] a(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A value holding a non-Serializable object fails here with NotSerializableException,
			// rethrown unchecked.
			out.writeObject(o);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Object a(byte[] data, int length) {
		try {
			// Reads only the first length bytes; a class missing at runtime surfaces as
			// RuntimeException.
			return new ObjectInputStream(new ByteArrayInputStream(data, 0, length)).readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
