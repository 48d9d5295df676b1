/*
 * Runs each operation against a Box that the Database hands out for destAddress, commits after
 * writes, and closes the box afterwards. The batch override runs all entries in one box and
 * commits once.
 */
package zalsaTix.LocalServer;

import java.util.ArrayList;

public class AutoBox extends AbstractBox {

	public AutoBox(final Database database, final long localAddress,
			final long destAddress) {
		super(localAddress, destAddress);
		this.database = database;
	}

	private Database database;

	@Override
	public <R> R Action(final OPEntity op) {
		// read-only actions (and a zero-step NewId) skip the commit
		boolean skipCommit = false;
		if (op.ActionType_2 == ActionType.Select
				|| op.ActionType_2 == ActionType.SelectByKey
				|| op.ActionType_2 == ActionType.SelectCount) {
			skipCommit = true;
		} else if (op.ActionType_2 == ActionType.NewId) {
			// For NewId the value is the step, boxed as a Long.
			if ((Long) op.Value == 0) {
				skipCommit = true;
			}
		}
		Box box = this.database.cube(this.destAddress());
		try {
			R ret = box.Action(op);
			// Select results are copied into a list before the finally block closes the box, so
			// the caller gets rows that no longer depend on that box.
			if (op.ActionType_2 == ActionType.Select && ret != null) {
				ArrayList<Object> rows = new ArrayList<Object>(64);
				for (Object o : (Iterable) ret) {
					rows.add(o);
				}
				ret = (R) rows;
			}

			if (!skipCommit) {
				box.commit().Assert();
			}
			return ret;
		} finally {
			box.close();
		}
	}

	@Override
	public CommitResult batch(OPEntity... entitys) throws RuntimeException {
		Box box = this.database.cube(this.destAddress());
		try {
			CommitResult r = box.batch(entitys);
			// A batch that does not return OK is handed back without a commit; the box is still
			// closed.
			if (!r.equals(CommitResult.OK)) {
				return r;
			}
			return box.commit();
		} finally {
			box.close();
		}
	}

}
