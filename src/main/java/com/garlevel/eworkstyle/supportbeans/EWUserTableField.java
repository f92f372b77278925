/*
 * Holds one column definition for a user table and renders it as a Field element. The class is
 * package-private and is read through EWUserTable.getUserTableFieldXML calls.
 */
package com.garlevel.eworkstyle.supportbeans;

class EWUserTableField
{
	public String strName;
	public String strType;
	public int nLength;
	public String strAttribute;
	public String strDefaultValue;

	public EWUserTableField()
	{
		strName = "";
		strType = "";
		// -1 means no length, so the FieldLength element is left out.
		nLength = -1;
		strAttribute = "";
		strDefaultValue = "";
	}

	public EWUserTableField(String strFieldName, String strFieldType, int nFieldLength, String strFieldAttribute, String strFieldDefaultValue)
	{
		strName = strFieldName;
		strType = strFieldType;
		nLength = nFieldLength;
		strAttribute = strFieldAttribute;
		strDefaultValue = strFieldDefaultValue;
	}

	/**
	 * Name and type must not be blank, and char or varchar needs a length above 0, so the default
	 * -1 is rejected for them. Other types write any length except -1, including 0. Example:
	 * ("Code","varchar",10,"","") gives
	 * "<Field><Name>Code</Name><Type>varchar</Type><FieldLength>10</FieldLength></Field>".
	 */
	public String getUserTableFieldXML()
		throws EWException
	{
		String strTempXml = "<Field>";
		if(strName.trim().equals("") || strType.trim().equals(""))
			throw new EWException("The field name and type cannot be empty.");
		if((strType.trim().equalsIgnoreCase("char") || strType.trim().equalsIgnoreCase("varchar")) && nLength <= 0)
			throw new EWException("The field length cannot be less than zero for character type fields..");
		strTempXml = strTempXml + "<Name>" + strName + "</Name>";
		strTempXml = strTempXml + "<Type>" + strType + "</Type>";
		if(nLength != -1)
			strTempXml = strTempXml + "<FieldLength>" + String.valueOf(nLength) + "</FieldLength>";
		if(!strAttribute.trim().equals(""))
			strTempXml = strTempXml + "<Attribute>" + strAttribute + "</Attribute>";
		if(!strDefaultValue.trim().equals(""))
			strTempXml = strTempXml + "<Default>" + strDefaultValue + "</Default>";
		strTempXml = strTempXml + "</Field>";
		return strTempXml;
	}
}
