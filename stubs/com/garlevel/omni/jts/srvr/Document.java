// Stand-in document server: a document in a folder.
package com.garlevel.omni.jts.srvr;

import java.util.LinkedHashMap;
import java.util.Map;

class Document
{
	final int index;
	int parentFolderIndex;
	String name;
	int owner;
	String creationDateTime = Cabinet.now();
	String revisedDateTime = creationDateTime;
	String accessDateTime = creationDateTime;
	String comment = "";
	int dataDefIndex;
	/** Data-class field values by field index. */
	final Map<Integer, String> fields = new LinkedHashMap<>();

	Document(int index, int parentFolderIndex, String name, int owner)
	{
		this.index = index;
		this.parentFolderIndex = parentFolderIndex;
		this.name = name;
		this.owner = owner;
	}
}
