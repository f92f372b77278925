// Stand-in document server: one entry of an object's access-control list: the rights a user (U)
// or group (G) holds on a folder (F), document (D) or data class (T), as a string of 0s and 1s.
package com.garlevel.omni.jts.srvr;

class AclEntry
{
	final String objectType;
	final int objectIndex;
	final String userGroupType;
	final int userGroupIndex;
	String rights;

	AclEntry(String objectType, int objectIndex, String userGroupType, int userGroupIndex, String rights)
	{
		this.objectType = objectType;
		this.objectIndex = objectIndex;
		this.userGroupType = userGroupType;
		this.userGroupIndex = userGroupIndex;
		this.rights = rights;
	}
}
