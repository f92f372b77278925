// Stand-in document server: the Options of document viewing.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class ViewOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
