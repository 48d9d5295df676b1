/*
 * Plain holders built by DatabaseConfig. A table keeps its indexes in order with the key at 0, and
 * an index (c) keeps its columns in order, with e marking the key and c uniqueness. A column (b)
 * keeps its name and its ah codec.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition: its name, record class and indexes, the key first.
 */
public final class aw {
	public final String b_3;
	public final Class<?> a;
	public final List<c> c_2 = new ArrayList<c>();

	public aw(String name, Class<?> cls) {
		b_3 = name;
		a = cls;
	}

	public static final class c {
		public final String b_3;
		public final String a_3;
		public final boolean e;
		public final boolean c;
		public final List<b> d = new ArrayList<b>();

		public c(String table, String name, boolean isKey, boolean isUnique) {
			b_3 = table;
			a_3 = name;
			e = isKey;
			c = isUnique;
		}
	}

	public static final class b {
		public final String a;
		public final ah<?> b_3;
		public final int c;

		public b(String name, ah<?> type, int length) {
			a = name;
			b_3 = type;
			c = length;
		}
	}
}
