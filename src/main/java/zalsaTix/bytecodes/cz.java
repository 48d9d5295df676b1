/*
 * Runs a bound query in its constructor. It reads each row from the chosen index as a map, keeps
 * those passing where, then sorts them and slices them by the limit into a. da later reads each
 * kept row into class b.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.LocalHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows a query selects: visited through its index, kept where its condition holds, sorted by
 * its order and cut by its limit.
 */
public final class cz {
	final List<cn> a = new ArrayList<cn>();
	final Class<?> b;

	cz(bf.b query) {
		b = query.c;
		int index = bg.b(query);
		bf eq = bg.c(query, index);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (cn row : query.a.a(index, eq != null, eq == null ? null : query.d[eq.f])) {
			Map<?, ?> m = (Map<?, ?>) ae.a(LocalHashMap.class).DBObjectReader(row);
			if (query.w == null || query.w.a(m, query.d)) {
				rows.add(new Object[] { m, row });
			}
		}
		// List.sort is stable, so rows equal on every order field keep their index order.
		rows.sort((x, y) -> {
			for (int i = 0; i < query.o.size(); i++) {
				String f = query.o.get(i);
				int r = ay.c(((Map<?, ?>) x[0]).get(f), ((Map<?, ?>) y[0]).get(f));
				if (r != 0) {
					return query.r.get(i) ? -r : r;
				}
			}
			return 0;
		});
		// Widened to long so s + l can't overflow int. For example, s 1 and l 2 on five rows give
		// end 3, keeping rows 1 and 2; an s past the end keeps none.
		int end = query.l < 0 ? rows.size() : (int) Math.min(rows.size(), (long) query.s + query.l);
		for (int i = query.s; i < end; i++) {
			a.add((cn) rows.get(i)[1]);
		}
	}

	public da a() {
		return new da(this);
	}
}
