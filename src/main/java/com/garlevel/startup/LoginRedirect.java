/*
 * Handles every request for its mapped paths in one of three ways. When the IntMode parameter
 * equals "1" in any case, it writes an HTML page whose hidden form copies a fixed set of request
 * parameters and posts them to /omnidocs/login1.jsp as soon as the page loads. Otherwise it
 * lowercases the request URL and redirects web or login paths to the #/web route under
 * /omnidocs/dist/ and admin paths to its #/admin route. escapeHtml keeps each copied value inside
 * its quoted attribute.
 */
package com.garlevel.startup;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRedirect extends HttpServlet implements Servlet {

    public void init()
            throws ServletException {
    }

    /**
     * Overrides service itself, so GET, POST and every other method land here, and the
     * doGet/doPost dispatch of HttpServlet never runs.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        String requestUrl = null;
        // getRequestURL gives scheme, host and path without the query string, so the path checks
        // below never match on parameter text.
        StringBuffer sb = request.getRequestURL();
        requestUrl = sb.toString();

        String intMode = request.getParameter("IntMode");                //if login.jsp is used as intermediate page to redirect to another new login.jsp
        // True only for "1" or its case variants; a missing IntMode or any other value such as "2"
        // falls through to the URL checks.
        if ((intMode != null) && ((intMode == null) || (intMode.equalsIgnoreCase("1")))) {
            if (intMode.equalsIgnoreCase("1")) /* Jsp page submits to a new login.jsp page */ {
                String strURL = "/omnidocs/login1.jsp";
                response.setContentType("text/html;charset=UTF-8");
                PrintWriter out = response.getWriter();
                // The script defines submitform, which the body's onload calls, so the browser
                // posts the form without any user action.
                out.println("<script language=\"javascript\">");
                out.println("function submitform()");
                out.println("{");
                out.println("document.frm1.submit();");
                out.println("}");
                out.println("</script>");
                out.println("<html>");
                out.println("<head>");
                out.println("<title>ODWebDesktop</title>");
                out.println("</head>");
                out.println("<body onload=\"submitform()\">");
                out.println("<form method=\"post\" name=\"frm1\" action=\"" + strURL + "\" target=\"_self\">");
                // Each value is escaped so a quote in it cannot end the attribute; an absent
                // parameter is sent on as the text "null".
                out.println("<input type=\"hidden\" name=\"UserDbId\" value=\"" + escapeHtml(request.getParameter("UserDbId")) + "\">");
                out.println("<input type=\"hidden\" name=\"CabinetName\" value=\"" + escapeHtml(request.getParameter("CabinetName")) + "\">");
                out.println("<input type=\"hidden\" name=\"Encoding\" value=\"" + escapeHtml(request.getParameter("Encoding")) + "\">");
                out.println("<input type=\"hidden\" name=\"DataBaseType\" value=\"" + escapeHtml(request.getParameter("DataBaseType")) + "\">");
                out.println("<input type=\"hidden\" name=\"Option\" value=\"" + escapeHtml(request.getParameter("Option")) + "\">");
                out.println("<input type=\"hidden\" name=\"jsessionID\" value=\"" + escapeHtml(request.getParameter("jsessionID")) + "\">");
                out.println("<input type=\"hidden\" name=\"TimeStamp\" value=\"" + escapeHtml(request.getParameter("TimeStamp")) + "\">");
                out.println("<input type=\"hidden\" name=\"FolderSearchEnabled\" value=\"" + escapeHtml(request.getParameter("FolderSearchEnabled")) + "\">");
                out.println("<input type=\"hidden\" name=\"DocSearchEnabled\" value=\"" + escapeHtml(request.getParameter("DocSearchEnabled")) + "\">");
                out.println("<input type=\"hidden\" name=\"AISearchEbanled\" value=\"" + escapeHtml(request.getParameter("AISearchEbanled")) + "\">");
                out.println("<input type=\"hidden\" name=\"DocOptionFunName\" value=\"" + escapeHtml(request.getParameter("DocOptionFunName")) + "\">");
                out.println("<input type=\"hidden\" name=\"DocOptionFunNameLocation\" value=\"" + escapeHtml(request.getParameter("DocOptionFunNameLocation")) + "\">");
                out.println("<input type=\"hidden\" name=\"FoldOptionFunName\" value=\"" + escapeHtml(request.getParameter("FoldOptionFunName")) + "\">");
                out.println("<input type=\"hidden\" name=\"FoldOptionFunNameLocation\" value=\"" + escapeHtml(request.getParameter("FoldOptionFunNameLocation")) + "\">");
                out.println("<input type=\"hidden\" name=\"MultipleDocSelect\" value=\"" + escapeHtml(request.getParameter("MultipleDocSelect")) + "\">");
                out.println("<input type=\"hidden\" name=\"MultipleFolderSelect\" value=\"" + escapeHtml(request.getParameter("MultipleFolderSelect")) + "\">");
                out.println("<input type=\"hidden\" name=\"omniFlowThemeColor\" value=\"" + escapeHtml(request.getParameter("omniFlowThemeColor")) + "\">");
                out.println("</form>");
                out.println("</body>");
                out.println("</html>");
                // Closing the writer flushes the page and commits the response.
                out.close();
            }

        } else if (requestUrl.toLowerCase().contains("/omnidocs/web") || requestUrl.toLowerCase().contains("/omnidocs/login.jsp")) {
            // The target carries a fragment, #/web, which the browser keeps on its side and does
            // not send to the server.
            response.sendRedirect("/omnidocs/dist/#/web");
        } else {
        // A URL matching neither this nor the branch above gets no redirect and no body from this
        // method.
        if (requestUrl.toLowerCase().contains("/omnidocs/admin") || requestUrl.toLowerCase().contains("/omnidocs/admin/login.jsp")) {
            response.sendRedirect("/omnidocs/dist/#/admin");
        }
        }
    }

    // Escapes a request value for use inside a quoted HTML attribute; null is written as "null"
    private static String escapeHtml(String value) {
        // String.valueOf turns null into the four-character string "null" instead of throwing.
        String text = String.valueOf(value);
        // Sized to the input; entities lengthen the output, e.g. "x" with its quotes (3 chars)
        // becomes &quot;x&quot; (13 chars).
        StringBuilder escaped = new StringBuilder(text.length());
        // Each character is looked at once, so text that already holds an entity is escaped again:
        // "&amp;" becomes "&amp;amp;". Characters outside the five cases pass through unchanged,
        // so "a<b" becomes "a&lt;b".
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
