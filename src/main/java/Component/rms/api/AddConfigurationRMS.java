/*
 * Updates an existing RMS configuration folder from a JSON request and returns a JSON result.
 * initializeObject must run first, because it stores the request, session bean and HTTP session
 * that generateOutputParameterlist reads. That method parses the JSONRequest attribute and looks
 * up the System_Config data definition and its field ids through sessionBean.execute. It then
 * builds and sends a change-folder-property request whose data fields carry the configuration
 * name, a type comment, a fixed category and the whole request JSON. Two known server error codes
 * are remapped, and a non-zero Status in the reply is thrown as an EWException.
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

public class AddConfigurationRMS extends ComponentBase {

    /**
     * Left empty: the request for this component is built and executed inside
     * generateOutputParameterlist.
     */
    public void generateInputXml() throws Exception {
    }

    /**
     * Returns a JSON string with Success and ReloadId, or throws. A JSONException while reading
     * the request becomes an IOException. An EWException from the lookup calls inside the first
     * try is not caught there and propagates unchanged.
     */
    public String generateOutputParameterlist() throws Exception {
        String inputxml = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        String outputxml = "";
        String reloadId = "";
        try {
            // The JSON comes from the request attribute JSONRequest, not from a parameter. The
            // whole parsed object is later stored verbatim in the ConfigXML field.
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            JSONObject configJson = jsonObject.getJSONObject("rmsConfiguration");
            String configurationName = configJson.getString("configurationName");
            JSONObject flags = configJson.getJSONObject("flags");
            String folderIndex	= flags.getString("folderId"); // jo folder index aa raha hai, to phir isme to jis config folder ko ham modify karne ja rahe hai uski hi index hai.

            JSONArray searchOn = configJson.getJSONArray("searchOn");
            // Folds the checked searchOn entries into one letter: Record alone gives R, Filepart
            // alone gives P, both give X, and none leaves the empty string. Example: Record
            // checked then Filepart checked gives R, then X; in the reverse order it gives P, then
            // X.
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
            // A draft gets the comment without the flag; otherwise the flag is appended. Example:
            // type A, not a draft, flag X gives RMSProcessFile - A - X, while a draft gives
            // RMSProcessFileDraft - A.
            String comment = "RMSProcessFileDraft - "+configJson.getString("type");
            if(!flags.getBoolean("isDraft"))
                comment = "RMSProcessFile - "+configJson.getString("type")+" - "+flag;
            String ownerIndex = "" + sessionBean.getLoggedInUser().getUserIndex();
            // Resolves the System_Config data definition by name and then reads its properties, so
            // the field ids used below come from the server rather than being fixed in code.
            String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
            String opxml2 = "";
            opxml2 = sessionBean.execute(ipxml2);
            DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
            String datadefIndex = xmlresp2.getVal("ObjectIndex");
            String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
            String opxml3 = "";
            opxml3 = sessionBean.execute(ipxml3);
            DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
            DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
            String CriterionNameId ="";
            String ConfigXMLId = "";
            String CriterionTypeId = "";
            String CriterionCategoryId = "";
            // Compares each field's IndexName case-insensitively with the four needed names. A
            // name that is not found leaves its id as the empty string, and a name that appears
            // twice keeps the later IndexId. When the list is null, all four ids stay empty.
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
            // Builds four System_Config fields: CriterionName holds the configuration name,
            // CriterionType holds the comment, CriterionCategory holds the constant Tools, and
            // ConfigXML (type T rather than S) holds the full request JSON. User text goes through
            // escapeXml so that characters such as < or & cannot break the surrounding XML.
            String fieldsXml = new StringBuilder().append("<DataDefName>System_Config</DataDefName>").append("<Fields><Field>").append("<IndexId>").append(
                    CriterionNameId).append("</IndexId>").append("<IndexValue>").append(escapeXml(configurationName)).append("</IndexValue>").append("<IndexType>S</IndexType>").append(
                    "</Field>").append("<Field>").append("<IndexId>").append(CriterionTypeId).append("</IndexId>").append("<IndexValue>").append(escapeXml(comment)).append(
                    "</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>").append(CriterionCategoryId).append(
                    "</IndexId>").append("<IndexValue>").append("Tools").append("</IndexValue>").append("<IndexType>S</IndexType>")
                    .append("</Field>").append("<Field>").append("<IndexId>").append(ConfigXMLId).append("</IndexId>").append("<IndexValue>").append(escapeXml(jsonObject.toString())).append(
                            "</IndexValue>").append("<IndexType>T</IndexType>").append("</Field>").append("</Fields>").toString();
            // updates the properties and System_Config fields of the existing configuration folder
            inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "",
                    folderIndex, null, "1", "N", "", "", "N", comment, "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(),
                    "N", "255");
        } catch (JSONException e) {
            // The stack trace keeps the parser detail that the generic IOException message drops.
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }
        // Server errors -50173 and -50124 are rethrown as -90003 and -90006 with readable
        // messages, keeping the original exception as the cause. Any other EWException is rethrown
        // as is.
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
        // Joins name, index and parent with #. For example, FolderName Cfg1, FolderIndex 120 and
        // ParentFolderIndex 45 give Cfg1#120#45. The value is returned only after the Status check
        // passes.
        reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
        DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
        String status = xmlresponse.getVal("Status");
        // A reply with any Status other than "0" throws, using the reply's Error text as the
        // message and the status parsed as the code. So a call that returns normally can still
        // fail here.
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
     * Stores the request, session bean and HTTP session for later use, then adds each
     * comma-separated name from OptionalParameters to requiredParameters. A missing value, the
     * literal null in any case, or an empty string adds nothing. StringTokenizer skips empty
     * tokens, so a,,b adds a and b.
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
