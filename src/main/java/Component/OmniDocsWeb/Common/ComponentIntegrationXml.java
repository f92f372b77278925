/*
 * Returns the components configured for the current cabinet as a JSON array.
 * generateOutputParameterlist parses ComponentIntegration.xml from the cabinet's own configuration
 * folder, or from the shared configuration folder when that file is absent, and turns each
 * Component element into an object with ComponentName, LaunchURL, Display and, when present,
 * IconURL. generateInputXml only reads the request body into a local buffer, and initializeObject
 * must run first to supply the request and session bean.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComponentIntegrationXml extends ComponentBase
{
	
	public void generateInputXml() throws Exception
	{
		StringBuffer jb = new StringBuffer();
		String line = null;
		
		try 
		{
        // readLine strips line breaks, so the lines are joined without separators; a read error is
        // printed and not rethrown.
        BufferedReader reader = request.getReader();
        while ((line = reader.readLine()) != null)          
        {			
            jb.append(line);
        } 
		}
		catch (Exception e)
        {
        	e.printStackTrace(); 
        }
	 }

	public String generateOutputParameterlist() throws Exception
	{
		 
		// External entities and external DTD loading are switched off before the builder is
		// created, so parsing reads only the file itself.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	     documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     documentBuilderFactory.setExpandEntityReferences(false);
	     DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
	     File integrationXml = null;

	     // Plain concatenation: a cabinet "cab1" gives the custom path followed by
	     // "cab1/ComponentIntegration.xml", so that path must end with a separator.
	     integrationXml = new File(EWContext.getCustomNgdbConfigurationPath()+sessionBean.getCabinetName()+"/ComponentIntegration.xml");
	     // Fall back to the default configuration when the cabinet has no file of its own
	     if(!integrationXml.exists())
	     {
	    	 integrationXml = new File(EWContext.getIniConfigurationPath()+"ComponentIntegration.xml");
	     }
	     // If neither file exists, parse throws and the exception reaches the caller.
	     Document dom = db.parse(integrationXml);
	     Element docElement = dom.getDocumentElement();
	     // Matches Component elements at any depth below the root, in document order.
	     NodeList nodelist = docElement.getElementsByTagName("Component");
	     Element element=null;
	     JSONArray componentList = new JSONArray();
	     for (int i=0; i<nodelist.getLength(); i++)
   	  	 {
	    	 JSONObject component = new JSONObject();
   	    	 element = (Element) nodelist.item(i);
   	    	 
   	    	 // ComponentName, LaunchURL and Display are required: item(0) is null for a missing
   	    	 // tag, so getTextContent would throw NullPointerException.
   	    	 component.put("ComponentName", element.getElementsByTagName("ComponentName").item(0).getTextContent());
   	    	 component.put("LaunchURL", element.getElementsByTagName("LaunchURL").item(0).getTextContent());
   	    	 component.put("Display", element.getElementsByTagName("Display").item(0).getTextContent());
   	    	 // IconURL is optional; when absent the key is left out rather than set empty.
   	    	 if(element.getElementsByTagName("IconURL").item(0) != null)
   	    	{
   	    		 component.put("IconURL", element.getElementsByTagName("IconURL").item(0).getTextContent());
			}
   	    	 
   	    	 			
	    	 componentList.put(component);
   	  	 }
		return componentList.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;

		String optionalParam=this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str=new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements())
			{
				requiredParameters.add((String)str.nextElement());
			}
		}
	}
}
