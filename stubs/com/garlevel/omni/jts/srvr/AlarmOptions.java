// Stand-in document server: the Options of alarms and reminders.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class AlarmOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
