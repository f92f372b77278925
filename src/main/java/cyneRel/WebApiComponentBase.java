package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of every component WebApiControllerServlet runs by class name: initializeObject, with the
 * application configuration (ApplicationConfigurationCache), then generateInputXml, then
 * generateOutputParameterlist, whose text is the response. The components are supplied by those
 * who deploy the web app.
 */
public abstract class WebApiComponentBase
{
	public abstract void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session,
			String applicationConfiguration) throws Exception;

	public abstract void generateInputXml() throws Exception;

	public abstract String generateOutputParameterlist() throws Exception;
}
