// Stand-in document server: a data class (data definition) and its fields.
package com.garlevel.omni.jts.srvr;

import java.util.LinkedHashMap;
import java.util.Map;

class DataClass
{
	final int index;
	String name;
	/** Field names by field index. */
	final Map<Integer, String> fields = new LinkedHashMap<>();

	DataClass(int index, String name)
	{
		this.index = index;
		this.name = name;
	}

	String comment = "";
	/** G for a general data class; the tree also creates type W. */
	String type = "G";
}
