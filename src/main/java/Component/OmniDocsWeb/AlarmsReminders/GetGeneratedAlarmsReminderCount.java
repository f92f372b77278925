/*
 * Adds the count of generated alarms for the logged in user to the counts of pending folder and
 * document reminders and returns the sum as "totalAlarmsReminders". It makes three server calls
 * with the session's cabinet and user db id: one alarm request and two reminder requests that
 * differ only in their last argument. Only the alarm reply's Status decides whether an error or
 * the total is returned.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetGeneratedAlarmsReminderCount extends ComponentBase {

    /*
     * @brief not used; the requests are built in generateOutputParameterlist.
     * @throws exception
     */
	@Override
    public void generateInputXml() throws Exception {
    }

    /*
     * @brief counts the generated alarms and the pending folder and document reminders.
     * @throws exception
     * @return a JSON string with the total count or the error
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
        String outXml = "";
        String ipXml = "";
        String token = "";
        String alarmIdList = "";
        String alarmsIdList = "";
        String option="";
        String remindersIdList = "";
        String reminderIdList = "";
        String inputXMLDoc = "";
        String outputXMLDoc = "";

        String cabinet="";
        String userDbId="";
        String getLoggedinUserId="";
        String xmlString = "";
        String outputXml = "";
        String alarmCount="";
        String reminderCountFolder = "";
        String reminderCountDocument = "";
	    int totalAlarmsReminders = 0;
        DMSXmlResponse alarmListXmlResponse = new DMSXmlResponse("");

        try {

            cabinet = sessionBean.getCabinetName();
            userDbId = sessionBean.getUserDbId();

            DMSInputXml inputXml = new DMSInputXml();
            
            // The logged in user's index is passed as a string. The reply's AlarmCount becomes the
            // first term of the total.
            xmlString = inputXml.getGetAllAlarmsXml(cabinet, userDbId, "Y", null, "B", null, "P", "Y", "Y",sessionBean.getLoggedInUser().getUserIndex()+"","0","250","A");

            // This inner catch lets execution continue after a failed call. Any count not read
            // stays "", and Integer.parseInt("") then throws, which sends control to the outer
            // catch.
            try {
                outputXml = sessionBean.execute(xmlString);
                alarmListXmlResponse = new DMSXmlResponse(outputXml);
                alarmCount = alarmListXmlResponse.getVal("AlarmCount");

                // "F" fetches folder reminders, "D" document reminders
                xmlString = inputXml.getGetPendingRemindersXml(cabinet,userDbId,"","T","B",null,"0","A","","250","P","Y",null,"F");
                inputXMLDoc = inputXml.getGetPendingRemindersXml(cabinet,userDbId,"","T","B",null,"0","A","","250","P","Y",null,"D");
                
    			// Both reminder requests run in turn, and each reply's NoOfRecordsFetched is the
    			// count for its kind.
    			outputXml = sessionBean.execute(xmlString);
    			outputXMLDoc = sessionBean.execute(inputXMLDoc);
                DMSXmlResponse reminderListXmlResponsefolder = new DMSXmlResponse(outputXml);
                DMSXmlResponse reminderListXmlResponsedocument = new DMSXmlResponse(outputXMLDoc);
                reminderCountFolder = reminderListXmlResponsefolder.getVal("NoOfRecordsFetched");
                reminderCountDocument = reminderListXmlResponsedocument.getVal("NoOfRecordsFetched");
                
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // For example, AlarmCount "3", folder "2" and document "1" give 6. A non-numeric value
            // throws NumberFormatException.
            totalAlarmsReminders = Integer.parseInt(alarmCount) + Integer.parseInt(reminderCountFolder) + Integer.parseInt(reminderCountDocument);

        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to an empty response means the Status check below reads the empty response
            // rather than an earlier alarm reply.
            alarmListXmlResponse = new DMSXmlResponse("");
        }
        // The two reminder replies' Status values are never checked, so a failed reminder call
        // still yields a total when the alarm reply succeeded.
        if (!alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0")) {
            JSONObject json_response = new JSONObject();
            return json_response.put("Status", "Error:" + alarmListXmlResponse.getVal("Error")).toString();
        } else {
            JSONObject json_response = new JSONObject();
            return json_response.put("totalAlarmsReminders", totalAlarmsReminders).toString();

        }
    }

    /**
     * Initializes the object of generated alarms/reminders count member class
     * @return void
     */
    @Override
    public void initializeObject(HttpServletRequest _request, EWSessionBean session_Bean, HttpSession _session) throws Exception {
        // Sets the request, sessionBean and session fields that generateOutputParameterlist reads.
        request = _request;
        sessionBean = session_Bean;
        session = _session;
    }
}
