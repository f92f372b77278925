// Stand-in document server: a role that users and groups can hold.
package com.garlevel.omni.jts.srvr;

class Role
{
	final int index;
	String name;
	String description;
	String manyUserFlag;

	Role(int index, String name, String description, String manyUserFlag)
	{
		this.index = index;
		this.name = name;
		this.description = description;
		this.manyUserFlag = manyUserFlag;
	}
}
