/*
 * Carries one database operation as a table name, an ActionType, a key, a value and a length,
 * built by the static make factories that LocalBox.Action later dispatches on. Factories without a
 * length use -1. select turns the byte[] Value back into an object, and To produces an entity
 * whose Value holds the bytes written for an object.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.ae;
import zalsaTix.bytecodes.ah;
import zalsaTix.bytecodes.ci;
import zalsaTix.bytecodes.cn;
import zalsaTix.bytecodes.de;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public final class OPEntity implements Serializable {
    /**
     * Fixed serial version so that serialized entities stay compatible while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 6158140506709651770L;

    public static <V> OPEntity makeInsert(String TableName, V Value) {
        return makeInsert(TableName, Value, -1);
    }

    public static <V> OPEntity makeInsert(String TableName, V Value, int Length) {
        return CreateAction(TableName, ActionType.Insert, null, Value, Length);
    }

    public static <K, V> OPEntity makeUpdate(String TableName, K Key, V Value) {
        return makeUpdate(TableName, Key, Value, -1);
    }

    public static <K, V> OPEntity makeUpdate(String TableName, K Key, V Value, int Length) {
        return CreateAction(TableName, ActionType.Update, Key, Value, Length);
    }

    public static <K, V> OPEntity makeUpdateNoIndex(String TableName, K Key, V Value) {
        return CreateAction(TableName, ActionType.UpdateNoIndex, Key, Value);
    }

    public static <K> OPEntity makeDelete(String TableName, K Key) {
        // Delete carries only the key, so Value is null.
        return CreateAction(TableName, ActionType.Delete, Key, null);
    }

    protected static <K, V> OPEntity makeSelectByKey(String TableName, K Key, Class<V> dbclass) {
        // The value slot carries the target class rather than data.
        return CreateAction(TableName, ActionType.SelectByKey, Key, dbclass);
    }

    protected static <V> OPEntity makePageInsert(V Value) {
        return makePageInsert(Value, -1);
    }

    protected static <V> OPEntity makePageInsert(V Value, int Length) {
        // Page operations have no table name; for page update, delete and select, the UUID key
        // identifies the page.
        return CreateAction(null, ActionType.PageInsert, null, Value, Length);
    }

    protected static <V> OPEntity makePageUpdate(UUID Key, V Value) {
        return CreateAction(null, ActionType.PageUpdate, Key, Value);
    }

    protected static <V> OPEntity makePageUpdatePart(UUID Key, FileChannel.AddressBlock[] updateBlocks) {
        // Passes the whole AddressBlock array as Value; the receiving side wraps it as an
        // Object[].
        return CreateAction(null, ActionType.PageUpdatePart, Key, updateBlocks);
    }

    protected static <V> OPEntity makePageSelect(UUID Key, Class<V> dbclass) {
        return CreateAction(null, ActionType.PageSelect, Key, dbclass);
    }

    protected static OPEntity makePageDelete(UUID Key) {
        return CreateAction(null, ActionType.PageDelete, Key, null);
    }

    protected static <K, V> OPEntity CreateAction(String TableName, ActionType ActionType, K Key, V Value, int Length) {
        return new OPEntity(TableName, ActionType, Key, Value, Length);
    }

    protected static <K, V> OPEntity CreateAction(String TableName, ActionType ActionType, K Key, V Value) {
        return CreateAction(TableName, ActionType, Key, Value, -1);
    }

    public String TableName;
    public ActionType ActionType_2;
    public Object Key;
    public Object Value;
    public int Length;

    public OPEntity() {
    }

    public OPEntity(String TableName, ActionType ActionType, Object Key, Object Value, int Length) {
        this.TableName = TableName;
        this.ActionType_2 = ActionType;
        this.Key = Key;
        this.Value = Value;
        this.Length = Length;
    }

    public HashMap<String, Object> select() {
        // Passes the raw HashMap class, so the result is an untyped map.
        return select(HashMap.class);
    }

    public <T> T select(Class<T> dbclass) {
        // A null Value yields null for every class, including Object.class.
        if (Value == null) {
            return null;
        }
        // For Object.class the Key is returned as-is and Value is not converted.
        if (dbclass == Object.class) {
            return (T) Key;
        }
        // Value must hold a byte[] here, otherwise the cast throws ClassCastException.
        return Convert(dbclass, (byte[]) Value);
    }

    public static <T> T Convert(Class<T> dbclass, byte[] buf) {
        cn r = new cn(buf);
        ah<T> objectReader = (ah<T>) ae.a(dbclass);
        return objectReader.DBObjectReader(r);
    }

    public static <T> OPEntity To(T value) {
        // Only Value and Length are set; TableName, ActionType_2 and Key stay null.
        OPEntity op = new OPEntity();
        cn writer = ci.a();
        ah<T> objectReader = (ah<T>) ae.a(value.getClass());
        objectReader.DBObjectWriter(writer, value);
        // The buffer is sized from writer.s(), and Length comes from objectReader.a(), not from
        // the byte count.
        byte[] b = new byte[writer.s()];
        de.a(writer.q(), 0, b, 0, b.length);
        op.Value = b;
        op.Length = objectReader.a();
        return op;
    }
}
