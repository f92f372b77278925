/*
 * Deletes one stored configuration folder whose id comes from the request JSON and answers with a
 * JSON status. generateOutputParameterlist first resolves the System_Criteria folder index, then
 * passes the folder id and that parent to deleteFolder, adding the request type to the result.
 * Both server calls use the session bean and the shared inputXml field, so initializeObject must
 * run first.
 */
package Component.Configuration;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteConfiguration extends ComponentBase
{

	@Override
	public void generateInputXml() throws Exception
	{



	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String line = null;

		String stepConfigFolderId="";

		String message ="";
		String folderIndex = "";
		//FolderName
		String parentFolderIndex =generateIDFromName("System_Criteria","0");
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configtype =inputJson.getString("type");

		// Only the SaveSearchCreteria and RMSProcessCriteria types read FolderId; any other type
		// leaves folderIndex empty, and the delete is still sent with it.
		if(configtype.equalsIgnoreCase("SaveSearchCreteria")) {

			folderIndex =inputJson.getString("FolderId");

		}
		else if(configtype.equalsIgnoreCase("RMSProcessCriteria")) {

			folderIndex =inputJson.getString("FolderId");

		} 

		// A non-zero server status thrown by deleteFolder ends here as the fixed
		// ERROR_IN_DELETE_CONFIG status, without the type; a failed execute instead returns from
		// deleteFolder as a Status holding the exception message, and that result still gets the
		// type added.
		try{

			JSONObject statusMessage =deleteFolder(folderIndex,parentFolderIndex);
			statusMessage.put("type", configtype);
			return statusMessage.toString();

		}catch(Exception e) {
			
			return new JSONObject().put("Status","ERROR_IN_DELETE_CONFIG").toString();


		}
	}
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request		= request;
		this.sessionBean	= sessionBean;
		this.session			= session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null && !optionalParam.equalsIgnoreCase("null"))
				&& !(optionalParam.equals(""))){
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}

	}
	/**
	 * Returns the ObjectIndex of the named folder under the given parent; when execute throws, the
	 * exception is caught and the empty reply string is parsed instead.
	 */
	public String generateIDFromName(String folderName,String parentFolderIndex) throws EWException{

		DMSInputXml dmsInputXml = new DMSInputXml();
		String foldIndexXml = "";

		inputXml= dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId() , "F", folderName, parentFolderIndex);
		try
		{
			foldIndexXml = sessionBean.execute(inputXml);
		}
		catch (Exception ex)
		{
		}
		DMSXmlResponse xmlresponse=new  DMSXmlResponse(foldIndexXml);

		return xmlresponse.getVal("ObjectIndex");
	}
	public JSONObject deleteFolder (String folderIndex,String parentFolderIndex) throws Exception

	{
		String outputXml ="";
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject statusMessage= new JSONObject();
		// Builds the delete call for the folder under the given parent, with both Y flags passed
		// as given.
		inputXml = dmsInputXml.getDeleteFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), folderIndex,"Y",parentFolderIndex,"Y");

		try
		{
			outputXml = sessionBean.execute(inputXml);

		}
		catch (Exception ex)
		{ 
			statusMessage.put("Status", ex.getMessage());

			return statusMessage;
		}
		DMSXmlResponse xmlresponse=new  DMSXmlResponse(outputXml);
		String status= xmlresponse.getVal("Status");
		// Status 0 gives CONFIG_DELETED_SUCCESSFULLY; any other status throws a plain Exception
		// carrying the server's Error text.
		if (status.equals("0")) 
		{
			return new JSONObject().put("Status", "CONFIG_DELETED_SUCCESSFULLY");

		}
		else 
		{
			throw new Exception(xmlresponse.getVal("Error"));
		}
	}

}
