/*
 * Returns the combined count of pending alarms and reminders for the logged-in user as the text
 * "totalAlarmsReminders: N". doGet first requires five request parameters to be present. It then
 * builds DMS request XML with DMSInputXml, runs it through the EWSessionBean stored in the
 * session, and reads the counts back with DMSXmlResponse. doPost delegates to doGet.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class GetAlarmsReminderCount.
 */
public class GetAlarmsReminderCount extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public GetAlarmsReminderCount() {
		super();
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String cabinet = request.getParameter("cabinet");
		String userDbId = request.getParameter("userDbId");
		String getLoggedinUserId = request.getParameter("getLoggedinUserId");
		String jtsIpAddress = request.getParameter("jtsIpAddress");
		String jtsPort = request.getParameter("jtsPort");
		 
		 
		// Each check has an empty if body, so only the else acts. The first parameter that is null
		// or empty gets its own message and ends the request, and the later parameters are not
		// checked.
		if (cabinet != null && !cabinet.equals(""));
		else {
			response.getWriter().write("cabinet name not found");
			return;
		}
		if (userDbId != null && !userDbId.equals(""));
		else {
			response.getWriter().write("userdbid  not found");
			return;
		}
		if (getLoggedinUserId != null && !getLoggedinUserId.equals(""));
		else {
			response.getWriter().write("getLoggedinUserId  not found");
			return;
		}
		if (jtsIpAddress != null && !jtsIpAddress.equals(""));
		else {
			response.getWriter().write("jtsIpAddress  not found");
			return;
		}
		if (jtsPort != null && !jtsPort.equals(""));
		else {
			response.getWriter().write("jtsPort  not found");
			return;
		}
		 
		
		String xmlString = "";
		String outputXml = "";
		DMSXmlResponse xmlRep = null;
		DMSXmlResponse  xmlRepDoc = null;
		String inputXMLDoc = "";
		String outputXMLDoc = "";
		DMSInputXml inputXml = new DMSInputXml();
		int totalAlarmsReminders = 0;
		String alarmCount = "";
		// If no sessionBean is stored, the first call on it throws inside the try and the reply
		// becomes Error: followed by the exception message.
		EWSessionBean sessionBean = (EWSessionBean) request.getSession().getAttribute("sessionBean");
		String reminderCount = "";
		try {
			// The queries use the cabinet and user database id from the session bean, which
			// replace the values just checked from the request.
			cabinet = sessionBean.getCabinetName();
			userDbId = sessionBean.getUserDbId();
			// Requests up to 250 alarms for the logged-in user's index; only the AlarmCount value
			// of the response is read.
			xmlString = inputXml.getGetAllAlarmsXml(cabinet, userDbId, "Y", null,"B", null, "P", "Y", "Y", sessionBean.getLoggedInUser().getUserIndex()+"", "0", "250", "A");
			outputXml = sessionBean.execute(xmlString);
			xmlRep = new DMSXmlResponse(outputXml);
			alarmCount = xmlRep.getVal("AlarmCount");
			// The two pending-reminder requests differ only in the last argument, F here and D in
			// the second. The count comes from NoOfRecordsFetched of the first response.
			xmlString = inputXml.getGetPendingRemindersXml(cabinet, userDbId, "", "T", "B", null, "0", "A", "", "250", "P","Y", null,"F");
			inputXMLDoc = inputXml.getGetPendingRemindersXml(cabinet, userDbId, "", "T", "B", null, "0", "A", "", "250", "P","Y", null,"D");
			
			outputXml = sessionBean.execute(xmlString);
			outputXMLDoc = sessionBean.execute(inputXMLDoc);
			xmlRep = new DMSXmlResponse(outputXml);
			xmlRepDoc = new DMSXmlResponse(outputXMLDoc);
			reminderCount = xmlRep.getVal("NoOfRecordsFetched");
			// Both counts arrive as text. For example, AlarmCount 3 and NoOfRecordsFetched 4 give
			// totalAlarmsReminders: 7. A missing or non-numeric value makes parseInt throw, and
			// the reply becomes an Error: line.
			totalAlarmsReminders = Integer.parseInt(alarmCount)+ Integer.parseInt(reminderCount);
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("Error:" + e.getMessage());
			return;
		}
		
		response.getWriter().write("totalAlarmsReminders: " + totalAlarmsReminders);
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
		
	}

}
