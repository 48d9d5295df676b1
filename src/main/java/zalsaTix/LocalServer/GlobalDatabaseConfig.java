/*
 * A static setting, so one value is shared by every database in the process.
 */
package zalsaTix.LocalServer;

import java.util.Locale;

public class GlobalDatabaseConfig {
	// When set, becomes the default Locale each time a box opens.
	public static Locale DefaultCultureInfo;
}
