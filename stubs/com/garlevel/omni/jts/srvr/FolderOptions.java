// Stand-in document server: the Options of folders, search and data classes.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class FolderOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
