/*
 * Keeps a table's rows in a TreeMap ordered by ay.c over key arrays, plus one TreeMap per
 * secondary index; definition index i+1 sits at slot i. Writes go through a(key, row, index) and
 * d(key), which read the row back as a map to compute its index entries and keep every index map
 * in step with b. a(i, eq, v) scans in index order for queries.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.LocalHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One table: rows by key values, and one map per secondary index from its entries (index values,
 * plus the key values when not unique) to key values.
 */
public final class ay {
	public final aw a;
	/**
	 * b is the key index: key values to stored row.
	 */
	final TreeMap<Object[], cn> b = new TreeMap<Object[], cn>(ay::c);
	private final List<TreeMap<Object[], Object[]>> c = new ArrayList<TreeMap<Object[], Object[]>>();

	ay(aw a) {
		this.a = a;
		// Starts at 1 because definition index 0 is the key, held by b.
		for (int i = 1; i < a.c_2.size(); i++) {
			c.add(new TreeMap<Object[], Object[]>(ay::c));
		}
	}

	// nulls first, numbers by value, arrays element by element with a prefix first
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int c(Object x, Object y) {
		if (x instanceof Object[] && y instanceof Object[]) {
			Object[] p = (Object[]) x, q = (Object[]) y;
			for (int i = 0; i < p.length && i < q.length; i++) {
				int r = c(p[i], q[i]);
				if (r != 0) {
					return r;
				}
			}
			// Once the shared prefix ties, length decides, so [1] sorts before [1, 5]. This lets a
			// one-element probe start a scan before every entry with that first value.
			return p.length - q.length;
		}
		if (x == null || y == null) {
			return x == null ? (y == null ? 0 : -1) : 1;
		}
		if (x instanceof Number && y instanceof Number) {
			Number p = (Number) x, q = (Number) y;
			// Integer against Long compares as long, so 2 equals 2L; a float or double on either
			// side makes it a double compare.
			return x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float
					? Double.compare(p.doubleValue(), q.doubleValue()) : Long.compare(p.longValue(), q.longValue());
		}
		// Other values must be Comparable to each other, else ClassCastException, for example a
		// String against a Long.
		return ((Comparable) x).compareTo(y);
	}

	// the key values of a key; a record stands for its own
	public Object[] a(Object key) {
		// A record or map yields its key columns in definition order; any other single value
		// becomes a one-element key.
		if (key instanceof Map || a.a.isInstance(key)) {
			return v(key, 0);
		}
		return key instanceof Object[] ? (Object[]) key : new Object[] { key };
	}

	private Object[] v(Object record, int index) {
		List<aw.b> columns = a.c_2.get(index).d;
		TypeInfo ti = TypeInfo.forClass(record.getClass());
		Object[] r = new Object[columns.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = ti.getValue(record, columns.get(i).a);
		}
		return r;
	}

	// one entry for each secondary index
	private Object[][] e(Object[] key, cn row) {
		if (c.isEmpty()) {
			return new Object[0][];
		}
		// Every row is read back as a LocalHashMap, so index columns are looked up by name
		// whatever the record class.
		Object m = ae.a(LocalHashMap.class).DBObjectReader(row);
		Object[][] r = new Object[c.size()][];
		for (int i = 0; i < r.length; i++) {
			Object[] v = v(m, i + 1);
			if (!a.c_2.get(i + 1).c) {
				v = Arrays.copyOf(v, v.length + key.length);
				// Non-unique entries get the key appended, so equal values from different rows
				// stay apart: value [30] and key [2] give [30, 2].
				de.a(key, 0, v, v.length - key.length, key.length);
			}
			r[i] = v;
		}
		return r;
	}

	// puts a row, refreshing its index entries when index; false when a unique index would repeat a value
	boolean a(Object[] key, cn row, boolean index) {
		if (index) {
			Object[][] n = e(key, row);
			for (int i = 0; i < n.length; i++) {
				Object[] o = c.get(i).get(n[i]);
				// An entry owned by another key is a clash; one this row already owns is not.
				if (o != null && c(o, key) != 0) {
					return false;
				}
			}
			// Old entries go only after every check passes, so a failed put changes nothing. When
			// index is false the index maps are left untouched.
			cn old = b.get(key);
			if (old != null) {
				r(key, old);
			}
			for (int i = 0; i < n.length; i++) {
				c.get(i).put(n[i], key);
			}
		}
		b.put(key, row);
		return true;
	}

	private void r(Object[] key, cn row) {
		Object[][] n = e(key, row);
		for (int i = 0; i < n.length; i++) {
			c.get(i).remove(n[i]);
		}
	}

	// rows in the order of index i; when eq only those whose first column equals v
	List<cn> a(int i, boolean eq, Object v) {
		TreeMap<Object[], ?> index = i == 0 ? b : c.get(i - 1);
		List<cn> r = new ArrayList<cn>();
		// With eq the scan starts at a one-element probe, which sorts before every longer entry
		// with that value, and stops at the first entry whose first column differs.
		for (Map.Entry<Object[], ?> e : (eq ? index.tailMap(new Object[] { v }, true) : index).entrySet()) {
			if (eq && c(e.getKey()[0], v) != 0) {
				break;
			}
			// Secondary maps hold key values, so the row is fetched from b; a key with no row is
			// skipped.
			cn row = i == 0 ? (cn) e.getValue() : b.get((Object[]) e.getValue());
			if (row != null) {
				r.add(row);
			}
		}
		return r;
	}

	cn d(Object[] key) {
		cn old = b.remove(key);
		if (old != null) {
			// Removing a row also removes its entries from every secondary index.
			r(key, old);
		}
		return old;
	}
}
