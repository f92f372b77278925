/*
 * Deletes folders by moving each one into the logged-in user's trash folder, sending one move
 * request per folder. It returns a single Status: "0" when every move succeeded, otherwise the
 * code of the first failure. Everything runs in generateOutputParameterlist; generateInputXml does
 * nothing.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@SuppressWarnings("unused")
public class deleteFolder extends ComponentBase {

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
                                 HttpSession session) throws Exception {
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

    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
        // fromId and parentId are #-separated lists, and both DeleteFolder keys are required.
        String fromID = inputJson.getJSONObject("DeleteFolder").getString("fromId");
        String toId = sessionBean.getLoggedInUser().getTrashFolderId();
        DMSInputXml dmsInputXml = new DMSInputXml();
        String parentId = inputJson.getJSONObject("DeleteFolder").getString("parentId");
        JSONObject result = new JSONObject();
        StringTokenizer st = new StringTokenizer(fromID, "#");
        StringTokenizer st1 = new StringTokenizer(parentId, "#");
        // With more than one parent token, folders and parents pair by position; otherwise the
        // whole parentId is the parent of every folder. Example: fromId 11#12 with parentId 5
        // moves both from 5, while 11#12 with 5#6 moves 11 from 5 and 12 from 6.
        boolean multipleParent = (st1.countTokens() > 1 ? true : false);
        boolean allMoved = true;
        String errorcode = "";

        String outputxml = "";
        DMSXmlResponse xmlResponse = new DMSXmlResponse();

        while (st.hasMoreElements()) {
            try {

                String folder = st.nextToken();
                String parent = "";
                if (multipleParent) {
                    // If there are fewer parent tokens than folders, nextToken throws here and the
                    // generic catch records that folder as failed.
                    parent = st1.nextToken();
                } else {
                    parent = parentId;
                }

                inputXml = dmsInputXml.getMoveFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", folder, toId, parent, "N",
                        "255", "Y");

                outputxml = sessionBean.execute(inputXml);
                xmlResponse = new DMSXmlResponse(outputxml);

                //checking if status is 0 or not
                if (allMoved) {
                    // Once allMoved is false, later responses are no longer checked.
                    if ("0".equals(xmlResponse.getVal("Status"))) {

                        allMoved = true;

                    } else {
                        allMoved = false;
                        errorcode = xmlResponse.getVal("Status");

                    }

                }
            } catch (EWException eWException) {
                // Only the first failure sets errorcode. An EWException with code 0 is reported by
                // its text instead, and the loop carries on with the remaining folders.
                if (allMoved)
                    errorcode = eWException.getErrorCode() != 0 ? String.valueOf(eWException.getErrorCode()) : "Error:" + eWException.toString();
                allMoved = false;

                // This Status is overwritten after the loop, so only errorcode reaches the reply.
                result.put("Status", "Error:" + eWException.toString());
            } catch (Exception e) {
                if (allMoved)
                    errorcode = "Error:" + e.toString();
                allMoved = false;
                result.put("Status", "Error:" + e.toString());

            }
        }

        if (allMoved == true) {
            result.put("Status", "0");
        } else {
            result.put("Status", errorcode);
        }
        return result.toString();

    }

}
