/*
 * Tests that P's non-unique Age,Name index, its unique Name index and M's unique Code index are
 * chosen by queries, follow inserts, updates and deletes, and come back after reopening. Other
 * tests check that a unique index refuses repeated values, that updateNoIndex leaves index entries
 * alone, and what GetSchemas reports. db() declares the tables and indexes and opens DB 5, so each
 * call reopens the same folder.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;
import static zalsaTix.LocalServer.DBTest.person;
import static zalsaTix.LocalServer.QueryTest.ids;
import static zalsaTix.LocalServer.QueryTest.list;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	DB db() {
		DB db = new DB(5, tmp.getRoot().getPath());
		db.ensureTable(DBTest.Person.class, "P", "Id");
		db.ensureIndex(DBTest.Person.class, "P", false, "Age", "Name");
		db.ensureIndex(DBTest.Person.class, "P", true, "Name");
		db.ensureTable("M", DB.map("K", 0, "Code", ""), "K");
		db.ensureIndex("M", DB.map("Code", ""), true, "Code");
		db.open();
		return db;
	}

	@Test
	public void queriesGoThroughIndexes() throws Exception {
		DB db = db();
		LocalDatabaseServer.LocalBox box = (LocalDatabaseServer.LocalBox) db.open().cube(0);
		// Age==? with an Id range picks Age,Name; an | across columns falls back to the key Id;
		// order by Name picks the Name index.
		assertEquals("Age,Name", box.GetIndexName("from P where Id>? & Age==?"));
		assertEquals("Id", box.GetIndexName("from P where Name==? | Age==?"));
		assertEquals("Name", box.GetIndexName("from P where Id>? order by Name"));
		assertEquals("Code", box.GetIndexName("from M where Code==?"));
		box.close();
		db.insert("P", person(1, "ann", 30));
		db.insert("P", person(2, "bob", 30));
		db.insert("P", person(3, "cid", 31));
		db.insert("M", DB.map("K", 1, "Code", "x"));
		// bob moves from Age 30 to 31 and row 3 is deleted, so Age==30 finds only 1 and Age==31
		// with Name>="b" finds only 2.
		db.update("P", person(2, "bob", 31));
		db.delete("P", 3);
		assertEquals(list(1), ids(db.select("from P where Age==?", 30)));
		assertEquals(list(2), ids(db.select("from P where Age==? & Name>=?", 31, "b")));
		db.close();
		// A fresh db() over the same folder checks that the index entries were replayed from the
		// file.
		db = db();
		assertEquals(list(2), ids(db.select("from P where Name==?", "bob")));
		assertEquals(1, db.select("from M where Code==?", "x").iterator().next().get("K"));
		db.close();
	}

	@Test
	public void uniqueIndexRefusesRepeats() throws Exception {
		DB db = db();
		db.insert("P", person(1, "ann", 30));
		db.insert("P", person(2, "bob", 30));
		// ann is already in the unique Name index, so a new row 3 and renaming bob both fail,
		// while rewriting ann's own row succeeds.
		assertFalse(db.insert("P", person(3, "ann", 1)));
		assertFalse(db.update("P", person(2, "ann", 5)));
		assertTrue(db.update("P", person(1, "ann", 7)));
		assertNull(db.find("P", 3));
		// The refused update leaves bob's Age at 30.
		assertEquals(30L, db.find("P", 2).get("Age"));
		assertEquals(list(2), ids(db.select("from P where Name==?", "bob")));
		db.close();
	}

	@Test
	public void updateNoIndexKeepsIndexEntries() throws Exception {
		DB db = db();
		db.insert("P", person(1, "ann", 30));
		// updateNoIndex rewrites the row but keeps the old index entries, so Name==ann returns Age
		// 50 while Age==50 finds nothing; updateNoIndexInsert of the new Id 2 does add entries, as
		// Age==60 shows.
		db.updateNoIndex("P", person(1, "ann", 40));
		db.updateNoIndexInsert("P", person(1, "ann", 50));
		db.updateNoIndexInsert("P", person(2, "bob", 60));
		assertEquals(50L, db.select(DBTest.Person.class, "from P where Name==?", "ann").iterator().next().Age);
		assertEquals(list(), ids(db.select("from P where Age==?", 50)));
		assertEquals(list(2), ids(db.select("from P where Age==?", 60)));
		db.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void schemas() throws Exception {
		DB db = db();
		LocalDatabaseServer.LocalBox box = (LocalDatabaseServer.LocalBox) db.open().cube(0);
		HashMap<String, Object> s = box.GetSchemas();
		box.close();
		assertEquals(2, s.size());
		List<Map<String, Object>> p = (List<Map<String, Object>>) ((Map<String, Object>) s.get("P")).get("Indexes");
		// P lists the key index first, then Age,Name, then Name, in the order they were declared.
		assertEquals(3, p.size());
		assertEquals("P", p.get(1).get("TableName"));
		assertEquals("Age,Name", p.get(1).get("IndexName"));
		assertEquals(true, p.get(0).get("IsKey"));
		assertEquals(false, p.get(1).get("IsUnique"));
		assertEquals(true, p.get(2).get("IsUnique"));
		Map<String, Object> age = ((List<Map<String, Object>>) p.get(1).get("Columns")).get(0);
		assertEquals("Age", age.get("Name"));
		assertEquals(Long.class, age.get("Type"));
		assertEquals(-1, age.get("Length"));
		db.close();
	}
}
