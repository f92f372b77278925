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
		requestParams.append(new StringBuilder("cabinetName=").append(request.getParameter("CabinetName")).toString());
		requestParams.append(new StringBuilder("&UserDbId=").append(request.getParameter("UserDbId")).toString());
		requestParams.append("&UserDbIdLogin=Y");
		String paramString = requestParams.toString();
		response.sendRedirect(new StringBuilder("/omnidocs/dist/#/web?").append(paramString).toString());
	}
}
