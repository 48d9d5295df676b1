/*
 * Tests the query language on DB 4, which fill() loads with four P rows, one given as a map with a
 * Long Age: conditions with &, | and parentheses, order by with desc, limit offset,count, counts,
 * the parsed expression and chosen index, and refused queries. ids reads Id from either Person
 * objects or LocalHashMap rows, so both kinds of select compare as plain lists.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

public class QueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	DB db;

	@Before
	public void fill() {
		db = new DB(4, tmp.getRoot().getPath());
		db.ensureTable(DBTest.Person.class, "P", "Id");
		db.open();
		db.insert("P", DBTest.person(1, "ann", 30));
		db.insert("P", DBTest.person(2, "bob", 20));
		db.insert("P", DB.map("Id", 3, "Name", "cid", "Age", 30L));
		db.insert("P", DBTest.person(4, "dan", 40));
	}

	@After
	public void close() throws Exception {
		db.close();
	}

	static List<Object> ids(Iterable<?> rows) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : rows) {
			r.add(o instanceof DBTest.Person ? ((DBTest.Person) o).Id : ((LocalHashMap) o).get("Id"));
		}
		return r;
	}

	static List<Object> list(Object... v) {
		List<Object> r = new ArrayList<Object>();
		for (Object o : v) {
			r.add(o);
		}
		return r;
	}

	@Test
	public void selectWithConditionsOrderAndLimit() {
		// Age 30 matches ann (1) and cid (3); Name desc puts cid first.
		assertEquals(list(3, 1), ids(db.select("from P where Age==? & Id>=? order by Name desc", 30, 1)));
		assertEquals(list(4, 1, 2), ids(db.select(DBTest.Person.class,
				"FROM P WHERE (Age<? | Age>?) | Name==? ORDER BY Age DESC", 25, 35, "ann")));
		// Age<=30 gives 1, 2, 3; Name!=ann keeps 2 and 3 and Id<2 keeps 1; by Age then Id desc
		// that is 2 (20), then 3 and 1 (30).
		assertEquals(list(2, 3, 1), ids(db.select("from P where Age<=? & (Name!=? | Id<?) order by Age, Id desc", 30, "ann", 2)));
		// limit 2,5 skips two rows and takes up to five, leaving 3 and 4.
		assertEquals(list(3, 4), ids(db.select("from P order by Id limit 2,5")));
		assertEquals("cid", db.select(DBTest.Person.class, "from P where Id==?", 3).iterator().next().Name);
		assertEquals(list(2), ids(db.select("from P where Age<?", 25)));
	}

	@Test
	public void selectCountForms() {
		assertEquals(4, db.selectCount("from P"));
		assertEquals(2, db.selectCount("from P where Age==?", 30));
		assertEquals(1, db.selectCount("from P where Age>? & Name==?", 10, "bob"));
		assertEquals(1, db.selectCount("from P where Id>?", new Object[] { 3 }));
	}

	@Test
	public void indexNameAndExpression() {
		LocalDatabaseServer.LocalBox box = (LocalDatabaseServer.LocalBox) db.open().cube(0);
		// The returned expression adds parentheses showing that & binds tighter than |.
		assertEquals("from P where ((Age==? & Id>?) | Name<?) order by Id desc limit 0,10",
				box.GetExpression("from P where Age==? & Id>? | Name<? order by Id desc limit 0,10"));
		// With Age==? & Id==?, the key Id is chosen.
		assertEquals("Id", box.GetIndexName("from P where Age==? & Id==?"));
		assertNull(box.GetIndexName(" "));
		assertNull(box.GetExpression(" "));
		box.close();
	}

	@Test
	public void badQueriesAreRefused() {
		// Each string breaks the grammar: a single =, =< for <=, unknown table Q, order without
		// by, select instead of from, and an unclosed parenthesis.
		for (String ql : new String[] { "from P where Age = ?", "from P where Age =< ?", "from Q", "from P where Age==? order Age",
				"select P", "from P where Age==? & (Id<?" }) {
			try {
				db.select(ql, 1, 2);
				fail(ql);
			} catch (RuntimeException e) {
				assertNotNull(e.getMessage());
			}
		}
		try {
			// Two placeholders with one argument fail with a message naming arguments.
			db.select("from P where Age==? & Id<?", 1);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("arguments"));
		}
		// A blank query gives null from select and 0 from selectCount.
		assertNull(db.select(" "));
		assertEquals(0, db.selectCount(" "));
	}
}
