/*
 * Callback; Socket identifies the session whose commit produced the change set.
 */
package zalsaTix.LocalServer.Replication;

/**
 * Receives every committed change set, after the database stored it.
 */
public interface IBoxRecycler {
	void OnReceived(Socket socket, byte[] changeSet);
}
