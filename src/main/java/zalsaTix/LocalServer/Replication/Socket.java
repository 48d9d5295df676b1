/*
 * An immutable tag holding a session's UUID and its local and destination addresses; Create is the
 * only way to make one.
 */
package zalsaTix.LocalServer.Replication;

/**
 * Which session a change set came from.
 */
public final class Socket {
	public final java.util.UUID ID;
	public final long LocalAddress;
	public final long DestAddress;

	private Socket(java.util.UUID id, long localAddress, long destAddress) {
		ID = id;
		LocalAddress = localAddress;
		DestAddress = destAddress;
	}

	public static Socket Create(java.util.UUID id, long localAddress, long destAddress) {
		return new Socket(id, localAddress, destAddress);
	}
}
