/*
 * A condition tree checked against one row map. An inner node (d null) joins two children with &
 * or |, and a leaf compares row field d with argument f through ay.c. The nested b is the parsed
 * query that bc builds, bg inspects and cz runs.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A condition: a leaf "field op ?" or an & or | of two conditions.
 */
public final class bf {
	final bf a;
	final bf c;
	final char o;
	final String d;
	final String e;
	final int f;

	bf(bf left, char op, bf right) {
		a = left;
		o = op;
		c = right;
		d = e = null;
		f = -1;
	}

	bf(String field, String op, int arg) {
		a = c = null;
		o = 0;
		d = field;
		e = op;
		f = arg;
	}

	boolean a(Map<?, ?> row, Object[] args) {
		if (d == null) {
			// Short-circuits: the right side is not evaluated once the left decides.
			return o == '&' ? a.a(row, args) && c.a(row, args) : a.a(row, args) || c.a(row, args);
		}
		// A missing field reads as null, which ay.c sorts first; so for a row without Age, Age>=?
		// fails and Age<? holds.
		int r = ay.c(row.get(d), args[f]);
		switch (e) {
			case "==":
				return r == 0;
			case "!=":
				return r != 0;
			case "<":
				return r < 0;
			case "<=":
				return r <= 0;
			case ">":
				return r > 0;
			// Only >= reaches here, since bc admits just the six OPS.
			default:
				return r >= 0;
		}
	}

	@Override
	public String toString() {
		return d == null ? "(" + a + " " + o + " " + c + ")" : d + e + "?";
	}

	/**
	 * A query: its table, condition, order, limit, and once bound its arguments and result class.
	 */
	public static final class b {
		final ay a;
		bf w;
		final List<String> o = new ArrayList<String>();
		final List<Boolean> r = new ArrayList<Boolean>();
		int s;
		/**
		 * -1 means no limit; bc sets s and l together.
		 */
		int l = -1;
		/**
		 * The number of ? marks, which binding checks args against.
		 */
		int n;
		Class<?> c;
		Object[] d;

		b(ay table) {
			a = table;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("from ").append(a.a.b_3);
			if (w != null) {
				sb.append(" where ").append(w);
			}
			for (int i = 0; i < o.size(); i++) {
				sb.append(i == 0 ? " order by " : ", ").append(o.get(i)).append(r.get(i) ? " desc" : "");
			}
			if (l >= 0) {
				sb.append(" limit ").append(s).append(',').append(l);
			}
			return sb.toString();
		}
	}
}
