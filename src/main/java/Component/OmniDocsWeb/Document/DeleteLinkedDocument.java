/*
 * Removes global-index links between a document and the values in a list of fields, in both
 * directions, through the DMS session, and returns JSON with a Status. All the work is in
 * generateOutputParameterlist, which reads the top-level JSONRequest attribute. For each field it
 * sends two delete requests one after the other, overwriting the inherited inputXml field each
 * time. generateInputXml is empty, and initializeObject must have set the request and session bean
 * before the call.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * This is a DeleteLinkedDocument class, used to delete linked
 * docindex to custom index.
 *
 * It accepts the JSON as follows 
 * {
 *     "DocumentIndex" : "267.23463",
 *     "Fields" : [
 *         {
 *             "IndexID": "f2",
 *             "IndexValue": "win1234",
 *             "IndexType": "S"  
 *         }
 *     ]
 * }
 *
 * It returns the JSON with message "Success" or an error message.
 *
 */
public class DeleteLinkedDocument extends ComponentBase
{
    
    public DeleteLinkedDocument()
    {
    }

    @Override
    public void generateInputXml() throws Exception
    {
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        DMSInputXml dmsInputXml = new DMSInputXml();
        
        String fieldsString = "";
        String outputXml = "";
        JSONObject response = new JSONObject();
        
        try {
            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            
            // Get Document index
            String docIndex = null;
            // A missing DocumentIndex leaves docIndex null, and that null is passed into both
            // requests.
            if (jsonObject.has("DocumentIndex"))
                docIndex = jsonObject.getString("DocumentIndex");
            
            // Without Fields, or with an empty array, no request is sent and the reply is {} with
            // no Status key.
            if (jsonObject.has("Fields")) {
                JSONArray fields = jsonObject.getJSONArray("Fields");
                for (int i=0; i < fields.length(); i++) {
                    // getJSONObject and getString throw JSONException when an entry or any of
                    // IndexID, IndexValue and IndexType is missing. That ends the loop at that
                    // field.
                    JSONObject fieldObj = fields.getJSONObject(i);
                    
                    inputXml = dmsInputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docIndex, fieldObj.getString("IndexID"), fieldObj.getString("IndexValue"), fieldObj.getString("IndexType"));
                    outputXml = sessionBean.execute(inputXml);
                    DMSXmlResponse addGlobalIndexResponse = new DMSXmlResponse(outputXml);
                    
                    // Status 0 and -50132 both count as success, and the first success sets
                    // "Success". A failure replaces Status with the reply's Error text. Because
                    // each failure overwrites the last, the text from the final failing call is
                    // what is returned.
                    if (addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0") || addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("-50132"))
                        response.put("Status", response.has("Status") ? response.getString("Status") : "Success");
                    else
                        response.put("Status", addGlobalIndexResponse.getVal("Error"));
                    
                    /*
                     * Delete the reverse link: the field value as the object
                     * and the document index as the index value.
                     */
                    inputXml = dmsInputXml.getDeleteGlobalIndexFromDocumentXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), fieldObj.getString("IndexValue"), fieldObj.getString("IndexID"), docIndex, fieldObj.getString("IndexType"));
                    outputXml = sessionBean.execute(inputXml);
                    addGlobalIndexResponse = new DMSXmlResponse(outputXml);
                    
                    // A success keeps the Status already set, so a failure on an earlier call or
                    // field is not hidden by a later success.
                    if (addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("0") || addGlobalIndexResponse.getVal("Status").equalsIgnoreCase("-50132"))
                        response.put("Status", response.has("Status") ? response.getString("Status") : "Success");
                    else
                        response.put("Status", addGlobalIndexResponse.getVal("Error"));
                    
                }
            }

            return response.toString(); 
        } catch (JSONException e) {
            e.printStackTrace();
            response.put("Status", "Error parsing JSON request string");
            return response.toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
	this.request = request;
	this.sessionBean = sessionBean;
	this.session = session;
	String optionalParam = this.request.getParameter("OptionalParameters");
	if (!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
	{
	    StringTokenizer paramTokenizer = new StringTokenizer(optionalParam, ",");
	    while (paramTokenizer.hasMoreElements())
		this.requiredParameters.add((String) paramTokenizer.nextElement());
	}
    }

}
