// Stand-in document server: the Options of documents.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class DocumentOptions
{
	static void register(Map<String, Option> options)
	{
	}
}
