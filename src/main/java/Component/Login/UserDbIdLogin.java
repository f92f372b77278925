/*
 * Redirects to the web client with the cabinet name and user database id taken from the request,
 * plus a fixed UserDbIdLogin=Y flag, all in the query string after the # route.
 */
package Component.Login;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserDbIdLogin extends HttpServlet implements Servlet {
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
	}

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		StringBuilder requestParams = new StringBuilder();
		// The incoming parameter is read as CabinetName but is sent on under the name cabinetName.
		requestParams.append("cabinetName=" + request.getParameter("CabinetName"));
		requestParams.append("&UserDbId=" + request.getParameter("UserDbId"));
		requestParams.append("&UserDbIdLogin=Y");
		String paramString = requestParams.toString();
		response.sendRedirect("/omnidocs/dist/#/web?" + paramString);
	}
}
