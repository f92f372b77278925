// Stand-in document server: one entry of the audit trail.
package com.garlevel.omni.jts.srvr;

class AuditEntry
{
	final String actionId;
	final String category;
	final String objectId;
	final String objectType;
	final String comment;
	final int userIndex;
	final String dateTime;

	AuditEntry(String actionId, String category, String objectId, String objectType, String comment, int userIndex, String dateTime)
	{
		this.actionId = actionId;
		this.category = category;
		this.objectId = objectId;
		this.objectType = objectType;
		this.comment = comment;
		this.userIndex = userIndex;
		this.dateTime = dateTime;
	}
}
