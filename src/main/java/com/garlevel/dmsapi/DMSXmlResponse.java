package com.garlevel.dmsapi;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Locale;

		 public class DMSXmlResponse
{

		 /**
       * To Hold XML String.
		 */
    	 public String strXML;

    	 /**
    	  * Empty Constructor
    	 */
 public DMSXmlResponse()
 {
 	strXML		= null;
 }

	 /**
	  * <p>Constructor</p>
      * @param strXML	Holds the XML String
	 */
 public DMSXmlResponse(String strXML)
 {
 	this.strXML = strXML;
 }

	 /**
	  * <p>Method gets XML String as per the request performed</p>
      * @return		Returns the XML as String
	 */
 public String getXmlString()
 {
 	return strXML;
 }

	 /**
	  * <p> Method sets the XML String</p>
      * @param strXML	XML String
	 */
 public void setXmlString(String strXML)
 {
 	this.strXML = strXML;
 }

	 /**
	  * <p> Method gets the value of given tagname from the XML file</p>
      * @param strTag	Name of the tag
      * @return 		Value of the corresponding tag
	 */
 public String getVal(String strTag)
 {
 	String strRet = "";
 	int nElementStart,nElementEnd;
 	nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strTag.toLowerCase(Locale.ENGLISH) + ">");
 	if(nElementStart != -1)
 	{
 		nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</" + strTag.toLowerCase(Locale.ENGLISH) + ">");
 		strRet = strXML.substring(nElementStart + strTag.length() + 2 ,nElementEnd);
 	}
 	else
 	{
 		return "";
 	}
 	return strRet;
 }

	 /**
	  * <p> Method creates a list over the loop tags found inside the given container tag</p>
      * @param strContainerTag	Name of the container tag
      * @param strLoopTag		Loop tag inside the container
      * @return a DMSXmlList object
	 */
 public DMSXmlList createList(String strContainerTag,String strLoopTag)
 {
 	String strLoopText = "";
 	int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">");
 	if(nElementStart == -1)
 	{
 		return new DMSXmlList("",strLoopTag);
 	}
 	nElementStart += 2 + strContainerTag.length();
 	int	nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf ("</" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">",nElementStart);
 	strLoopText = strXML.substring(nElementStart,nElementEnd);
 	return new DMSXmlList(strLoopText,strLoopTag);
 }

 @Override
	 /**
	  * <p> Method to get the XML string as a whole</p>
	 */
 public	String	toString()
 {
 		return strXML;
 }

 static	void dumpMemory(String xmlDump,String errorXml)
 {
 	FileOutputStream fileoutstream;

 	try
 	{
 		fileoutstream = new	FileOutputStream ("C:/TEMP/ErrorLog.txt",true);
 		PrintWriter printwriter = new PrintWriter (fileoutstream,true);
 		printwriter.println ("**********************************************");
 		printwriter.println ("Error in tag : " + errorXml);
 		printwriter.println ("Error in XML : " + xmlDump);
 		printwriter.close ();
 	}
 	catch (Exception exp)
 	{
 		exp.printStackTrace ();
 	}
 }

 static void addJTSLog(String ipXml,String opXml)
 {
 	FileOutputStream fileoutstream;
 	try
 	{
 		fileoutstream = new	FileOutputStream ("C:/TEMP/JTSLog.txt",true);
 		PrintWriter printwriter = new PrintWriter (fileoutstream,true);
 		printwriter.println ("**********************************************");
 		printwriter.println ("Input XML: "+ipXml);
 		printwriter.println ("Output XML : "+opXml);
 		printwriter.close ();
 	}
 	catch (Exception exp)
 	{
 	 	exp.printStackTrace ();
 	}
 }

}
