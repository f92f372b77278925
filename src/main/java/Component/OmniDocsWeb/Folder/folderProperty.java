/*
 * Returns the properties of one folder. It sends a folder-property request for the FolderIndex in
 * the JSON request, then an ancestor-list request for the folder's parent to build a readable
 * path. The reply groups the data definition index, the access type, the folder details (including
 * the path) and one object per data definition field. A failed property call returns only the
 * server's Error text under Status, while a failed path lookup is ignored and leaves the path
 * short or empty. All the work is in generateOutputParameterlist, which fills inputXml itself.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@SuppressWarnings("unused")
public class folderProperty extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        DMSInputXml dmsInputXml = new DMSInputXml();
        // DD/MM/YYYY is passed as the default for the cabinet's DateFormat setting, which is used
        // to cut dates below.
        String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");

        try {
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            // FolderIndex is required; without it, the JSONException becomes an IOException with a
            // fixed message.
            String folderIndex = jsonObject.getString("FolderIndex");

            inputXml = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, folderIndex, "Y");

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }
        String indexValue = "";
        String dataDefName = "";
        //Fetch folder properties
        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
        }

        DMSXmlList fieldsList = null;
        // The field list is taken from this response before inputXml is reused for the ancestor
        // request.
        fieldsList = outputXml.createList("Fields", "Field");

        JSONObject resultObject = new JSONObject();

        JSONObject dataDefObj = new JSONObject();

        dataDefObj.put("DataDefIndex", outputXml.getVal("DataDefIndex"));
        resultObject.put("dataDefObj", dataDefObj);

        JSONObject accessTypeObj = new JSONObject();
        accessTypeObj.put("AccessType", outputXml.getVal("AccessType"));
        resultObject.put("accessTypeObj", accessTypeObj);

        JSONObject folderDetails = new JSONObject();

        // A DataDefIndex of "0" is reported as the name None.
        if (!outputXml.getVal("DataDefIndex").equalsIgnoreCase("0")) {
            dataDefName = outputXml.getVal("DataDefName");
        } else {
            dataDefName = "None";
        }

        folderDetails.put("DataDefName", dataDefName);
        folderDetails.put("Owner", outputXml.getVal("Owner"));
        // OwnerIndex is read from the response's Index value.
        folderDetails.put("OwnerIndex", outputXml.getVal("Index"));
        folderDetails.put("OwnerType", outputXml.getVal("OwnerType"));
        folderDetails.put("FolderName", outputXml.getVal("FolderName"));
        folderDetails.put("FolderIndex", outputXml.getVal("FolderIndex"));
        folderDetails.put("FolderType", outputXml.getVal("FolderType"));
        folderDetails.put("ImageVolumeIndex", outputXml.getVal("ImageVolumeIndex"));
        folderDetails.put("ParentFolderIndex", outputXml.getVal("ParentFolderIndex"));
        folderDetails.put("NoOfSubFolders", outputXml.getVal("NoOfSubFolders"));
        folderDetails.put("NoOfDocuments", outputXml.getVal("NoOfDocuments"));
        // Revised and creation dates are cut to the date part, while AccessDateTime is passed
        // through with its time.
        folderDetails.put("RevisedDateTime", EWUtility.dateWithOutTime(outputXml.getVal("RevisedDateTime"), dateFormat));
        folderDetails.put("CreationDateTime", EWUtility.dateWithOutTime(outputXml.getVal("CreationDateTime"), dateFormat));
        folderDetails.put("AccessDateTime", outputXml.getVal("AccessDateTime"));
        folderDetails.put("EnableFTSFlag", outputXml.getVal("EnableFTSFlag"));
        folderDetails.put("OwnerInheritance", outputXml.getVal("OwnerInheritance"));
        folderDetails.put("FolderLock", outputXml.getVal("FolderLock"));

        // LockByUserID is included only when FolderLock is Y, in either case.
        if (outputXml.getVal("FolderLock").equalsIgnoreCase("Y")) {
            folderDetails.put("LockByUserID", outputXml.getVal("LockByUserID"));
        }

        folderDetails.put("VersionFlag", outputXml.getVal("VersionFlag"));
        folderDetails.put("Comment", outputXml.getVal("Comment"));
        folderDetails.put("LoginUserRights", outputXml.getVal("LoginUserRights"));
        folderDetails.put("OwnerType", outputXml.getVal("OwnerType"));
        folderDetails.put("ACL", outputXml.getVal("ACL"));
        String parentFolderIndex = outputXml.getVal("ParentFolderIndex");

        //retrieve folder path
        String folderPath = "";
        String ft = "";

        try {
            inputXml = dmsInputXml.getGetAncestorListXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentFolderIndex, "N");
            String retAncestorListXml = sessionBean.execute(inputXml);
            DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
            DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");
            while (ancestorfolderList.hasMoreElements()) {
                String ancestorIndex = ancestorfolderList.getVal("FolderIndex");
                String ancestorParentIndex = ancestorfolderList.getVal("ParentFolderIndex");
                if (!ancestorIndex.equals("0") && (ancestorParentIndex.equals("0"))) {

                }

                // Every ancestor except the session's start folder is preceded by a slash, and the
                // names are appended in the order the list returns them.
                if (!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(sessionBean.getStartFolderId()))) {
                    folderPath += "/";
                }
                ft = ancestorfolderList.getVal("FolderType");
                String fn = ancestorfolderList.getVal("FolderName");

                folderPath += fn;
                ancestorfolderList.skip();
            }
            // Drops everything up to and including the first slash. Example: start folder Root,
            // then A, then B builds Root/A/B, which becomes A/B; without the start folder, /A/B
            // also becomes A/B.
            if (folderPath.indexOf("/") != -1) {
                folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
            }
        } catch (Exception e) {

        }

        // If the lookup threw, folderPath holds whatever was built before the failure, unstripped
        // and possibly empty.
        folderDetails.put("FolderPath", folderPath);

        resultObject.put("folderDetailsObj", folderDetails);

        JSONArray dataDefFields = new JSONArray();

        // Rewinds the field list before walking it; the skip at the end of each pass advances it.
        fieldsList.reInitialize();
        while (fieldsList.hasMoreElements()) {

            JSONObject fieldObject = new JSONObject();

            fieldObject.put("IndexId", fieldsList.getVal("IndexId"));
            fieldObject.put("IndexName", fieldsList.getVal("IndexName"));

            String indexType = fieldsList.getVal("IndexType");

            //format the value as a date for date-type fields
            indexValue = fieldsList.getVal("IndexValue");
            // Values of date fields (IndexType D, in any case) lose their time part; other values
            // are copied as they are.
            if (indexType.equalsIgnoreCase("D")) {
                fieldObject.put("IndexValue", EWUtility.dateWithOutTime(indexValue, dateFormat));
            }
            else {
                fieldObject.put("IndexValue", fieldsList.getVal("IndexValue"));
            }
            fieldObject.put("IndexType", fieldsList.getVal("IndexType"));
            fieldObject.put("IndexLength", fieldsList.getVal("IndexLength"));
            fieldObject.put("IndexAttribute", fieldsList.getVal("IndexAttribute"));
            fieldObject.put("IndexFlag", fieldsList.getVal("IndexFlag"));
            // ValueExist carries the server's pickable value.
            fieldObject.put("ValueExist", fieldsList.getVal("pickable"));

            dataDefFields.put(fieldObject);

            fieldsList.skip();

        }

        resultObject.put("dataDefFields", dataDefFields);

        return resultObject.toString();

    }

    /**
     * Keeps the request, session bean and session for the output method. It adds each
     * comma-separated OptionalParameters name to requiredParameters, skipping a parameter that is
     * absent, empty or the text null.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String OptionalParam = this.request.getParameter("OptionalParameters");

        if (OptionalParam != null && !OptionalParam.equalsIgnoreCase("null") && !OptionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(OptionalParam, ",");

            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());

            }

        }
    }
}
