// Stand-in document server: a group of users.
package com.garlevel.omni.jts.srvr;

import java.util.TreeSet;

class Group
{
	final int index;
	String name;
	String privileges;
	String type = "G";
	String comment = "Not Defined";
	int ownerIndex = 1;
	int parentGroupIndex;
	final TreeSet<Integer> members = new TreeSet<>();

	Group(int index, String name, String privileges)
	{
		this.index = index;
		this.name = name;
		this.privileges = privileges;
	}

	int mainGroupIndex;
}
