// Stand-in document server: a keyword of the cabinet's keyword dictionary.
package com.garlevel.omni.jts.srvr;

class Keyword
{
	final int index;
	String value;
	String groupId = "0";
	/** Y once authorized, N while waiting. */
	String authorizationFlag = "Y";

	Keyword(int index, String value)
	{
		this.index = index;
		this.value = value;
	}
}
