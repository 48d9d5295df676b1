/*
 * Collects table definitions by name as aw objects, each with its key index first and any
 * secondary indexes after, which ao turns into ay tables when a database opens; CreateStream is
 * where subclasses supply the file.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.TypeInfo;
import zalsaTix.bytecodes.ae;
import zalsaTix.bytecodes.aw;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;

/**
 * Settings and table definitions of one database, and where its file comes from.
 */
public abstract class DatabaseConfig implements Closeable {
	public int CachePageCount = 1024;
	// The step by which the database file grows.
	public int FileIncSize = 1024 * 1024;
	public final LinkedHashMap<String, aw> Tables = new LinkedHashMap<String, aw>();

	public void EnsureTable(Class<?> cls, String table, String... keyNames) {
		aw t = new aw(table, cls);
		// The key index always goes in first, and ay and bg read position 0 as the key. Calling
		// EnsureTable again for the same name replaces the earlier definition and drops its
		// indexes.
		t.c_2.add(index(cls, table, true, true, keyNames));
		Tables.put(table, t);
	}

	public void EnsureIndex(Class<?> cls, String table, boolean unique, String... keyNames) {
		// EnsureTable must come first for this table, else Tables.get gives null and this throws
		// NullPointerException.
		Tables.get(table).c_2.add(index(cls, table, false, unique, keyNames));
	}

	private static aw.c index(Class<?> cls, String table, boolean key, boolean unique, String[] keyNames) {
		TypeInfo ti = TypeInfo.forClass(cls);
		aw.c index = new aw.c(table, String.join(",", keyNames), key, unique);
		for (String name : keyNames) {
			// Column types come from the record class's field, boxed; a key name that is not a
			// record field of a non-Map class throws NullPointerException in fieldType.
			index.d.add(new aw.b(name, ae.a(ti.fieldType(null, name)), -1));
		}
		return index;
	}

	public abstract RandomAccessFile CreateStream(String name);

	@Override
	public void close() {
	}
}
