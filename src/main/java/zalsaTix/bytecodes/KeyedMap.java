/*
 * A HashMap with only capacity and copy constructors; TypeInfo.Context holds one as protoTypes.
 */
package zalsaTix.bytecodes;

import java.util.HashMap;
import java.util.Map;

public class KeyedMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public KeyedMap(int initialCapacity) {
		super(initialCapacity);
	}

	public KeyedMap(Map<? extends K, ? extends V> m) {
		super(m);
	}
}
