/*
 * Files one or more documents into a file plan folder through the RMS record API and returns the
 * call's status as JSON. Once initializeObject has stored the request and sessions,
 * generateOutputParameterlist reads the destination, data definition, physical-copy choice, field
 * values and document indexes from the JSONRequest attribute. It loads these into an RMRecord
 * built on the rmsSession held in the HTTP session and calls NGRM_FileDocumentToFilePlan once.
 * Failure details held on the record are reported in the JSON rather than thrown.
 */
package Component.rms.api;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.record.RMRecord;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.xmlapi.utilclasses.RMDataField_Util;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FileDocumentToFilePlan extends ComponentBase {
    public void generateInputXml() throws Exception {

    }

    /**
     * Only JSON parsing errors become IOException. Numeric strings such as DestinationFolderId,
     * DataDefIndex, IndexId and IndexLength are parsed later with Integer.parseInt, outside that
     * try, so a non-numeric value throws NumberFormatException.
     */
    public String generateOutputParameterlist() throws Exception
    {
        String destinationFolderId = "0", dataDefIndex = "", dataDefName = "", physicalCopy = "";
        JSONArray documents = new JSONArray();
        JSONArray fieldsArr = new JSONArray();
        RMRecord rmRecord = null;
        DMSInputXml dmsInputXml = new DMSInputXml();
        try {
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            destinationFolderId = jsonObject.getString("DestinationFolderId");
            dataDefIndex = jsonObject.getString("DataDefIndex");
            dataDefName = jsonObject.getString("DataDefName");
            physicalCopy = jsonObject.getString("PhysicalCopy");
            documents = jsonObject.getJSONArray("documents");
            fieldsArr = jsonObject.getJSONArray("fieldList");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }
        // The record is built on the RMS session stored under rmsSession in the HTTP session. Its
        // destination folder and data definition are set before any fields or documents are added.
        rmRecord = new RMRecord((RMSSession) session.getAttribute("rmsSession"));
        rmRecord.setM_iDestFolderIndex(Integer.parseInt(destinationFolderId));
        rmRecord.setm_iDataDefinitionIndex(Integer.parseInt(dataDefIndex));
        rmRecord.setM_strDataDefName(dataDefName);
        // Each fieldList entry becomes one data field, appended to the record's data definition in
        // request order. IndexId, IndexLength and IndexAttribute arrive as strings and are parsed
        // to int.
        for(int i = 0; i<fieldsArr.length(); i++)
        {
            JSONObject fieldObj = fieldsArr.getJSONObject(i);
            RMDataDefFields_Base objDataFields = new RMDataField_Util();
            objDataFields.setm_iDataFieldIndex(Integer.parseInt(fieldObj.getString("IndexId")));
            objDataFields.setm_strDataFieldType(fieldObj.getString("IndexType"));
            // a date value arrives as MM/dd/yyyy and is converted to yyyy-MM-dd
            if (fieldObj.getString("IndexType").equalsIgnoreCase("D")) {
                if (!fieldObj.getString("IndexValue").equalsIgnoreCase("")) {
                    // A non-empty date must have three slash-separated parts, so m/d/y becomes
                    // y-m-d. A value with fewer parts throws ArrayIndexOutOfBoundsException, and
                    // an empty value is passed on unchanged.
                    String[] date = fieldObj.getString("IndexValue").split("/");
                    objDataFields.setM_strDataFieldValue(date[2] + "-" + date[0] + "-" + date[1]);
                } else {
                    objDataFields.setM_strDataFieldValue(fieldObj.getString("IndexValue"));
                }
            } else {
                objDataFields.setM_strDataFieldValue(fieldObj.getString("IndexValue"));
            }
            objDataFields.setm_strDataFieldName(fieldObj.getString("IndexName"));
            objDataFields.setM_iDataFieldLength(Integer.parseInt(fieldObj.getString("IndexLength")));
            objDataFields.setm_iFieldAttribute(Integer.parseInt(fieldObj.getString("IndexAttribute")));
            rmRecord.m_objRMDataDefinition.m_vectListFields.add(objDataFields);
        }
        // Document indexes are added as strings in request order; an empty documents array adds
        // none.
        for(int i = 0; i<documents.length(); i++)
        {
            JSONObject obj = documents.getJSONObject(i);
            rmRecord.m_vectRecord.add(obj.getString("DocumentIndex"));
        }

        // any value other than "Does not exist" marks a physical copy as present
        if (!physicalCopy.equals("Does not exist"))
            rmRecord.setm_chPhysicalCopyExists('Y');
        else
            rmRecord.setm_chPhysicalCopyExists('N');
        // The returned status always goes into the result. The error fields are added only when
        // the record's exception main code is non-zero, and ErrorCode then repeats that same
        // status value.
        int status = rmRecord.NGRM_FileDocumentToFilePlan();

        JSONObject resultObj = new JSONObject();
        resultObj.put("Status", status);
        if(rmRecord.m_objRMSException.getm_iMainCode()!=0)
        {
            resultObj.put("ErrorCode", status);
            resultObj.put("ErrorDescription", rmRecord.m_objRMSException.getm_strErrDescription());
            resultObj.put("ErrorSubject", rmRecord.m_objRMSException.getm_strErrSubject());
        }
        return resultObj.toString();
    }

    /**
     * Stores the request, session bean and HTTP session, then adds each comma-separated name from
     * OptionalParameters to requiredParameters. Nothing is added for a missing value, the literal
     * null in any case, or an empty string.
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
