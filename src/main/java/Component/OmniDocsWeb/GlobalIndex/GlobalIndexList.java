/*
 * Lists global index fields as JSON. generateInputXml reads the optional IndexType from the
 * JSONRequest attribute and stores a global-index-list request in inputXml.
 * generateOutputParameterlist then executes that XML through the session bean and maps each
 * returned Field to an object, so it must be called after generateInputXml. initializeObject
 * supplies the request, session bean and session that both methods read.
 */
package Component.OmniDocsWeb.GlobalIndex;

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

public class GlobalIndexList extends ComponentBase 
{
    public void generateInputXml() throws Exception
    {
		DMSInputXml dmsInputXml = new DMSInputXml();
        String sGlobalIndexType = "";
		
        try 
        {
        	// An empty JSON string or a missing IndexType leaves the index type null rather than
        	// empty.
        	if (request.getAttribute("JSONRequest").toString().length() != 0) 
            {
                JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
                if (jsonObject != null && jsonObject.has("IndexType")) 
                {
                    sGlobalIndexType = jsonObject.getString("IndexType");
                } 
                else
                {
                    sGlobalIndexType = null;
                }
            } 
            else 
            {
                sGlobalIndexType = null;
            }
        	
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
            // Only the printed stack trace keeps the parse error's detail; the thrown IOException
            // carries a fixed message.
            throw new IOException("Error parsing JSON request string");
        }

        inputXml= dmsInputXml.getGetGlobalIndexListXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(), "G", sGlobalIndexType, "0", "2500");
    }

    public String generateOutputParameterlist() throws Exception
    {
        String sGlobalIndexList = "";
        DMSXmlResponse globalIndexListResponse = null;
        DMSXmlList dmsxmlList = null;
        JSONObject responseJsonObject = new JSONObject();
        JSONArray responseJsonArray = new JSONArray();

        try 
        {
        	// If the call fails or the response cannot be parsed, the result is an object
        	// {"Status": message} instead of an array, so callers can receive two different
        	// shapes.
        	sGlobalIndexList = sessionBean.execute(inputXml);
        	globalIndexListResponse = new DMSXmlResponse(sGlobalIndexList);
        } 
        catch (Exception e)
        {
            responseJsonObject.put("Status", e.getMessage());
            return responseJsonObject.toString();
        }

        dmsxmlList = globalIndexListResponse.createList("GlobalIndexes", "Field");

        // reInitialize rewinds to the first Field under GlobalIndexes and skip moves to the next
        // one, so each Field yields one JSON object in the array.
        dmsxmlList.reInitialize(true);

        while (dmsxmlList.hasMoreElements(true)) 
        {
            JSONObject giObject = new JSONObject();
        	// The output keys differ from the XML tags; for example, FieldSecureFlag is exposed as
        	// Secure.
        	giObject.put("GIName", dmsxmlList.getVal("IndexName"));
        	giObject.put("GIId", dmsxmlList.getVal("IndexId"));
        	giObject.put("GIType", dmsxmlList.getVal("IndexType"));
        	giObject.put("Pickable", dmsxmlList.getVal("Pickable"));
        	giObject.put("Secure", dmsxmlList.getVal("FieldSecureFlag"));
        	
            responseJsonArray.put(giObject);
            dmsxmlList.skip(true);
        }

        return responseJsonArray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
    {
        this.request=request;
        this.sessionBean=sessionBean;
        this.session=session;
        String optionalParam=this.request.getParameter("OptionalParameters");
        // The literal text "null", in any case, counts as absent; otherwise "a,b" adds a and b to
        // requiredParameters.
        if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
        {
            StringTokenizer str=new StringTokenizer(optionalParam,",");
            while(str.hasMoreElements())
                requiredParameters.add((String)str.nextElement());
        }
    }
}
