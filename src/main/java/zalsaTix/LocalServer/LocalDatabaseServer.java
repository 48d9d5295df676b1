/*
 * Serves databases and mirrors by numeric address, creating each one on first request and caching
 * it in the databases or mirrors registry. getInstance builds a ztempDataBase from the
 * subclass-supplied DatabaseConfig and file name, and first closes any mirror cached for that
 * address. getMirror returns null for addresses that databases.b reports. LocalDatabase.cube opens
 * a LocalBox session, and LocalBox.Action routes an OPEntity by its ActionType_2.Ord code to that
 * session, or to the server's Execute for code 10. Each registry is guarded by its own monitor,
 * and whenever both are held, databases is taken first.
 */
package zalsaTix.LocalServer;

import zalsaTix.LocalServer.Replication.IBoxRecycler;
import zalsaTix.LocalServer.Replication.Mirror;
import zalsaTix.LocalServer.Replication.Socket;
import zalsaTix.bytecodes.ao;
import zalsaTix.bytecodes.ap;
import zalsaTix.bytecodes.aw;
import zalsaTix.bytecodes.ay;
import zalsaTix.bytecodes.az;
import zalsaTix.bytecodes.b;
import zalsaTix.bytecodes.bc;
import zalsaTix.bytecodes.bf;
import zalsaTix.bytecodes.bg;
import zalsaTix.bytecodes.bv;
import zalsaTix.bytecodes.bx;
import zalsaTix.bytecodes.cz;
import zalsaTix.bytecodes.da;
import zalsaTix.bytecodes.de;
import zalsaTix.bytecodes.df;
import zalsaTix.bytecodes.dg;
import zalsaTix.bytecodes.dh;
import zalsaTix.bytecodes.k;
import zalsaTix.bytecodes.n;
import zalsaTix.bytecodes.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class LocalDatabaseServer extends DatabaseServer {
    /**
     * Registry of opened local databases keyed by address; its monitor also guards every change to
     * it, including removals made by LocalDatabase.close.
     */
    private df<Long, LocalDatabase> databases = new df<Long, LocalDatabase>();
    /**
     * Lazily created mirrors keyed by address, guarded by their own monitor, which is always taken
     * inside the databases lock when both are needed.
     */
    private df<Long, Mirror> mirrors = new df<Long, Mirror>();

    public LocalDatabaseServer() {
    }

    /**
     * Wraps one opened database and keeps a back-reference to its server so that close can take it
     * out of the registry.
     */
    public static class LocalDatabase extends Database {
        protected ao db;
        private LocalDatabaseServer server;

        LocalDatabase(LocalDatabaseServer server, ao localDataBase) {
            // The Database base gets db.b(), and close later removes the registry entry under that
            // same value.
            super(localDataBase.b());
            this.db = localDataBase;
            this.server = server;
        }

        public IBoxRecycler getBoxRecycler() {
            return db.j();
        }

        @Override
        public LocalBox cube(long destAddress) {
            // Locale.setDefault changes the default for the whole JVM, not just this session, and
            // only when a culture is configured.
            if (GlobalDatabaseConfig.DefaultCultureInfo != null) {
                Locale.setDefault(GlobalDatabaseConfig.DefaultCultureInfo);
            }
            // Each box gets a fresh random UUID, passed with 0L and the destination to
            // Socket.Create before the session is opened.
            UUID guid = UUID.randomUUID();
            n newCon = db.a(Socket.Create(guid, 0L, destAddress));
            return new LocalBox(localAddress(), destAddress, server, newCon);
        }

        @Override
        public void close() throws IOException {
            // Clearing server makes a second close a no-op, so the database is released and
            // unregistered at most once.
            if (server != null) {
                server.RemoveFromDataBases(db.b());
                db = bv.a(db);
                server = null;
            }
        }

    }

    @Override
    public void close() throws IOException {
        // Each LocalDatabase.close calls back into RemoveFromDataBases, which locks databases
        // again on this thread; Java monitors are reentrant, so this does not block.
        if (databases != null) {
            synchronized (databases) {
                for (LocalDatabase db : new dh<LocalDatabase>(databases.d())) {
                    db.close();
                }
                // Nulling the registries after closing their contents keeps a repeated close from
                // closing anything twice.
                databases = null;
            }
        }
        if (mirrors != null) {
            synchronized (mirrors) {
                for (Mirror m : new dh<Mirror>(mirrors.d())) {
                    m.close();
                }
                mirrors = null;
            }
        }
    }

    private void RemoveFromDataBases(long address) {
        synchronized (databases) {
            databases.d(address);
        }
    }

    public Mirror getMirror(long address) {
        // Locks databases before mirrors, the same order as getInstance, so the two methods cannot
        // deadlock on each other.
        synchronized (databases) {
            synchronized (mirrors) {
                // When databases.b reports the address, no mirror is made and null is returned.
                if (databases.b(address)) {
                    return null;
                }
                Mirror m = mirrors.a(address);
                // A mirror is built at most once per address and then reused until getInstance or
                // close discards it.
                if (m == null) {
                    m = Mirror.Create(BuildDataBaseConfig(address), GetNameByAddr(address));
                    mirrors.a(address, m);
                }
                return m;
            }
        }
    }

    @Override
    public Database getInstance(long address) {
        LocalDatabase localDatabase;
        synchronized (databases) {
            localDatabase = databases.a(address);
            if (localDatabase == null) {
                // Address 0 is handed to b.a with a message before the build goes on.
                if (address == 0) {
                    b.a("Address==0");
                }
                synchronized (mirrors) {
                    // A mirror cached for this address is closed and dropped before the local
                    // database for the same address is opened.
                    if (mirrors.b(address)) {
                        mirrors.c(address).close();
                        mirrors.d(address);
                    }
                }
                DatabaseConfig Config = BuildDataBaseConfig(address);
                IBoxRecycler boxRecycler = BuildBoxRecycler(address, Config);
                String Name = GetNameByAddr(address);
                ao db = new ao(address, Name, Config, boxRecycler);
                if (db.d) {
                    ap.a(db);
                }
                // Every database this method creates is a ztempDataBase, so callers can reach the
                // underlying db through getdb.
                localDatabase = new ztempDataBase(this, db);
                databases.a(address, localDatabase);
            }
        }
        return localDatabase;
    }

    protected String GetNameByAddr(long address) {
        // A minus sign becomes an underscore: address 42 gives "db42.ibx" and address -5 gives
        // "db_5.ibx".
        return new StringBuilder("db").append(Long.toString(address).replace('-', '_')).append(".ibx").toString();
    }

    /**
     * Subclasses supply the configuration; it is used both for local databases and for mirrors.
     */
    protected abstract DatabaseConfig BuildDataBaseConfig(long address);

    /**
     * Returns no recycler by default; subclasses may override it to provide one per address.
     */
    protected IBoxRecycler BuildBoxRecycler(long address, DatabaseConfig config) {
        return null;
    }

    public static class ztempDataBase extends LocalDatabase {
        ztempDataBase(LocalDatabaseServer server, ao localDataBase) {
            super(server, localDataBase);
        }

        public ao getdb() {
            return db;
        }

    }

    /**
     * One session against a local database; every operation goes through boxSessionImpl, which
     * close replaces with the result of bv.a.
     */
    public static class LocalBox extends Box {
        private LocalDatabaseServer server;
        private n boxSessionImpl;

        public LocalBox(long localAddress, long destAddress, LocalDatabaseServer server,
                n boxSessionImpl) {
            super(localAddress, destAddress);
            this.boxSessionImpl = boxSessionImpl;
            this.server = server;
        }

        public Socket GetSocket() {
            return boxSessionImpl.b().c_2;
        }

        /**
         * Builds nested maps keyed by table name; each table holds TableName and an Indexes list,
         * each index holds TableName, IndexName, IsKey, IsUnique and a Columns list, and each
         * column holds Name, Type and Length. Two tables with the same name leave only the last.
         */
        public HashMap<String, Object> GetSchemas() {
            az tableSchemas = boxSessionImpl.g();
            HashMap<String, Object> tables = new HashMap<String, Object>();
            for (ay tableInfo : tableSchemas.b()) {
                aw tableSchema = tableInfo.a;
                HashMap<String, Object> table = new HashMap<String, Object>();
                tables.put(tableSchema.b_3, table);
                table.put("TableName", tableSchema.b_3);
                ArrayList<HashMap<String, Object>> indexs = new ArrayList<HashMap<String, Object>>();
                table.put("Indexes", indexs);
                for (aw.c index : tableSchema.c_2) {
                    HashMap<String, Object> imap = new HashMap<String, Object>();
                    indexs.add(imap);
                    imap.put("TableName", index.b_3);
                    imap.put("IndexName", index.a_3);
                    imap.put("IsKey", index.e);
                    imap.put("IsUnique", index.c);
                    ArrayList<HashMap<String, Object>> ic = new ArrayList<HashMap<String, Object>>();
                    imap.put("Columns", ic);
                    for (aw.b column : index.d) {
                        HashMap<String, Object> icmap = new HashMap<String, Object>();
                        ic.add(icmap);
                        icmap.put("Name", column.a);
                        icmap.put("Type", column.b_3.b_3);
                        icmap.put("Length", column.c);
                    }
                }
            }
            return tables;
        }

        public String GetIndexName(String QL) {
            bf.b query = bc.a(QL, boxSessionImpl);
            // Returns null when bc.a yields no query for the given text.
            return query == null ? null : bg.a(query);
        }

        public String GetExpression(String QL) {
            bf.b query = bc.a(QL, boxSessionImpl);
            return query == null ? null : query.toString();
        }

        @Override
        public void close() {
            this.boxSessionImpl = bv.a(boxSessionImpl);
        }

        private boolean GetTableRelatedIsEmpty() {
            az tables = boxSessionImpl.g();
            // A missing table collection counts as empty, the same as one whose c() is zero.
            return tables == null || tables.c() == 0;
        }

        /**
         * Dispatches on ActionType_2.Ord; the cast to R is unchecked, so a caller that expects the
         * wrong type fails only when it uses the result.
         */
        @Override
        public <R> R Action(OPEntity action) {
            switch (action.ActionType_2.Ord) {
                case 1:
                    // With no tables, a key lookup returns null without reaching the session.
                    if (GetTableRelatedIsEmpty()) {
                        return null;
                    }
                    return (R) boxSessionImpl.a((Class<?>) action.Value, action.TableName,
                            action.Key);
                case 2:
                    bf.b query = bc.a(action.TableName, boxSessionImpl);
                    if (query == null) {
                        return null;
                    }
                    // The first query is rebuilt using Value as the result class and Key as an
                    // Object[] of arguments.
                    query = bc.a((Class<?>) action.Value, query, (Object[]) action.Key);
                    return (R) dg.a(boxSessionImpl.a(query));
                case 3:
                    query = bc.a(action.TableName, boxSessionImpl);
                    if (query == null) {
                        // A query that does not parse counts as 0 rather than null.
                        return (R) (Long) 0L;
                    }
                    query = bc.a(Object.class, query, (Object[]) action.Key);
                    cz spl = boxSessionImpl.a(query);
                    long count = 0;
                    da rs = spl.a();
                    // Counts rows by stepping the cursor to the end; for example, three rows give
                    // 3L.
                    while (rs.a()) {
                        count++;
                    }
                    return (R) (Long) count;

                case 4:
                    // Key must be a Short and Value a Long, otherwise the casts throw
                    // ClassCastException.
                    return (R) (Long) boxSessionImpl.a(((Short) action.Key).shortValue(),
                            ((Long) action.Value).longValue());
                case 5:
                    // A non-null Key is taken as a byte[] of changes; a null Key calls i()
                    // instead.
                    if (action.Key != null) {
                        x changes = x.a((byte[]) action.Key, false);
                        return (R) boxSessionImpl.a(changes);
                    }
                    return (R) boxSessionImpl.i();

                case 10:
                    // Code 10 ignores the session and hands the raw request bytes to the server's
                    // Execute, which subclasses may override.
                    return (R) server.Execute(this, (byte[]) action.Key);
                case 13:
                    return (R) boxSessionImpl.a((Class<?>) action.Value,
                            bx.a((UUID) action.Key));
                default:
                    return ActionWithKey(action);
            }
        }

        private <R> R ActionWithKey(OPEntity action) {
            Object Return = null;
            k next = null;
            switch (action.ActionType_2.Ord) {
                case 6:
                    next = boxSessionImpl
                        .a(action.TableName, action.Key);
                    Return = next != null;
                    break;
                case 7:
                    // Codes 7, 8 and 9 return false for a missing Value, while codes 12, 14 and 15
                    // return null.
                    if (action.Value == null) {
                        return (R) (Object) false;
                    }
                    next = boxSessionImpl.a(action.TableName, action.Key,
                            action.Value, action.Length);
                    Return = next != null;
                    break;
                case 8:
                    if (action.Value == null) {
                        return (R) (Object) false;
                    }
                    next = boxSessionImpl.a(action.TableName, action.Key,
                            action.Value);
                    Return = next != null;
                    break;

                case 9:
                    if (action.Value == null) {
                        return (R) (Object) false;
                    }
                    next = boxSessionImpl.a(action.TableName, action.Value, action.Length);
                    Return = next != null;
                    break;

                case 11:
                    // Code 11 has no Value check; Key must be a UUID.
                    bx or = boxSessionImpl.a(bx.a((UUID) action.Key));
                    Return = or.b();
                    next = k.a(or, Return);
                    break;
                case 14:
                    if (action.Value == null) {
                        return null;
                    }
                    or = boxSessionImpl.a(action.Value, action.Length);
                    Return = or.b();
                    next = k.a(or, Return);
                    break;
                case 12:
                    if (action.Value == null) {
                        return null;
                    }
                    or = boxSessionImpl.a(
                            bx.a((UUID) action.Key), action.Value);
                    Return = or.b();
                    next = k.a(or, Return);
                    break;
                case 15:
                    if (action.Value == null) {
                        return null;
                    }
                    // Value must be an Object[], such as the AddressBlock[] set by
                    // OPEntity.makePageUpdatePart.
                    dh blocks = new dh((Object[]) action.Value);
                    or = boxSessionImpl.a(
                            bx.a((UUID) action.Key), blocks);
                    Return = or.b();
                    next = k.a(or, Return);
                    break;
                default:
                    return b.a();
            }
            // On success, and when boxSessionImpl.a() is true, the caller's OPEntity is
            // overwritten with next's value, key and length and then passed to
            // boxSessionImpl.b().a, so callers should not rely on its original fields afterwards.
            if (next != null && boxSessionImpl.a()) {
                action.Value = next.b();
                action.Key = next.d();
                action.Length = next.b().d;
                boxSessionImpl.b().a(action);
            }
            return (R) Return;
        }
    }

    // Answers "echo" followed by the request bytes, if any.
    protected byte[] Execute(Box box, byte[] request) {
        byte[] response = new byte[] { 'e', 'c', 'h', 'o' };
        if (request == null || request.length < 1) {
            return response;
        }
        // A two-byte request yields a six-byte response: four bytes of "echo" and then the
        // request.
        byte[] echoed = new byte[response.length + request.length];
        de.a(response, 0, echoed, 0, response.length);
        de.a(request, 0, echoed, response.length, request.length);
        return echoed;
    }

}
