/*
 * Tracks the LastServerPing session time in the same way as PingServer, but in generateInputXml,
 * and answers with the JSON object {"Success":"Success"}. initializeObject also splits the
 * OptionalParameters request parameter on commas into the inherited requiredParameters list.
 */
package Component;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PingServerJSON extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception 
	{
		// Errors such as a non-numeric stored time are printed and swallowed, so the reply still
		// reports success.
		try
		{
			String strTime=null;
			long lngTime = 0, currentTime = 0;
			if(session.getAttribute("LastServerPing")!=null)
			{
				strTime=(String) session.getAttribute("LastServerPing");
			}
			else
			{
				session.setAttribute("LastServerPing",String.valueOf(new Date().getTime()));
			}
			if(strTime!= null)
			{
				lngTime=Long.valueOf(strTime);
				currentTime=new Date().getTime();
				// The stored time is refreshed only when more than 300000 ms have passed since it
				// was written.
				if(currentTime - lngTime> 300000)
				{
					Boolean.valueOf(sessionBean.getIsAdmin());
					session.setAttribute("LastServerPing",String.valueOf(new Date().getTime()));
				}
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}		
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		
		JSONObject jsonObject=new JSONObject();
		
		jsonObject.put("Success","Success");
		return jsonObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception 
	{
		//REQUIRED NOT TO CHANGE
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		
		String optionalParam = this.request.getParameter("OptionalParameters");
		// Skips a missing value, the literal null in any case, and an empty string.
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			// Example: a,b adds a and b. StringTokenizer skips empty tokens, so a,,b also adds
			// just those two.
			StringTokenizer tokens = new StringTokenizer(optionalParam,",");
			while(tokens.hasMoreElements())
			{
				requiredParameters.add((String)tokens.nextElement());
			}
		}
	}
}
