/*
 * Creates a group, named by the request JSON's "GroupName", in the session's cabinet and returns
 * the group's name and index as a JSON string. generateOutputParameterlist builds the add-group
 * request with DMSInputXml, sends it through sessionBean.execute and copies GroupName and
 * GroupIndex from the response. If any step of that throws, it falls back to getGroupIdFromName,
 * which looks up the index for the requested name. initializeObject stores the request and session
 * bean that both of those methods read, so it has to be called before them.
 */
package Component.Users;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddGroup extends ComponentBase {

    public void generateInputXml() throws Exception {
    }

    public String generateOutputParameterlist() throws Exception {

        // Parsed outside the try, so a missing JSONRequest attribute or malformed JSON reaches the
        // caller instead of the fallback below.
        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

        try {
            DMSInputXml inpXml = new DMSInputXml();
            String ipxml = "";

            String privileges = "000000000000";
            // Only the group name comes from the request; the cabinet and user DB id come from the
            // session and every other argument is a fixed literal.
            ipxml = inpXml.getAddGroupXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, inputJson.getString("GroupName"), null, null,
                    privileges, "Not Defined", "G", "", "1", "", "U");
            DMSXmlResponse xmlAddGroupResponse = null;
            String retAddGroupXml = sessionBean.execute(ipxml);
            xmlAddGroupResponse = new DMSXmlResponse(retAddGroupXml);

            JSONObject result = new JSONObject();
            // Both values are read from the server response, not echoed from the request.
            result.put("GroupName", xmlAddGroupResponse.getVal("GroupName"));
            result.put("GroupIndex", xmlAddGroupResponse.getVal("GroupIndex"));
            return result.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the try leads here, and the reply then pairs the requested name
            // with the index found by a separate name lookup.
            String groupIndex = getGroupIdFromName(inputJson.getString("GroupName"));
            JSONObject result = new JSONObject();
            result.put("GroupName", inputJson.getString("GroupName"));
            result.put("GroupIndex", groupIndex);
            
            return result.toString();
        }
    }
    
    public void initializeObject(HttpServletRequest request,
            EWSessionBean sessionBean, HttpSession session) throws Exception {
        StringTokenizer tokenizer = null;
        // These inherited fields are what the other methods read.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        // Each comma-separated token is appended to requiredParameters; StringTokenizer skips
        // empty tokens, so "a,,b" adds "a" and "b", while null, empty or any-case "null" adds
        // nothing.
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }
    
    public String getGroupIdFromName(String groupName) throws EWException {
        DMSInputXml dmsInputXml = new DMSInputXml();
        String groupIndex = "";
        // Kept in the inherited inputXml field rather than in a local variable.
        inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "G", groupName, "");

        String retXml = "";
        try {
            retXml = sessionBean.execute(inputXml);
        } catch (Exception e) {
        }

        DMSXmlResponse xmlresponse = new DMSXmlResponse(retXml);
        // The index is taken from the response's ObjectIndex element.
        groupIndex = xmlresponse.getVal("ObjectIndex");
        return groupIndex;

    }

}
