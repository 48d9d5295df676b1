/*
 * Caches one ah per class, so every caller shares the same codec and its size counter.
 */
package zalsaTix.bytecodes;

import java.util.concurrent.ConcurrentHashMap;

public final class ae {
	private static final ConcurrentHashMap<Class<?>, ah<?>> a = new ConcurrentHashMap<Class<?>, ah<?>>();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ah<?> a(Class<?> cls) {
		return a.computeIfAbsent(cls, c -> new ah(c));
	}
}
