/*
 * Collects the fields of every data definition in a cabinet and returns them as one JSON array for
 * a grouped drop-down. doPost reads the JSON body and takes UserDBId from it or from an existing
 * session's userdbId attribute. It asks the DMS call broker for the data definition list, then
 * makes one more broker call per DataDefinition to fetch its Fields. The reply is a single object
 * whose jsonDCList entry holds one item per field.
 */
package com.garlevel.easysearch;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataDefinitionAndFieldList extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	  * This function is used to get the data definitions and the fields of each data definition, marked as picklist or not, and send them back to the user interface in JSON format.
	  */
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		StringBuilder sb = new StringBuilder();
		BufferedReader br = req.getReader();
		String line = null;
		String userdbId = null;
		HttpSession session = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}

		JSONObject jsonDCList = new JSONObject();
		DMSXmlResponse xmlDataClassResponse = null;

		try {
			JSONObject jObj = new JSONObject(sb.toString());
			String cabinetName = jObj.getString("cabinetName");
			// Unlike ElasticSearchServlet, a UserDBId sent in the body is not stored in the
			// session. With no existing session, userdbId stays null.
			if(jObj.has("UserDBId"))
			{
				userdbId = jObj.getString("UserDBId");
			}
			else
			{
				session = req.getSession(false);
				if (session != null)
					userdbId = (String) session.getAttribute("userdbId");
			}
			
			DMSInputXml inDataClassListXml = new DMSInputXml();
			String ipXml = inDataClassListXml.getGetDataDefListExtXml(
					cabinetName, userdbId, "2", "",
					"0", "", "100", "G", "0");

			String retDataClassListXml = DMSCallBroker.execute(ipXml, "127.0.0.1", 3333, "UTF-8", 0,true);
			xmlDataClassResponse = new DMSXmlResponse(retDataClassListXml);
			DMSXmlList dmsXmlDataClassList = xmlDataClassResponse.createList(
					"DataDefinitions", "DataDefinition");

			JSONArray dcDropDown = new JSONArray();
			String dcName = "";
			for (dmsXmlDataClassList.reInitialize(false); dmsXmlDataClassList
					.hasMoreElements(false); dmsXmlDataClassList.skip(false)) {
				dcName = dmsXmlDataClassList.getVal("DataDefName");
				DMSInputXml inDataFieldsXml = new DMSInputXml();
				DMSXmlResponse xmlDataFieldsResponse = null;
				// This try covers one data definition at a time. A failed call or parse is printed
				// and ends that definition's fields, while fields already added from it and from
				// other definitions stay in the array.
				try {
					String dataFieldXml = inDataFieldsXml
							.getGetDataDefPropertyXml(cabinetName, userdbId,
									dmsXmlDataClassList.getVal("DataDefIndex"));
					String retDataClassXml = DMSCallBroker.execute(dataFieldXml, "127.0.0.1", 3333, "UTF-8", 0,true);
					xmlDataFieldsResponse = new DMSXmlResponse(retDataClassXml);
					DMSXmlList dmsXmlDataFieldList = xmlDataFieldsResponse
							.createList("Fields", "Field");
					String dfName = "";
					for (dmsXmlDataFieldList.reInitialize(false); dmsXmlDataFieldList
							.hasMoreElements(false); dmsXmlDataFieldList
							.skip(false)) {
						JSONObject dfJson = new JSONObject();
						dfName = dmsXmlDataFieldList.getVal("IndexName");
						String dcdfKey=dcName+"."+dfName;
						// getVal returns "" when Pickable is absent, which yields N. For example,
						// data definition Invoice with field Vendor and Pickable y gives the key
						// Invoice.Vendor.P.
						if(dmsXmlDataFieldList.getVal("Pickable").equalsIgnoreCase("Y")){
							dcdfKey+="."+"P";
						}else{
						dcdfKey+="."+"N";	
						}
						dfJson.put("key", dcdfKey);
						dfJson.put("value", "");
						dfJson.put("displayName", dfName);
						dfJson.put("groupName", dcName);
						dcDropDown.put(dfJson);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An exception outside the inner try, such as a missing cabinetName, skips this print,
			// so the response body is empty.
			jsonDCList.put("jsonDCList", dcDropDown);
			out.print(jsonDCList.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
