/*
 * Hands out a Database for an address; how is left to subclasses.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public abstract class DatabaseServer implements Closeable {
	public abstract Database getInstance(long address);
}
