/*
 * Builds the XML fragment that defines a user table: a TableName element, then a Fields element
 * with one Field per entry, each produced by EWUserTableField.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.util.Vector;

public class EWUserTable
{
	public String strTableName = "";
	public @SuppressWarnings("rawtypes") Vector vFields = new Vector();

	public EWUserTable()
	{
	}

	public EWUserTable(String strTname, @SuppressWarnings("rawtypes") Vector vTableFields)
	{
		strTableName = strTname;
		// Holds the caller's vector itself, so later changes to it appear in the XML.
		vFields = vTableFields;
	}

	/**
	 * A blank name after trimming, or no fields, throws EWException. Every element must be an
	 * EWUserTableField, or the cast throws. Example: table "T" with one field gives
	 * "<TableName>T</TableName><Fields><Field>...</Field></Fields>".
	 */
	public String getUserTableXML()
		throws EWException
	{
		if(strTableName.trim().equals(""))
			throw new EWException("Table name cannot be empty");
		if(vFields.size() == 0)
			throw new EWException("Table cannot be defined without fields.");
		String strTempXml = "<TableName>" + strTableName + "</TableName>";
		strTempXml += "<Fields>";
		for(int cnt = 0; cnt < vFields.size(); cnt++)
			strTempXml += ((EWUserTableField) vFields.elementAt(cnt)).getUserTableFieldXML();

		strTempXml += "</Fields>";
		return strTempXml;
	}
}
