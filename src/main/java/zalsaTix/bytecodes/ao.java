/*
 * Holds one open database in memory: an ay per table by name in h, pages by UUID in i, and
 * counters by Short in k. Change sets are appended to file f, with l marking where the next one
 * goes. a(op) applies one stored-form operation and returns its inverse, so the caller can reverse
 * the change.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.ActionType;
import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.LocalServer.OPEntity;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Socket;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One open database: its rows, pages and id counters in memory, its change sets in its file.
 */
public final class ao implements Closeable {
	private final long a;
	final DatabaseConfig c;
	final IBoxRecycler e;
	final RandomAccessFile f;
	final ReentrantReadWriteLock g = new ReentrantReadWriteLock();
	final az h = new az();
	final HashMap<UUID, cn> i = new HashMap<UUID, cn>();
	final HashMap<Short, Long> k = new HashMap<Short, Long>();
	// true when the file holds change sets
	public boolean d;
	private long l;

	public ao(long address, String name, DatabaseConfig config, IBoxRecycler recycler) {
		a = address;
		c = config;
		e = recycler;
		for (aw t : config.Tables.values()) {
			// Tables are keyed by name, which bc and a(op) use to find them.
			h.put(t.b_3, new ay(t));
		}
		f = config.CreateStream(name);
		// A null stream leaves l at 0 and d false.
		if (f != null) {
			// Only measures the log's end; replaying it into memory is ap.a(ao), called
			// separately.
			l = ap.a(f, null);
			d = l > 0;
		}
	}

	public long b() {
		return a;
	}

	public IBoxRecycler j() {
		return e;
	}

	public n a(Socket socket) {
		return new n(this, socket);
	}

	void a(byte[] changeSet) {
		// Each append moves l past the new change set, so appends must not interleave.
		l = ap.a(f, l, changeSet, c.FileIncSize);
	}

	// applies one operation in its stored form; returns the operation undoing it, or null when it can't be done
	OPEntity a(OPEntity op) {
		ActionType t = op.ActionType_2;
		Object key = op.Key;
		cn v = op.Value instanceof cn ? (cn) op.Value : null;
		if (t == ActionType.NewId) {
			// key must be a Short and Value a Long. The inverse puts back the old value, or 0 when
			// there was none.
			Long old = k.put((Short) key, (Long) op.Value);
			return new OPEntity(null, t, key, old == null ? 0L : old, -1);
		}
		if (t.Ord > 10) {
			cn old = i.get(key);
			// PageInsert needs an absent page and every other page kind an existing one; otherwise
			// nothing changes and null is returned.
			if (t == ActionType.PageInsert ? old != null : old == null) {
				return null;
			}
			if (t == ActionType.PageDelete) {
				i.remove(key);
			} else {
				i.put((UUID) key, v);
			}
			ActionType u = t == ActionType.PageInsert ? ActionType.PageDelete
					: t == ActionType.PageDelete ? ActionType.PageInsert : ActionType.PageUpdate;
			return new OPEntity(null, u, key, old, -1);
		}
		ay table = h.get(op.TableName);
		// The key must already be the Object[] of key values.
		Object[] kv = (Object[]) key;
		cn old = table.b.get(kv);
		// Insert needs the key absent and every other kind needs it present, else null with
		// nothing changed.
		if (t == ActionType.Insert ? old != null : old == null) {
			return null;
		}
		if (t == ActionType.Delete) {
			table.d(kv);
			// The inverse reinserts the old row under the same key.
			return new OPEntity(op.TableName, ActionType.Insert, key, old, -1);
		}
		// Only UpdateNoIndex leaves the secondary indexes alone. A unique-index clash returns null
		// with the table unchanged.
		if (!table.a(kv, v, t != ActionType.UpdateNoIndex)) {
			return null;
		}
		// Insert inverts to Delete, and Update and UpdateNoIndex invert to themselves carrying the
		// old row.
		return new OPEntity(op.TableName, t == ActionType.Insert ? ActionType.Delete : t, key, old, -1);
	}

	@Override
	public void close() {
		bv.a(f);
		c.close();
	}
}
