/*
 * Runs a database through its calls in order on a fresh temporary directory. It ensures a Member
 * table keyed on Id and opens, then inserts three members aged 30, 31 and 32. It finds id 2 and
 * stores it back renamed, then deletes id 3. Finally it prints ids 1 to 3 as maps and a query for
 * ages of at least 30 by Name descending, and closes.
 */
import zalsaTix.LocalServer.DB;

import java.nio.file.Files;
import java.util.HashMap;

// Run: mvn -B -q compile && java -cp target/classes example/Example.java
public class Example {
	public static class Member {
		public long Id;
		public String Name;
		public int Age;
	}

	public static void main(String[] args) throws Exception {
		DB db = new DB(1, Files.createTempDirectory("zalsaTix").toString());
		db.ensureTable(Member.class, "Member", "Id");
		db.ensureParameters("Member", 1, 0);
		db.open();
		String[] names = { "Ann", "Bob", "Cid" };
		for (int i = 0; i < names.length; i++) {
			Member m = new Member();
			m.Name = names[i];
			m.Age = 30 + i;
			db.insert("Member", m);
		}
		Member bob = db.find(Member.class, "Member", 2L);
		System.out.println("found " + bob.Id + " " + bob.Name);
		bob.Name = "Bobby";
		db.update("Member", bob);
		db.delete("Member", 3L);
		for (long id = 1; id <= 3; id++) {
			HashMap<String, Object> row = db.find("Member", id);
			System.out.println(id + ": " + row);
		}
		for (Object row : db.select("from Member where Age>=? order by Name desc", 30)) {
			System.out.println("query: " + row);
		}
		db.close();
	}
}
