/*
 * Prepares shared state when the servlet starts and builds a Google Drive client on demand. init
 * records the web application's real path, settles the configuration directory in PropPath, and
 * loads a ResourceBundle for each configured locale and resource file into servlet context
 * attributes. authorize reads client_secret.json from under PropPath and runs the OAuth
 * installed-app flow with a file-backed credential store, and getDriveService wraps the result in
 * a Drive client, so both depend on init having set PropPath first.
 */
package com.garlevel.startup;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.drive.Drive;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.UTF8Control;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class SetContext extends HttpServlet implements Servlet {

    /**
     * Static, written by init and read by the static authorize; it stays empty until init runs.
     */
    static String PropPath = "";
    private static final long serialVersionUID = 1L;

    /**
     * Replaced, together with HTTP_TRANSPORT, on every authorize call.
     */
    private static FileDataStoreFactory DATA_STORE_FACTORY = null;

    /**
     * Global instance of the JSON factory.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Global instance of the HTTP transport.
     */
    private static HttpTransport HTTP_TRANSPORT;

    /**
     * Global instance of the scopes required for Drive access.
     */
    private static final List<String> SCOPES = Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"});

    public void init()
            throws ServletException {
        String context = getServletContext().getRealPath("/");
        EWContext.setContextPath(context);
        OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
        OmniConfigLocator.loadProperty();
        if (!configInstance.getStatus()) {
            // When the config locator reports no usable status, the JVM's working directory is the
            // fallback.
            PropPath = System.getProperty("user.dir");
        } else {
            PropPath = configInstance.getLocation("Omni_Config_Location");
        }

        EWContext.setIniConfigurationPath(PropPath);
        String locales = EWSessionBean.getIniValue("", "SupportedLocales", "");
        String resources = EWSessionBean.getIniValue("", "LocaleResourceFiles", "odadmingen,odadmintext,odwebgen,odwebtext,odauditlog");
        String[] resourceArr = resources.split(",");
        // Entries are not trimmed, so "en, fr" gives a second locale named " fr".
        String[] localeArr = locales.split(",");
        ArrayList<String> arrayList = new ArrayList<>();
        for (String locale : localeArr) {
            Locale objLocale = new Locale(locale);
            for (String resource : resourceArr) {
                // Sits inside the resource loop, so each locale is added once per resource file;
                // with the five-name default list, "fr" appears five times.
                arrayList.add(objLocale.toString());
                ResourceBundle resourceBundle = ResourceBundle.getBundle(resource, objLocale, new UTF8Control());
                // Keyed by resource and locale, e.g. resource odwebgen with locale fr is stored as
                // "odwebgen_fr".
                getServletContext().setAttribute(resource + "_" + objLocale, resourceBundle);
            }
        }
        for (String resource : resourceArr) {
            // getBundle without a locale uses the JVM default locale; these fallbacks are stored
            // with a bare trailing underscore, e.g. "odwebgen_".
            ResourceBundle resourceBundle = ResourceBundle.getBundle(resource, new UTF8Control());
            getServletContext().setAttribute(resource + "_", resourceBundle);
        }
        getServletContext().setAttribute("SupportedLocales", arrayList);
    }

    /**
     * Creates an authorized Credential object.
     *
     * @return an authorized Credential object.
     * @throws IOException if the client secrets file cannot be read, or the transport or credential store cannot be set up
     */
    public static Credential authorize() throws IOException {
        // Load client secrets.
        java.io.File DATA_STORE_DIR = new java.io.File(PropPath +"\\ngdbini\\odwebini\\"+ "credentials");
        // Opened before the try, so a missing file throws FileNotFoundException straight to the
        // caller; once open, the finally block closes it.
        InputStream in = new FileInputStream(PropPath + "\\ngdbini\\odwebini\\"+ "client_secret.json");
        // Build flow and trigger user authorization request.
        GoogleClientSecrets clientSecrets;
        try {
        HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
        DATA_STORE_FACTORY = new FileDataStoreFactory(DATA_STORE_DIR);
        clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));
        } catch (Throwable t) {
        // Any failure, including errors, reaches the caller as an IOException wrapping the
        // original.
        throw new IOException(t);
        } finally {
        in.close();
        }
        GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
        HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES)
                .setDataStoreFactory(DATA_STORE_FACTORY)
                .setAccessType("offline")
                .build();

        // For the "user" key a stored credential is reused; without one, the library opens a
        // browser and waits on a local port for the authorization code, which blocks this thread.
        Credential credential = new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize("user");
        System.out.println("Credentials saved to " + DATA_STORE_DIR.getAbsolutePath());
        return credential;
    }
    
    public Drive getDriveService() throws IOException {
        // Every call runs authorize again, rebuilding the transport and credential store before
        // the client is built.
        Credential credential = authorize();
        return new Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName("Drive API Java Quickstart")
                .build();
    }
}
