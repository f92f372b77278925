/*
 * Sets one reminder for every user reached by the target in the CabinetReminders request, and
 * answers with a JSON Status. generateOutputParameterlist reads the date-time, target and comment
 * from the "JSONRequest" request attribute. It turns the target into user indexes: one user, the
 * users of a group, or the members of an address list with groups expanded. It appends one
 * getRemindersList fragment per user and sends all fragments in a single set-reminder call through
 * the session bean. initializeObject has to run first, since it stores the request, session bean
 * and session that method reads.
 */
package Component.OmniDocsWeb.AlarmsReminders;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SetCabinetRemindersNotifications extends ComponentBase {

	/**
	 * Left empty: every server request here is built and sent inside generateOutputParameterlist.
	 */
	@Override
    public void generateInputXml() throws Exception
    {

    }

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String OperationType ="N";
		DMSXmlResponse reminderListXmlResponse = new DMSXmlResponse("");
		DMSXmlResponse xmlResponse = null;
		DMSInputXml inputXml = null; 
		DMSXmlList memberList = null;
		String inXmlUserList = "";
		String outXml= "";
		String totalRecords= "";
		String noOfRecFetced = "";

		String reminderDateTime = "";
		String comment = "";
		String timeZone = "";
		String userOrGroupIndex = "";
		String userIndex = "";
		String groupIndex = "";
		String indexPart="";
		String typePart ="";
		String reminderString= "";
		String remindersStatus = "";
		String retReminderXml = "";
		String addrListNameTrunc 	= "";
		String addrList 			= "";
		String addrListId			= "";
		String addrListName			= "";
		String objType 				= "";
		String objIndex 			= "";
		String inXml;
		String userDbId = "";
		String orderBy = "";
		String cabinetName = "";
		EWUtility.getResourceBundle(session, "odwebgen").getString("Encoding");
		Logger exLog = EWLogger.getLogger("exceptionlog");
		try 
		{
			// The request attribute is expected to hold the JSON text; if it is absent, toString
			// throws and the catch below logs it.
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

			// Without a CabinetReminders object the three values stay empty, so no '#' is found,
			// typePart stays empty and none of the type branches runs.
			if(inputJson.has("CabinetReminders"))
			{
				reminderDateTime = inputJson.getJSONObject("CabinetReminders").getString("RemindersDateTime");
				userOrGroupIndex = inputJson.getJSONObject("CabinetReminders").getString("UserGroupIndex");
				comment = inputJson.getJSONObject("CabinetReminders").getString("Comment");
			}

			/* ***code for reminder xml*** */
			// UserGroupIndex has the form "<index>#<type>", type being U (user), G (group) or A (address list)
			int pos = 0;
			// Only the first '#' splits the value: "15#G" gives index "15" and type "G", while
			// "15#G#2" gives type "G#2", which matches no branch.
			pos = userOrGroupIndex.indexOf("#");
			if(pos!=-1)
			{
				indexPart= userOrGroupIndex.substring(0,pos);
				typePart= userOrGroupIndex.substring(pos+1,userOrGroupIndex.length());
			}
			if(typePart.equalsIgnoreCase("U"))
			{
				userIndex=indexPart;
				inputXml=new DMSInputXml();
				reminderString = inputXml.getRemindersList(userIndex,reminderDateTime,comment,"P","0");
			}
			else if(typePart.equalsIgnoreCase("G"))
			{
				groupIndex=indexPart;
				inputXml=new DMSInputXml();
				inXmlUserList=inputXml.getUserListExtXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),groupIndex,"2","A","0","","500");			
				outXml=sessionBean.execute(inXmlUserList);
				xmlResponse=new DMSXmlResponse(outXml);
				totalRecords = xmlResponse.getVal("TotalNoOfRecords");
				noOfRecFetced = xmlResponse.getVal("NoOfRecordsFetched");	

				// Each User element in the response adds one fragment for its UserIndex, in
				// response order; reInitialize rewinds the list first and skip moves to the next
				// element, which the loop needs to reach its end.
				DMSXmlList userList = xmlResponse.createList("Users", "User");
				userList.reInitialize(true);
				while (userList.hasMoreElements(true))
				{
					reminderString = reminderString + inputXml.getRemindersList(userList.getVal("UserIndex"), reminderDateTime, comment, "P", "0");
					userList.skip(true);
				}
			}
			else if(typePart.equalsIgnoreCase("A"))
			{
				addrList=indexPart+",";
				String count = "0";
				int checkLength = Integer.parseInt(EWUtility.getResourceBundle(session, "odwebgen").getString("Check_Length"));

				if(!count.equalsIgnoreCase("0"))
				{
					if(addrList.indexOf("*") != -1)
					{
						addrListId 	= addrList.substring(0,addrList.indexOf("*"));  
						addrListName= addrList.substring(addrList.indexOf("*")+1, addrList.length());

						addrListNameTrunc = addrListName;
						if(addrListName.length()>checkLength)
						{
							addrListNameTrunc = addrListName.substring(0,checkLength)+"...";
						}
					}


					DMSInputXml addressInputXml= new DMSInputXml();

					cabinetName = sessionBean.getCabinetName();
					userDbId= sessionBean.getUserDbId();
					orderBy = "2";
					inXml = addressInputXml.getAddressListXml(null, addrListId);
					inXml = addressInputXml.getGetMembersOfAddressListXml(cabinetName, userDbId, orderBy, inXml);
					String memberRetXml = sessionBean.execute(inXml);		
					DMSXmlResponse memberXmlResponse = new DMSXmlResponse(memberRetXml);

					memberList = memberXmlResponse.createList("Members", "Member");
				}
				memberList.reInitialize(true);
				while (memberList.hasMoreElements(true)) 
				{
					// Only members of type U or G produce reminders: a U member is used directly,
					// a G member is expanded through the same user-list query as the group branch,
					// and any other type is passed over.
					objType = memberList.getVal("ObjectType");
					objIndex = memberList.getVal("ObjectIndex");


					if(objType.equalsIgnoreCase("U"))
					{
						reminderString= reminderString + inputXml.getRemindersList(objIndex,reminderDateTime,comment,"P","0");
					}
					else if(objType.equalsIgnoreCase("G"))
					{
						groupIndex=objIndex;

						inputXml=new DMSInputXml();
						inXmlUserList=inputXml.getUserListExtXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),groupIndex,"2","A","0","","500");			
						outXml=sessionBean.execute(inXmlUserList);
						xmlResponse=new DMSXmlResponse(outXml);
						totalRecords = xmlResponse.getVal("TotalNoOfRecords");
						noOfRecFetced = xmlResponse.getVal("NoOfRecordsFetched");	

						DMSXmlList userList = xmlResponse.createList("Users", "User");
						userList.reInitialize(true);

						while (userList.hasMoreElements(true))
						{
							reminderString = reminderString + inputXml.getRemindersList(userList.getVal("UserIndex"), reminderDateTime, comment, "P", "0");

							userList.skip(true);
						}
					}
					memberList.skip(true);
				}
			}

			// All collected fragments go to the server in one call; nothing removes duplicates, so
			// a user reached twice, for example through two groups, contributes two fragments.
			String setReminderXml = inputXml.getSetReminderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),reminderString);
			retReminderXml= sessionBean.execute(setReminderXml);
			reminderListXmlResponse = new DMSXmlResponse(retReminderXml);
			remindersStatus = reminderListXmlResponse.getVal("Status");
		}
		catch (Exception e) 
		{
			// A failure anywhere above is logged and swallowed; the status check below then reads
			// whichever response was last assigned, which is the empty one from the start when the
			// failure came before the set-reminder call.
			exLog.debug("",e);
			e.printStackTrace();
		}
		
		
		/* ***building jsonobject*** */
		if(!reminderListXmlResponse.getVal("Status").equalsIgnoreCase("0")){
			// Any Status other than "0" (compared without case) becomes a Status of "Error:"
			// followed by the server's Error value.
			return new JSONObject().put("Status", "Error:" + reminderListXmlResponse.getVal("Error")).toString();
		}
		
		// Reaching here means the status read just above was "0", so the reply carries that same
		// value.
		return (new JSONObject().put("Status", remindersStatus).toString()) ;
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception 
	{
		// These inherited fields are what generateOutputParameterlist reads, so this must be
		// called before it.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}

}
