/*
 * Picks a query's index from its where and order. b gives the index's position in the table
 * definition and c the == leaf that matches it, and cz uses both to narrow its scan.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the index a query goes through.
 */
public final class bg {
	public static String a(bf.b query) {
		return query.a.a.c_2.get(b(query)).a_3;
	}

	// the first index with == on its first column, else the first led by the first order field, else the key
	static int b(bf.b query) {
		List<aw.c> indexes = query.a.a.c_2;
		for (int i = 0; i < indexes.size(); i++) {
			if (c(query, i) != null) {
				return i;
			}
		}
		// Only runs when the query has an order field.
		for (int i = 0; i < indexes.size() && !query.o.isEmpty(); i++) {
			if (indexes.get(i).d.get(0).a.equals(query.o.get(0))) {
				return i;
			}
		}
		return 0;
	}

	// the == leaf on the first column of index i among the & leaves at the top of where
	static bf c(bf.b query, int i) {
		List<bf> leaves = new ArrayList<bf>();
		a(query.w, leaves);
		String first = query.a.a.c_2.get(i).d.get(0).a;
		for (bf leaf : leaves) {
			if (leaf.e.equals("==") && leaf.d.equals(first)) {
				return leaf;
			}
		}
		return null;
	}

	private static void a(bf w, List<bf> leaves) {
		// Leaves under | are not collected, so "A==? | B==?" yields none and the choice falls
		// back.
		if (w != null && w.d != null) {
			leaves.add(w);
		} else if (w != null && w.o == '&') {
			a(w.a, leaves);
			a(w.c, leaves);
		}
	}
}
