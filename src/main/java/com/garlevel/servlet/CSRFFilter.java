/*
 * Gatekeeps requests by checking the session and the OD_UID request parameter against the user id
 * held in the session bean. doFilter sets the request encoding and an HTML content type from the
 * init parameter. It then skips every check for URLs matched by isEvaluatedUrl's exclusion list or
 * containing "/CustomForms/". For checked URLs it writes a JSON error, redirects to an error page
 * with a code, or passes the request down the chain. init must run first, because it fills the
 * encoding and the exclusion list that doFilter reads.
 */
package com.garlevel.servlet;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CSRFFilter implements Filter {
	/**
	 * Filled by init from the encoding-value parameter; used both to decode the request and as the
	 * response charset.
	 */
	String encoding = "";

	private ArrayList urlList;

	protected FilterConfig filterConfig;

	public void doFilter(ServletRequest servletrequest,
			ServletResponse servletresponse, FilterChain filterchain)
			throws IOException, ServletException {

		EWSuperSessionBean sessionBean = null;
		HttpServletRequest httpRequest = (HttpServletRequest) servletrequest;
		HttpSession httpSession = httpRequest.getSession();
		HttpServletResponse httpResponse = (HttpServletResponse) servletresponse;

		StringBuffer url = httpRequest.getRequestURL();
		String requestUrl = url.toString();
		servletrequest.setCharacterEncoding(this.encoding);
		servletrequest.getRemoteAddr();
		servletresponse.setContentType("text/html;charset="
				+ this.encoding);
		if (isEvaluatedUrl(requestUrl)
				&& requestUrl.indexOf("/CustomForms/") == -1) {
			String reqString = "";
			if (httpSession != null) {
				sessionBean = (EWSuperSessionBean) httpSession
						.getAttribute("sessionBean");
				if (sessionBean != null) {
					// Only requests flagged newFilter=1 whose OD_UID differs, ignoring case, from
					// the session's id reach this branch. LoginServlet URLs fall through to the
					// next check instead.
					if (httpRequest.getParameter("OD_UID") != null
							&& httpRequest.getParameter("newFilter") != null
							&& "1".equals(httpRequest
									.getParameter("newFilter"))
							&& !httpRequest.getParameter("OD_UID")
									.equalsIgnoreCase(
											sessionBean.getomnidocsUID())) {

						if (requestUrl.indexOf("LoginServlet") == -1) {
							// The error goes out as a JSON object in the response body rather than
							// as a redirect, and the chain is not called.
							JSONObject result = new JSONObject();
							try {
								result.put("ErrorCode", "5001");
								result.put("Session Error", "Session Expired");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							httpResponse.getWriter().write(result.toString());
							return;
						}
					}
					// By precedence this reads (ControllerServlet && OD_UID given && mismatch) ||
					// (not ControllerServlet && not LoginServlet && (OD_UID missing || mismatch)).
					// So .../ControllerServlet with no OD_UID passes, while .../OtherServlet with
					// no OD_UID is redirected with code 4021; LoginServlet never matches here.
					if ((requestUrl.indexOf("ControllerServlet") != -1 && httpRequest
							.getParameter("OD_UID") != null)
							&& !httpRequest.getParameter("OD_UID")
									.equalsIgnoreCase(
											sessionBean.getomnidocsUID())
							|| (requestUrl.indexOf("ControllerServlet") == -1 && requestUrl
									.indexOf("LoginServlet") == -1)
							&& (httpRequest.getParameter("OD_UID") == null || !httpRequest
									.getParameter("OD_UID").equalsIgnoreCase(
											sessionBean.getomnidocsUID()))) {
						System.out.println("URL IS " + requestUrl);
						reqString = "/omnidocs/errorpage.jsp?maincode=4021";
						httpResponse.sendRedirect(reqString);
						return;
					}
				} else {
					// Without a session bean, only a LoginServlet request with newFilter=1 may
					// continue; the empty branch lets it fall through to the chain.
					if (requestUrl.indexOf("LoginServlet") != -1
							&& httpRequest.getParameter("newFilter") != null
							&& "1".equals(httpRequest.getParameter("newFilter"))) {
					} else {
						reqString = "/omnidocs/errorpage.jsp?maincode=4020";
						httpResponse.sendRedirect(reqString);
						return;
					}

				}

			} else {
				System.out.println(" session is NULL URL " + requestUrl);
				reqString = "/omnidocs/errorpage.jsp?maincode=4020";
				httpResponse.sendRedirect(reqString);
				return;
			}
		}
		if (filterchain != null)
			filterchain.doFilter(servletrequest, servletresponse);
	}

	/**
	 * Returns false when the URL contains any configured entry as a substring, and true otherwise,
	 * including for an empty list. With entries "/images/,login.jsp", ".../app/images/a.gif" is
	 * not evaluated.
	 */
	public boolean isEvaluatedUrl(String url) {
		String unevaluatedUrl = "";
		Iterator urlListIterator = this.urlList.iterator();
		while (urlListIterator.hasNext()) {
			unevaluatedUrl = (String) urlListIterator.next();
			if (url.indexOf(unevaluatedUrl) != -1) {
				return false;
			}
		}
		return true;
	}

	public void init(FilterConfig filterconfig) throws ServletException {
		this.filterConfig = filterconfig;
		String context = filterconfig.getServletContext().getRealPath("/");
		EWContext.setContextPath(context);
		this.encoding = filterConfig.getInitParameter("encoding-value");
		String urls = filterConfig.getInitParameter("unevaluated-urls");
		// unevaluated-urls must be set. Entries are split on commas only, so spaces around an
		// entry stay part of its substring.
		StringTokenizer token = new StringTokenizer(urls, ",");
		this.urlList = new ArrayList();
		while (token.hasMoreTokens()) {
			this.urlList.add(token.nextToken());
		}
	}

	public void destroy() {
	}
}
