/*
 * Reads the stored preferences for the session's user and returns them as a JSON string with
 * thirteen keys. A single user SQL request is built from the cabinet name and user DB id and run
 * through sessionBean.execute. If the response's PreferenceXML is non-empty, each value is read
 * from its own response element, with fallbacks for the preferred group, annotation color and
 * annotation thickness. Otherwise a fixed set of defaults is used, apart from the document batch
 * size, which comes from the session. Errors from the request or its parsing are passed on to the
 * caller.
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

public class GetUserPreference extends ComponentBase {

    public void generateInputXml() throws Exception {
    }

    public String generateOutputParameterlist() throws Exception {

        // Every local is assigned in both branches except doclistSortPreferences, which the
        // empty-preference branch leaves null.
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
        // These defaults survive the stored-preference branch whenever the matching element is
        // empty.
        String AnnotationColor = "#FF0000";
        String AnnotationThickness = "3";
        String PreferedSearchConfigurationIndex = "-1";

        String strTemp = "";

        DMSInputXml ipXml = new DMSInputXml();

        String strSelXml = ipXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
        strTemp = "";
        try {
            strTemp = sessionBean.execute(strSelXml);
            DMSXmlResponse prResp = new DMSXmlResponse(strTemp);
            // An empty PreferenceXML picks the fixed defaults in the else branch; any other value
            // means the user's own values are read.
            if (!"".equals(prResp.getVal("PreferenceXML"))) {

                folderBatchSize = prResp.getVal("FolderBatchSize");
                docBatchSize = prResp.getVal("DocumentBatchSize");
                searchBatchSize = prResp.getVal("DocSearchBatchSize");
                listViewContent = prResp.getVal("ListViewContents");
                pickListBatchSize = prResp.getVal("PickListBatchSize");
                // The FTS batch size is never read from the response; it is "10" in both branches.
                ftsBatchSize = "10";
                strTemp = prResp.getVal("PreferedGroup");
                // The stored group is kept only up to its first '#': "5#Sales" gives "5", while
                // null, any-case "null" or a value with no '#' is replaced by "1#Everyone" and
                // gives "1".
                if (strTemp == null || strTemp.equalsIgnoreCase("null") || strTemp.indexOf("#") == -1) {
                    strTemp = "1" + "#" + "Everyone";
                }
                // Safe from an index error because the check above guarantees strTemp contains
                // '#'.
                preferedGroup = strTemp.substring(0, strTemp.indexOf("#"));
                preferredFilter = prResp.getVal("PreferedFilter");
                nativeAppDocTypes = prResp.getVal("NativeAppDocTypes");
                doclistSortPreferences = prResp.getVal("DoclistSortPreferences");
                // Only color and thickness fall back on an empty element; the other values,
                // including PreferedSearchConfigurationIndex, are used exactly as returned.
                if (!"".equals(prResp.getVal("AnnotationColor"))) {
                    AnnotationColor = prResp.getVal("AnnotationColor");
                }
                if (!"".equals(prResp.getVal("AnnotationThickness"))) {
                    AnnotationThickness = prResp.getVal("AnnotationThickness");
                }
                PreferedSearchConfigurationIndex = prResp.getVal("PreferedSearchConfigurationIndex");
            } else {
                folderBatchSize = "10";
                // Unlike the other defaults, this one comes from the session rather than from a
                // literal.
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
            // Rethrown as-is, so failures from execute or from parsing reach the caller unchanged.
            throw e;
        }

        // Key names match the response elements read above, except FtsBatchSize, which has no
        // source element.
        JSONObject preferenceObject = new JSONObject();
        preferenceObject.put("FolderBatchSize", folderBatchSize);
        preferenceObject.put("DocumentBatchSize", docBatchSize);
        preferenceObject.put("DocSearchBatchSize", searchBatchSize);
        preferenceObject.put("ListViewContents", listViewContent);
        preferenceObject.put("PickListBatchSize", pickListBatchSize);
        preferenceObject.put("FtsBatchSize", ftsBatchSize);
        preferenceObject.put("PreferedGroup", preferedGroup);
        preferenceObject.put("PreferedFilter", preferredFilter);
        preferenceObject.put("NativeAppDocTypes", nativeAppDocTypes);
        preferenceObject.put("DoclistSortPreferences", doclistSortPreferences);
        preferenceObject.put("AnnotationColor", AnnotationColor);
        preferenceObject.put("AnnotationThickness", AnnotationThickness);
        preferenceObject.put("PreferedSearchConfigurationIndex", PreferedSearchConfigurationIndex);
        return preferenceObject.toString();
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
