// Stand-in document server: a role held by a user (object type U) or a group (G).
package com.garlevel.omni.jts.srvr;

class GroupRole
{
	final int index;
	final int roleIndex;
	final String objectType;
	final int objectIndex;

	GroupRole(int index, int roleIndex, String objectType, int objectIndex)
	{
		this.index = index;
		this.roleIndex = roleIndex;
		this.objectType = objectType;
		this.objectIndex = objectIndex;
	}
}
