/*
 * Deletes the alarms or reminders listed in the "JSONRequest" request attribute through one server
 * call and reports the reply as JSON. The ids arrive as one "#" separated string, each id is
 * wrapped as an XML fragment, and the joined fragments form a single delete request for the
 * session's cabinet and user db id. initializeObject must run before generateOutputParameterlist
 * so that request and sessionBean are set.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class DeleteAlarmsReminders extends ComponentBase {

    /*
     * @brief not used; the delete request is built in generateOutputParameterlist.
     * @throws exception
     */
	@Override
    public void generateInputXml() throws Exception {
    }

    /*
     * @brief deletes the alarms or reminders whose "#" separated ids are given in the JSON request.
     * @throws exception
     * @return a JSON string with the success flag or the error
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
        String outXml = "";
        String ipXml = "";
        String token = "";
        String alarmIdList = "";
        String alarmsIdList = "";
        String remindersIdList = "";
        String reminderIdList = "";

        DMSXmlResponse xmlResponse = new DMSXmlResponse("");
        Logger exLog = EWLogger.getLogger("exceptionlog");

        try {
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

            // DeleteAlarms is checked first, so when both keys are present only alarms are
            // deleted; with neither key no call is made and the status check below reads the empty
            // response built above.
            if(inputJson.has("DeleteAlarms")){
                alarmsIdList=inputJson.getJSONObject("DeleteAlarms").getString("AlarmsIdList");
                // StringTokenizer skips empty tokens, so "5##7" gives two ids, 5 and 7. The count
                // is taken before the loop, so it matches the number of nextToken calls.
                StringTokenizer st = new StringTokenizer(alarmsIdList,"#");
                int noOfAlarms = st.countTokens();
                DMSInputXml inXml = new DMSInputXml();
                for(int i=0;i<noOfAlarms;i++)
                {
                    token = st.nextToken();
                    // Each id is wrapped as an alarm fragment and appended to one list for a
                    // single delete request.
                    alarmIdList += inXml.getAlarmXml(token);
                }
                ipXml = inXml.getDeleteAlarmsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), alarmIdList);
                outXml = sessionBean.execute(ipXml);
                xmlResponse = new DMSXmlResponse(outXml);
            }
            else if(inputJson.has("DeleteReminders")){
                remindersIdList=inputJson.getJSONObject("DeleteReminders").getString("RemindersIdList");
                StringTokenizer st = new StringTokenizer(remindersIdList,"#");
                int noOfReminders = st.countTokens();
                DMSInputXml inXml = new DMSInputXml();
                for(int i=0;i<noOfReminders;i++)
                {
                    token = st.nextToken();
                    // Reminder ids are wrapped with getReminderIndex rather than as alarm
                    // fragments.
                    reminderIdList += inXml.getReminderIndex(token);
                }
                ipXml = inXml.getDeleteReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), reminderIdList);
                outXml = sessionBean.execute(ipXml);
                xmlResponse = new DMSXmlResponse(outXml);
            }

        } catch (Exception e) {
            exLog.debug("", e);
            e.printStackTrace();
        }
        // Any Status other than "0" becomes "Error:" plus the reply's Error value; success carries
        // an empty string.
        if (!xmlResponse.getVal("Status").equalsIgnoreCase("0")) {
            JSONObject json_response = new JSONObject();
            return json_response.put("Status", "Error:" + xmlResponse.getVal("Error")).toString();
        } else {
            JSONObject json_response = new JSONObject();
            return json_response.put("Success","").toString();
        }
    }

    /**
     * Initializes the object of delete alarms/reminders member class
     * @return void
     */
    @Override
    public void initializeObject(HttpServletRequest _request, EWSessionBean session_Bean, HttpSession _session) throws Exception {
        // Fills the inherited fields that generateOutputParameterlist reads.
        request = _request;
        sessionBean = session_Bean;
        session = _session;
    }
}
