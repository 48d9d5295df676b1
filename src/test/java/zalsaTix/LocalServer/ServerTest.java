/*
 * Tests LocalDatabaseServer through a subclass whose config gives every database a table P in
 * files under the temporary folder, and whose recycler, only for address 1, records each committed
 * change set with its socket in received. One test checks instance caching, file names, closing
 * and rejected use after the server closes. The other replays the recorded sets into database 2,
 * first as Commit actions and then through a mirror.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;
import static zalsaTix.LocalServer.DBTest.person;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Mirror;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final List<Object[]> received = new ArrayList<Object[]>();

	class Server extends LocalDatabaseServer {
		@Override
		protected DatabaseConfig BuildDataBaseConfig(long address) {
			DatabaseConfig config = new BoxFileStreamConfig();
			config.EnsureTable(DBTest.Person.class, "P", "Id");
			return config;
		}

		@Override
		protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
			// Other addresses get no recycler, so only database 1 reports commits.
			return address == 1 ? (socket, changeSet) -> received.add(new Object[] { socket, changeSet }) : null;
		}
	}

	@Before
	public void root() {
		BoxFileStreamConfig.BaseDirectory = tmp.getRoot().getPath() + File.separator;
	}

	@Test
	public void instancesAndFiles() throws Exception {
		Server server = new Server();
		Database db = server.getInstance(12);
		// The same address returns the same instance until it is closed, as the assertNotSame
		// below shows.
		assertSame(db, server.getInstance(12));
		server.getInstance(-12).get(0).insert("P", person(1, "a", 1));
		// Address -12 writes to db_12.ibx while 12 has db12.ibx, and address 0 is refused.
		assertTrue(new File(tmp.getRoot(), "db_12.ibx").length() > 0);
		assertTrue(new File(tmp.getRoot(), "db12.ibx").exists());
		assertThrows(RuntimeException.class, () -> server.getInstance(0));
		db.close();
		assertNotSame(db, server.getInstance(12));
		Mirror mirror = server.getMirror(5);
		server.close();
		// After server.close the mirror and the closed database both refuse use.
		assertThrows(RuntimeException.class, () -> mirror.Write(new byte[] { 1 }));
		assertThrows(RuntimeException.class, () -> db.cube(0));
	}

	@Test
	public void recycledChangeSetsReplicate() throws Exception {
		Server server = new Server();
		LocalDatabaseServer.LocalBox box = (LocalDatabaseServer.LocalBox) server.getInstance(1).cube(0);
		box.bind("P", 1).insert(person(1, "ann", 30));
		box.commit();
		// This second commit has nothing new, so received grows only on the first and third
		// commits.
		box.commit();
		box.bind("P", 1).update(person(1, "bob", 31));
		box.insert("P", person(2, "cid", 32));
		box.commit();
		Socket socket = box.GetSocket();
		box.close();
		assertEquals(2, received.size());
		assertSame(socket, received.get(0)[0]);
		assertSame(socket, received.get(1)[0]);

		for (Object[] r : received) {
			Box other = server.getInstance(2).cube(0);
			// A Commit action carrying recorded bytes applies them in another database.
			assertEquals(CommitResult.OK, other.Action(new OPEntity(null, ActionType.Commit, r[1], null, -1)));
			other.close();
		}
		server.getInstance(2).close();
		assertEquals("bob", server.getInstance(2).get(0).bind("P", 1).get("Name"));
		assertEquals("cid", server.getInstance(2).get(0).bind("P", 2).get("Name"));
		// Applying the sets in database 2 adds nothing to received, since only address 1 has a
		// recycler.
		assertEquals(2, received.size());

		// getMirror gives null while instance 2 is open, and once it is closed it gives the same
		// mirror on each call.
		assertNull(server.getMirror(2));
		server.getInstance(2).close();
		Mirror mirror = server.getMirror(2);
		assertSame(mirror, server.getMirror(2));
		server.getInstance(1).get(0).insert("P", person(3, "dan", 1));
		// The third recorded set is dan's insert in database 1, written through the mirror into
		// database 2.
		mirror.Write((byte[]) received.get(2)[1]);
		assertEquals("dan", server.getInstance(2).get(0).bind("P", 3).get("Name"));
		// Bytes that are not a change set are refused, and row 1 keeps bob.
		assertThrows(RuntimeException.class, () -> mirror.Write(new byte[] { 1 }));
		assertEquals("bob", server.getInstance(2).get(0).bind("P", 1).get("Name"));
		server.close();
	}
}
