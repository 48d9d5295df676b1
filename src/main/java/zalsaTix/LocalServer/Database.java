/*
 * Holds the local address of one database; get pairs it with a destination address in a new
 * AutoBox, while cube is left to subclasses.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class Database implements Closeable {
	private final long localAddress;

	public Database(long localAddress) {
		this.localAddress = localAddress;
	}

	public long localAddress() {
		return localAddress;
	}

	public abstract Box cube(long destAddress);

	public AutoBox get(long destAddress) {
		return new AutoBox(this, localAddress(), destAddress);
	}
}
