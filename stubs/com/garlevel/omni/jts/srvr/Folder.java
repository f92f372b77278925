// Stand-in document server: a folder. Type G is an ordinary folder; I, S and T are a user's Inbox,
// Sent Items and Trash.
package com.garlevel.omni.jts.srvr;

import java.util.LinkedHashMap;
import java.util.Map;

class Folder
{
	final int index;
	int parentIndex;
	String name;
	String type;
	int owner;
	String creationDateTime = Cabinet.now();
	String revisedDateTime = creationDateTime;
	String accessDateTime = creationDateTime;
	String comment = "";
	String accessType = "S";
	String imageVolumeIndex = "1";
	int dataDefIndex;
	/** Data-class field values by field index. */
	final Map<Integer, String> fields = new LinkedHashMap<>();

	Folder(int index, int parentIndex, String name, String type, int owner)
	{
		this.index = index;
		this.parentIndex = parentIndex;
		this.name = name;
		this.type = type;
		this.owner = owner;
	}

	String enableFts = "N";
	String versionFlag = "N";
	/** U when owner is a user index, G when it is a group index. */
	String ownerType = "U";
	/** When the folder went into a Trash folder; empty elsewhere. */
	String deletedDateTime = "";
	/** The DRM hot folder that protects this folder's documents (set by NGOChangeFolderProperty); empty when none. */
	String hotFolderIndex = "";
}
