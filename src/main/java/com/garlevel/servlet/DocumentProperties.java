package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ResourceBundle;

/**
 * What getdocstream learns of the document it streams: the request's choices, the document's
 * properties from the server and where its content is kept. The b* flags are the PDF permissions
 * the request asks for; bSecureDoc marks a document kept protected.
 */
public class DocumentProperties
{
	public String viewImage = null;
	public String imageId = null;
	public String siteId = null;
	public String volIndex = null;
	public String docId = null;
	public String versionNum = null;
	public String docName = null;
	public String docType = null;
	public String docExt = null;
	public String strContentType = null;
	public String startPageNo = null;
	public String endPageNo = null;
	public String pageNo = null;
	public String option = null;
	public String option_Download = null;
	public String userId = null;

	public String retXml = "";
	public String inputXml = "";
	public String jtsIpAdd = "";
	public String imgCabinetName = "";
	public String strUserDbId = null;
	public String strEncoding = null;

	public boolean isJ2ee = false;
	public boolean bCopy = false;
	public boolean bModify = false;
	public boolean bPrinting = false;
	public boolean bScreenReader = false;
	public boolean bWindowUI = false;
	public boolean bAllow = false;
	public boolean bAssembly = false;
	public boolean bSecureDoc = false;

	public int jtsPort = 0;

	public DMSInputXml ipXml = new DMSInputXml();
	public DMSXmlResponse xmlResponse = null;
	public ResourceBundle rsb = null;
}
