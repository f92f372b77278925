// Stand-in document server: an alarm a user set on a folder or document for an action, or one
// generated when that action happened.
package com.garlevel.omni.jts.srvr;

class Alarm
{
	final int index;
	/** F folder, D document. */
	final String objectType;
	final int objectId;
	/** M moved, D deleted, C copied, P properties changed, A document added to the folder. */
	final String actionType;
	final int setForUser;
	final int setBy;
	String alarmType = "B";
	/** A folder's alarm that also watches its subfolders. */
	boolean includeSubFolder;
	/** A generated alarm: the action happened; it keeps the object's name of that moment. */
	boolean generated;
	String objectName = "";
	String dateTime = Cabinet.now();

	Alarm(int index, String objectType, int objectId, String actionType, int setForUser, int setBy)
	{
		this.index = index;
		this.objectType = objectType;
		this.objectId = objectId;
		this.actionType = actionType;
		this.setForUser = setForUser;
		this.setBy = setBy;
	}
}
