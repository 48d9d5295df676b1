/*
 * Ties a box to one table and one key so row operations need not repeat them; each method builds
 * an OPEntity and runs it through the box's Action. Reads through get, toString and the
 * no-argument select share one cached row.
 */
package zalsaTix.LocalServer;

import java.util.Map;

public final class Binder {
	public final AbstractBox Box;
	public final Object Key;
	public final String TableName;

	public Binder(final AbstractBox box, final String table, final Object key) {
		Box = box;
		Key = key;
		TableName = table;
	}
	/**
	 * Holds the row from the first read; an update or delete through this Binder does not refresh
	 * it.
	 */
	private LocalHashMap ro;

	public Object get(String column) {
		return Readonly().get(column);
	}

	@Override
	public String toString() {
		LocalHashMap lhm = Readonly();
		// Returns null when no row was found for the key.
		if (lhm == null) {
			return null;
		}
		return lhm.toString();
	}

	LocalHashMap Readonly() {
		if (ro == null) {
			ro = select(LocalHashMap.class);
		}
		return ro;
	}

	public Map<String, Object> select() {
		return Readonly();
	}

	public <V> V select(Class<V> vcls) throws RuntimeException {
		return (V) Box.Action(OPEntity.makeSelectByKey(TableName, Key, vcls));
	}

	/**
	 * Key is not used here; the value alone is handed to the insert operation.
	 */
	public <V> boolean insert(V value) throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeInsert(TableName, value));
	}

	public <V> boolean update(V value) throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeUpdate(TableName, Key, value));
	}

	/**
	 * reLength is passed through to the operation; DB passes -1 when no record length was set.
	 */
	public <V> boolean insert(V value, int reLength) throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeInsert(TableName, value, reLength));
	}

	public <V> boolean update(V value, int reLength) throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeUpdate(TableName, Key, value, reLength));
	}

	public <V> boolean updateNoIndex(V value) throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeUpdateNoIndex(TableName, Key, value));
	}

	public boolean delete() throws RuntimeException {
		return (Boolean) Box.Action(OPEntity.makeDelete(TableName, Key));
	}

}
