/*
 * Exports data class definitions as a downloadable XML file. doPost hands off to exportDataClass,
 * which chooses the request encoding and fetches the data class list through the session bean. It
 * then builds one <DataDefinitions> document from every listed index or from the comma-separated
 * exportIds, fetching each definition's properties in turn. The XML is fully buffered before
 * anything is written, so a failure in any fetch replaces the whole download with an error page.
 * getDataClassList and getDataClassProperty build request XML with DMSInputXml, run it through the
 * session bean's execute and parse the reply.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExportDataClass extends HttpServlet implements Servlet {

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException{

		exportDataClass(request, response);
	}

	private void exportDataClass(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletOutputStream oStream = null;
		HttpSession session = request.getSession(true);
		EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
		String strEncoding = "";

		// Without a session bean, the Encoding parameter is used, falling back to the odadmingen
		// bundle's Encoding value when that parameter is absent. With a bean, the bundle value is
		// used directly.
		if (sessionBean == null) {
			strEncoding = request.getParameter("Encoding");
		} else {
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen").getString("Encoding");
		}

		if (strEncoding == null) {
			strEncoding = EWUtility.getResourceBundle(session, "odadmingen").getString("Encoding");
		}
		request.setCharacterEncoding(strEncoding);

		String exportIds = "";
		String exportAll = "";
		exportIds = request.getParameter("exportIds");
		exportAll = request.getParameter("ExportAll");
		DMSXmlResponse xmlDataClassResponse = null;
		StringBuffer xmlData = new StringBuffer();

		String xmlFileName =EWUtility.getResourceBundle(session,"odadmingen").getString("DataClass_XmlFileName");

		// The list is fetched on both export paths. Any exception from the fetch is answered with
		// an error page instead of the file.
		try {
			xmlDataClassResponse = getDataClassList(sessionBean);
		} catch (Exception e) {
			oStream = response.getOutputStream();
			oStream.println(EWSessionBean.getErrorPage(e.getMessage()));
			return;
		}

		// ExportAll=Y, in any case, walks the list by its DataDefIndex values. A null list still
		// yields an empty <DataDefinitions></DataDefinitions> pair.
		if ("Y".equalsIgnoreCase(exportAll)) {
			xmlData.append("<DataDefinitions>");
			DMSXmlList list = xmlDataClassResponse.createList("DataDefinitions", "DataDefinition");
			if (list != null) {
				list.reInitialize();
				while (list.hasMoreElements()) {
					String dataClassInformation = "";
					try {
						dataClassInformation = getDataClassProperty(sessionBean, list.getVal("DataDefIndex"));
					} catch (Exception e) {
						oStream = response.getOutputStream();
						oStream.println(EWSessionBean.getErrorPage(e.getMessage()));
						return;
					}
					xmlData.append(dataClassInformation);
					list.skip();
				}
			}
			xmlData.append("</DataDefinitions>");
		} else {
			// For a selected export, exportIds "12,15" gives
			// <TotalNoOfRecords>2</TotalNoOfRecords> followed by two <DataDefinition> blocks; the
			// count element appears only on this path.
			StringTokenizer ids = new StringTokenizer(exportIds, ",");
			xmlData.append("<DataDefinitions>");
			xmlData.append("<TotalNoOfRecords>" + ids.countTokens()+"</TotalNoOfRecords>");
			while (ids.hasMoreTokens()) {
				String DataDefIndex = ids.nextToken();
				String dataClassInformation = "";
				try {
					dataClassInformation = getDataClassProperty(sessionBean, DataDefIndex);
				} catch (Exception e) {
					oStream = response.getOutputStream();
					oStream.println(EWSessionBean.getErrorPage(e.getMessage()));
					return;
				}
				xmlData.append(dataClassInformation);
			}
			xmlData.append("</DataDefinitions>");
		}

		response.setStatus(HttpServletResponse.SC_OK);
		response.setDateHeader("Date", System.currentTimeMillis());
		// Firefox gets the filename*=UTF-8'' form, and other agents get a quoted filename. Both
		// are built from the bundle's DataClass_XmlFileName plus .xml.
		if (request.getHeader("User-Agent").indexOf("Firefox")!= -1) {
			response.setHeader("Content-Disposition","attachment;filename*=UTF-8''"+ EWUtility.encode(xmlFileName) + EWUtility.encode(".xml"));
		} else {
			response.setHeader("Content-Disposition","attachment;filename=\""+ EWUtility.encode(xmlFileName) + EWUtility.encode(".xml")	+ "\"");
		}

		// The content type varies only for agents reporting MSIE 5.0 or 5.5, and all others get
		// the generic octet-stream type. The body is always written as UTF-8 bytes.
		if (request.getHeader("User-Agent").indexOf("MSIE 5.0") != -1) {
			response.setContentType(EWUtility.getMimeType("xml") + ";charset=UTF-8");
		} else if (request.getHeader("User-Agent").indexOf("MSIE 5.5") != -1) {
			response.setContentType("Application/unknown;charset=UTF-8");
		} else {
			response.setContentType("Application/octet-stream;charset=UTF-8");
		}
		try {
			oStream = response.getOutputStream();
			oStream.write(xmlData.toString().getBytes("UTF-8"));			
			oStream.flush();
			oStream.close();

		} finally {
			try {
				if (oStream != null) {
					oStream.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Requests one listing for the session's cabinet and user, starting at index 0 with a batch
	 * size of 100. exportDataClass reads the DataDefinitions list from the returned response.
	 */
	private DMSXmlResponse getDataClassList(EWSessionBean sessionBean)throws Exception {
		DMSInputXml inDataClassListXml = new DMSInputXml();
		String sortOrder = "";
		String prevIndex = "0";
		String lastSortFld = "";
		String batchSize = "100";
		String groupIndex = "0";
		String type = "G";

		String ipXml = inDataClassListXml.getGetDataDefListExtXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(), "2",
				sortOrder, prevIndex, lastSortFld, batchSize, type, groupIndex);
		String retDataClassListXml = sessionBean.execute(ipXml);
		return new DMSXmlResponse(retDataClassListXml);
	}

	/**
	 * Returns the DataDefinition value from the reply, wrapped again in <DataDefinition> tags and
	 * ready to append inside <DataDefinitions>.
	 */
	private String getDataClassProperty(EWSessionBean sessionBean,String DataDefIndex) throws Exception {
		DMSInputXml inDataClassXml = new DMSInputXml();
		String ipXml = inDataClassXml.getGetDataDefPropertyXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				DataDefIndex);
		String retDataClassXml = sessionBean.execute(ipXml);
		DMSXmlResponse xmlDataClassResponse = new DMSXmlResponse(retDataClassXml);
		return "<DataDefinition>" + xmlDataClassResponse.getVal("DataDefinition")+ "</DataDefinition>";
	}

}
