/*
 * Logs a user out and returns the data the client needs afterwards. initializeObject must run
 * first, because it sets the request, session bean and session that generateOutputParameterlist
 * uses. That method writes an audit trail entry and disconnects the cabinet. On status "0" it
 * removes the session's thumbnail folder, invalidates the HTTP session and returns JSON with the
 * logout URL, the force-logout flag, the locale format, the customized path, the context name and
 * the UID. Any other status is turned into an EWException carrying the message for that code.
 */
package Component.Logout;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LogoutServlet extends ComponentBase {

	public void generateInputXml() throws Exception {
	}

	public String generateOutputParameterlist() throws Exception {
		DMSXmlResponse xrep = null;
		// ForceLogout comes from the ini settings and defaults to "N"; it is passed back to the
		// client unchanged.
		String forcelogout = EWSuperSessionBean.getIniValue("ForceLogout", "N");

		// The real path of the web application root fills an empty context path, since the
		// thumbnail path is built from it when J2EE is not "0".
		if(EWContext.getContextPath().equals("")){
			EWContext.setContextPath(request.getServletContext().getRealPath("/"));
		}

		String strPath = null;
		String strStatus = null;
		// Session attributes are read here, before the session is invalidated; after invalidate
		// the servlet API throws IllegalStateException on getAttribute.
		String logoutUrl = (String) session.getAttribute("logOutUrl");
		if (logoutUrl == null) {
			logoutUrl = "";
		}

		String acceptLangFormat = (String) session.getAttribute("acceptLangFormat");

		String contextname = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ContextName",
				"omnidocs");

		strPath = sessionBean.getCustomizedPath();
		sessionBean.generateAuditTrail("102", "C", sessionBean.getLoggedInUser().getUserIndex() + "", "U", "-1", "", "");
		xrep = sessionBean.disconnectCabinet();
		strStatus = xrep.getVal("Status");

		if (strStatus != null && strStatus.equalsIgnoreCase("0")) {
			// The thumbnail folder is named after the session's creation time in milliseconds, so
			// ThumbnailPath "temp/" and time 123456 give temp/123456.
			String sessionId = String.valueOf(session.getCreationTime());
			String path = "";
			if (EWSuperSessionBean.getIniValue("J2EE").equals("0")) {
				path = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			} else {
				path = EWContext.getContextPath() + EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ThumbnailPath", "temp/");
			}
			// Errors while deleting thumbnails are swallowed so that logout still invalidates the
			// session and returns its JSON.
			try {
				File thumbDir = new File(path + sessionId);
				if (thumbDir.exists()) {
					deleteFolder(thumbDir, path + sessionId);
				}
			} catch (Exception de) {
			}
			session.invalidate();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("logoutUrl", logoutUrl);
			jsonObject.put("forcelogout", forcelogout);
			jsonObject.put("loca", acceptLangFormat);
			jsonObject.put("path", strPath);
			jsonObject.put("contextname", contextname);
			jsonObject.put("omnidocsUID", sessionBean.getomnidocsUID());

			return jsonObject.toString();
		} else {
			throw new EWException(EWSuperSessionBean.getMessage(Integer.parseInt(strStatus)));
		}
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

	/**
	 * Deletes depth first: each child path is built from relativePath, and files are removed
	 * before the directory itself so that it is empty when filDir.delete() runs.
	 */
	private void deleteFolder(File filDir, String relativePath) throws Exception {
		String[] strFileNames = filDir.list();
		for (int fileCount = 0; fileCount < strFileNames.length; fileCount++) {
			File tempFile = new File(relativePath + "/" + strFileNames[fileCount]);
			if (tempFile.isDirectory()) {
				deleteFolder(tempFile, relativePath + "/" + strFileNames[fileCount]);
			} else {
				tempFile.delete();
			}
		}
		filDir.delete();
	}
}
