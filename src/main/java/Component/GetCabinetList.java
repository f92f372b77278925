/*
 * Reads a JSON body with a fromAdmin flag and answers with a JSON array built in up to three
 * parts. The first element lists the cabinets read from admin.ini or odcablist.ini. The second
 * maps each folder under Custom to its EncryptPassword ini value. The third, built only for admin
 * requests, maps each folder to its displayed admin menu links taken from AdminMenuOptions.xml. On
 * any failure the status becomes 500, but the array built so far is still written. GET requests
 * get an empty body.
 */
package Component;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Servlet implementation class GetCabinetList
 */
public class GetCabinetList extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest servletrequest,
	 *      HttpServletResponse servletresponse)
	 */
	@SuppressWarnings("resource")
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String line = null;
		StringBuffer inputJsonString = new StringBuffer();
		boolean fromAdmin = false;
		
		try {
			BufferedReader reader = request.getReader();
			// Lines are joined without line breaks, which is fine for JSON but would merge text
			// split across lines.
			while ((line = reader.readLine()) != null) {
				inputJsonString.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray resultJsonArray = new JSONArray();
		try {
			JSONObject inputJson = new JSONObject(inputJsonString.toString());
			/**
			 * The cabinet list is read from admin.ini for admin requests,
			 * otherwise from odcablist.ini.
			 */			
            
            fromAdmin = inputJson.getBoolean("fromAdmin");
            
			String iniPath = EWContext.getIniConfigurationPath();
			Properties props  = new Properties();
			File fIni;
			if(fromAdmin){
				fIni = new File(iniPath+"admin.ini");	
			}else{
				fIni = new File(iniPath+"odcablist.ini");
			}
			FileInputStream is = new FileInputStream(fIni);
			props.load(is); 
			is.close(); 
			Enumeration<?> ePropNames = props.propertyNames();
			String strJtsList="";
			String strCabinet="";
			JSONArray jsonArray = new JSONArray();
			while (ePropNames.hasMoreElements()) {
				JSONObject jsonObject = new JSONObject();
				String strCabName = (String)ePropNames.nextElement();
				// Only keys containing $JTS produce entries, and the cabinet name is the text
				// before the first $JTS.
				if(strCabName !=null && strCabName.indexOf("$JTS")!=-1){
					strCabinet= strCabName.substring(0,strCabName.indexOf("$JTS"));
					// Both sides are the same substring, so this branch always runs and strJtsList
					// is reset to the current key's value.
					if(strCabinet.equalsIgnoreCase(strCabName.substring(0,strCabName.indexOf("$JTS")))){
						strJtsList=props.getProperty(strCabName);
					}
					strJtsList=strJtsList + "~" + props.getProperty(strCabinet);
					try {
						    // Example: key Cab1$JTS=h1 and key Cab1=x give strJtsList h1~x~Cab1.
						    // If there is no Cab1 key, the text null is joined in its place.
						    jsonObject.put("strJtsList",strJtsList + "~" + strCabinet);
						    jsonObject.put("strCabinet",strCabinet);						
					} catch (JSONException e) {
							e.printStackTrace();
					}
					jsonArray.put(jsonObject);
				}				
			}
			
			resultJsonArray.put(jsonArray);
			// per custom folder settings
			JSONObject jsonObject = null;
			JSONObject byCustomFolder = new JSONObject();
			File f= new File(iniPath);
			// Custom is looked up in the parent directory of the ini path. listFiles returns null
			// when that directory is absent, so the loop throws and the reply holds only the
			// cabinet list.
			File custom= new File(f.getParent()+File.separator+"Custom");
			File[] folders = custom.listFiles();	
			for(File folder:folders)
			{
				if (folder.isDirectory()) {
					 jsonObject = new JSONObject();
					
					// The third argument of getIniValue is 1.
					jsonObject.put("EncryptPassword", EWSuperSessionBean.getIniValue(folder.getName(), "EncryptPassword", "1"));
						
					byCustomFolder.put(folder.getName(), jsonObject);
					
				}
			}
			resultJsonArray.put(byCustomFolder);
			
			if(fromAdmin){
				// admin menu links per custom folder
				jsonObject = null;
				byCustomFolder = new JSONObject();
				String linkName;
				String IconURL ="";
				String linkDescription = "";

				org.w3c.dom.Document dom;
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				// Parsing does not load external general or parameter entities.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
				File adminMenuOptionsXml;
				for (File folder : folders) {
					if (folder.isDirectory()) {
						jsonObject = new JSONObject();
						org.w3c.dom.NodeList nodelist = null;
						linkName="";
						IconURL="";
						linkDescription="";
						adminMenuOptionsXml = new File(EWContext.getCustomNgdbConfigurationPath()+ folder.getName()+ File.separator+ "AdminMenuOptions.xml");

						// A folder's own AdminMenuOptions.xml takes precedence; otherwise the
						// shared file under the ini path is parsed, and a missing shared file
						// fails the whole reply.
						if (adminMenuOptionsXml.isFile() && adminMenuOptionsXml.exists()) {
								dom = db.parse(adminMenuOptionsXml);
								org.w3c.dom.Element docElement = dom.getDocumentElement();
								nodelist = docElement.getElementsByTagName("Links");
						} else {
								adminMenuOptionsXml = new File(EWContext.getIniConfigurationPath()+ "AdminMenuOptions.xml");
								dom = db.parse(adminMenuOptionsXml);
								org.w3c.dom.Element docElement = dom.getDocumentElement();
								nodelist = docElement.getElementsByTagName("Links");
						}
						org.w3c.dom.Element element = null;
						 jsonArray = new JSONArray();
							for (int i = 0; i < nodelist.getLength(); i++) {
								JSONObject component = new JSONObject();

								element = (org.w3c.dom.Element) nodelist.item(i);
								
								// Only links whose Display tag reads true, in any case, are
								// listed. A link without a Display tag throws and ends the whole
								// reply with 500.
								if("true".equalsIgnoreCase(getTagData(element, "Display")))
								{
									linkName =  getTagData(element, "LinkName");
									linkDescription = getTagData(element, "LinkDescription");
									
									try
									{
										// IconURL is the only optional tag; every other tag read
										// here aborts the reply when it is missing.
										IconURL = getTagData(element, "IconURL");
									}
									catch(Exception e)
									{
										IconURL = "";
									}

									component.put("LinkName", linkName);
									component.put("LinkDescription", linkDescription);
									component.put("JspName", getTagData(element,"JspName"));
									component.put("Display", getTagData(element,"Display"));
									// LinkImageName holds the same text as LinkName.
									component.put("LinkImageName", getTagData(element,"LinkName"));
									component.put("IconURL", IconURL);
										
									jsonArray.put(component);
								}
							}
						byCustomFolder.put(folder.getName(), jsonArray);

					}
				}
				resultJsonArray.put(byCustomFolder);			
			}			
		} catch (Exception e1) {
			e1.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		response.getWriter().write(resultJsonArray.toString());
	}
	
	/**
	 * Uses the first descendant element with the given tag and returns the text of its first
	 * child, or an empty string when it has no children. A missing tag throws. A first child that
	 * is not a text node causes a ClassCastException.
	 */
	public String getTagData(org.w3c.dom.Element element, String tagName) throws Exception {
		
		if(element.getElementsByTagName(tagName).item(0)!=null)
		{
			org.w3c.dom.Element ele = (org.w3c.dom.Element) element.getElementsByTagName(tagName).item(0);
			
			if(ele.getFirstChild() != null)
			{
				org.w3c.dom.Text text = (org.w3c.dom.Text) ele.getFirstChild();
				return text.getData();
			}
			else
			{
				return "";
			}
		}
		else
		{
			throw new Exception("<"+tagName+"> tag missing in AdminMenuOptions.xml.");
		}
	}
}
