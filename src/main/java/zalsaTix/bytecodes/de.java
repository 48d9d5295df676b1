/*
 * A thin wrapper over System.arraycopy; ay uses it to append keys.
 */
package zalsaTix.bytecodes;

public final class de {
	public static void a(Object src, int srcPos, Object dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
