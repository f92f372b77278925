/*
 * Sets the reminders given in the "JSONRequest" request attribute through one set reminder call on
 * the document server and reports the outcome as JSON. Each "|" entry is split into four values
 * and turned into one reminder fragment; the fragments are joined and sent in a single execute for
 * the session's cabinet and user db id. The reply's Status then chooses between an error and a
 * success message. initializeObject must run first so that request and sessionBean are set.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Reminders extends ComponentBase {

    /*
     * @brief not used; the set reminders request is built in generateOutputParameterlist.
     * @throws exception
     */
	@Override
    public void generateInputXml() throws Exception {
    }

    /*
     * @brief sets the reminders given in the JSON request ("|" separated entries of "," separated attributes).
     * @throws exception
     * @return a JSON string with the success message or the error
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
        DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse("");
        String operationType = "N";
        Logger exLog = EWLogger.getLogger("exceptionlog");
        try {
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
            String reminderData = inputJson.getJSONObject("Reminders").getString("RemindersData");
            operationType = inputJson.getJSONObject("Reminders").getString("OperationType");
            DMSInputXml inputXml = new DMSInputXml();
            String docName = "";
            String retReminderXml = "";
            Vector<String> vecReminder = new Vector<String>();
            Vector<String> vecDocName = new Vector<String>();
            String reminderXml = "";
            String status = "";
            String entry = "";
            String reminderAttr[] = new String[4];
            // A RemindersData value of "0", in any case, means there is nothing to set, so success
            // is returned without calling the server.
            if (!reminderData.equalsIgnoreCase("0")) {
                StringTokenizer st1 = new StringTokenizer(reminderData, "|");
                while (st1.hasMoreTokens()) {
                    entry = st1.nextToken();
                    // The split limit of 4 keeps commas inside the last value, so "10,A,X,hi,
                    // there" gives "10", "A", "X" and "hi, there". copyOf pads a shorter split
                    // with nulls, so an entry with fewer than four values makes trim throw, and
                    // the exception is caught below.
                    reminderAttr = Arrays.copyOf(entry.split(",", 4), 4);
                    // Values are passed as slot 0, slot 2, slot 3 (untrimmed) and "B". Type "F"
                    // then adds "", slot 1 and "F"; any other type adds only slot 1.
                    if (operationType.equalsIgnoreCase("F")) {
                        reminderXml += inputXml.getRemindersList(reminderAttr[0].trim(), reminderAttr[2].trim(), reminderAttr[3], "B", "", reminderAttr[1].trim(), "F");
                    } else {
                        reminderXml += inputXml.getRemindersList(reminderAttr[0].trim(), reminderAttr[2].trim(), reminderAttr[3], "B", reminderAttr[1].trim());
                    }
                }
                // All fragments are sent in one request, so two "|" entries set two reminders in a
                // single server call.
                String setReminderXml = inputXml.getSetReminderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), reminderXml);
                retReminderXml = sessionBean.execute(setReminderXml);
                reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
                DMSXmlList setReminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
                setReminderList.reInitialize();
                while (setReminderList.hasMoreElements()) {
                    String reminderIndex = setReminderList.getVal("ReminderIndex");
                    String reminderDateTime = setReminderList.getVal("ReminderDateTime");
                    setReminderList.skip();
                }
                status = reminderListXmlResponse.getVal("Status");

            } else {
                return new JSONObject().put("Success","Reminders have set successfully").toString();
            }
        } catch (Exception e) {
            exLog.debug("", e);
            e.printStackTrace();
        }
        // The check follows the try, so after a caught exception the result depends on the
        // response last assigned, either the empty one from the start or the server reply. A
        // Status other than "0" becomes "Error:" plus the reply's Error value.
        if (!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")) {
            JSONObject json_response = new JSONObject();
            return json_response.put("Status", "Error:" + reminderListXmlResponse.getVal("Error")).toString();
        } else {
            JSONObject json_response = new JSONObject();
            return json_response.put("Success","Reminders have set successfully").toString();
        }
    }

    /**
     * Initializes the object of set Reminders member class
     * @return void
     */
    @Override
    public void initializeObject(HttpServletRequest _request, EWSessionBean session_Bean, HttpSession _session) throws Exception {
        // Stores the caller's request, session bean and session in the inherited fields that
        // generateOutputParameterlist reads.
        request = _request;
        sessionBean = session_Bean;
        session = _session;
    }

}
