/*
 * Builds a folder location string for a parent folder index and returns it as JSON under the key
 * Location. generateInputXml does nothing, so generateOutputParameterlist reads ParentFolderIndex
 * and OwnerIndex from the JSONRequest attribute and builds the ancestor-list request itself. The
 * user's inbox gives "Inbox" and the trash folder gives "Trash". Any other folder triggers the
 * ancestor request and joins the folder names with '/'.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetAncesstorList extends ComponentBase {
    @Override
    public void generateInputXml() throws Exception {

    }

    @Override
    public String generateOutputParameterlist() throws Exception {

        JSONObject jsonObject = null;
        String parentIndex = "";
        String docOwnerIndex = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        try {
            jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            parentIndex = jsonObject.getString("ParentFolderIndex");
            docOwnerIndex = jsonObject.getString("OwnerIndex");

            inputXml = dmsInputXml.getGetAncestorListXml(sessionBean.getCabinetName(),
                    sessionBean.getUserDbId(), parentIndex, "N");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }

        String folderPath = "";
        String ft = "";
        JSONObject resultObject = new JSONObject();
        String strInboxName = "Inbox";

        if (!parentIndex.equals(sessionBean.getLoggedInUser().getInboxFolderId())) {
            if (docOwnerIndex.equals("2")) {
            }

            if (parentIndex.equals(sessionBean.getLoggedInUser().getTrashFolderId())) {
                folderPath = "Trash";
            } else {
                folderPath = "";
                // The ancestor-list request is executed only on this branch, so the inbox and
                // trash cases make no server call.
                String retAncestorListXml = sessionBean.execute(inputXml);
                DMSXmlResponse xmlAncestorResponse = new DMSXmlResponse(retAncestorListXml);
                DMSXmlList ancestorfolderList = xmlAncestorResponse.createList("Folders", "Folder");

                while (ancestorfolderList.hasMoreElements()) {
                    String ancestorFolderIndex = ancestorfolderList.getVal("FolderIndex");
                    String ancestorParentIndex = ancestorfolderList.getVal("ParentFolderIndex");

                    if (!ancestorFolderIndex.equals("0") && ancestorParentIndex.equals("0")) {
                    }
                    // A '/' is placed before every folder name except the session's start folder,
                    // and names are joined in the order the response lists them.
                    if (!ancestorfolderList.getVal("FolderIndex").equals(Integer.toString(sessionBean.getStartFolderId()))) {
                        folderPath = folderPath + "/";
                    }
                    ft = ancestorfolderList.getVal("FolderType");
                    String fn = ancestorfolderList.getVal("FolderName");
                    folderPath = folderPath + fn;
                    ancestorfolderList.skip();
                }

                // Everything up to and including the first '/' is dropped. With folders listed as
                // A (the start folder), B and C, the path "A/B/C" becomes "B/C". A path with no
                // '/' is kept as it is.
                if (folderPath.indexOf("/") != -1) {
                    folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                }
            }
        } else {
            folderPath = strInboxName;
        }

        resultObject.put("Location",folderPath);

        return resultObject.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }
}
