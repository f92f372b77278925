/*
 * Answers with an HTML page that opens a Seclore hot-folder request in a new window and sends the
 * current window back to the referring page. service reads server, port and app-name from the
 * Seclore configuration content and gets a PSConnection from FSHelperLibrary. It builds a redirect
 * URL whose psp_redirect_url is an encoded temp.jsp callback beside the referrer, carrying the
 * folder parameters. On any failure it writes a page that alerts the localized
 * AUTHENTICATION_ERROR and returns to the referrer. The connection is released and the output
 * closed in finally.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.secloreIntegration.InitSecloreConfigurationServlet;
import com.seclore.fs.helper.library.FSHelperLibrary;
import com.seclore.fs.ws.client.pscp.PSConnection;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HotFolderCabinet extends HttpServlet {
    /** The value as it may stand in a script string of the page: backslash, quotes, angle brackets and ampersand as \xHH. */
    private static String escapeScript(String value) {
        if (value == null)
            return null;
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray())
            escaped.append("\\'\"<>&".indexOf(c) < 0 ? String.valueOf(c) : String.format("\\x%02x", (int) c));
        return escaped.toString();
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	response.setContentType("text/html;charset=UTF-8");
                ServletOutputStream oStream = response.getOutputStream();
                // A missing Referer leaves urlref null, so lastIndexOf below throws and the error
                // page is written instead.
                String urlref = escapeScript(request.getHeader("Referer"));
                PSConnection psConnection = null;
                String outHtml ="";
                String configContent = null;
                
                try {                	           		
                	configContent=InitSecloreConfigurationServlet.getConfigFileContent();
				} catch (Exception e) {					
					e.printStackTrace();
				}
                
                DMSXmlResponse dmsxmlResponse = new DMSXmlResponse(configContent);
		String server = dmsxmlResponse.getVal("server");
                String port = dmsxmlResponse.getVal("port");
                String app_name = dmsxmlResponse.getVal("app-name");		
                String url = "https://"+server+":"+port+"/"+app_name;
		try{
                psConnection = FSHelperLibrary.getPSConnection();
                String jsessionId=psConnection.getSessionId();

                // temp.jsp Page is getting called which is responsible for creating HF and HFP
                int lastSlash=urlref.lastIndexOf('/');
                String tempUrl=urlref.substring(0, lastSlash)+"/temp.jsp";

                // getting the desired parameters
                String folderIndex = escapeScript(request.getParameter("folderIndex_seclore"));
                String folderName = escapeScript(request.getParameter("folderName_seclore"));
                String strOwner = escapeScript(request.getParameter("strOwner_seclore"));
                String requestType = escapeScript(request.getParameter("requestType"));
                String hfId = escapeScript(request.getParameter("hfId"));

                // preparing params to be sent to the JSP that handles cabinet HF creation
                String params = "folderIndex%3D"+folderIndex+"%26folderName%3D"+folderName+"%26strOwner%3D"+strOwner;
                tempUrl=tempUrl+"%3F"+params;

				// performing a couple of encode replacements and sending it

				String encodedUrl = tempUrl.replace("://","%3A%2F%2F").replaceAll("/", "%2F");
				String redirectUrl ="";
				// Only an empty hfId leaves out psp_hf_id. A missing hfId is null rather than "",
				// so it takes the second branch.
				if("".equals(hfId)){
				// The Java literal "C:\\\\seclore" puts C:\\seclore into the URL.
				redirectUrl = url+"/DMSWebRequestHandler.do;jsessionid="+jsessionId+"?psp_redirect_url="+encodedUrl+"&psp_request_type="+requestType+"&psp_hf_name="+folderName+"&psp_classification_id=1&psp_session_token="+jsessionId+"&psp_hf_loc=C:\\\\seclore";
				}
				else{
					redirectUrl = url+"/DMSWebRequestHandler.do;jsessionid="+jsessionId+"?psp_redirect_url="+encodedUrl+"&psp_request_type="+requestType+"&psp_hf_id="+hfId+"&psp_hf_name="+folderName+"&psp_classification_id=1&psp_session_token="+jsessionId+"&psp_hf_loc=C:\\\\seclore";
				}
                // performing Redirection back to cabinet
                		outHtml="<html><body onload='window.open(\""+redirectUrl+"\");window.location=\""+urlref+"\"'</body></html>";
                oStream.println(outHtml);				
                // releasing the connection established with Seclore
				FSHelperLibrary.releasePSConnection(psConnection);
				// Nulled after release so that finally does not release the same connection a
				// second time.
				psConnection = null;
		} catch(Exception ex){
			HttpSession session = request.getSession(true);
			String error_message = EWUtility.getResourceBundle(session,"odadmingen").getString("AUTHENTICATION_ERROR");
			outHtml="<html><body onload=\"alert('"+error_message+"'); window.location='"+urlref+"';\"></body></html>";
			oStream.println(outHtml);
			ex.printStackTrace();
			// The return still runs finally, which closes the output stream.
			return;
		} finally {
			if (psConnection != null)
				FSHelperLibrary.releasePSConnection(psConnection);
			oStream.close();
		}           
    }
}
