/*
 * Turns each page call into a page OPEntity and sends it through the one AbstractBox's Action.
 * insert hands back Action's result as the page UUID, and select hands it back as the page value.
 * update, updatePart and delete report success only as a non-null result.
 */
package zalsaTix.LocalServer;

import java.util.UUID;

/**
 * Pages of data addressed by UUID, through the box it was made from.
 */
public class FileChannel {
	private final AbstractBox box;

	public FileChannel(AbstractBox box) {
		this.box = box;
	}

	public <V> UUID insert(V value) {
		return box.Action(OPEntity.makePageInsert(value));
	}

	public <V> boolean update(UUID id, V value) {
		return box.Action(OPEntity.makePageUpdate(id, value)) != null;
	}

	public boolean updatePart(UUID id, AddressBlock... blocks) {
		return box.Action(OPEntity.makePageUpdatePart(id, blocks)) != null;
	}

	public <V> V select(UUID id, Class<V> cls) {
		return box.Action(OPEntity.makePageSelect(id, cls));
	}

	public boolean delete(UUID id) {
		return box.Action(OPEntity.makePageDelete(id)) != null;
	}

	// Data overwrites the page's bytes at Address, growing the page if needed.
	public static class AddressBlock {
		public long Address;
		public byte[] Data;

		public AddressBlock(long address, byte[] data) {
			Address = address;
			Data = data;
		}
	}
}
