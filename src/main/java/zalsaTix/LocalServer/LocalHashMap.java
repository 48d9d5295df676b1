/*
 * ah reads rows into this class when the wanted class is Object or an interface.
 */
package zalsaTix.LocalServer;

import java.util.HashMap;

/**
 * A row read as a map.
 */
public class LocalHashMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
