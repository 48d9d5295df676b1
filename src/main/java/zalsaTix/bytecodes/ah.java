/*
 * ae hands out one per class. DBObjectWriter flattens a record into a LinkedHashMap, serializes it
 * with ci and hands the bytes to the cn writer. DBObjectReader deserializes the stored bytes and
 * rebuilds an instance of b_3 from the map.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.LocalHashMap;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes and reads values of one class. A record (a Map, or a class outside java.* that is not an
 * array) is stored as a map of field name to value, byte[] as its raw bytes, anything else as
 * itself.
 */
public final class ah<T> {
	public final Class<T> b_3;
	/**
	 * The largest stored size written so far, read by a(); volatile so other threads see it
	 * without locking.
	 */
	private volatile int c;

	ah(Class<T> cls) {
		b_3 = cls;
	}

	public int a() {
		return c;
	}

	static boolean a(Class<?> cls) {
		// For example, String (java.) and int[] are not records, a user class is, and HashMap is
		// because the Map test comes first.
		return Map.class.isAssignableFrom(cls) || !(cls.isArray() || cls.isPrimitive() || cls.getName().startsWith("java."));
	}

	public void DBObjectWriter(cn w, T v) {
		Object o = v;
		// Tested on the value's runtime class, not b_3, so a subclass is flattened with its own
		// fields.
		if (a(v.getClass())) {
			TypeInfo ti = TypeInfo.forClass(v.getClass());
			LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
			if (v instanceof Map) {
				// A Map record keeps its entries; a Map class has no fields in TypeInfo, so the
				// loop below adds nothing.
				m.putAll((Map<String, Object>) v);
			}
			for (String name : ti.fields.keySet()) {
				m.put(name, ti.getValue(v, name));
			}
			o = m;
		}
		// byte[] skips serialization and is stored as is.
		w.a(v instanceof byte[] ? (byte[]) v : ci.a(o));
		c = Math.max(c, w.s());
	}

	@SuppressWarnings("unchecked")
	public T DBObjectReader(cn r) {
		if (b_3 == byte[].class) {
			// Copies only the first s() bytes of the stored array.
			return (T) Arrays.copyOf(r.q(), r.s());
		}
		Object o = ci.a(r.q(), r.s());
		// A map becomes an object only for Object, Map or record targets; anything else is
		// returned as deserialized.
		if (o instanceof Map && (b_3 == Object.class || a(b_3))) {
			try {
				// Object and interfaces such as Map become LocalHashMap. The target needs a
				// no-argument constructor, which may be private.
				Class<?> cls = b_3 == Object.class || b_3.isInterface() ? LocalHashMap.class : b_3;
				java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
				ctor.setAccessible(true);
				Object t = ctor.newInstance();
				TypeInfo ti = TypeInfo.forClass(cls);
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					ti.setValue(t, (String) e.getKey(), e.getValue());
				}
				return (T) t;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return (T) o;
	}
}
