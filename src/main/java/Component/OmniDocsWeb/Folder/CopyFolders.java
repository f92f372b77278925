/*
 * Copies one or more folders in a single request and reports counts of successes and failures.
 * generateOutputParameterlist reads '#'-separated folder ids and parent ids plus a target id from
 * the CopyFolders object of the JSON request and issues one copy call per folder. initializeObject
 * must run first to set the request and session bean.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CopyFolders extends ComponentBase
{
	public void generateInputXml() throws Exception
	{
		
	}
	@Override
	public String generateOutputParameterlist() throws Exception
	{
		JSONObject request_json = new JSONObject(request.getAttribute("JSONRequest").toString());
		String folderIndex = request_json.getJSONObject("CopyFolders").getString("FolderId");
		String toId = request_json.getJSONObject("CopyFolders").getString("toId");
		String parentId = request_json.getJSONObject("CopyFolders").getString("parentId");
		String outputxml = "";
		JSONObject result = new JSONObject();
		
		// Parent ids are paired with folder ids by position only when parentId has more than one
		// token; for example FolderId "10#11" with parentId "5" copies both using parent 5, while
		// parentId "5#6" uses 5 for 10 and 6 for 11.
		StringTokenizer folderIndexVal= new StringTokenizer(folderIndex,"#");
		StringTokenizer parentIndexVal= new StringTokenizer(parentId,"#");
		boolean multiple=false;
		if(parentIndexVal.countTokens() > 1){
			multiple=true;
		}
		boolean success=true ;
		String errorcode="";
		int successCount=0;
		int failureCount=0;
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		DMSInputXml dmsInputXml = new DMSInputXml();
		String folderValue="";
		String parentIndex="";
		while(folderIndexVal.hasMoreElements())
		{
			try
			{
				folderValue = folderIndexVal.nextToken();
				parentIndex = multiple ? parentIndexVal.nextToken() : parentId;
				inputXml = dmsInputXml.getCopyFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", folderValue, toId, parentIndex, "N", "255", "Y");
				outputxml = sessionBean.execute(inputXml);
				xmlResponse = new DMSXmlResponse(outputxml);
				// Once any copy fails, later Status values are no longer checked, so successCount
				// counts only the successful copies before the first failure.
				if(success)
				{
					if ("0".equals(xmlResponse.getVal("Status"))){
						success=true;
						successCount++;
					} else{
						// A non-zero Status records the error code but does not raise
						// failureCount; only exceptions do.
						success=false;
						errorcode=xmlResponse.getVal("Status");
					}
				}
			}
			catch (EWException eWException) {
				// An exception counts as a failure. The "Error:" message set here is replaced
				// below by errorcode, the code of the first failed copy, or this message when it has none.
				if(success)
					errorcode=eWException.getErrorCode()!=0 ? String.valueOf(eWException.getErrorCode()) : "Error:"+eWException.toString();
				success=false;
				failureCount++;
				result.put("Status", "Error:"+eWException.toString());
			}
			catch (Exception e) {
				if(success)
					errorcode="Error:"+e.toString();
				success=false;
				failureCount++;
				result.put("Status", "Error:"+e.toString());
			}
		}
		
		// The result is {"success": n, "Status": "0"} when nothing failed; otherwise failure and
		// the first recorded error code are added.
		if(success && failureCount ==0)
		{
			result.put("success", successCount);
			result.put("Status", "0");
		}
		else if (!success || failureCount>0){
			result.put("success", successCount);
			result.put("failure", failureCount);
			result.put("Status", errorcode);
		}
		
		return result.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		
		// Comma-separated OptionalParameters tokens are added to requiredParameters; null, "null"
		// or an empty value adds nothing.
		String optionalParam=this.request.getParameter("OptionalParameters");
		
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null")&& !optionalParam.equals("")){
		StringTokenizer tokenizer = new StringTokenizer(optionalParam,",");
		
		while (tokenizer.hasMoreElements()) {
			requiredParameters.add((String) tokenizer.nextElement());	
		}
		
		}
	}

}
