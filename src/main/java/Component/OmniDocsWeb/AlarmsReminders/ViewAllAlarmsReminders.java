/*
 * Lists alarms and pending reminders from the DMS for one of several view requests and returns
 * them as a JSON array, or as a single Status object on failure. generateOutputParameterlist reads
 * the first recognised request key and fills in defaults. It then sends alarm and reminder queries
 * through the session bean according to Action: A for alarms, R for reminders, B for both. A
 * generated-view key also sets a flag that narrows the output to alarms or to reminders. Rows are
 * emitted alarms first, then reminders, then folder reminders. initializeObject must run first to
 * supply the request, session bean and session.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewAllAlarmsReminders extends ComponentBase {

	/**
	 * Empty; all query building happens in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;
		String objIndex =null;
		String objType =null;
		String allReminders = "";
		String allAlarms = "";
		String action = "";
		String OperationType ="N";
		String clientDateTime = null;
		String alarmGenerated  = null;
		String FlatRemindersAlso = null;
		boolean alarmsBlink = false;
		boolean RemindersBlink = false;
		DMSXmlResponse alarmListXmlResponse = new DMSXmlResponse("");
		DMSXmlList alarmList = null; // for alarms
		DMSXmlList reminderList = null;
		DMSXmlList reminderFoldList= null;
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse("");
		DMSXmlResponse reminderFoldListXmlResponse = null;
		String remFoldXml ="";
		String remFolderXML =null;
		String retRemXml="";
		DMSInputXml inputXml = new DMSInputXml();
		String strXml  			= "";
		String retXml 			= "";
		String alarmGeneratedValue 	  = "";
		int iNoOfRecFetch =0;
		
		String[] sReminderIndex ;
		String[] sDocumentIndex ;
		String[] sSentByUser ;
		String[] sDocumentName ;
		String[] sMessage ;
		String[] sSubject;
		String[] sCreatedByAppName ;
		String[] sReminderType;
		
		try {
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			// The keys are tested in this order and only the first one present is read. Only
			// ViewAllAlarms and ViewAllReminders read ObjIndex, so objIndex stays null for the
			// rest. Only the document and folder reminder keys read FlatRemindersAlso. Only the
			// two generated keys read AlarmGenerated and ClientDateTime and set a blink flag.
			if(inputJson.has("ViewAllAlarms")){
				objIndex = inputJson.getJSONObject("ViewAllAlarms").getString("ObjIndex");
				objType = inputJson.getJSONObject("ViewAllAlarms").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewAllAlarms").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewAllAlarms").getString("Action");
				OperationType = inputJson.getJSONObject("ViewAllAlarms").getString("OperationType");
			}else if(inputJson.has("ViewAllReminders")){
				objIndex = inputJson.getJSONObject("ViewAllReminders").getString("ObjIndex");
				objType = inputJson.getJSONObject("ViewAllReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewAllReminders").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewAllReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewAllReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewAllReminders").getString("OperationType");
			}

			else if(inputJson.has("ViewCabinetAllAlarms")){
				objType = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllAlarms").getString("OperationType");
			}else if(inputJson.has("ViewCabinetAllDocumentReminders")){
				objType = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("OperationType");
				FlatRemindersAlso = inputJson.getJSONObject("ViewCabinetAllDocumentReminders").getString("FlatRemindersAlso");
			}
			else if(inputJson.has("ViewCabinetAllFolderReminders")){
				objType = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("ObjType");
				allReminders = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("Action");
				OperationType = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("OperationType");
				FlatRemindersAlso = inputJson.getJSONObject("ViewCabinetAllFolderReminders").getString("FlatRemindersAlso");
			}

			else if(inputJson.has("ViewGeneratedCabinetAllAlarms")){
				allReminders = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("Action");
				alarmGenerated = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("AlarmGenerated");
				OperationType = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("OperationType");
				clientDateTime = inputJson.getJSONObject("ViewGeneratedCabinetAllAlarms").getString("ClientDateTime");
				alarmsBlink = true;
			}else if(inputJson.has("ViewGeneratedCabinetAllReminders")){
				allReminders = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AllReminders");
				allAlarms  = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AllAlarms");
				action = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("Action");
				alarmGenerated = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("AlarmGenerated");
				OperationType = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("OperationType");
				clientDateTime = inputJson.getJSONObject("ViewGeneratedCabinetAllReminders").getString("ClientDateTime");
				RemindersBlink = true;
			}

			// clientDateTime comes only from the generated-view keys; for the others the queries
			// receive an empty string.
			if(clientDateTime == null)
				clientDateTime = "";

			// The generated-view keys carry no ObjType, so their alarm query uses "B".
			if(objType == null)
				objType = "B";

			// action starts as an empty string, so when no recognised key is present it stays
			// empty, every query block is skipped and the method returns "[]".
			if(action == null)
				action = "B";

			/* ******code for alarm xml******** */
			/*Block for Generated Alarms and/or Reminder*/
			if(EWUtility.getProvisioningFlag(1, sessionBean.getProvisioningString()).equals("1") && action.equalsIgnoreCase("B"))
			{
				// This block runs only when the first provisioning flag is "1" and Action is B. It
				// copies each pending reminder's fields into parallel arrays sized by
				// NoOfRecordsFetched. A DocumentIndex of "0" marks a notification, which gets no
				// document name and a localized subject.
				DMSXmlResponse xmlAlarm=null;
				String ipXml="";
				// The two calls differ only in one argument, "F" when OperationType is F and "D"
				// otherwise.
				if(OperationType.equalsIgnoreCase("F"))
					ipXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders,"A", null, "0", "F", "", "250", "P",null,"N");							 		
				else
					ipXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders,"A", null, "0", "D", "", "250", "P",null,"N");							 		
				try
				{
					retXml = sessionBean.execute(ipXml);
				}
				catch(Exception ex)
				{
					// The EWException is caught by the outer catch, which returns its message
					// under "Status".
					throw new EWException(ex.getMessage());
				}

				xmlAlarm = new DMSXmlResponse(retXml);
				try{
					// A missing or non-numeric count, such as an empty string, makes parseInt
					// throw; it is rethrown as EWException so the caller gets its message under
					// Status.
					iNoOfRecFetch = Integer.parseInt(xmlAlarm.getVal("NoOfRecordsFetched"));
				} catch(NumberFormatException ex)
				{
					throw new EWException(ex.getMessage());
				}

				sReminderIndex = new String[iNoOfRecFetch];
				sDocumentIndex = new String[iNoOfRecFetch];
				sSentByUser = new String[iNoOfRecFetch];
				sDocumentName = new String[iNoOfRecFetch];
				sMessage = new String[iNoOfRecFetch];
				sSubject = new String[iNoOfRecFetch];
				sReminderType = new String[iNoOfRecFetch];
				sCreatedByAppName = new String[iNoOfRecFetch];

				int i = 0;
				alarmList = xmlAlarm.createList("Reminders","Reminder");			
				while ( alarmList.hasMoreElements() )
				{
					String sTemp = "";
					sReminderIndex[i] = alarmList.getVal("ReminderIndex");
					sDocumentIndex[i] = alarmList.getVal("DocumentIndex"); 
					sMessage[i] = alarmList.getVal("Comment");
					sCreatedByAppName[i] = alarmList.getVal("CreatedByAppName");
					sReminderType[i] = alarmList.getVal("ReminderType");

					sTemp = alarmList.getVal("UserName");
					sSentByUser[i] = sTemp;

					if( ! sDocumentIndex[i].equals("0") )
					{
						sTemp = alarmList.getVal("DocumentName");
						sDocumentName[i] = sTemp;
						sSubject[i] = sTemp;
					}
					else
					{
						sDocumentName[i] = "";
						sSubject[i] = EWUtility.getResourceBundle(session, "odwebgen").getString("This_is_a_notification");
					}				
					i++;
					alarmList.skip();
				}
			}
			// Alarms are queried for Action A or B. alarmGenerated is null unless a generated-view
			// key supplied it, and the logged-in user's index is passed as text.
			if(action.equalsIgnoreCase("A") || action.equalsIgnoreCase("B")) {
				strXml = inputXml.getGetAllAlarmsXml(
						sessionBean.getCabinetName(),
						sessionBean.getUserDbId(),
						allAlarms,
						"",
						objType,
						objIndex,
						"P",
						null,
						alarmGenerated,
						sessionBean.getLoggedInUser()
						.getUserIndex()+"",
						"0",
						"250",
						"D");


				retXml = sessionBean.execute(strXml);

				alarmListXmlResponse = new DMSXmlResponse(retXml);
				// This replaces any list left by the pending-reminder block above, so the output
				// loop below reads the alarms from this response.
				alarmList = alarmListXmlResponse.createList("Alarms", "Alarm");
				alarmList.reInitialize();
				while (alarmList.hasMoreElements()) {						
					alarmGeneratedValue = alarmList.getVal("AlarmGenerated");
					if(alarmGeneratedValue.equalsIgnoreCase("Y")){
						
					}
					alarmList.skip();
				}
			}

			/* ******code for reminder xml******** */
			if(action.equalsIgnoreCase("R") || action.equalsIgnoreCase("B")) {

				String remXml;

				// OperationType F, C or D each sends one query carrying that letter. Any other
				// value, including the default "N", builds two queries, one with "D" and one with
				// "F"; the second is sent separately and merged into the output.
				if(OperationType.equalsIgnoreCase("F"))
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", "250","P",null,FlatRemindersAlso,"F","","");
				else if(OperationType.equalsIgnoreCase("C"))
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", "250","P",null,FlatRemindersAlso,"C","","");
				else if(OperationType.equalsIgnoreCase("D"))
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", "250","P",null,FlatRemindersAlso,"D");
				}
				else
				{
					remXml = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", "250","P",null,FlatRemindersAlso,"D");
					remFolderXML = inputXml.getGetPendingRemindersXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), clientDateTime, allReminders, null, objIndex, "", "D", "", "250","P",null,FlatRemindersAlso,"F");
				}

				retRemXml = sessionBean.execute(remXml);

				reminderListXmlResponse = new DMSXmlResponse(retRemXml);
				reminderList = reminderListXmlResponse.createList("Reminders", "Reminder");
				// remFolderXML is non-null only in the two-query case above.
				if(remFolderXML!=null)
				{
					remFoldXml = sessionBean.execute(remFolderXML);
					reminderFoldListXmlResponse = new DMSXmlResponse(remFoldXml);
					reminderFoldList = reminderFoldListXmlResponse.createList("Reminders", "Reminder");

				}

				reminderList.reInitialize();
				while (reminderList.hasMoreElements()) {
					reminderList.skip();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the fetch stage ends the request with its message as Status and no
			// rows.
			return (new JSONObject().put("Status", e.getMessage()).toString());
		}

		
		
		/* code for creating json objects and final return */
		// Action B lists both, except in a generated view, whose blink flag picks the one list
		if(action.equalsIgnoreCase("A") || action.equalsIgnoreCase("B") && !RemindersBlink || alarmsBlink  ){

			// Because && binds tighter than ||, alarms are emitted when Action is A, when Action
			// is B outside a generated-reminders view, or in any generated-alarms view. A failed
			// alarm response returns only its Error value as Status.
			if(alarmListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
				alarmList.reInitialize();
				while (alarmList.hasMoreElements()) {

					jsonObject = new JSONObject();
					// Server field names are renamed here: ObjectId becomes ObjectIndex,
					// ActionType becomes AlarmActionType and SetForUser becomes ObjectUser.
					jsonObject.put("AlarmIndex", alarmList.getVal("AlarmIndex"));
					jsonObject.put("AlarmType", alarmList.getVal("AlarmType"));
					jsonObject.put("ObjectIndex", alarmList.getVal("ObjectId"));
					jsonObject.put("ObjectName", alarmList.getVal("ObjectName"));
					jsonObject.put("ObjectType", alarmList.getVal("ObjectType"));
					jsonObject.put("AlarmActionType", alarmList.getVal("ActionType"));
					jsonObject.put("ObjectUser", alarmList.getVal("SetForUser"));
					jsonObject.put("SetByUserName", alarmList.getVal("SetByUserName"));

					jsonArray.put(jsonObject);
					alarmList.skip();
				}
			}else{
				return (new JSONObject().put("Status", alarmListXmlResponse.getVal("Error")).toString());
			}
		}
		// Example: a generated-reminders view with Action A skips this block, since A is neither R
		// nor B and the RemindersBlink clause also needs a non-A action. A generated-alarms view
		// always skips it.
		if(!alarmsBlink && (action.equalsIgnoreCase("R") || action.equalsIgnoreCase("B") || RemindersBlink && !action.equalsIgnoreCase("A"))){

			// Reminders are appended after any alarms already in the array. An error status on
			// this response returns only that Error and drops the rows already collected.
			if(reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
				reminderList.reInitialize();
				while (reminderList.hasMoreElements()) {
					jsonObject = new JSONObject();
					// UserName is exposed as ObjectUser and UserIndex as SetForUserIndex; the
					// folder rows below use the same shape.
					jsonObject.put("ReminderIndex", reminderList.getVal("ReminderIndex"));
					jsonObject.put("ObjectIndex", reminderList.getVal("ObjectIndex"));
					jsonObject.put("ObjectName", reminderList.getVal("ObjectName"));
					jsonObject.put("ObjectType", reminderList.getVal("ObjectType"));
					jsonObject.put("ReminderDateTime", reminderList.getVal("ReminderDateTime"));
					jsonObject.put("Comment", reminderList.getVal("Comment"));
					jsonObject.put("ObjectUser", reminderList.getVal("UserName"));
					jsonObject.put("SetForUserIndex", reminderList.getVal("UserIndex"));
					jsonArray.put(jsonObject);
					reminderList.skip();
				}
				if(remFolderXML!=null)
				{
					// Folder reminders come after document reminders, and their own error status
					// likewise replaces the whole reply.
					if(reminderFoldListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
						reminderFoldList.reInitialize();
						while (reminderFoldList.hasMoreElements()) {
							jsonObject = new JSONObject();
							jsonObject.put("ReminderIndex", reminderFoldList.getVal("ReminderIndex"));
							jsonObject.put("ObjectIndex", reminderFoldList.getVal("ObjectIndex"));
							jsonObject.put("ObjectName", reminderFoldList.getVal("ObjectName"));
							jsonObject.put("ObjectType", reminderFoldList.getVal("ObjectType"));
							jsonObject.put("ReminderDateTime", reminderFoldList.getVal("ReminderDateTime"));
							jsonObject.put("Comment", reminderFoldList.getVal("Comment"));
							jsonObject.put("ObjectUser", reminderFoldList.getVal("UserName"));
							jsonObject.put("SetForUserIndex", reminderFoldList.getVal("UserIndex"));
							jsonArray.put(jsonObject);
							reminderFoldList.skip();
						}
					}else{
						return (new JSONObject().put("Status", reminderFoldListXmlResponse.getVal("Error")).toString());
					}
				}
			}else{
				return (new JSONObject().put("Status", reminderListXmlResponse.getVal("Error")).toString());
			}
		}

		// When nothing was emitted this is the empty array "[]".
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
		// Stores the inherited fields that generateOutputParameterlist reads, so call this first.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
