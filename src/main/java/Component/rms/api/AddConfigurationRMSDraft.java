/*
 * Creates a new RMS configuration folder beneath the System_Criteria folder from a JSON request
 * and returns a JSON result. Once initializeObject has stored the request and sessions,
 * generateOutputParameterlist parses JSONRequest. It resolves the System_Criteria folder index and
 * the System_Config data definition with its field ids through sessionBean.execute. It then sends
 * an add-folder request carrying the configuration name, a comment, a fixed category and the whole
 * request JSON. Two known server errors are remapped, and a non-zero Status in the reply is
 * thrown.
 */
package Component.rms.api;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddConfigurationRMSDraft extends ComponentBase {

    /**
     * Left empty: the add-folder request is built and sent inside generateOutputParameterlist.
     */
    public void generateInputXml() throws Exception {
    }

    /**
     * Returns a JSON string with Success and ReloadId, or throws. JSON parsing errors become
     * IOException. An EWException from the lookup calls in the first try passes through, because
     * only JSONException is caught there.
     */
    public String generateOutputParameterlist() throws Exception {
        String inputxml = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        String outputxml = "";
        String reloadId = "";
        try {
            // The JSON comes from the request attribute JSONRequest; the whole object is later
            // stored in the ConfigXML field of the new folder.
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            JSONObject configJson = jsonObject.getJSONObject("rmsConfiguration");
            String configurationName = configJson.getString("configurationName");

            JSONArray searchOn = configJson.getJSONArray("searchOn");
            // The checked searchOn entries reduce to one letter: R for Record only, P for Filepart
            // only, X for both in either order, and the empty string when neither is checked.
            String flag="";
            for ( int i=0; i<searchOn.length(); i++)
            {
                JSONObject obj = searchOn.getJSONObject(i);
                if(obj.getString("value").equalsIgnoreCase("Record") && obj.getBoolean("checked"))
                {
                    if(flag.equalsIgnoreCase("P"))
                        flag="X";
                    else
                        flag="R";
                }
                if(obj.getString("value").equalsIgnoreCase("Filepart") && obj.getBoolean("checked"))
                {
                    if(flag.equalsIgnoreCase("R"))
                        flag="X";
                    else
                        flag="P";
                }
            }
            String folderName = configurationName;
            // Unlike the non-draft form, this comment always carries the flag. Example: type A
            // with only Filepart checked gives RMSProcessFileDraft - A - P; with nothing checked
            // it ends in "- " followed by nothing.
            String comment = "RMSProcessFileDraft - "+configJson.getString("type")+" - "+flag;
            // The logged-in user's index, as a string, is passed as the owner of the new folder.
            String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
            // Looks up System_Criteria with object type F; its ObjectIndex becomes the parent of
            // the new folder. The data definition lookup below uses type X instead.
            String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
                    "System_Criteria", "0", "", "", "");
            String opxml1 = "";
            opxml1 = sessionBean.execute(ipxml1);
            DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
            String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
            // when adding the config, the folder will be created in System_Criteria
            // ipxml2 -> ye input XML hai, jo hame ye note krne me madat krega ki system_config name ka jo Document Class hai uski index kya hai
            String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
            String opxml2 = "";
            opxml2 = sessionBean.execute(ipxml2);
            DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
            // here we're extracting the index of the System_Config data definition
            // yha index o retrieve kr rahe hai ki System_config class kaunsi hai
            String datadefIndex = xmlresp2.getVal("ObjectIndex");
            // Reads the properties of the System_Config data definition so that the four field ids
            // come from the server.
            String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
            String opxml3 = "";
            opxml3 = sessionBean.execute(ipxml3);
            DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
            DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
            String CriterionNameId ="";
            String ConfigXMLId = "";
            String CriterionTypeId = "";
            String CriterionCategoryId = "";
            // Each field's IndexName is matched case-insensitively. A missing name leaves its id
            // empty, a repeated name keeps the later IndexId, and a null list leaves all four ids
            // empty.
            if (fieldList != null) {
                fieldList.reInitialize(true);
                while (fieldList.hasMoreElements(true)) {
                    if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName")){
                        CriterionNameId = fieldList.getVal("IndexId");
                    }
                    if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")){
                        CriterionTypeId = fieldList.getVal("IndexId");
                    }
                    if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory")){
                        CriterionCategoryId = fieldList.getVal("IndexId");
                    }
                    if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML")){
                        ConfigXMLId = fieldList.getVal("IndexId");
                    }
                    fieldList.skip(true);
                }
            }
            // CriterionName receives the configuration name, CriterionType the comment,
            // CriterionCategory the constant Tools, and ConfigXML (type T) the escaped request
            // JSON. Escaping keeps characters such as & or < in user text from breaking the XML.
            String fieldsXml = new StringBuilder().append("<DataDefName>System_Config</DataDefName>").append("<Fields><Field>").append("<IndexId>").append(
                    CriterionNameId).append("</IndexId>").append("<IndexValue>").append(escapeXml(configurationName)).append("</IndexValue>").append("<IndexType>S</IndexType>").append(
                    "</Field>").append("<Field>").append("<IndexId>").append(CriterionTypeId).append("</IndexId>").append("<IndexValue>").append(escapeXml(comment)).append(
                    "</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>").append(CriterionCategoryId).append(
                    "</IndexId>").append("<IndexValue>").append("Tools").append("</IndexValue>").append("<IndexType>S</IndexType>")
                    .append("</Field>").append("<Field>").append("<IndexId>").append(ConfigXMLId).append("</IndexId>").append("<IndexValue>").append(escapeXml(jsonObject.toString())).append(
                            "</IndexValue>").append("<IndexType>T</IndexType>").append("</Field>").append("</Fields>").toString();
            // creates the configuration folder under System_Criteria with the System_Config fields
            inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, folderName, null, "S",
                    "", "W", null, null, null, comment, ownerIndex, null, null, null, null,
                    null, null, "50", "0", "0", "N", "", fieldsXml);
        } catch (JSONException e) {
            // The printed stack trace keeps the parser detail that the IOException message drops.
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }
        // -50173 becomes Configuration Limit Reached with code -90003, and -50124 becomes
        // Configuration already exists with code -90006. The original exception is kept as the
        // cause, and any other code is rethrown unchanged.
        try {
            outputxml = sessionBean.execute(inputxml);
        } catch (EWException ex)
        {
            if (ex.getErrorCode() == -50173)
                throw new EWException("Configuration Limit Reached", -90003, ex);
            if (ex.getErrorCode() == -50124)
                throw new EWException("Configuration already exists", -90006, ex);
            throw ex;
        }
        DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
        String folderIndex = xmlResp.getVal("FolderIndex");
        String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
        String foldName = xmlResp.getVal("FolderName");
        // Identifies the new folder as name#index#parent. For example, FolderName Cfg1,
        // FolderIndex 120 and ParentFolderIndex 45 give Cfg1#120#45.
        reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        String status = xmlresponse.getVal("Status");
        // A reply with any Status other than "0" throws, with the reply's Error text and the
        // status parsed as the code, even though execute returned normally.
        if(!status.equals("0")) {
            throw new EWException(xmlresponse.getVal("Error"), Integer.parseInt(status));
        }
        JSONObject resultObj = new JSONObject();
        resultObj.put("Success", "Configuration Added Successfully");
        resultObj.put("ReloadId", reloadId);
        return resultObj.toString();
    }

    /**
     * Escapes the five XML special characters; null becomes an empty string. Example: a<b & 'c'
     * becomes a&lt;b &amp; &apos;c&apos;.
     */
    private static String escapeXml(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Stores the request, session bean and HTTP session, then adds each comma-separated name from
     * OptionalParameters to requiredParameters. A missing value, the literal null in any case, or
     * an empty string adds nothing, and empty tokens such as the middle of a,,b are skipped.
     */
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String optionalParam = this.request.getParameter("OptionalParameters");
        if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
            StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
            while (tokenizer.hasMoreElements()) {
                this.requiredParameters.add((String) tokenizer.nextElement());
            }
        }
    }
}
