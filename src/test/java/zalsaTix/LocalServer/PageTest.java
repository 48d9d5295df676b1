/*
 * Tests page storage by UUID through a FileChannel: inserting bytes and objects, whole and partial
 * updates, deletes, and writes to unknown ids returning false. Writes made through get(0)'s
 * channel survive close and reopen, while a page inserted through a cube(0) box that is closed
 * without commit is gone afterwards.
 */
package zalsaTix.LocalServer;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.UUID;

public class PageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagesByUuid() throws Exception {
		DB db = new DB(6, tmp.getRoot().getPath());
		FileChannel fc = db.open().get(0).fileChannel();
		UUID bytes = fc.insert(new byte[] { 1, 2, 3 });
		UUID person = fc.insert(DBTest.person(1, "ann", 30));
		assertEquals("ann", fc.select(person, DBTest.Person.class).Name);
		assertTrue(fc.update(person, DBTest.person(1, "bob", 30)));
		assertTrue(fc.updatePart(bytes, new FileChannel.AddressBlock(1, new byte[] { 9 }),
				new FileChannel.AddressBlock(4, new byte[] { 7, 8 })));
		// The block at 1 overwrites the second byte; the block at 4 lies past the 3-byte page, so
		// the page grows to 6 bytes with a zero at index 3.
		assertArrayEquals(new byte[] { 1, 9, 3, 0, 7, 8 }, fc.select(bytes, byte[].class));
		UUID none = UUID.randomUUID();
		// A random UUID names no page, so update, updatePart and delete on it all fail.
		assertFalse(fc.update(none, new byte[1]));
		assertFalse(fc.updatePart(none, new FileChannel.AddressBlock(0, new byte[1])));
		assertFalse(fc.delete(none));
		UUID gone = fc.insert("x");
		assertTrue(fc.delete(gone));
		assertNull(fc.select(gone, String.class));

		Box box = db.open().cube(0);
		UUID dropped = box.fileChannel().insert(new byte[] { 5 });
		assertArrayEquals(new byte[] { 5 }, box.fileChannel().select(dropped, byte[].class));
		box.close();
		db.close();

		fc = db.open().get(0).fileChannel();
		assertEquals("bob", fc.select(person, DBTest.Person.class).Name);
		assertArrayEquals(new byte[] { 1, 9, 3, 0, 7, 8 }, fc.select(bytes, byte[].class));
		// The box was closed without commit, so its page is not there after reopening.
		assertNull(fc.select(dropped, byte[].class));
		assertNull(fc.select(gone, String.class));
		db.close();
	}
}
