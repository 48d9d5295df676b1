/*
 * Opens each named file read-write at BaseDirectory plus the name, keeping every file it opened so
 * close can release them all together.
 */
package zalsaTix.LocalServer.IO;

import zalsaTix.LocalServer.DatabaseConfig;
import zalsaTix.bytecodes.bv;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * Database files under BaseDirectory; close() closes every file it opened.
 */
public class BoxFileStreamConfig extends DatabaseConfig {
	/**
	 * Joined by plain concatenation, so a directory needs its trailing separator; static, so every
	 * config shares it.
	 */
	public static String BaseDirectory = "";
	private final ArrayList<RandomAccessFile> streams = new ArrayList<RandomAccessFile>();

	@Override
	public RandomAccessFile CreateStream(String name) {
		try {
			RandomAccessFile file = new RandomAccessFile(BaseDirectory + name, "rw");
			streams.add(file);
			return file;
		} catch (FileNotFoundException e) {
			// A file that can't be opened or created surfaces as UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		for (RandomAccessFile file : streams) {
			bv.a(file);
		}
		// Cleared so a second close does not close the same files again.
		streams.clear();
	}
}
