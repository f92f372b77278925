// Stand-in document server: a reminder for a user at a date-time, on a folder or document, or a
// notification tied to no object.
package com.garlevel.omni.jts.srvr;

class Reminder
{
	final int index;
	/** F folder, D document, C a notification of the cabinet (objectIndex 0). */
	final String objectType;
	final int objectIndex;
	final int userIndex;
	final int setBy;
	/** yyyy-MM-dd HH:mm:ss; the reminder is pending from then on. */
	final String dateTime;
	String comment = "";
	String reminderType = "B";

	Reminder(int index, String objectType, int objectIndex, int userIndex, int setBy, String dateTime)
	{
		this.index = index;
		this.objectType = objectType;
		this.objectIndex = objectIndex;
		this.userIndex = userIndex;
		this.setBy = setBy;
		this.dateTime = dateTime;
	}
}
