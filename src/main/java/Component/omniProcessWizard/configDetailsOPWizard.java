/*
 * Reads the properties of a folder whose index comes from the "JSONRequest" request attribute,
 * scans its fields for ConfigXML and CriterionName, and returns the ConfigXML value parsed and
 * reserialized as a JSON object. initializeObject has to run first, because it sets the request,
 * sessionBean and session used here and splits the comma-separated OptionalParameters into
 * requiredParameters. generateInputXml does nothing; the request XML is built in
 * generateOutputParameterlist and kept in the inherited inputXml field.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class configDetailsOPWizard
  extends ComponentBase
{
  public void generateInputXml()
    throws Exception
  {}
  
  public String generateOutputParameterlist()
    throws Exception
  {
    String configXml = "";
    String criterionName = "";
    DMSXmlList dmsXmlList;
    // Expects a body such as {"FolderIndex":"..."}; a parse failure or a missing key propagates to
    // the caller.
    JSONObject inputJson = new JSONObject(this.request.getAttribute("JSONRequest").toString());
    String folderIndex = inputJson.getString("FolderIndex");
   
    DMSInputXml dmsInputXml = new DMSInputXml();
    this.inputXml = dmsInputXml.getGetFolderPropertyXml(this.sessionBean.getCabinetName(), 
      this.sessionBean.getUserDbId(), this.sessionBean.getCurrentDateTime(), folderIndex, "Y");
     String returnXml="";
    // The response status isn't checked here, and any execute exception propagates to the caller.
    returnXml = this.sessionBean.execute(this.inputXml);
    DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
     dmsXmlList = xmlResponse.createList("Fields", "Field");
    dmsXmlList.reInitialize(true);
    while (dmsXmlList.hasMoreElements(true)) {
    	// Field names match ignoring case; if a name appears more than once, the last value read
    	// wins.
    	if ("CriterionName".equalsIgnoreCase(dmsXmlList.getVal("IndexName"))){
	    	criterionName=dmsXmlList.getVal("IndexValue");
	    }
    	if ("ConfigXML".equalsIgnoreCase(dmsXmlList.getVal("IndexName"))){
			configXml=dmsXmlList.getVal("IndexValue");
		}
    	
    	dmsXmlList.skip(true);
    }    
    // The stored ConfigXML value must itself be JSON object text; it is parsed and written back
    // out as a JSON string.
    return new JSONObject(configXml).toString();
  }
  
  public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
    throws Exception
  {
    this.request = request;
    this.sessionBean = sessionBean;
    this.session = session;
    
    String optionalParam = this.request.getParameter("OptionalParameters");
    // The parameter is ignored when absent, empty or "null" in any case; "A,,B" adds "A" and "B",
    // since StringTokenizer skips empty tokens.
    if ((optionalParam != null) && (!"null".equalsIgnoreCase(optionalParam)) && (!"".equals(optionalParam)))
    {
      StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
      while (tokenizer.hasMoreElements()) {
        this.requiredParameters.add((String)tokenizer.nextElement());
      }
    }
  }
}
