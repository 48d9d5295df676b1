/*
 * Tracks where the file's change sets end. The constructor walks the file with ap.a and no
 * database, measuring without replaying, and Write appends each change set at that end and moves
 * it forward.
 */
package zalsaTix.LocalServer.Replication;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.bytecodes.ap;
import zalsaTix.bytecodes.bv;

import java.io.Closeable;
import java.io.RandomAccessFile;

/**
 * The file of a database that is not open here; takes replicated change sets, which the database
 * replays when it next opens.
 */
public class Mirror implements Closeable {
	private final DatabaseConfig config;
	private final RandomAccessFile file;
	private long end;

	private Mirror(DatabaseConfig config, RandomAccessFile file) {
		this.config = config;
		this.file = file;
		end = ap.a(file, null);
	}

	public static Mirror Create(DatabaseConfig config, String name) {
		return new Mirror(config, config.CreateStream(name));
	}

	/**
	 * Synchronized because each append reads end and then moves it; two writers interleaving could
	 * write at the same offset.
	 */
	public synchronized void Write(byte[] changeSet) {
		end = ap.a(file, end, changeSet, config.FileIncSize);
	}

	@Override
	public void close() {
		bv.a(file);
		// Also closes the config, which for BoxFileStreamConfig closes every stream it opened.
		config.close();
	}
}
