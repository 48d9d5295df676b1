/*
 * Reads and writes a database's change-set log. a(file, db) walks it from offset 0, either only
 * measuring or also replaying. a(file, end, ...) appends one record at a known end, growing the
 * file ahead in whole steps of inc.
 */
package zalsaTix.bytecodes;

import zalsaTix.LocalServer.Replication.Socket;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * The file of a database: change sets, each a 4-byte length and its bytes, until a zero length.
 */
public final class ap {
	// replays the stored change sets into db
	public static void a(ao db) {
		a(db.f, db);
	}

	// walks the change sets from the start, replaying each into db unless it is null; returns the end
	public static long a(RandomAccessFile file, ao db) {
		try {
			long p = 0;
			// Also stops when fewer than 4 bytes remain after p.
			while (p + 4 <= file.length()) {
				file.seek(p);
				int length = file.readInt();
				if (length <= 0) {
					break;
				}
				if (db != null) {
					byte[] data = new byte[length];
					file.readFully(data);
					// Each change set goes through a fresh n made with no socket, closed right
					// after.
					n session = db.a((Socket) null);
					session.a(x.a(data, true));
					session.close();
				}
				p += 4 + length;
			}
			return p;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// appends one change set at end, growing the file in steps of inc; returns the new end
	public static long a(RandomAccessFile file, long end, byte[] changeSet, long inc) {
		try {
			long next = end + 4 + changeSet.length;
			if (file.length() < next + 4) {
				// Leaves room for a 4-byte length after the record. For example, end 0, a 10-byte
				// set and inc 1024 give next 14; the file is shorter than 18, so it becomes
				// (18/1024+1)*1024 = 1024 bytes.
				file.setLength(((next + 4) / inc + 1) * inc);
			}
			file.seek(end);
			file.writeInt(changeSet.length);
			file.write(changeSet);
			return next;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
