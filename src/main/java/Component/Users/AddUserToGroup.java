/*
 * Adds the users in the request JSON's "UserIndexList" to the group given by "GroupIndex" and
 * reports the outcome as a small JSON string. The request XML is built from those two values plus
 * the session's cabinet and user DB id, sent through sessionBean.execute, and the outcome is
 * judged by the response's Status.
 */
package Component.Users;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddUserToGroup extends ComponentBase {

    public void generateInputXml() throws Exception {
    }

    public String generateOutputParameterlist() throws Exception {

        
        DMSXmlResponse xmlAddUserToGroupResponse = null;
        // Parsed outside the try, so a bad or missing JSONRequest propagates to the caller.
        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

        try {
            DMSInputXml inpXml = new DMSInputXml();
            String ipxml = "";
            // UserIndexList is passed on as one string, without being split here.
            ipxml= inpXml.getAddUsersToGroupExtXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),inputJson.getString("GroupIndex"),inputJson.getString("UserIndexList"));
            String retXml = sessionBean.execute(ipxml);
            xmlAddUserToGroupResponse = new DMSXmlResponse(retXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The response stays null when anything in the try threw, so both an exception and any
        // Status other than "0" yield {"Error":""}; only Status "0", compared ignoring case,
        // yields {"Status":"Success"}.
        if (xmlAddUserToGroupResponse == null || !xmlAddUserToGroupResponse.getVal("Status").equalsIgnoreCase("0")) 
         return new JSONObject().put("Error","").toString();
        return new JSONObject().put("Status","Success").toString();
    }

    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        StringTokenizer tokenizer = null;
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String optionalParam = this.request.getParameter("OptionalParameters");
        // Tokens are split on commas and appended to requiredParameters; empty, null or any-case
        // "null" input adds nothing.
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }
}
