/*
 * Reflects a class once, cached by class, into its record fields by name. Map classes get no
 * fields and are read and written through their entries instead. ah, ay and DatabaseConfig go
 * through fieldType, getValue and setValue, so records and maps are handled alike.
 */
package zalsaTix.bytecodes;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The record fields of a class (every non-static, non-transient field), or the entries of a Map.
 */
public final class TypeInfo {
	public static final class Context {
		// the model of a map table while it is being ensured
		public KeyedMap<String, Object> protoTypes;
	}

	/**
	 * Static, so one protoTypes is shared by every thread and every table.
	 */
	public static final Context context = new Context();
	private static final ConcurrentHashMap<Class<?>, TypeInfo> cache = new ConcurrentHashMap<Class<?>, TypeInfo>();

	private final boolean map;
	final LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();

	private TypeInfo(Class<?> cls) {
		map = Map.class.isAssignableFrom(cls);
		// The loop never runs for a Map class. Walking up from cls, the first field put under a
		// name wins, so a subclass field hides a superclass field of the same name.
		for (Class<?> c = cls; !map && c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !fields.containsKey(f.getName())) {
					f.setAccessible(true);
					fields.put(f.getName(), f);
				}
			}
		}
	}

	public static TypeInfo forClass(Class<?> cls) {
		// computeIfAbsent builds each class's TypeInfo once, and every caller shares it.
		return cache.computeIfAbsent(cls, TypeInfo::new);
	}

	public Class<?> fieldType(Object instance, String name) {
		if (map) {
			// With no instance, a Map class's types come from the shared context.protoTypes; a
			// missing map, entry or null value yields Object.
			Map<?, ?> m = instance != null ? (Map<?, ?>) instance : context.protoTypes;
			Object v = m == null ? null : m.get(name);
			return v == null ? Object.class : v.getClass();
		}
		// wrap boxes primitives, so a long Id field reports Long, matching what Field.get returns.
		// An unknown name throws NullPointerException.
		return MethodType.methodType(fields.get(name).getType()).wrap().returnType();
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object obj, String name, Object v) {
		try {
			if (map) {
				((Map<String, Object>) obj).put(name, v);
			} else if (fields.containsKey(name)) {
				fields.get(name).set(obj, v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public Object getValue(Object obj, String name) {
		try {
			// For a class, an unknown name throws NullPointerException.
			return map ? ((Map<?, ?>) obj).get(name) : fields.get(name).get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
