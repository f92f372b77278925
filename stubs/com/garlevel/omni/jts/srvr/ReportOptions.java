// Stand-in document server: the Options of reports and audit logs.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class ReportOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
