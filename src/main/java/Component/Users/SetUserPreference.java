/*
 * Updates one preference for the session's logged-in user and returns a JSON status. The request
 * JSON names the preference in "tag" and carries its new value under that same key. All current
 * preferences are first loaded exactly as in the read path, including the same defaults when
 * PreferenceXML is empty. The named value is then overwritten, and the full set of thirteen
 * values, together with the user index and site id, is written back in one setUserSqlInputXml
 * request. A write whose Status is not "0" becomes an exception carrying the response's Error
 * text.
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

public class SetUserPreference extends ComponentBase {

    public void generateInputXml() throws Exception {
    }

    public String generateOutputParameterlist() throws Exception {

        String folderBatchSize = "";
        String docBatchSize = "";
        String searchBatchSize = "";
        String listViewContent = "";
        String nativeAppDocTypes = "";
        String pickListBatchSize = null;
        String ftsBatchSize = null;
        String preferedGroup = null;
        String preferredFilter = null;
        String doclistSortPreferences = null;
        String AnnotationColor = "#FF0000";
        String AnnotationThickness = "3";
        // These mirror the read path's defaults; the loading step below overwrites all of them
        // except doclistSortPreferences when no stored preferences exist.
        String PreferedSearchConfigurationIndex = "-1";

        String tagToUpdate = "";
        String tagValue = "";

        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
        tagToUpdate = inputJson.getString("tag");
        // The value is looked up under the key that tag names:
        // {"tag":"AnnotationColor","AnnotationColor":"#00FF00"} gives tagToUpdate
        // "AnnotationColor" and tagValue "#00FF00".
        tagValue = inputJson.getString(tagToUpdate);
        // Both come from the session's logged-in user and are later sent as strings in the write
        // request.
        int userIndex = sessionBean.getLoggedInUser().userIndex;
        int siteId = sessionBean.getLoggedInUser().getSiteId();

        String strTemp = "";

        DMSInputXml ipXml = new DMSInputXml();

        String strSelXml = ipXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());

        // updateTag has an empty body, so strSelXml is used exactly as built above.
        updateTag(strSelXml);

        try {
            // The current values are loaded first because the write takes every preference at
            // once, so anything not named by tag must be sent back unchanged.
            strTemp = sessionBean.execute(strSelXml);
            DMSXmlResponse prResp = new DMSXmlResponse(strTemp);
            if (!"".equals(prResp.getVal("PreferenceXML"))) {

                folderBatchSize = prResp.getVal("FolderBatchSize");
                docBatchSize = prResp.getVal("DocumentBatchSize");
                searchBatchSize = prResp.getVal("DocSearchBatchSize");
                listViewContent = prResp.getVal("ListViewContents");
                pickListBatchSize = prResp.getVal("PickListBatchSize");
                ftsBatchSize = "10";
                strTemp = prResp.getVal("PreferedGroup");
                // Same group rule as when reading: "5#Sales" keeps "5", and a value with no '#'
                // becomes "1".
                if (strTemp == null || strTemp.equalsIgnoreCase("null") || strTemp.indexOf("#") == -1) {
                    strTemp = "1" + "#" + "Everyone";
                }
                // Safe because the check above guarantees strTemp contains '#'.
                preferedGroup = strTemp.substring(0, strTemp.indexOf("#"));
                preferredFilter = prResp.getVal("PreferedFilter");
                nativeAppDocTypes = prResp.getVal("NativeAppDocTypes");
                doclistSortPreferences = prResp.getVal("DoclistSortPreferences");
                // Color and thickness keep their defaults only when the stored element is empty.
                if (!"".equals(prResp.getVal("AnnotationColor"))) {
                    AnnotationColor = prResp.getVal("AnnotationColor");
                }
                if (!"".equals(prResp.getVal("AnnotationThickness"))) {
                    AnnotationThickness = prResp.getVal("AnnotationThickness");
                }
                PreferedSearchConfigurationIndex = prResp.getVal("PreferedSearchConfigurationIndex");
            } else {
                folderBatchSize = "10";
                // The default document batch size comes from the session, not from a literal.
                docBatchSize = sessionBean.getDocBatchSize();
                searchBatchSize = "10";
                listViewContent = "1110101110011110000";
                pickListBatchSize = "10";
                ftsBatchSize = "10";
                preferedGroup = "1"; // Everyone
                preferredFilter = "0";
                nativeAppDocTypes = "";
                AnnotationColor = "#FF0000";
                AnnotationThickness = "3";
                PreferedSearchConfigurationIndex = "-1";
            }
        } catch (Exception e) {
            throw e;
        }

        // An empty value, or a tag that matches no case, leaves every loaded value untouched, yet
        // the write below still runs and can still report success.
        if (tagValue != null && !tagValue.equals("")) {
            switch (tagToUpdate) {
                case "FolderBatchSize":
                    folderBatchSize = tagValue;
                    break;
                case "DocumentBatchSize":
                    docBatchSize = tagValue;
                    break;
                case "DocSearchBatchSize":
                    searchBatchSize = tagValue;
                    break;
                case "ListViewContents":
                    listViewContent = tagValue;
                    break;
                case "PickListBatchSize":
                    pickListBatchSize = tagValue;
                    break;
                case "FtsBatchSize":
                    ftsBatchSize = tagValue;
                    break;
                // The new group value is stored exactly as given, without the '#' split applied
                // when reading.
                case "PreferedGroup":
                    preferedGroup = tagValue;
                    break;
                case "PreferedFilter":
                    preferredFilter = tagValue;
                    break;
                case "NativeAppDocTypes":
                    nativeAppDocTypes = tagValue;
                    break;
                case "DoclistSortPreferences":
                    doclistSortPreferences = tagValue;
                    break;
                case "AnnotationColor":
                    AnnotationColor = tagValue;
                    break;
                case "AnnotationThickness":
                    AnnotationThickness = tagValue;
                    break;
                case "PreferedSearchConfigurationIndex":
                    PreferedSearchConfigurationIndex = tagValue;
                    break;
                default:

            }
        }
        // The write always carries all thirteen preferences; userIndex and siteId are converted
        // with String.valueOf.
        strSelXml = ipXml.setUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), String.valueOf(userIndex),
                folderBatchSize, docBatchSize, searchBatchSize, listViewContent,
                pickListBatchSize, ftsBatchSize,
                preferedGroup, preferredFilter,
                nativeAppDocTypes, doclistSortPreferences,
                String.valueOf(siteId), AnnotationColor, AnnotationThickness, PreferedSearchConfigurationIndex);

        try {
            strTemp = sessionBean.execute(strSelXml);
            DMSXmlResponse xmlResponse = new DMSXmlResponse(strTemp);
            // Any status other than exactly "0" raises an exception whose message is the
            // response's Error element, and the catch rethrows it unchanged to the caller.
            if (!xmlResponse.getVal("Status").equals("0")) {
                throw new Exception(xmlResponse.getVal("Error"));
            }
            JSONObject successObj = new JSONObject();
            successObj.put("Status", "0");
            // The message echoes the tag name, for example "AnnotationColor updated successfully".
            successObj.put("Message", tagToUpdate + " updated successfully");
            return  successObj.toString();
        } catch (Exception ee) {
            throw ee;
        }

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

    public void updateTag(String userSQLInputXML) throws Exception {

    }

}
