/*
 * Turns the alarm data in the "JSONRequest" request attribute into one set alarms call on the
 * document server and returns the outcome as a JSON string. initializeObject must run first,
 * because generateOutputParameterlist reads the inherited request and sessionBean fields that it
 * fills. Each "|" entry becomes one alarm fragment, all fragments go out in a single execute, and
 * the reply's Status picks between an error and a success message.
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

public class Alarms extends ComponentBase {

    /*
     * @brief not used; the set alarms request is built in generateOutputParameterlist.
     * @throws exception
     */
	@Override
    public void generateInputXml() throws Exception {
    }

    /*
     * @brief sets the alarms given in the JSON request ("|" separated entries of "," separated attributes).
     * @throws exception
     * @return a JSON string with the success message or the error
     */
    @Override
    public String generateOutputParameterlist() throws Exception {
        DMSXmlResponse alarmListXmlResponse = new DMSXmlResponse("");
        // These defaults apply when the JSON lacks the values; IncludeSubFolders is optional, so
        // includesub stays "N" when the key is absent.
        String operationType = "N";
        String includesub = "N";
        Logger exLog = EWLogger.getLogger("exceptionlog");
        try {
            JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
            String alarmData = inputJson.getJSONObject("Alarms").getString("AlarmsData");
            operationType = inputJson.getJSONObject("Alarms").getString("OperationType");
            if(inputJson.getJSONObject("Alarms").has("IncludeSubFolders")==true){
		   		includesub=inputJson.getJSONObject("Alarms").getString("IncludeSubFolders");
		   }
            DMSInputXml inputXml = new DMSInputXml();
            String retAlarmXml = "";
            String alarmXml = "";
            String status = "";
            String entry = "";
            String alarmAttr[] = new String[3];
            // An AlarmsData value of "0", in any case, means nothing to set: success is returned
            // at once and the server is never called.
            if (!alarmData.equalsIgnoreCase("0")) {
                StringTokenizer st1 = new StringTokenizer(alarmData, "|");
                int i = 0;
                while (st1.hasMoreTokens()) {
                    entry = st1.nextToken();
                    StringTokenizer st2 = new StringTokenizer(entry, ",");
                    // Each entry refills the same three-slot array from index zero, so "a,b,c"
                    // fills slots 0 to 2; a fourth value would pass the array's end and throw into
                    // the catch below.
                    i = 0;
                    while (st2.hasMoreTokens()) {
                        alarmAttr[i++] = st2.nextToken();
                    }
                    // Operation type "F" builds the fragment with "F" and the sub-folder flag as
                    // an extra argument; any other type uses "D" and no flag.
                    if (operationType.equalsIgnoreCase("F")) {
                        alarmXml += inputXml.getAlarmXml("U", "F", alarmAttr[0], alarmAttr[1], alarmAttr[2], "B", "N", includesub);
                    } else {
                        alarmXml += inputXml.getAlarmXml("U", "D", alarmAttr[0], alarmAttr[1], alarmAttr[2], "B", "N");
                    }
                }
                // The fragments are joined into one request, so "a,b,c|d,e,f" sets two alarms in a
                // single server call.
                String setAlarmXml = inputXml.getSetAlarmsXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), alarmXml);
                retAlarmXml = sessionBean.execute(setAlarmXml);
                alarmListXmlResponse = new DMSXmlResponse(retAlarmXml);

                status = alarmListXmlResponse.getVal("Status");
                if (!status.equalsIgnoreCase("0")) {
                }
            } else {
                return new JSONObject().put("Success","Alarms have set successfully").toString();
            }

        } catch (Exception e) {
            exLog.debug("", e);
            e.printStackTrace();
        }
        // This check runs after the try, so after a caught exception the answer comes from
        // whichever response was last assigned: the empty one from the start or the server reply.
        if (!alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0")) {
            return new JSONObject().put("Status", "Error:" + alarmListXmlResponse.getVal("Error")).toString();
        } else {
            return new JSONObject().put("Success","Alarms have set successfully").toString();
        }
    }

    /**
     * Initializes the object of set alarms member class
     * @return void
     */
    @Override
    public void initializeObject(HttpServletRequest _request, EWSessionBean session_Bean, HttpSession _session) throws Exception {
        // Stores the caller's objects in the inherited fields that generateOutputParameterlist
        // reads.
        request = _request;
        sessionBean = session_Bean;
        session = _session;
    }
}
