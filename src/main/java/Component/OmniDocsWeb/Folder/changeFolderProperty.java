/*
 * Updates a folder's properties. generateInputXml turns the JSON request into a
 * change-folder-property request held in inputXml, and generateOutputParameterlist sends that
 * request and reports success or the server's error. The second method sends whatever inputXml
 * holds, so the first must run before it. Field values are passed on as given; none is reformatted
 * here.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@SuppressWarnings("unused")
public class changeFolderProperty extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
        DMSInputXml dmsInputXml = new DMSInputXml();

		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        String OwnerIndex = "";
        String OwnerType = "";
        try {
            String fieldListXML = ""; //to hold the fieldlist xml that is to be formed from the JSON request
            String dataDefXml = ""; //to hold the datadefxmll
            StringBuffer buf = new StringBuffer();

            //from the json request get the required input params
            JSONArray fieldList = new JSONArray();
            JSONObject datadefIndex = null;
            JSONObject folderDetailsObj = null;
            JSONObject folderId = null;
            JSONObject accessType = new JSONObject();
            String access = null;

            // datadefIndex, folderDetailsObj and folderId are required objects: a missing one
            // throws JSONException, which ends as the IOException below. dataFieldsList,
            // accessType, OwnerIndex and OwnerType are optional.
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

            if (jsonObject.has("dataFieldsList")) {
                fieldList = jsonObject.getJSONArray("dataFieldsList");

            }
            datadefIndex = jsonObject.getJSONObject("datadefIndex");
            folderDetailsObj = jsonObject.getJSONObject("folderDetailsObj");
            folderId = jsonObject.getJSONObject("folderId");

            if (jsonObject.has("accessType")) {
                accessType = jsonObject.getJSONObject("accessType");
            }
            // accessType is a nested object whose own accessType key holds the value; without that
            // key, access stays null.
            if(accessType.has("accessType")) {
            access = accessType.getString("accessType");
			}
            // Absent owner keys become null rather than empty strings and are passed to the
            // request as null.
            if (jsonObject.has("OwnerIndex")) {
                OwnerIndex = jsonObject.getString("OwnerIndex");

            } else {
                OwnerIndex = null;

            }
            if (jsonObject.has("OwnerType")) {
                OwnerType = jsonObject.getString("OwnerType");

            } else {
                OwnerType = null;

            }
            String indexValue = "";

            // form the field list Xml from the JSON
            for (int i = 0; i < fieldList.length(); i++) {
                JSONObject field = fieldList.getJSONObject(i);
                indexValue = field.getString("IndexValue");
                buf.append(dmsInputXml.getChangeDocPropFieldXml(field.getString("IndexId"), field.getString("IndexType"),indexValue	));

            }

            fieldListXML += buf.toString();

            // The joined field XML is wrapped together with the data definition index into the
            // data-definition part of the request.
            dataDefXml = dmsInputXml.getChangeFolderPropDataDefXml(fieldListXML, datadefIndex.getString("DataDefIndex"));

            // The remaining values come from folderDetailsObj, which must hold FolderName,
            // VersionFlag, Comment, Owner and EnableFTSFlag; the nulls fill arguments this request
            // leaves unset.
            inputXml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), null, access,
            		folderId.getString("folderId"), folderDetailsObj.getString("FolderName"), null, null, null, null, folderDetailsObj.getString("VersionFlag"),
            		folderDetailsObj.getString("Comment"), null, dataDefXml, folderDetailsObj.getString("Owner"), folderDetailsObj.getString("EnableFTSFlag"), null,OwnerType, OwnerIndex);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }
    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        //Execute the change folder property request
        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
        
        // Status "0" means success; anything else returns the server's Error text under Status.
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
        }
        return new JSONObject().put("Success", "propertioes changed succesffulyy").toString();
    }

    /**
     * Keeps the request, session bean and session, then adds the comma-separated
     * OptionalParameters names to requiredParameters, unless the parameter is absent, empty or the
     * text null.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
                                 HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;

        String OptionalParam = this.request.getParameter("OptionalParameters");

        if (OptionalParam != null && !OptionalParam.equalsIgnoreCase("null")
                && !OptionalParam.equals("")) {
            StringTokenizer str = new StringTokenizer(OptionalParam, ",");

            while (str.hasMoreElements()) {
                requiredParameters.add((String) str.nextElement());
            }

        }

    }

}
