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

	/** Image-server index of the content, "imageIndex#volumeIndex". */
	String isIndex = "";
	/** The file's extension. */
	String createdByAppName = "";
	/** I image, N other, U audio, V video. */
	String documentType = "N";
	int noOfPages = 1;
	long documentSize;
	String keywords = "";
	String accessType = "S";
	String versionNo = "1.0";
	String expiryDateTime = "";
	/** The media metadata's Fields fragment, as the upload gave it. */
	String mediaMetaData = "";
	/** The folders that hold a reference (shortcut) of the document. */
	final java.util.Set<Integer> referenceFolders = new java.util.TreeSet<>();

	/** A copy in another folder, with the same content and values, owned by the copier. */
	Document copy(int newIndex, int folderIndex, int newOwner)
	{
		Document copy = new Document(newIndex, folderIndex, name, newOwner);
		copy.comment = comment;
		copy.dataDefIndex = dataDefIndex;
		copy.fields.putAll(fields);
		copy.isIndex = isIndex;
		copy.createdByAppName = createdByAppName;
		copy.documentType = documentType;
		copy.noOfPages = noOfPages;
		copy.documentSize = documentSize;
		copy.keywords = keywords;
		copy.accessType = accessType;
		copy.expiryDateTime = expiryDateTime;
		copy.mediaMetaData = mediaMetaData;
		return copy;
	}
}
