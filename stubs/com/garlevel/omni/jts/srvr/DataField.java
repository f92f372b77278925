// Stand-in document server: a field of a data class, or a global index (DataDefIndex 0), with its
// pick list. IndexIds are unique in the cabinet.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.List;

class DataField
{
	final int index;
	final int dataDefIndex;
	String name;
	/** S string, T text, I integer, L long, F float, D date. */
	String type = "S";
	String length = "255";
	String attribute = "0";
	String flag = "D";
	String usefulInfoFlag = "N";
	String usefulInfoSize = "255";
	String rightsCheckFlag = "N";
	String secureFlag = "N";
	final List<String> pickList = new ArrayList<>();

	DataField(int index, int dataDefIndex, String name)
	{
		this.index = index;
		this.dataDefIndex = dataDefIndex;
		this.name = name;
	}
}
