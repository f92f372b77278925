/*
 * Lists the cabinet's pending reminders as JSON: generateOutputParameterlist reads optional
 * settings from the request's JSONRequest attribute, sends a pending-reminders request through the
 * session bean, and copies each returned Reminder element into an array. initializeObject must run
 * first because it stores the request and session bean that generateOutputParameterlist reads.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ViewAllRemindersNotificationsForCabinet extends ComponentBase
{
	/**
	 * Empty because the request is built and sent inside generateOutputParameterlist.
	 */
	public void generateInputXml() throws Exception {}

	public String generateOutputParameterlist() throws Exception
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse("");
		DMSInputXml inputXml = null;
		DMSXmlList reminderList = null;
		String retReminderXml = "";
		String setForUser = null;
		String clientDate = null;
		String ipXml = "";

		Logger exLog = EWLogger.getLogger("exceptionlog");

		try
		{
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			// Without this key both values stay null; with it, a missing SetForUser or ClientDate
			// makes getString throw into the catch block below.
			if(inputJson.has("ViewAllRemindersNotificationsForCabinet")) {
				setForUser = inputJson.getJSONObject("ViewAllRemindersNotificationsForCabinet").getString("SetForUser");
				clientDate  = inputJson.getJSONObject("ViewAllRemindersNotificationsForCabinet").getString("ClientDate");

			}

			// Fall back to "T" when no SetForUser parameter is sent
			if(setForUser == null){
				setForUser="T";
			}
			inputXml=new DMSInputXml();
			// clientDate may still be null here and is passed as is; the other arguments are fixed
			// literals.
			ipXml=inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDate, setForUser, "A", null, "0", "A", "", "500", "P",null,null);
			retReminderXml = sessionBean.execute(ipXml);
			reminderListXmlResponse  = new DMSXmlResponse(retReminderXml);
			// The count is not kept; parsing it only makes a non-numeric value throw into the
			// catch block.
			Integer.parseInt(reminderListXmlResponse.getVal("NoOfRecordsFetched"));
			reminderList = reminderListXmlResponse.createList("Reminders","Reminder");

		} catch (Exception e)
		{
			exLog.debug("", e);
			e.printStackTrace();
			// Swapping in an empty response lets the Status check below choose the reply instead
			// of letting the exception escape.
			reminderListXmlResponse = new DMSXmlResponse("");
		}

		// Failure returns one object such as {"Status":"Error:..."} rather than an array, so
		// callers must check the JSON type.
		if(!(reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")))
		{
			return new JSONObject().put("Status", "Error:" + reminderListXmlResponse.getVal("Error") ).toString();
		}

		reminderList.reInitialize();
		while(reminderList.hasMoreElements())
		{
			jsonObject = new JSONObject();
			jsonObject.put("ReminderIndex",reminderList.getVal("ReminderIndex"));
			jsonObject.put("ObjectIndex",reminderList.getVal("ObjectIndex"));
			jsonObject.put("ObjectName",reminderList.getVal("ObjectName"));
			jsonObject.put("ObjectType",reminderList.getVal("ObjectType"));
			jsonObject.put("ReminderDateTime",reminderList.getVal("ReminderDateTime"));
			jsonObject.put("Comment",reminderList.getVal("Comment"));
			// UserName and UserIndex are renamed to ObjectUser and SetForUserIndex in the output.
			jsonObject.put("ObjectUser",reminderList.getVal("UserName"));
			jsonObject.put("SetForUserIndex",reminderList.getVal("UserIndex"));

			jsonArray.put(jsonObject);
			reminderList.skip();
		}
		return jsonArray.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;
	}
}
