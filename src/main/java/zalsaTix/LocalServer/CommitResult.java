/*
 * Outcome of a commit; Assert throws a RuntimeException through b.a for anything but OK.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.b;

public enum CommitResult {
	OK, Conflict;

	public void Assert() {
		if (this != OK) {
			b.a("Commit: " + this);
		}
	}
}
