// Stand-in document server: the Options of configurations, process wizard and records management.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class ConfigurationOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
