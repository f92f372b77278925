// Stand-in document server: the Options of users, groups, rights, passwords and preferences.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class UserOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
