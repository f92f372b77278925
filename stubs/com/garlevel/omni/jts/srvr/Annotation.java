// Stand-in document server: an annotation group (a note) on a page of a document.
package com.garlevel.omni.jts.srvr;

class Annotation
{
	final int index;
	final int documentIndex;
	int pageNo;
	String groupName;
	String accessType;
	String buffer;
	String type;
	String loginUserRights;
	String owner;
	String comment = "";
	String creationDateTime = Cabinet.now();
	String revisedDateTime = creationDateTime;
	String finalizedFlag = "N";
	String finalizedDateTime = "";
	String finalizedBy = "";

	Annotation(int index, int documentIndex)
	{
		this.index = index;
		this.documentIndex = documentIndex;
	}
}
