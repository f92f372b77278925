/*
 * Sends a single sign-on login on to the web client: four request parameters are copied into the
 * query string after the client's # route, and the browser is redirected there.
 */
package Component.Login;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOLogin extends HttpServlet implements Servlet {

	public void init() throws ServletException {
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		
		request.getRequestURL().toString();
		
		StringBuilder requestParams = new StringBuilder();
		// Values go in as they arrive, with no URL encoding; a missing parameter is concatenated
		// as the text null, giving for example userName=null.
		requestParams.append("userName="+ request.getParameter("userName")); 
		requestParams.append("&cabinetName="+request.getParameter("cabinetName")); 
		requestParams.append("&NewgenSSO="+request.getParameter("NewgenSSO")); 
		requestParams.append("&logouturl="+request.getParameter("logouturl"));
		
		String paramString = requestParams.toString();
		response.sendRedirect("/omnidocs/dist/#/web?"+paramString);
		
	}
}
