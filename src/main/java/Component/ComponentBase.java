package Component;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of every component ControllerServlet runs by class name: initializeObject, then
 * generateInputXml, then generateOutputParameterlist, whose text is the response.
 */
public abstract class ComponentBase
{
	protected HttpServletRequest request;
	protected EWSessionBean sessionBean;
	protected HttpSession session;
	protected String inputXml;
	protected List<String> requiredParameters = new ArrayList<String>();

	public abstract void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception;

	public abstract void generateInputXml() throws Exception;

	public abstract String generateOutputParameterlist() throws Exception;
}
