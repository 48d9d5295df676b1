/*
 * Holds a version number and builds a display string, here "1  -600 -9".
 */
package zalsaTix;

public final class zalsaTixVersion {
	public static final int Version = 1;
	private static final int cVer = 9;

	public static final String CompiledVersion() {
		final String Seq = "-600";
		return Version + "  " + Seq + " -" + cVer;
	}
}
