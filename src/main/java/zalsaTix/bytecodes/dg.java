/*
 * Collects every value the cursor from rows.a() yields, looping while cursor.a() is true and
 * adding cursor.b() on each pass.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.List;

public final class dg {
	public static List<Object> a(cz rows) {
		List<Object> r = new ArrayList<Object>();
		da cursor = rows.a();
		while (cursor.a()) {
			r.add(cursor.b());
		}
		return r;
	}
}
