/*
 * Dispatches web API calls to component classes named by the request. GET and POST both go to
 * processRequest, which reads requestCall, loads that class, checks that it extends
 * WebApiComponentBase, creates it with its no-argument constructor, and then calls
 * initializeObject, generateInputXml and generateOutputParameterlist in that order before writing
 * the returned text. Each failure kind is turned into a small JSON object written in place of that
 * text. The application configuration cache is loaded at init and again on every request, and its
 * XML is handed to the component.
 */
package cyneRel;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWParamLog;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WebApiControllerServlet extends HttpServlet implements Servlet {

    private static Logger webExceptionLog = EWLogger.getLogger("exceptionlog");
    static final long serialVersionUID = 1L;
    HttpSession globalSession = null;
    private String encoding;
    private HashSet wrongStringHashSet;

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Fetched outside the try so the outer catch can still log.
        Logger exLog = EWLogger.getLogger("exceptionlog");
        try {
            Logger pgLog = EWLogger.getLogger("pglog");
            long startTime = System.currentTimeMillis();
            EWParamLog.log(request, "debug");
            ApplicationConfigurationCache.loadFile();
            String appConfigurationXml = ApplicationConfigurationCache.getApplicationConfiguration();
            // Creates a session when none exists; for a new session sessionBean is null and is
            // passed on to the component as is.
            HttpSession session = request.getSession(true);
            // Shared by all requests this instance serves; the error path reads genRSB from the
            // request's own session.
            globalSession = session;
            EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");

            // Only affects parameters not yet decoded, so it has to stay ahead of the getParameter
            // call below.
            request.setCharacterEncoding("UTF-8");
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter printWriter = response.getWriter();
        // One object per request, filled by whichever catch block runs.
        JSONObject statusMessage = new JSONObject();
            try {
                // If requestCall is absent, Class.forName receives null and throws
                // NullPointerException, which ends in the generic Exception branch.
                String requestCall = request.getParameter("requestCall");

                // Load without initializing and only instantiate component classes
                Class requestCallClass = Class.forName(requestCall, false, WebApiControllerServlet.class.getClassLoader());
                // Checked before newInstance, so a class outside the component hierarchy is never
                // constructed; the ClassCastException lands in the generic Exception branch.
                if (!WebApiComponentBase.class.isAssignableFrom(requestCallClass)) {
                    throw new ClassCastException(requestCall + " is not a " + WebApiComponentBase.class.getName());
                }
                // Needs an accessible no-argument constructor; otherwise InstantiationException or
                // IllegalAccessException is caught below.
                WebApiComponentBase requestCallObject = (WebApiComponentBase) requestCallClass.newInstance();
                requestCallObject.initializeObject(request, sessionBean, session, appConfigurationXml);
                requestCallObject.generateInputXml();
                String responseText = requestCallObject.generateOutputParameterlist();

                // Nothing is written until generation finishes, so a failure in any of the three
                // calls leaves the writer empty for the catch block's JSON.
                printWriter.print(responseText);
                printWriter.close();

                pgLog.debug("Generation of " + requestCall + " took " + (System.currentTimeMillis() - startTime) + " ms");

            } catch (ClassNotFoundException classNotFoundException) {
                exLog.debug("", classNotFoundException);
                // The name comes from the request and the reply is HTML, so it is escaped.
                statusMessage.put("Status", EWUtility.escapeHtml(classNotFoundException.getMessage()));
                printWriter.print(statusMessage.toString());
                printWriter.close();

            } catch (InstantiationException instantiationException) {
                exLog.debug("", instantiationException);
                statusMessage.put("Status", instantiationException.getMessage());
                printWriter.print(statusMessage.toString());
                printWriter.close();
            } catch (IllegalAccessException illegalAccessException) {
                exLog.debug("", illegalAccessException);
                statusMessage.put("Status", illegalAccessException.getMessage());
                printWriter.print(statusMessage.toString());
                printWriter.close();
            } catch (EWException ewException) {
                // Three outcomes: -50146 gives a SessionError; -1003 gives the Database_Error text
                // from the session's genRSB bundle; any other code gives an OperationError with
                // the exception's own message or a looked-up one.
                int errorCode=ewException.getErrorCode();
                String message = "";
                // Session errors are returned without logging, with errorCode as a string, e.g.
                // "-50146"; other codes below are written as numbers.
                if(errorCode==-50146){
                    message = ewException.getMessage();
                    statusMessage.put("SessionError", message);
                    statusMessage.put("ErrorCode", errorCode+"");
                }
                else{
                    exLog.debug(ewException.getMessage(), ewException);
                    // Walks the whole cause chain so every nested exception is logged, not just
                    // the top one.
                    Throwable th = ewException.getCause();
                    if (th != null) {
                        do {
                            exLog.debug(th.getMessage(), th);
                            th = th.getCause();
                        } while (th != null);
                    }
                    if (errorCode == -1003) /* -1003 for database errors */ {
                        // If the session holds no genRSB bundle, the cast value is null and the
                        // NullPointerException reaches the outer catch, which logs it and writes
                        // no body.
                        message = ((ResourceBundle) session.getAttribute("genRSB")).getString("Database_Error");
                    } else if (ewException.getCause() == null) {
                        message = ewException.getMessage();
                    } else {
                        // With a cause present, the code is looked up through
                        // EWSessionBean.getMessage, falling back to the exception's own message
                        // when the lookup returns "Message not found".
                        message = EWSessionBean.getMessage(errorCode);
                        if ("Message not found".equals(message)) {
                            message = ewException.getMessage();
                        }
                    }
                    statusMessage.put("OperationError", message);
                    statusMessage.put("ErrorCode", errorCode);
                }
                printWriter.print(statusMessage.toString());
                printWriter.close();
            } catch (IOException ioe) {
                // Not logged; the client gets the text stored for code -1005.
                int errorCode = -1005;
                String message = EWSessionBean.getMessage(errorCode);
                statusMessage.put("Status", message);
                printWriter.print(statusMessage.toString());
                printWriter.close();
            } catch (Exception exception) {
                // Goes to both exLog and webExceptionLog, which are fetched under the same logger
                // name.
                exLog.debug("", exception);
                webExceptionLog.debug("", exception);
                // Covers everything else, such as a ClassCastException from the type check or a
                // component's runtime failure; the status is the raw exception message.
                statusMessage.put("Status", exception.getMessage());
                printWriter.print(statusMessage.toString());
                printWriter.close();
            }
        } catch (Exception e) {
            // Reached for failures outside the inner try, such as loading the configuration or
            // getting the writer; they are only logged and the client receives no body.
            exLog.debug("", e);
        }
    }

    private boolean validateRequestParam(HttpServletRequest servletrequest) {
        boolean isValidParamName = true;
        Enumeration parameterNames = servletrequest.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();
            String[] parameterValue = servletrequest.getParameterValues(parameterName);
            String sparameterValue = "";
            for (int pcount = 0; pcount < parameterValue.length; pcount++) {
                if (!isCheckValid(parameterValue[pcount])) {
                    isValidParamName = false;
                    sparameterValue = parameterValue[pcount];
                    break;
                }
            }
            isValidParamName = isValidParamName && isCheckValid(parameterName);
            if (!isValidParamName) {
                return isValidParamName;
            }
        }
        return isValidParamName;
    }

    @Override
    public void init(ServletConfig servConfig) throws ServletException {
        // Loads the configuration cache once at startup; processRequest calls loadFile again on
        // every request.
        ApplicationConfigurationCache.loadFile();
    }

    private boolean isCheckValid(String parameter) {
        String stemp = parameter.toUpperCase();
        String sIterator = "";
        Iterator parameterIterator = wrongStringHashSet.iterator();
        while (parameterIterator.hasNext()) {
            sIterator = (String) parameterIterator.next();
            sIterator = sIterator.toUpperCase();
            if (stemp.indexOf(sIterator) != -1) {
                return false;
            }
        }
        return true;
    }

    private String standardizedMessage(String message) {
        int dbErrorIndex = -1;
        dbErrorIndex = message.lastIndexOf("]");
        if (dbErrorIndex == -1) {
            return message;
        } else {
            return ((ResourceBundle) globalSession.getAttribute("genRSB")).getString("Database_Error");
        }
    }
}
