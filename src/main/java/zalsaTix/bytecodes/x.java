/*
 * Operations collect in b through a(OPEntity); a() turns the list into bytes with ci.a, and the
 * static a reads such bytes back into a new set, marking it with own. n.a skips logging a set
 * again when a is true.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.OPEntity;
import zalsaTix.LocalServer.Replication.Socket;

import java.util.ArrayList;

/**
 * A change set: the stored form of a session's operations, and the session it came from.
 */
public final class x {
	public Socket c_2;
	final ArrayList<OPEntity> b = new ArrayList<OPEntity>();
	// read from this database's own file: applied without logging again
	boolean a;

	public void a(OPEntity op) {
		b.add(op);
	}

	byte[] a() {
		return ci.a(b);
	}

	@SuppressWarnings("unchecked")
	public static x a(byte[] data, boolean own) {
		x r = new x();
		r.a = own;
		// The whole array length is passed to ci.a and its result is cast to a list of OPEntity.
		r.b.addAll((ArrayList<OPEntity>) ci.a(data, data.length));
		return r;
	}
}
