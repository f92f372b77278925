/*
 * Plain holder of per-request document details: ids, page range, name, type and extension, DMS
 * connection values, and the request and response XML objects. It has no methods and
 * package-private fields, so code in the same package reads and writes them directly.
 */
package com.garlevel.secure;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ResourceBundle;

/**
 * Class to store the document properties
 * */


class DocumentProperties {
    String viewImage = null;   
    String imageId = null; 
    String siteId = null;
    String volIndex = null;
    String docId = null;
    String versionNum = null;
    String docName = null;
    String docType = null;
    String docExt = null;
    String strContentType = null;    
    String startPageNo = null;
    String endPageNo = null;
    String pageNo = null;
    String option = null;
    String option_Download = null;    
    String userId = null;
       
    String retXml = "";    
    String inputXml = "";
	String ParentFolderIndex = "";
    String jtsIpAdd  = "";
    String imgCabinetName = "";
    String strUserDbId = null;
	String strEncoding = null;
    
    boolean isJ2ee = false;    
    
    int jtsPort = 0;    
    /**
     * Each instance creates its own DMSInputXml when constructed.
     */
    DMSInputXml ipXml = new DMSInputXml();
    DMSXmlResponse xmlResponse = null;
    ResourceBundle rsb = null;
}
