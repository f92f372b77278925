/*
 * Changes a user's password inside an existing session. It reads a JSON body with the cabinet, the
 * user and both passwords, then decrypts the two passwords with BlowFish in "DES" mode. It builds
 * a change-password request XML, runs it through the session bean and returns only the reply's
 * Status value as a JSON string. initializeObject must run before generateOutputParameterlist,
 * because the latter reads the request and session bean stored there; generateInputXml does
 * nothing here.
 */
package Component.OmniDocsWeb.Password;

import Component.ComponentBase;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangePassword extends ComponentBase
{
	@Override
	public void generateInputXml() throws Exception
	{
	}

	
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception{
		this.request = request;
		this.sessionBean=sessionBean;
		this.session=session;
		
	}
	
	@Override
	public String generateOutputParameterlist() throws Exception
	{	
		// Lines are joined with no separator between them. If reading fails, the error is only
		// printed and an empty buffer goes on to parsing, which then throws.
		StringBuffer jb = new StringBuffer();
		String line = null;
		try {
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null)
				jb.append(line);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String cabinetName;
		String userName;
		String oldPassword;
		String newPassword;		

		try {
			// All four keys must be present; getString throws JSONException for a missing key, so
			// nothing reaches the server.
			JSONObject jsonObject = new JSONObject(jb.toString());
			cabinetName = jsonObject.getString("cabinetName");	
			userName = jsonObject.getString("userName");	
			oldPassword = jsonObject.getString("oldPassword");	
			newPassword = jsonObject.getString("newPassword");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		DMSInputXml dmsInputXml = new DMSInputXml();    
		JSONObject resultObj=new JSONObject();

		BlowFish bf = new BlowFish();
		newPassword = bf.decrypt(newPassword
				, "DES"); 
		oldPassword = bf.decrypt(oldPassword
				, "DES"); 


		String ipxml= dmsInputXml.getChangeUserPasswordXML(cabinetName,userName,oldPassword,newPassword);
		// The request runs on the session bean's own connection rather than through a fixed server
		// address.
		String opxml = sessionBean.execute(ipxml);
		DMSXmlResponse outputResponse = new DMSXmlResponse(opxml);
		String status = outputResponse.getVal("Status");
		resultObj.put("Status", status);

		return resultObj.toString();
	}

}
