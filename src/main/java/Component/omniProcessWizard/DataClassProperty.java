/*
 * Takes a data-class index from the "JSONRequest" request attribute, asks the DMS session for that
 * data class's field definitions and returns them as a JSON array string, one object per field.
 * initializeObject has to run first, because it sets the request, sessionBean and session that
 * generateOutputParameterlist reads. generateInputXml does nothing; the request XML is built
 * inside generateOutputParameterlist and kept in the inherited inputXml field. Failures come back
 * as text with a "Status" key in place of the array.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DataClassProperty extends ComponentBase {

	@Override
	public void generateInputXml() throws Exception {
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		
		DMSXmlResponse xmlFieldListResponse;
		DMSXmlList fieldList;
		JSONArray jsonArray;
		DMSInputXml dmsInputXml = new DMSInputXml();
		String retFieldXml="";
		try {
			// Expects a body shaped like {"DCIndex":{"dataclassIndex":"..."}}. A parse failure or
			// a missing key is printed and rethrown as an IOException with a fixed message.
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			JSONObject dcIndex = jsonObject.getJSONObject("DCIndex");
			String dataclassIndex=dcIndex.getString("dataclassIndex");
			inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),dataclassIndex);
		} catch (JSONException e1) {
			
			e1.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}
		try {
            // An execute failure does not throw; the exception message is returned under "Status".
            retFieldXml = sessionBean.execute(inputXml);
        } catch (Exception e) {
            return "\"Status\":\"" + e.getMessage() + "\"";
        }
		 xmlFieldListResponse = new DMSXmlResponse(retFieldXml);
	        // Any status other than "0" (compared ignoring case) returns {"Status": <Error value>}
	        // in place of the field array.
	        if (!xmlFieldListResponse.getVal("Status").equalsIgnoreCase("0")) {
	            JSONObject error = new JSONObject();
	            error.put("Status", xmlFieldListResponse.getVal("Error"));
	            return error.toString();
	        }
	        fieldList = xmlFieldListResponse.createList("Fields", "Field");
	        jsonArray = new JSONArray();
	        fieldList.reInitialize(true);
	        while (fieldList.hasMoreElements(true)) {

	            JSONObject jsonObject = new JSONObject();
	            
	            jsonObject.put("IndexId", fieldList.getVal("IndexId"));
	            jsonObject.put("IndexName", fieldList.getVal("IndexName"));
	            jsonObject.put("IndexType", fieldList.getVal("IndexType"));
	            jsonObject.put("IndexFlag", fieldList.getVal("IndexFlag"));
	            jsonObject.put("IndexAttribute", fieldList.getVal("IndexAttribute"));
	            jsonObject.put("UsefulInfoFlag", fieldList.getVal("UsefulInfoFlag"));
	            jsonObject.put("IndexLength", fieldList.getVal("IndexLength"));
	            // Most keys are copied under their own names, but Pickable becomes ValueExist,
	            // RightsCheckFlag becomes CheckFlag and FieldSecureFlag becomes ISFieldSecured.
	            jsonObject.put("ValueExist", fieldList.getVal("Pickable"));
	            jsonObject.put("CheckFlag", fieldList.getVal("RightsCheckFlag"));
	            jsonObject.put("ISFieldSecured", fieldList.getVal("FieldSecureFlag"));
				              
	            	jsonArray.put(jsonObject);
	              
   
	            fieldList.skip(true);
	            
	        }
		
		
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
	        throws Exception {
	    this.request = request;
	    this.sessionBean = sessionBean;
	    this.session = session;
	    String optionalParam = this.request.getParameter("OptionalParameters");
	    // The parameter is skipped when absent, empty or the literal "null" in any case.
	    // StringTokenizer drops empty tokens, so "A,,B" adds just "A" and "B".
	    if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
	        StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
	        while (tokenizer.hasMoreElements())
	            this.requiredParameters.add((String) tokenizer.nextElement());
	    }
	}


	
	
}
