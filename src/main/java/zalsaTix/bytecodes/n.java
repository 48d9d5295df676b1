/*
 * Every write goes through w, which applies an OPEntity with c.a and keeps the undo it returns in
 * e. Row writes turn the key and value into stored form first, and page writes go through p, which
 * rebuilds the bx from the new value or, for a delete, from the undo. i() sends the logged
 * operations in d as bytes to c.a(byte[]) and to c.e, then drops the undos and releases the lock.
 * close() instead replays the undos.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.CommitResult;
import zalsaTix.LocalServer.FileChannel;
import zalsaTix.LocalServer.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.function.Supplier;

/**
 * A session: reads take the read lock for the call; the first write takes the write lock until
 * commit or close, and close undoes what was not committed.
 */
public final class n implements Closeable {
	private final ao c;
	private final x d = new x();
	/**
	 * Undo operations in the order their writes were applied; close runs them backwards so later
	 * changes are undone first.
	 */
	private final ArrayList<OPEntity> e = new ArrayList<OPEntity>();
	/**
	 * True while this session holds c.g's write lock; l and u check it so the lock is taken once
	 * and released once however many writes happen.
	 */
	private boolean f;

	n(ao db, Socket socket) {
		c = db;
		d.c_2 = socket;
	}

	public x b() {
		return d;
	}

	public az g() {
		return c.h;
	}

	// true when the database keeps a log
	public boolean a() {
		return c.f != null || c.e != null;
	}

	/**
	 * The lock is released in finally, so a read that throws still frees it.
	 */
	private <T> T r(Supplier<T> read) {
		Lock lock = c.g.readLock();
		lock.lock();
		try {
			return read.get();
		} finally {
			lock.unlock();
		}
	}

	private ay t(String table) {
		ay t = c.h.get(table);
		return t != null ? t : b.a("Unknown table " + table);
	}

	@SuppressWarnings("unchecked")
	private static <T> T v(Class<T> cls, cn row) {
		return row == null ? null : (T) ae.a(cls).DBObjectReader(row);
	}

	/**
	 * Writes value with the writer ae returns for its class; d becomes at least length, so length
	 * -1 keeps w.s(), and 100 with 40 written bytes gives 100.
	 */
	@SuppressWarnings("unchecked")
	private static cn c(Object value, int length) {
		cn w = ci.a();
		((ah<Object>) ae.a(value.getClass())).DBObjectWriter(w, value);
		w.d = Math.max(w.s(), length);
		return w;
	}

	public <T> T a(Class<T> cls, String table, Object key) {
		return r(() -> {
			ay t = t(table);
			return v(cls, t.b.get(t.a(key)));
		});
	}

	public cz a(bf.b query) {
		return r(() -> new cz(query));
	}

	public <T> T a(Class<T> cls, bx page) {
		return r(() -> v(cls, c.i.get(page.a)));
	}

	/**
	 * Step 0 only reads the counter under the read lock; any other step applies a NewId operation
	 * and returns the new value, so a counter at 0 with step 5 gives 5.
	 */
	public long a(short id, long step) {
		if (step == 0) {
			return r(() -> c.k.getOrDefault(id, 0L));
		}
		// The write lock is held before the counter is read, so no other writer can move it
		// between the read and the NewId operation.
		l();
		long v = c.k.getOrDefault(id, 0L) + step;
		OPEntity op = new OPEntity(null, ActionType.NewId, id, v, -1);
		w(op);
		if (a()) {
			d.a(op);
		}
		return v;
	}

	private void l() {
		if (!f) {
			c.g.writeLock().lock();
			f = true;
		}
	}

	// applies an operation in its stored form and keeps its undo; null when it can't be done
	private OPEntity w(OPEntity op) {
		l();
		OPEntity undo = c.a(op);
		if (undo != null) {
			e.add(undo);
		}
		return undo;
	}

