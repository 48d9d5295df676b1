/*
 * A session built on AbstractBox whose commit sends one Commit OPEntity, with no table, key or
 * value, to Action and returns what Action gives back.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

/**
 * One session; its writes stay uncommitted until commit().
 */
public abstract class Box extends AbstractBox implements Closeable {

	public Box(long localAddress, long destAddress) {
		super(localAddress, destAddress);
	}

	public CommitResult commit() {
		return Action(OPEntity.CreateAction(null, ActionType.Commit, null, null));
	}

	@Override
	public abstract void close();
}
