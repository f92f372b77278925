/*
 * Moves one or more folders in a single request. The JSONRequest attribute's MoveFolder object
 * supplies the entries, the target id and the parent ids. Each entry is moved through
 * EWUtility.moveInstrumentFolder with the session bean, and one JSON Status is returned.
 * initializeObject must run first, because it stores the request and session bean that
 * generateOutputParameterlist reads; generateInputXml does nothing.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class moveFolder extends ComponentBase 
{


	public void generateInputXml() throws Exception
	{

	}

	public String generateOutputParameterlist() throws Exception
	{	
		String retXml		="";
		JSONObject	in_Json	=new JSONObject(request.getAttribute("JSONRequest").toString());
		String		fromID	=in_Json.getJSONObject("MoveFolder").getString("fromId");
		String		toId	=in_Json.getJSONObject("MoveFolder").getString("toId");
		String		pId		=in_Json.getJSONObject("MoveFolder").getString("parentId");
		JSONObject result	=new JSONObject();
		// fromId holds "#"-separated entries; parentId is either one id for all or one id per entry
		StringTokenizer st	=new StringTokenizer(fromID,"#");
		StringTokenizer st1	=new StringTokenizer(pId,"#");
		// With one parent token, the whole parentId is reused for every entry. With several,
		// entries and parents pair in order: fromId "a,1#b,2" with parentId "p1#p2" moves a with
		// parent p1 and b with parent p2.
		boolean multipleParent=st1.countTokens()>1;
		String folder="";
		String parent="";
		while(st.hasMoreElements())
		{	
			try{	
				folder=st.nextToken();
				parent=multipleParent?st1.nextToken():pId;
				// Each entry needs at least two comma-separated parts. A missing part, or running
				// out of parent tokens, throws inside the try and is reported as an Error status.
				String[] folderParam=folder.split(",");
				EWUtility.moveInstrumentFolder(sessionBean, parent,toId,folderParam[0],folderParam[1]);
				// A success does not replace the error of an earlier entry. An empty fromId skips the
				// loop and returns {}.
				if(!result.has("Status"))
					result.put("Status","0");
			}
			catch (EWException eWException) 
			{
				// Each failure overwrites Status, so the last failure's message is the one
				// returned.
				result.put("Status", "Error:"+eWException.toString());
			}
			catch (Exception e) 
			{
				result.put("Status", "Error:"+e.toString());
			}
		}
		
		return result.toString();
	}
	
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		if(optionalParam!=null	&& !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str=new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements())
				requiredParameters.add((String)str.nextElement());
		}
	}
}
