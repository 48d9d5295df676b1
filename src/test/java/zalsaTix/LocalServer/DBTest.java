/*
 * JUnit tests of DB against a temporary folder; each test calls db() to declare the tables and
 * then opens the database itself. They check that rows and ids replay after reopening, that auto
 * ids fill Integer, long, String and map keys, single writes and finds, the id counter, Box
 * sessions that commit or leave no trace, and a few small config parts. The reopen test builds a
 * second DB over the same folder, so the declarations in db() are repeated before each open.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import zalsaTix.zalsaTixVersion;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class DBTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Person {
		public Integer Id;
		public String Name;
		public long Age;
	}

	static Person person(Integer id, String name, long age) {
		Person p = new Person();
		p.Id = id;
		p.Name = name;
		p.Age = age;
		return p;
	}

	/**
	 * ensureParameters("P", 1, 0) gives P auto ids from counter 1, as the insert with a null Id
	 * shows.
	 */
	DB db() {
		DB db = new DB(3, tmp.getRoot().getPath());
		db.ensureTable(Person.class, "P", "Id");
		db.ensureParameters("P", 1, 0);
		// C rows are looked up by both their A and B values, as find("C", 1, "x") does below.
		db.ensureTable("C", DB.map("A", 0, "B", ""));
		return db;
	}

	@Test
	public void reopenReplaysRowsAndIds() throws Exception {
		DB db = db();
		assertTrue(db.isClosed());
		db.open();
		assertFalse(db.isClosed());
		db.insert("P", person(null, "ann", 30));
		db.insert("C", DB.map("A", 1, "B", "x"));
		db.close();
		assertTrue(db.isClosed());
		// The file name follows the number passed to DB, here db3.ibx.
		assertTrue(new File(tmp.getRoot(), "db3.ibx").length() > 0);
		db = db();
		db.open();
		assertEquals("ann", db.find(Person.class, "P", 1).Name);
		assertEquals("x", db.find("C", 1, "x").get("B"));
		// Counter 1 reads 1 after reopening, matching the one auto id given in P before close.
		assertEquals(1, db.newId(1, 0));
		db.close();
	}

	public static class LongKey {
		public long Id;
	}

	public static class StringKey {
		public String Id;
	}

	@Test
	public void autoIdFillsIntegerLongAndStringKeys() throws Exception {
		DB db = db();
		// L and S both draw from counter 2, so S gets "2" after L took 1.
		db.ensureTable(LongKey.class, "L", "Id").ensureParameters("L", 2, 0);
		db.ensureTable(StringKey.class, "S", "Id").ensureParameters("S", 2, 0);
		// M draws from counter 1, which p already used, so the map gets Id 2 as a Long, following
		// the 0L template.
		db.ensureTable("M", DB.map("Id", 0L, "N", ""), "Id").ensureParameters("M", 1, 0);
		db.open();
		Person p = person(null, "a", 1);
		db.insert("P", p);
		assertEquals(Integer.valueOf(1), p.Id);
		db.insert("L", new LongKey());
		assertEquals(1L, db.find(LongKey.class, "L", 1L).Id);
		db.insert("S", new StringKey());
		assertEquals("2", db.find(StringKey.class, "S", "2").Id);
		HashMap<String, Object> m = DB.map("N", "n");
		db.insert("M", m);
		// The generated id is written back into the caller's map.
		assertEquals(2L, m.get("Id"));
		db.close();
	}

	@Test
	public void writesAndFinds() throws Exception {
		DB db = db();
		db.open();
		assertTrue(db.insert("C", DB.map("A", 1, "B", "x", "V", 1)));
		// A second insert with the same A and B is refused and V stays 1.
		assertFalse(db.insert("C", DB.map("A", 1, "B", "x", "V", 2)));
		assertEquals(1, db.find("C", 1, "x").get("V"));
		assertNull(db.find("C", 1, "y"));
		db.insert("P", person(null, "ann", 30));
		assertEquals(30L, db.find("P", 1).get("Age"));
		assertTrue(db.update("P", person(1, "bob", 31)));
		assertEquals("bob", db.find(Person.class, "P", 1).Name);
		assertTrue(db.update("P", 1, person(1, "cid", 32)));
		// Updating key 9, which has no row, returns false.
		assertFalse(db.update("P", 9, person(9, "x", 1)));
		assertTrue(db.updateNoIndex("P", person(1, "dan", 33)));
		assertEquals("dan", db.find(Person.class, "P", 1).Name);
		// updateInsert writes over an existing row or inserts a missing one, so the second call
		// turns eve into eva.
		db.updateInsert("P", person(5, "eve", 1));
		db.updateInsert("P", person(5, "eva", 2));
		db.updateNoIndexInsert("P", person(6, "fay", 1));
		assertEquals("eva", db.find(Person.class, "P", 5).Name);
		assertEquals("fay", db.find(Person.class, "P", 6).Name);
		assertTrue(db.delete("P", 1));
		assertFalse(db.delete("P", 1));
		assertTrue(db.delete("C", 1, "x"));
		assertNull(db.find("P", 1));
		db.close();
	}

	@Test
	public void newIdStepZeroReads() throws Exception {
		DB db = db();
		db.open();
		assertEquals(0, db.newId(7, 0));
		assertEquals(5, db.newId(7, 5));
		// Counter 7 is at 5 after the call above, so step 1 gives 6 and step 0 then reads 6.
		assertEquals(6, db.newIntId(7, 1));
		assertEquals(6, db.newIntId(7, 0));
		db.close();
	}

	@Test
	public void boxCommitsOrLeavesNoTrace() throws Exception {
		DB db = db();
		Box box = db.open().cube(0);
		Binder b = box.bind("P", 1);
		assertTrue(b.insert(person(1, "ann", 30)));
		assertEquals("ann", b.get("Name"));
		assertTrue(b.toString().contains("ann"));
		assertTrue(box.bind("P", 1).update(person(1, "bob", 30)));
		assertEquals("bob", box.bind("P", 1).select(Person.class).Name);
		// The commit keeps bob; the delete and insert after it are dropped by close.
		assertEquals(CommitResult.OK, box.commit());
		assertTrue(box.bind("P", 1).delete());
		box.insert("P", person(2, "cid", 1));
		box.close();
		assertEquals("bob", db.find(Person.class, "P", 1).Name);
		assertNull(db.find("P", 2));

		box = db.open().cube(0);
		// The delete of 9 fails, so Conflict comes back; this box still reads the row 3 insert
		// while row 1 stays bob.
		assertEquals(CommitResult.Conflict, box.batch(OPEntity.makeInsert("P", person(3, "x", 1)),
				OPEntity.makeDelete("P", 9), OPEntity.makeUpdate("P", 1, person(1, "y", 1))));
		assertEquals("x", box.bind("P", 3).get("Name"));
		assertEquals("bob", box.bind("P", 1).get("Name"));
		box.close();
		// Inserting the existing Id 1 conflicts and the earlier insert of 4 leaves no row; the
		// same insert alone then succeeds.
		assertEquals(CommitResult.Conflict, db.open().get(0).batch(OPEntity.makeInsert("P", person(4, "x", 1)),
				OPEntity.makeInsert("P", person(1, "y", 1))));
		assertNull(db.find("P", 4));
		assertEquals(CommitResult.OK, db.open().get(0).batch(OPEntity.makeInsert("P", person(4, "x", 1))));
		assertNotNull(db.find("P", 4));
		db.close();
	}

	@Test
	public void smallParts() throws Exception {
		DB db = db();
		db.minConfig();
		Locale old = Locale.getDefault();
		// A DefaultCultureInfo set before open becomes the default Locale; finally restores both.
		GlobalDatabaseConfig.DefaultCultureInfo = Locale.GERMANY;
		try {
			Box box = db.open().cube(0);
			assertEquals(Locale.GERMANY, Locale.getDefault());
			// execute answers with the bytes of "echo" followed by the input.
			assertArrayEquals(new byte[] { 'e', 'c', 'h', 'o', 1 }, box.execute(new byte[] { 1 }));
			box.close();
		} finally {
			GlobalDatabaseConfig.DefaultCultureInfo = null;
			Locale.setDefault(old);
		}
		db.insert("P", person(null, "ann", 30));
		// After minConfig the file holding one row is 20480 bytes.
		assertEquals(20480, new File(tmp.getRoot(), "db3.ibx").length());
		db.close();
		// OPEntity.To and Convert carry a Person and a map through stored form and back.
		assertEquals("ann", OPEntity.To(person(1, "ann", 2)).select(Person.class).Name);
		assertEquals("ann", OPEntity.Convert(HashMap.class, (byte[]) OPEntity.To(DB.map("N", "ann")).Value).get("N"));
		assertEquals("1  -600 -9", zalsaTixVersion.CompiledVersion());
	}
}
