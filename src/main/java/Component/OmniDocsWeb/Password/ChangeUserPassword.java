/*
 * Changes a password without a session. The POST body is parsed as JSON, a cabinet name that holds
 * the local address is unwrapped, and both passwords are decrypted. A change-password XML is then
 * sent directly to the call broker at a fixed local address and port. Only the reply's Status
 * value is written back as a JSON object, and GET requests get an empty response.
 */
package Component.OmniDocsWeb.Password;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.encryption.DataEncryption;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeUserPassword extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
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
			// A body that could not be read arrives here as an empty string and fails parsing,
			// which turns into an IOException.
			JSONObject jsonObject = new JSONObject(jb.toString());
			cabinetName = jsonObject.getString("cabinetName");	
			userName = jsonObject.getString("userName");	
			oldPassword = jsonObject.getString("oldPassword");	
			newPassword = jsonObject.getString("newPassword"); //DES encrypted
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		DMSInputXml dmsInputXml = new DMSInputXml();    
		JSONObject resultObj=new JSONObject();
		BlowFish bf = new BlowFish();
		
		// A cabinet name holding the local address carries the real name as its third '~' part
		Boolean hasLocalAddress = false;
		if(cabinetName.contains("127.0.0.1")){
			String[] cabinetParts = cabinetName.split("~");
			cabinetName = cabinetParts[2];
			hasLocalAddress = true;
		}
		
		newPassword = bf.decrypt(newPassword
				, "DES"); 
		
			// How the old password is decrypted depends on the cabinet form: BlowFish "DES" when
			// the local address was found, DataEncryption otherwise. The new password always uses
			// BlowFish.
			if(hasLocalAddress){
				oldPassword = bf.decrypt(oldPassword
				, "DES"); 	
			} else {
			 oldPassword = DataEncryption.decrypt(oldPassword);
			}
			
		String ipxml = dmsInputXml.getChangeUserPasswordXML(cabinetName,userName,oldPassword,newPassword);

		DMSCallBroker objDMSCallBroker=new DMSCallBroker();
		String serverIP = "127.0.0.1";
		int serverPort = 3333;
		String encodingmode = "UTF-8";
		boolean encodingStatus = true;
		// The broker is called directly with a fixed host, port and UTF-8 encoding, so no session
		// or login is involved.
		String  retXml = objDMSCallBroker.execute(ipxml, serverIP, serverPort, encodingmode , 0, encodingStatus);			
		DMSXmlResponse outputResponse = new DMSXmlResponse(retXml);
		String status = outputResponse.getVal("Status");
		try {
			resultObj.put("Status", status);
		} catch (JSONException e) {
		}		
		// The response body is the JSON text alone, such as {"Status":"0"}, with no content type
		// set here.
		response.getWriter().write(resultObj.toString());
	}
}
