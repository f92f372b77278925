/*
 * Keeps the time of the last ping, in epoch milliseconds stored as a string, in the LastServerPing
 * session attribute. The first call stores the current time, later calls refresh it only after
 * more than 300000 ms, and the reply is always Success. ControllerServlet calls initializeObject
 * first, which sets the fields used here.
 */
package Component;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PingServer extends ComponentBase {
	@Override
	public void generateInputXml() throws Exception 
	{
		// no input XML is needed for this call
	}

	@Override
	public String generateOutputParameterlist() throws Exception 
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
			// Example: stored 1000 and now 301001 give a gap of 300001, so the time is refreshed;
			// a gap of exactly 300000 is not.
			if(currentTime - lngTime> 300000)
			{
				Boolean.valueOf(sessionBean.getIsAdmin());
				session.setAttribute("LastServerPing",String.valueOf(new Date().getTime()));
			}
		}
		return "Success";
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session)throws Exception 
	{
		//REQUIRED NOT TO CHANGE
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
	}
}
