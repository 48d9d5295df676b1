/*
 * Gives a table-oriented front end over a Database. It either opens its own local database at an
 * address with a file-stream config, or wraps a given Database and destination address. Schema
 * calls register tables with the config and keep per-table record lengths and auto-id settings,
 * which insert and the update methods read. Multi-step writes open one Box, run their operations
 * and commit once; single reads and writes go through the AutoBox from get, which commits per
 * operation. Static helpers build maps and argument arrays.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.IO.BoxFileStreamConfig;
import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.bytecodes.TypeInfo;
import zalsaTix.bytecodes.KeyedMap;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DB implements Closeable {

	/**
	 * Its close does nothing.
	 */
	private static class FConfig extends BoxFileStreamConfig {
		@Override
		public void close() {

		}
	}

	/**
	 * Local server that returns the same config and recycler for any address, so open builds the
	 * database from this DB's config.
	 */
	private static class FDS extends LocalDatabaseServer {

		final DatabaseConfig cfg;
		final IBoxRecycler recycler;

		public FDS(DatabaseConfig cfg, IBoxRecycler recycler) {
			this.cfg = cfg;
			this.recycler = recycler;
		}

		@Override
		protected DatabaseConfig BuildDataBaseConfig(long dbAddress) {
			return cfg;
		}

		@Override
		protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
			return recycler;
		}
	}

	private Database ldb;
	/**
	 * Static, so it serialises the model-based ensureTable and ensureIndex across all DB
	 * instances, which set the shared TypeInfo.context.protoTypes.
	 */
	private static final Object Sync = new Object();
	private DatabaseConfig config;
	private long address;
	private long destAddress;
	/**
	 * Per-table settings keyed by table name, filled by ensureTable and ensureParameters.
	 */
	private KeyedMap<String, TableSetting> tableLengths;

	/**
	 * Sets the static base directory for every instance and adds a trailing separator. A backslash
	 * anywhere picks the Windows style, so "C:\data" becomes "C:\data\" and "/tmp/db" becomes
	 * "/tmp/db/"; null or empty leaves the directory unchanged.
	 */
	public static void root(String v) {
		if (v == null || v.length() <= 0) {
			return;
		}
		boolean isWindows = v.contains("\\");
		if (!(v.endsWith("\\") || v.endsWith("/"))) {
			v = v + (isWindows ? "\\" : "/");
		}
		BoxFileStreamConfig.BaseDirectory = v;
	}

	private static Map<String, Object> amap(Map<String, Object> m, Object... args) {
		if (m == null) {
			m = new HashMap<String, Object>();
		}
		// Arguments are read as key, value pairs, so ("a", 1, "b", 2) gives {a=1, b=2}; an odd
		// count throws on the last key.
		for (int i = 0; i < args.length; i += 2) {
			m.put((String) args[i], args[i + 1]);
		}
		return m;
	}

	public DB(long address, String memoryBaseFolder) {
		this.address = address;
		// Zero is the destination address that get and cube use for instances built this way.
		this.destAddress = 0;
		root(memoryBaseFolder);
		config = new FConfig();
		tableLengths = new KeyedMap<String, TableSetting>(256);
	}

	public DB() {
		this(1, null);
	}

	public DB(String memoryBaseFolder) {
		this(1, memoryBaseFolder);
	}

	/**
	 * config is not set here, so getConfig returns null for an instance built this way.
	 */
	public DB(Database idb, long destAddress) {
		this.ldb = idb;
		this.destAddress = destAddress;
		tableLengths = new KeyedMap<String, TableSetting>(256);
	}

	public Database open() {
		// Creates the database once; later calls return the same instance until close.
		synchronized (this) {
			if (ldb == null) {
				ldb = new FDS(config, null).getInstance(address);
			}
			return ldb;
		}
	}

	public void close() throws IOException {
		synchronized (this) {
			if (ldb != null) {
				ldb.close();
				// Cleared so that isClosed reports true and a later open creates a new database.
				ldb = null;
			}
		}
	}

	public boolean isClosed() {
		if (ldb == null) {
			return true;
		}
		return false;
	}

	public DatabaseConfig getConfig() {
		return config;
	}

	public DatabaseConfig minConfig() {
		// Changes the shared config in place and returns that same object.
		config.CachePageCount = 128;
		config.FileIncSize = 20480;
		return config;
	}

	public DB ensureTable(Class<?> cls, String table, String... keyNames) {
		config.EnsureTable(cls, table, keyNames);

		// Calling ensureTable again for a table replaces its setting, dropping the record length
		// and auto-id values set by ensureParameters.
		TableSetting ps = new TableSetting();
		ps.Length = -1;
		ps.AutoIDMap = -1;
		ps.AutoIDNames = keyNames.clone();
		ps.AutoIDTypes = new Class<?>[keyNames.length];
		tableLengths.put(table, ps);

		// The field type of each key name decides the type that newId converts auto ids to.
		TypeInfo ti = TypeInfo.forClass(cls);
		for (int i = 0; i < keyNames.length; ++i) {
			ps.AutoIDTypes[i] = ti.fieldType(null, keyNames[i]);
		}
		return this;
	}

	public DB ensureTable(String table, Map<String, Object> model, String... keyNames) {
		synchronized (Sync) {
			// The model's values serve as prototypes while the LocalHashMap table is described;
			// the finally block clears them.
			TypeInfo.context.protoTypes = new KeyedMap<>(ToHashMap(model));
			try {
				// With no key names, every model key becomes a key in keySet order; omap keeps
				// insertion order and map does not.
				if (keyNames == null || keyNames.length < 1 || keyNames[0] == null) {
					keyNames = model.keySet().toArray(new String[model.size()]);
				}
				return ensureTable(LocalHashMap.class, table, keyNames);
			} finally {
				TypeInfo.context.protoTypes = null;
			}
		}
	}

	public DB ensureParameters(String Table, int AutoIncrementID1, int DefaultRecordLength) {
		// ensureTable must have run for the table, because the setting is read without a null
		// check; zero or negative values store -1, meaning not set.
		tableLengths.get(Table).AutoIDMap = (AutoIncrementID1 <= 0 ? -1 : AutoIncrementID1);
		tableLengths.get(Table).Length = (DefaultRecordLength <= 0 ? -1 : DefaultRecordLength);
		return this;
	}

	public DB ensureIndex(Class<?> cls, String table, boolean unique, String... keyNames) {
		config.EnsureIndex(cls, table, unique, keyNames);
		return this;
	}

	public DB ensureIndex(String table, Map<String, Object> model, boolean unique, String... keyNames) {
		synchronized (Sync) {
			TypeInfo.context.protoTypes = new KeyedMap<>(ToHashMap(model));
			try {
				if (keyNames == null || keyNames.length < 1 || keyNames[0] == null) {
					keyNames = model.keySet().toArray(new String[model.size()]);
				}
				return ensureIndex(LocalHashMap.class, table, unique, keyNames);
			} finally {
				TypeInfo.context.protoTypes = null;
			}
		}
	}

	private AutoBox get() {
		// Needs open or the wrapping constructor first; until then ldb is null.
		return ldb.get(destAddress);
	}

	public <V> boolean insert(String table, V value) {

		// One box covers id generation, insert and commit, so the new id and the row are committed
		// together.
		Box box = ldb.cube(destAddress);
		try {
			int reLength = -1;
			TableSetting ps = tableLengths.get(table);
			if (ps != null) {
				reLength = ps.Length;
				// The auto id is drawn with step 1 and written into the first key name, converted
				// to that key's type.
				if (ps.AutoIDMap >= 0) {
					Object v = newId(box, ps.AutoIDMap, 1, ps.AutoIDTypes[0]);
					TypeInfo ti = TypeInfo.forClass(value.getClass());
					ti.setValue(value, ps.AutoIDNames[0], v);
				}
			}
			boolean ok = box.bind(table).insert(value, reLength);
			// The commit runs only on success; after a failed insert the box is closed without a
			// commit.
			if (ok) {
				box.commit().Assert();
			}
			return ok;
		} finally {
			box.close();
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> find(String table, Object... key) {
		return find((Class<HashMap<String, Object>>) (Class<?>) HashMap.class, table, key);
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> find(String table, Object key) {
		return find((Class<HashMap<String, Object>>) (Class<?>) HashMap.class, table, key);
	}

	public <V> V find(Class<V> vcls, String table, Object... key) {
		// Only the varargs forms call convertKeys; single-key find and delete pass the key
		// unchanged.
		convertKeys(table, key);
		return get().bind(table, key).select(vcls);
	}

	public <V> V find(Class<V> vcls, String table, Object key) {
		return get().bind(table, key).select(vcls);
	}

	// hook for subclasses to adjust composite keys in place
	protected void convertKeys(String table, Object[] oarray) {
	}

	private <K, V> boolean _Update(String table, K key, V value) {
		int reLength = -1;
		TableSetting ps = tableLengths.get(table);
		if (ps != null) {
			reLength = ps.Length;
		}
		return get().bind(table, key).update(value, reLength);
	}

	public <V> boolean update(String table, V value) {
		// The value itself is passed as the key, so the binder's key comes from the row.
		return _Update(table, value, value);
	}

	public <V> boolean update(String table, Object key, V value) {
		return _Update(table, key, value);
	}

	public <V> boolean updateNoIndex(String table, V value) {
		return get().bind(table, value).updateNoIndex(value);
	}

	public boolean delete(String table, Object... key) {
		convertKeys(table, key);
		return get().bind(table, key).delete();
	}

	public boolean delete(String table, Object key) {
		return get().bind(table, key).delete();
	}

	/**
	 * Inserts only when the update returns false; returns false when that insert fails.
	 */
	public <V> boolean updateInsert(String table, V value) {
		int reLength = -1;
		TableSetting ps = tableLengths.get(table);
		if (ps != null) {
			reLength = ps.Length;
		}
		Box box = ldb.cube(destAddress);
		boolean ok = true;
		try {
			// The value serves as its own key. The commit runs whether or not the fallback insert
			// succeeded, and ok stays true when the update matched.
			if (!box.bind(table, value).update(value, reLength)) {
				ok = box.bind(table).insert(value, reLength);
			}
			box.commit().Assert();
		} finally {
			box.close();
		}
		return ok;
	}

	public <V> boolean updateNoIndexInsert(String table, V value) {
		Box box = ldb.cube(destAddress);
		boolean ok = true;
		try {
			if (!box.bind(table, value).updateNoIndex(value)) {
				int reLength = -1;
				TableSetting ps = tableLengths.get(table);
				if (ps != null) {
					reLength = ps.Length;
				}
				ok = box.bind(table).insert(value, reLength);
			}
			box.commit().Assert();
		} finally {
			box.close();
		}
		return ok;
	}

	public Iterable<LocalHashMap> select(String QL, Object... args) {
		return get().select(QL, args);
	}

	public Iterable<LocalHashMap> select(String QL, Object args) {
		// An Object[] passed as the single argument is spread into the arguments; anything else
		// becomes a one-element array.
		if (args instanceof Object[]) {
			return select(QL, (Object[]) args);
		}
		return select(QL, new Object[] { args });
	}

	public Iterable<LocalHashMap> select(String QL) {
		return select(QL, new Object[0]);
	}

	public <V> Iterable<V> select(Class<V> vcls, String QL, Object... args) {
		return get().select(vcls, QL, args);
	}

	public long selectCount(String QL, Object... args) {
		return get().selectCount(QL, args);
	}

	public long selectCount(String QL, Object args) {
		if (args instanceof Object[]) {
			return selectCount(QL, (Object[]) args);
		}
		return selectCount(QL, new Object[] { args });
	}

	public long selectCount(String QL) {
		return selectCount(QL, new Object[0]);
	}

	public long newId(int AutoIncrementID, long step) {
		return get().newId(AutoIncrementID, step);
	}

	public int newIntId(int AutoIncrementID, int step) {
		// The long id is narrowed to int, so ids beyond int range wrap.
		return (int) get().newId(AutoIncrementID, step);
	}

	public static HashMap<String, Object> map(Object... args) {
		// A single argument is taken as a map to copy; otherwise the arguments are key, value
		// pairs.
		if (args.length == 1) {
			return new HashMap<String, Object>((Map<String, Object>) args[0]);
		}
		return (HashMap<String, Object>) amap(null, args);
	}

	public static LinkedHashMap<String, Object> omap(Object... args) {
		return (LinkedHashMap<String, Object>) amap(new LinkedHashMap<String, Object>(), args);
	}

	public static Object[] array() {
		return new Object[0];
	}

	public static Object[] array(Object a1) {
		// An Iterable becomes its elements. Any other value, including an Object[], becomes a
		// one-element array holding it.
		if (!(a1 instanceof Iterable)) {
			return new Object[] { a1 };
		}
		return array((Iterable) a1);
	}

	public static Object[] array(Object[] a1, Object a2) {
		// Copies and appends, so ([1, 2], 3) gives [1, 2, 3]; the input array is left unchanged.
		Object[] r = new Object[a1.length + 1];
		System.arraycopy(a1, 0, r, 0, a1.length);
		r[r.length - 1] = a2;
		return r;
	}

	public static Object[] array(Iterable<?> a1) {
		ArrayList<Object> al = new ArrayList<Object>();
		for (Object o : a1) {
			al.add(o);
		}
		return al.toArray();
	}

	protected static class TableSetting {
		/**
		 * A Length of -1 means no fixed record length, and an AutoIDMap of -1 means no auto id.
		 * AutoIDNames and AutoIDTypes run parallel to the key names, and only index 0 receives
		 * auto ids.
		 */
		public int Length = -1;
		public String[] AutoIDNames;
		public Class<?>[] AutoIDTypes;
		public int AutoIDMap;
	}

	private static HashMap<String, Object> ToHashMap(Map<String, Object> v) {
		// A HashMap is used as is, not copied.
		if (v instanceof HashMap) {
			return (HashMap<String, Object>) v;
		}
		return new HashMap<String, Object>(v);
	}

	protected Object newId(AbstractBox box, int AutoIncrementID, long step, Class<?> type) {
		// Handles Integer, Long, Double and String keys; for any other type it returns null, which
		// insert then writes into the key field.
		if (type == Integer.class) {
			return (int) box.newId(AutoIncrementID, step);
		} else if (type == Long.class) {
			return box.newId(AutoIncrementID, step);
		} else if (type == Double.class) {
			return (double) box.newId(AutoIncrementID, step);
		} else if (type == String.class) {
			return Long.toString(box.newId(AutoIncrementID, step));
		}
		return null;
	}

}
