/*
 * Numbers each kind of operation by Ord; ao.a treats every Ord above 10, the Page kinds, as a page
 * operation rather than a table one.
 */
package zalsaTix.LocalServer;

public enum ActionType {
	SelectByKey(1), Select(2), SelectCount(3), NewId(4), Commit(5), Delete(6), Update(7), UpdateNoIndex(8),
	Insert(9), Execute(10), PageDelete(11), PageUpdate(12), PageSelect(13), PageInsert(14), PageUpdatePart(15);

	public final int Ord;

	ActionType(int ord) {
		Ord = ord;
	}
}
