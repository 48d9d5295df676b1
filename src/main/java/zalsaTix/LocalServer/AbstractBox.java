/*
 * Turns typed calls such as select, selectCount, execute, newId and insert into OPEntity
 * operations and hands each one to the subclass's Action, which decides where and how it runs.
 * Work on one table and key goes through a Binder, which calls back into the same Action.
 */
package zalsaTix.LocalServer;

public abstract class AbstractBox {

	final long localAddress;
	final long destAddress;

	public AbstractBox(long localAddress, long destAddress) {
		this.localAddress = localAddress;
		this.destAddress = destAddress;
	}

	public long localAddress() {
		return localAddress;
	}

	public long destAddress() {
		return destAddress;
	}

	/**
	 * Every operation from this class and from Binder ends here. The caller's cast fixes the
	 * result type, so a subclass must return what each ActionType expects, for example a Boolean
	 * for each batch entry.
	 */
	public abstract <R> R Action(OPEntity op) throws RuntimeException;

	protected <K, V, R> R CallAction(String table, ActionType type, K key,
			V value) {
		OPEntity op = OPEntity.CreateAction(table, type, key, value);
		return Action(op);
	}

	public Iterable<LocalHashMap> select(String QL, Object... args) throws RuntimeException {
		return select(LocalHashMap.class, QL, args);
	}

	public <V> Iterable<V> select(Class<V> vcls, String QL, Object... args) throws RuntimeException {
		// For Select the query text travels as the table argument, the argument array as the key,
		// and the row class as the value.
		return (Iterable<V>) CallAction(QL, ActionType.Select, args, vcls);
	}

	public long selectCount(String QL, Object... args) throws RuntimeException {
		return (Long) CallAction(QL, ActionType.SelectCount, args, null);
	}

	public byte[] execute(byte[] data) throws RuntimeException {
		return (byte[]) CallAction(null, ActionType.Execute, data, null);
	}

	public long newId(int addr, long step) throws RuntimeException {
		// The address is narrowed to short, so values outside its range wrap; for example, 70000
		// becomes 4464.
		return (Long) CallAction(null, ActionType.NewId, (short) addr, step);
	}

	public <V> boolean insert(String table, V value) throws RuntimeException {
		// The (Object) cast picks the single-key overload, so the Binder's key is null; insert
		// does not use the key.
		return bind(table, (Object) null).insert(value);
	}

	public CommitResult batch(OPEntity... entitys) throws RuntimeException {
		// A null or empty batch reports Conflict, not OK.
		if (entitys == null || entitys.length == 0) {
			return CommitResult.Conflict;
		}
		// Entries run in order and stop at the first false result; entries that already ran are
		// not undone here.
		for (OPEntity op : entitys) {
			if (!(Boolean) Action(op)) {
				return CommitResult.Conflict;
			}
		}
		return CommitResult.OK;
	}

	public Binder bind(String table, Object key) {
		return new Binder(this, table, key);
	}

	public Binder bind(String table, Object... key) {
		// A one-element array is unwrapped, so a single key is passed as the value itself and not
		// as an array.
		if (key.length == 1) {
			return new Binder(this, table, key[0]);
		}
		return new Binder(this, table, key);
	}

	public FileChannel fileChannel() {
		return new FileChannel(this);
	}

}