	/**
	 * The key is put through t(table).a and the value into stored form; the returned k holds the
	 * new record for writes with a value and the undo's Value for deletes, or is null when the
	 * write fails.
	 */
	private k w(String table, ActionType type, Object key, Object value, int length) {
		OPEntity op = new OPEntity(table, type, t(table).a(key), value == null ? null : c(value, length), -1);
		OPEntity undo = w(op);
		return undo == null ? null : new k(op.Key, (cn) (value == null ? undo.Value : op.Value));
	}

	public k a(String table, Object key) {
		return w(table, ActionType.Delete, key, null, -1);
	}

	public k a(String table, Object key, Object value, int length) {
		return w(table, ActionType.Update, key, value, length);
	}

	public k a(String table, Object key, Object value) {
		return w(table, ActionType.UpdateNoIndex, key, value, -1);
	}

	public k a(String table, Object value, int length) {
		return w(table, ActionType.Insert, value, value, length);
	}

	/**
	 * A failed operation returns page unchanged; otherwise page.a gets the new value or, for a
	 * delete, the undo's Value.
	 */
	private bx p(ActionType type, bx page, cn value) {
		OPEntity undo = w(new OPEntity(null, type, page.a, value, -1));
		return undo == null ? page : page.a(value != null ? value : (cn) undo.Value);
	}

	public bx a(bx page) {
		return p(ActionType.PageDelete, page, null);
	}

	/**
	 * A new page gets a random UUID as its id before the insert.
	 */
	public bx a(Object value, int length) {
		return p(ActionType.PageInsert, bx.a(UUID.randomUUID()), c(value, length));
	}

	public bx a(bx page, Object value) {
		return p(ActionType.PageUpdate, page, c(value, -1));
	}

	// each block overwrites the page's bytes at its address, growing the page
	public bx a(bx page, dh blocks) {
		l();
		cn old = c.i.get(page.a);
		// A page with no record comes back unchanged and nothing is applied, though the write lock
		// is already held.
		if (old == null) {
			return page;
		}
		// The bytes are cloned so old's array is not changed in place.
		byte[] data = old.q().clone();
		for (Object o : blocks) {
			FileChannel.AddressBlock block = (FileChannel.AddressBlock) o;
			// Example: a 3-byte page and a 2-byte block at address 4 give end 6, so data grows to
			// 6 bytes with byte 3 left at 0.
			int end = (int) block.Address + block.Data.length;
			if (end > data.length) {
				data = Arrays.copyOf(data, end);
			}
			de.a(block.Data, 0, data, (int) block.Address, block.Data.length);
		}
		cn value = new cn(data);
		// The record's d keeps the larger of the new length and old.d.
		value.d = Math.max(data.length, old.d);
		return p(ActionType.PageUpdatePart, page, value);
	}

	// applies a change set and commits; Conflict, undoing this session, at the first operation that can't be done
	public CommitResult a(x changes) {
		// Operations are applied one by one, so each sees the effect of those before it.
		for (OPEntity op : changes.b) {
			if (w(op) == null) {
				// close also undoes writes this session made before this call.
				close();
				return CommitResult.Conflict;
			}
			// A set read from the database's own file is not added to d again; other sets are
			// logged only when a() is true.
			if (!changes.a && a()) {
				d.a(op);
			}
		}
		return i();
	}

	public CommitResult i() {
		// With nothing logged nothing is sent, but undos are still dropped and the lock is
		// released.
		if (!d.b.isEmpty()) {
			byte[] data = d.a();
			if (c.f != null) {
				c.a(data);
			}
			if (c.e != null) {
				// c.e receives the socket given to the constructor together with the bytes.
				c.e.OnReceived(d.c_2, data);
			}
			// Clearing d.b means the next commit sends only newer operations.
			d.b.clear();
		}
		// With e empty, a later close has nothing to undo, so committed writes stay.
		e.clear();
		u();
		return CommitResult.OK;
	}

	private void u() {
		if (f) {
			f = false;
			c.g.writeLock().unlock();
		}
	}

	@Override
	public void close() {
		for (int i = e.size() - 1; i >= 0; i--) {
			c.a(e.get(i));
		}
		e.clear();
		d.b.clear();
		u();
	}
}
