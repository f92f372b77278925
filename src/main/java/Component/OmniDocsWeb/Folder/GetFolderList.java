/*
 * Answers a request for one batch of folders. It reads paging and sort options from the JSON
 * request attribute and turns them into a folder-list request for the session's cabinet. The
 * request is executed through the session bean, and the returned folder entries are converted into
 * JSON. All of this happens in generateOutputParameterlist, which fills inputXml itself, so
 * generateInputXml does nothing. The reply holds cabinet info, one object per folder and the
 * record counts the server reports; a failed call returns only the server's Error text under
 * Status.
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
public class GetFolderList extends ComponentBase {

    @Override
    public void generateInputXml() throws Exception {
    }

    @SuppressWarnings("resource")
    @Override
    public String generateOutputParameterlist() throws Exception {

    	// DD/MM/YYYY is passed as the default for the cabinet's DateFormat setting, and the date
    	// fields below are cut to that format.
    	String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
        String fetchDirection = "";
        String sortOrder = "";
        String folderIndex = "";

        DMSInputXml dmsInputXml = new DMSInputXml();

        try {

            JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
            // Every request key is optional; an absent one leaves an empty string that is passed
            // on unchanged.
            folderIndex = "";
            if (jsonObject.has("FolderIndex")) {
                folderIndex = jsonObject.getString("FolderIndex");
            }

            String previousIndex = "";
            if (jsonObject.has("PreviousIndex")) {
                previousIndex = jsonObject.getString("PreviousIndex");
            }

            String lastSortField = "";
            if (jsonObject.has("LastSortField")) {
                lastSortField = jsonObject.getString("LastSortField");
            }

            String noOfRecordsToFetch = "";
            if (jsonObject.has("NoOfRecordsToFetch")) {
                noOfRecordsToFetch = jsonObject.getString("NoOfRecordsToFetch");
            }
            String orderByString = "";

            if (jsonObject.has("OrderBy")) {
                orderByString = jsonObject.getString("OrderBy");
            }

            sortOrder = "";
            if (jsonObject.has("SortOrder")) {
                sortOrder = jsonObject.getString("SortOrder");

            }
            String prevOrNext = "";

            if (jsonObject.has("BatchOption")) {
                prevOrNext = jsonObject.getString("BatchOption");
            }

            String orderBy = "";
            // Maps the column name to the code the request expects. ModifiedDateTime and
            // RevisedDateTime share code 5, and any other name, including an empty one, leaves
            // orderBy empty.
            switch (orderByString) {
                case "Name":
                    orderBy = "2";
                    break;
                case "Owner":
                    orderBy = "3";
                    break;
                case "ModifiedDateTime":
                    orderBy = "5";
                    break;
                case "RevisedDateTime":
                    orderBy = "5";
                    break;
            }

            // With no usable sort order, the folders are sorted ascending.
            if (EWUtility.isNullOrUndefinedConstant(sortOrder)) {
                sortOrder = "A";
            }
            // Picks the fetch direction. No BatchOption fetches in the sort order. Prev reverses
            // it: D gives A, and anything else gives D. Next keeps A and turns anything else into
            // D. Any other BatchOption value is passed on unchanged. Example: SortOrder A with
            // Prev gives D.
            if (prevOrNext == null || prevOrNext.equals("")) {
                prevOrNext = sortOrder;
            } else {
                if (prevOrNext.equals("Prev")) {
                    if (sortOrder.equals("D")) {
                        prevOrNext = "A";
                    } else {
                        prevOrNext = "D";
                    }
                } else if (prevOrNext.equals("Next")) {
                    if (sortOrder.equals("A")) {
                        prevOrNext = "A";
                    } else {
                        prevOrNext = "D";
                    }
                }
            }
            fetchDirection = prevOrNext;
            inputXml = dmsInputXml.getGetFolderListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
                    folderIndex, previousIndex, lastSortField, noOfRecordsToFetch, orderBy, "N", "N", prevOrNext, null, "G");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException("Error parsing JSON request string");
        }

        //fetch folder list
        String retXml = sessionBean.execute(inputXml);
        DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

        // A Status other than "0" ends the method with just the server's Error text under Status.
        if (!outputXml.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
        }

        DMSXmlList folderList = null;
        folderList = outputXml.createList("Folders", "Folder");
        boolean isAscending = true;

        // isAscending is false only when the fetch direction and the sort order are A and D in
        // either pairing, and that flag then drives how the list is walked. Example: SortOrder A
        // with Prev gives direction D, so isAscending becomes false. Values other than A and D
        // keep it true.
        if (fetchDirection.equals("D") && sortOrder.equals("A")) {
            isAscending = false;
        }

        if (fetchDirection.equals("A") && sortOrder.equals("D")) {
            isAscending = false;
        }

        JSONArray jsonArray = new JSONArray();

        JSONObject cabinetObject = new JSONObject();
        cabinetObject.put("CabinetName", sessionBean.getCabinetName());
        cabinetObject.put("CabinetID", "0");

        JSONObject batching = new JSONObject();
        batching.put("NoOfRecordsFetched", outputXml.getVal("NoOfRecordsFetched"));
        batching.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));

        JSONObject finalObject = new JSONObject();
        finalObject.put("CabinetInfo", cabinetObject);

        // The same isAscending value goes to reInitialize, hasMoreElements and skip, so the start
        // point, end test and step all agree.
        folderList.reInitialize(isAscending);
        while (folderList.hasMoreElements(isAscending)) {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
            String dataDefIndex = folderList.getVal("DataDefIndex");
            String dataDefName = "";
            // A DataDefIndex of "0" is shown as the name None instead of the server's DataDefName.
            if (dataDefIndex.equalsIgnoreCase("0")) {
                dataDefName = "None";
            } else {

                dataDefName = folderList.getVal("DataDefName");
            }

            jsonObject.put("DataDefIndex", dataDefIndex);
            jsonObject.put("DataDefName", dataDefName);
            jsonObject.put("FolderName", folderList.getVal("FolderName"));
            jsonObject.put("CreationDateTime", EWUtility.dateWithOutTime(folderList.getVal("CreationDateTime"), dateFormat));
            jsonObject.put("RevisedDateTime", EWUtility.dateWithOutTime(folderList.getVal("RevisedDateTime"), dateFormat));
            jsonObject.put("Owner", folderList.getVal("Owner"));
            jsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));

            jsonArray.put(jsonObject);

            folderList.skip(isAscending);

        }

        finalObject.put("FolderInfo", jsonArray);
        finalObject.put("BatchingInfo", batching);

        return finalObject.toString();

    }

    /**
     * Stores the request, session bean and session on the inherited fields that the output method
     * reads. It then adds each comma-separated name in OptionalParameters to requiredParameters.
     * The list is left untouched when the parameter is absent, empty or the text null, and
     * StringTokenizer drops empty entries such as the gap in a,,b.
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
