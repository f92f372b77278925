/*
 * Handles a JSON login POST and answers with a JSON array. doPost reads the body for the user,
 * cabinet, login method and locale, and settles the session locale. It builds an EWSessionBean and
 * token pairs in the HttpSession, then connects by one of three paths: an empty loginMethod means
 * password login, "SSO" sends a connect-cabinet XML directly, and "UserDbId" skips connecting and
 * reuses the given user DB id. On success it initializes the bean, reads user preferences, makes
 * sure the System_Criteria folder exists, and can build an RMS session; status codes and
 * EWException codes are turned into a flag and message otherwise. getJtsString serves the
 * non-empty methods by turning a cabinet name into a host~dbtype~cabinet string from an ini file.
 */
package Component.Login;

import Component.webaccess.defaultConfig;
import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.rmsapi.cabinet.RMCabinet;
import com.garlevel.rms.rmsapi.rights.RMFunctionalRights;
import com.garlevel.rms.session.RMSSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Only doPost does any work; the session and the sessionBean stored in it are the state shared
 * with later requests.
 */
public class LoginServlet extends HttpServlet 
{
	
	/**
	 * Has no body, so a GET leaves the response untouched and performs no login.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

	}

    /**
     * The body must be a JSON object with userName, cabinetName, loginMethod, logOutUrl, userDbId,
     * IsForceFully, webpage and locale, plus password when loginMethod is empty. getString throws
     * on a missing key, so parsing stops at that key and every later field keeps its empty
     * default. For example, a missing password leaves IsForceFully, webpage and locale unread.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {					
		
		String strCurrentLocale = null;
		String strlocale = null;
		String userName = "";
		String password = "";
		String cabinetName = "";
		String showlogout = "";
		String CallerIdentity = ""; 
		String strCompanyName = "";
		String strIsForcefully = "";
		String strIPAddress = "";
		String webpage = "";
		
		EWSessionBean sessionBean = null;
		
		// With true, a session is created when none exists, so every attribute set below has a
		// session to land on even on a first request.
		HttpSession session = request.getSession(true);
		
		String line = null;
		StringBuffer inputJsonString = new StringBuffer();
		String loginMethod = "";
		String strJtsList = "";
		String logOutUrl = "";
		String userDbId = "";
		String userThemeColor ="";
		try {
			// Lines are joined without their line breaks, which JSON does not need. A read failure
			// is only logged, leaving a partial or empty string that then fails to parse at the
			// next step.
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) inputJsonString.append(line);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sessionBean = new EWSessionBean();
		try 
		{		
			JSONObject inputJson = new JSONObject(inputJsonString.toString());
			// HTML escaping is applied to userName, cabinetName, logOutUrl and locale, but not to
			// loginMethod, userDbId or password.
			userName = EWUtility.escapeHtml(inputJson.getString("userName"));
			cabinetName = EWUtility.escapeHtml(inputJson.getString("cabinetName"));
			loginMethod = inputJson.getString("loginMethod");
			logOutUrl = EWUtility.escapeHtml(inputJson.getString("logOutUrl"));
			userDbId = inputJson.getString("userDbId");
			// Both values are stored before any login attempt, so they stay in the session even
			// when the login fails.
			session.setAttribute("loginMethod", loginMethod);
			session.setAttribute("logOutUrl", logOutUrl);
			// SSO sends a fixed password string, an empty method reads the password from the body,
			// and UserDbId leaves password empty because no connection is made for it.
			if ("SSO".equalsIgnoreCase(loginMethod)) {
				password = "<SSO_AUTH_PASSWORD>";
			} else if ("".equalsIgnoreCase(loginMethod)) {
				password = inputJson.getString("password");
			}
			
			// SSO and UserDbId replace the cabinet name with getJtsString's host~dbtype~cabinet
			// string. If the ini file is missing, the IOException is caught below and
			// IsForceFully, webpage and locale are never read.
			if (!"".equalsIgnoreCase(loginMethod)) {
				cabinetName = getJtsString(cabinetName);
			}
			strIsForcefully = inputJson.getString("IsForceFully");
			webpage = inputJson.getString("webpage"); // to check from which page the request came, like the admin page or the default desktop
			
			strlocale = EWUtility.escapeHtml(inputJson.getString("locale"));
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		//set server side locale in session
			if(strlocale==null || strlocale.trim().equals("") ){
				// With no locale in the body, the browser's Accept-Language header is used, which
				// may hold a list such as "fr-CA,fr;q=0.9".
				strCurrentLocale = request.getHeader("Accept-Language");
			} else
				strCurrentLocale = strlocale;
			// A missing header, an empty value or the literal text "null" all fall back to "en".
			if(strCurrentLocale==null || strCurrentLocale.equalsIgnoreCase("") || strCurrentLocale.equalsIgnoreCase("null")){
				strCurrentLocale = "en";
			}
			strlocale = strCurrentLocale;
			// Only the part before the first comma is kept, so "en-us,en;q=0.8" becomes "en-us".
			// This strlocale is what the SSO connect XML receives.
			if(strlocale.indexOf(',')!= -1)
				strlocale = strlocale.substring(0, strlocale.indexOf(','));
			String localeForOpall = strlocale;
			if(strlocale.contains("-")){
				localeForOpall = strlocale.substring(0, strlocale.indexOf("-"));
				localeForOpall += strlocale.substring(strlocale.indexOf("-"), strlocale.length()).toUpperCase();
			}
			
			// The first comma-separated token gives the same value as strlocale above, for example
			// "fr-CA" from "fr-CA,fr;q=0.9".
			StringTokenizer localeTokens = new StringTokenizer(strCurrentLocale,",");
	
			if(localeTokens.hasMoreTokens())
				strCurrentLocale  = localeTokens.nextToken();						
			String acceptLangFormat = (String)session.getAttribute("acceptLangFormat");
			String LoggedIn = (String) session.getAttribute("LoggedIn");
			
			// When the session is already marked LoggedIn and holds a stored acceptLangFormat, the
			// stored value wins over this request's locale. Otherwise the new value is stored.
			// LoggedIn is set to "Yes" further down in this method whatever the outcome, so a
			// second login in the same session keeps the first locale.
			if(LoggedIn != null && !LoggedIn.equalsIgnoreCase("") && !LoggedIn.equalsIgnoreCase("null")
					&& acceptLangFormat != null && !acceptLangFormat.equalsIgnoreCase("") && !acceptLangFormat.equalsIgnoreCase("null"))
				strCurrentLocale = acceptLangFormat;
			else
				session.setAttribute("acceptLangFormat", strCurrentLocale);
			
			session.setAttribute("curLocale", strCurrentLocale);
			// The Locale is split at an underscore, so "en_US" gives language "en" and country
			// "US". A dashed value such as "en-US" has no underscore, so the whole string becomes
			// the language part.
			int underscoreIndex = strCurrentLocale.indexOf("_");
			Locale userLocale = null;
			
			if(underscoreIndex == -1)
				userLocale = new Locale(strCurrentLocale, "");
			else
				userLocale = new Locale(strCurrentLocale.substring(0,underscoreIndex), strCurrentLocale.substring(underscoreIndex+1));
			session.setAttribute("resourceLocale", userLocale);
		
		if ((!cabinetName.contains("$,~")) && "".equalsIgnoreCase(loginMethod)) {
			cabinetName = "127.0.0.1$3333$0$None$,~mssql~" + cabinetName;
		}
		if (cabinetName != null && !"SSO".equalsIgnoreCase(loginMethod))
		{
			String[] arrCabinetNameParts =  cabinetName.split("~"); //cabinetname may be host~dbtype~cabinetname here.				
			if (arrCabinetNameParts.length > 1)
				sessionBean.setDataBaseType(arrCabinetNameParts[1]);
			sessionBean.setCabinetName(arrCabinetNameParts[arrCabinetNameParts.length - 1]);			
		}
		
		// The same unique number serves both as the bean's id and as the suffix of the PWDToken
		// name below.
		String omnidocsUID = sessionBean.MakeUniqueNumber();	
		sessionBean.setomnidocsUID(omnidocsUID);
		sessionBean.setProtocol("http");
		sessionBean.setPrefSiteId(1);
		sessionBean.setJtsIpAddress("127.0.0.1");
		sessionBean.setJtsPort("3333");
		
		String strTokenName = "EWS" + omnidocsUID;
		String strTokenValue = omnidocsUID;

		// When the number contains a minus sign, its first character is dropped from the token
		// value, so "-123" is stored as "123".
		int index = strTokenValue.indexOf('-');
		if(index != -1)
			strTokenValue = strTokenValue.substring(1);

		session.setAttribute("PWDToken", strTokenName);
		session.setAttribute(strTokenName, strTokenValue);
		
		// The bean and the loginStatus, TokenName and LoggedIn attributes are set before
		// authentication, so they remain in the session even when the login fails.
		session.setAttribute("sessionBean", sessionBean);
		session.setAttribute("loginStatus", "true"); //before login
		
		// This second token pair uses two separate MakeUniqueNumber calls, one for the name after
		// "ABC" and one for the value.
		String strTokenName1 = "ABC" + sessionBean.MakeUniqueNumber();
		String strTokenValue1 = sessionBean.MakeUniqueNumber();
		
		session.setAttribute("TokenName", strTokenName1);
		session.setAttribute(strTokenName1, strTokenValue1);
		session.setAttribute("LoggedIn", "Yes");		
		session.setAttribute("genRSB", EWUtility.getResourceBundle(session, "odwebgen"));
		
		// These defaults are what the response carries unless a branch below changes them. Flag
		// "0" and theme "3399CC" are the starting values.
		String strFlagForProcessing = "0";
		String errMessage = "";
		String passwordExpiryDaysLeft = null;
		String loginUserRights = "";
		DMSXmlResponse xrep = null;
		String leftLoginAttempts = "";
		String userPasswordExpire = "";
		String lastLoginTime = "";
		String lastLoginTimeWithoutFormat = "";
		String lastLoginFailureTime = "";
		String failureAttemptCount = "";
		String strPrivilege = "";
		String permissionToCreateFolders = "";
		String retstatus = "";
		String strUserDbId = "";
		String theme = "3399CC";
		boolean isEncryptPassword = false;
		
		JSONObject rmsSessionJson = new JSONObject();
		
		try 
		{
			String prot = request.getRequestURL().toString();
			prot = prot.substring(0, prot.indexOf(':'));  //Get Protocol from URL
			
			String jtsip = sessionBean.getJtsIpAddress();  //the server the session names, not the host the client addressed
			
			if (CallerIdentity.equalsIgnoreCase("ExistingSession"))
			{
				if (showlogout == null || showlogout.equalsIgnoreCase("") || !showlogout.equalsIgnoreCase("yes"))
					showlogout = "no";  //when user is already logged in.
			}

			// Tracing "estyle,11011,": the first comma is at 6 and the last at 12, so the reseller
			// is "estyle", the provisioning string is "11011" and the company is the empty text
			// after the last comma.
			String strService = "estyle,11011,";

			int intLastIndex = strService.lastIndexOf(",");
			int intFirstIndex = strService.indexOf(",");
			
			String strResellerName = strService.substring(0, intFirstIndex);
			String strProvisioningString = "";
			
			if (intLastIndex != intFirstIndex)
			{
				strProvisioningString = strService.substring((intFirstIndex + 1), intLastIndex);
				strCompanyName = strService.substring((intLastIndex + 1), strService.length());
			}
			else
			{
				strProvisioningString = strService.substring((intFirstIndex + 1), strService.length());
			}
				
			// set provisioning string in sesison bean.
			if("".equalsIgnoreCase(loginMethod))
				sessionBean.setProvisioningString(strProvisioningString);

			// A password login stores this provisioning string on the bean. Its third character
			// decides the path: "11011" has "0" there, so the path is "/estyle". Any other digit
			// adds "/company/" and the company name with spaces turned into underscores.
			if(strProvisioningString.substring(2, 3).equalsIgnoreCase("0"))
				sessionBean.setCustomizedPath("/" + strResellerName);
			else
				sessionBean.setCustomizedPath("/" + strResellerName + "/company/" + strCompanyName.replace(' ', '_'));

			
			// EncryptPassword defaults to "1", so a password login decrypts the incoming password
			// with BlowFish unless the ini setting says otherwise.
			String encryptPassword = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "EncryptPassword", "1");

			if (encryptPassword.equals("1"))
				isEncryptPassword = true;

			
			if (strIsForcefully == null)
				strIsForcefully = "";			
			
			if (isEncryptPassword && "".equalsIgnoreCase(loginMethod)) 
			{
				BlowFish bf = new BlowFish();
				password=bf.decrypt(password,"DES");
			}

			// Only the password and SSO paths connect here. For UserDbId, xrep stays null and
			// retstatus stays "", and the later checks test loginMethod before touching either.
			if(!"UserDbId".equalsIgnoreCase(loginMethod)){	
				strIPAddress = request.getRemoteAddr();	
				if ("".equalsIgnoreCase(loginMethod)) { 
					// The client's remote address is passed with the credentials, together with
					// the IsForceFully value read from the body.
					xrep = sessionBean.connectCabinet(userName, password, cabinetName, strIsForcefully, "UTF-8", strCurrentLocale , strIPAddress, "Omnidocs Client");
				} else if ("SSO".equalsIgnoreCase(loginMethod)) {
					
					// SSO builds the connect-cabinet XML itself and sends it through DMSCallBroker
					// to the bean's server address on port 3333, instead of going through the
					// bean.
					DMSInputXml ewinputxml = new DMSInputXml();
					String inXml = ewinputxml.getConnectCabinetXml(cabinetName, userName, password, "", "N", "0", "U", strlocale, "", "","No");
					
					xrep = new DMSXmlResponse(DMSCallBroker.execute(inXml, jtsip, 3333, "UTF-8",0, true));
				}				
				retstatus = xrep.getVal("Status");
				//setting the theme color here
				try{
					// Any exception while reading Themecolor falls back to the default "3399CC"
					// instead of failing the login.
					theme = xrep.getVal("Themecolor");
				}catch(Exception e)
				{
					theme = "3399CC";
				}

				// EnableDataSecurity equal to "Y", in any case, turns on the bean's PciDss flag
				// for the rest of the session.
				String dataSecurity = xrep.getVal("EnableDataSecurity");
				if("Y".equalsIgnoreCase(dataSecurity))
					sessionBean.setPciDss(true);

			}
			// Success means status "0" from the connect call, or any UserDbId request. Each method
			// then initializes the bean with its own user id and locale.
			if (retstatus.equals("0") || "UserDbId".equalsIgnoreCase(loginMethod))
			{
				if ("".equalsIgnoreCase(loginMethod)) {
					strFlagForProcessing = "0";
					session.setAttribute("filter.NewSessionFilter", "new session");					
					// The password path reuses the cabinet and database type parsed earlier and
					// the request's locale. The connect response's Privileges string is kept for
					// the admin check.
					sessionBean.initializeSessionBean_Ex(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getJtsIpAddress(), sessionBean.getJtsPort(), sessionBean.getDataBaseType(), "UTF-8", strCurrentLocale);
					strPrivilege = xrep.getVal("Privileges");
				} else if ("SSO".equalsIgnoreCase(loginMethod)) {

					// Everything before the last "~" is kept, so "host~mssql~docs" gives
					// "host~mssql". The loop leaves the last token, "mssql", as the database type.
					// With no "~" at all, Math.max turns -1 into 0 and the list is empty.
					strJtsList = cabinetName.substring(0, Math.max(cabinetName.lastIndexOf('~'), 0));  //host~dbtype, without the cabinet
					StringTokenizer strConTokens = new StringTokenizer(strJtsList, "~");
					String strDbType = "";

					while (strConTokens.hasMoreElements()) {
						strDbType = (String) strConTokens.nextElement();
					}
					
					sessionBean.initializeSessionBean_Ex(cabinetName, xrep.getVal("UserDBId"), jtsip, "3333", strDbType, "UTF-8", "en-US");
					sessionBean.setLoginMode(0);
					String sProvisioningStr = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
					sessionBean.setProvisioningString(sProvisioningStr);
				}else if ("UserDbId".equalsIgnoreCase(loginMethod)) {
					// The user DB id comes straight from the request body. Like SSO, this path
					// uses a fixed "en-US" locale and reads the provisioning string from the ini
					// with default "100010000".
					sessionBean.initializeSessionBean_Ex(sessionBean.getCabinetName(), userDbId, sessionBean.getJtsIpAddress(), sessionBean.getJtsPort(), sessionBean.getDataBaseType(), "UTF-8", "en-US");
					sessionBean.setLoginMode(0);
					String sProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
					sessionBean.setProvisioningString(sProvisioningStr);
				}
				// Reads the user's stored preferences. A non-empty PreferenceXML supplies
				// PreferredColorTheme; otherwise userThemeColor becomes "Default", which later
				// replaces the server theme for non-admin pages.
				DMSInputXml ipXml = new DMSInputXml();
				String strSelXml = ipXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
				String resp = sessionBean.execute(strSelXml);

				DMSXmlResponse xmlResponse = new DMSXmlResponse(resp);
				
				if (!"".equals(xmlResponse.getVal("PreferenceXML"))) 
				{					
						userThemeColor = xmlResponse.getVal("PreferredColorTheme"); 
						
				}else{
					userThemeColor = "Default";
				}
				
				
			}
			// The login history is read from the connect response even when the login failed. A
			// non-empty PasswordExpiryDaysLeft sets flag "17", which the failure mapping below can
			// still override.
			if(!"UserDbId".equalsIgnoreCase(loginMethod)){
				if (xrep.getVal("PasswordExpiryDaysLeft") != null && !xrep.getVal("PasswordExpiryDaysLeft").equalsIgnoreCase("")) 
				{
					strFlagForProcessing = "17";
					passwordExpiryDaysLeft = xrep.getVal("PasswordExpiryDaysLeft");				
				}		
				
				lastLoginTime = xrep.getVal("LastLoginTime");
	
				lastLoginTimeWithoutFormat = xrep.getVal("LastLoginTime");
				lastLoginFailureTime = xrep.getVal("LastLoginFailureTime");
	
				failureAttemptCount = xrep.getVal("FailureAttemptCount");
	
				// An empty last-login time is stored as "NA" so the session never holds an empty
				// value for it.
				if("".equals(lastLoginTime))
					session.setAttribute("LastLoginTime", "NA");
				else
					session.setAttribute("LastLoginTime", lastLoginTime);

				session.setAttribute("LastLoginFailureTime", lastLoginFailureTime);
				session.setAttribute("FailureAttemptCount", failureAttemptCount);
	
	
				loginUserRights = xrep.getVal("LoginUserRights");
					
				if (loginUserRights != null && !"".equals(loginUserRights)) {
	
					// Folder creation is granted when any of the characters at positions 1, 2 or 3
					// of LoginUserRights is '1'. For example, "0100" grants it and "1000" does
					// not.
					if ((loginUserRights.charAt(1) == '1') || ((loginUserRights.charAt(2) == '1') || (loginUserRights.charAt(3) == '1'))) {
						sessionBean.setPermissionToCreateFolders("Y");
						permissionToCreateFolders = "Y";
					}
				}
			}
			// A failed connect status is mapped to a flag and message. Only "-50127" takes the
			// remaining attempts from the response; the other branches use a fixed "5". An
			// unlisted status passes the server's own Error text through with flag "15".
			if ((!"UserDbId".equalsIgnoreCase(loginMethod)) && (!retstatus.equals("0"))) 
			{				
                  if (xrep.getVal("Status").equals("-50127")) 
                  {
                      strFlagForProcessing = "4";
                      errMessage = "Invalid_Login_Information";
                      leftLoginAttempts = xrep.getVal("LeftLoginAttempts");
                  } else if (xrep.getVal("Status").equals("303")) 
                  {
                      strFlagForProcessing = "3";
                      leftLoginAttempts = "5";
                      errMessage = "Invalid_Login_Information";
                  } else if (xrep.getVal("Status").equals("-50234")) 
                  {
                      strFlagForProcessing = "4";
                      leftLoginAttempts = "5";
                      errMessage = "Invalid_Login_Information";
                  } else 
                  {
                      errMessage = xrep.getVal("Error");
                      strFlagForProcessing = "15";
                      leftLoginAttempts = "5";
                  }
         } else 
         {		
        	  // This branch runs for a successful connect and for every UserDbId request. Only a
        	  // password login reads UserPasswordExpire from the response; the other methods
        	  // report "N".
        	  if ("".equalsIgnoreCase(loginMethod)) 
        	  {
        		  userPasswordExpire = xrep.getVal("UserPasswordExpire");
        	  } else 
        	  {
        		  userPasswordExpire = "N";
        	  }
        	  strUserDbId = sessionBean.getUserDbId();	    	    
              sessionBean.setProtocol(prot);     
			
              sessionBean.setIsLoggedIn(true);		    	
		      EWSessionBean.setEncoding("UTF-8");
		      // The configuration jobs keep their configurations in the System_Criteria folder: a cabinet without it gets the defaults.
		      try {
		          // Looks up the System_Criteria folder by name so a cabinet without it is
		          // detected.
		          sessionBean.execute(new DMSInputXml().getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0"));
		      } catch (EWException e) {
		          // Only error -50017 leads to creating the defaults. Any other EWException is
		          // rethrown into the error mapping below and fails the login.
		          if (e.getErrorCode() != -50017)
		              throw e;
		          // A failure while adding the default configuration is only logged, and the login
		          // still succeeds.
		          try {
		              new defaultConfig().AddDefaultConfig(sessionBean.getCabinetName(), sessionBean.getUserDbId(), EWSessionBean.getIniValue("J2EE", "0"), sessionBean.getJtsIpAddress(),
		                      sessionBean.getJtsPort(), sessionBean.getImageVolId(), String.valueOf(sessionBean.getLoggedInUser().getUserIndex()), "0");
		          } catch (Exception ex) {
		              ex.printStackTrace();
		          }
		      }
		      String iniPath = EWContext.getIniConfigurationPath();
              Properties props = new Properties();
	    	  // RMSEnabled defaults to "N". Only "Y", in any case, builds an RMS session, and the
	    	  // user DB id and port must then parse as integers.
	    	  String rmsEnabled = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "RMSEnabled", "N");
	          File fIni = new File(iniPath + "eworkstyle.ini");
	          FileInputStream is = new FileInputStream(fIni);
	          props.load(is);
	          is.close();
	          if (rmsEnabled.equalsIgnoreCase("Y"))
	          {
	        	  RMSSession rmsSession = new RMSSession();
	    		  rmsSession.setm_iUserDBID(Integer.parseInt(sessionBean.getUserDbId()));
	    		  rmsSession.setm_strJTSIP(sessionBean.getJtsIpAddress());
	    		  rmsSession.setm_iPortID(Integer.parseInt(sessionBean.getJtsPort()));
	    		  rmsSession.setm_strCabinetName(sessionBean.getCabinetName());
	    		  rmsSession.setm_iUserIndex(sessionBean.getLoggedInUser().getUserIndex());
	    		  rmsSession.setm_strUserName(sessionBean.getLoggedInUser().getUserName());
	    		  rmsSession.setm_strLoginUserRights(sessionBean.getLoginUserPrivileges());
	    		  rmsSession.setm_iDebugValue(1);
	    		  rmsSession.m_strEncoding = "UTF-8";
	    		  rmsSession.setm_strRMSType("DOD");
	    		  int Status;
	    		  RMCabinet objRMCabinet = new RMCabinet(rmsSession.getm_strJTSIP(), rmsSession.getm_iPortID(), 1);
	    		  objRMCabinet.setm_iLoginUserIndex(rmsSession.getm_iUserIndex());
	    		  objRMCabinet.setm_iUserDBID(rmsSession.getm_iUserDBID());
	    		  objRMCabinet.setm_strCabinetName(rmsSession.getm_strCabinetName());
	    		  objRMCabinet.setm_strLoginUserRights(rmsSession.getm_strLoginUserRights());
	    		  // A non-zero status throws the cabinet's stored RMSException. That is only
	    		  // logged below, so the login still reports success with an empty rmsSession
	    		  // object and no rmsSession in the session.
	    		  Status = objRMCabinet.NGRM_IsAdmin();
	    		  if (Status!=0) 
	    			  throw objRMCabinet.m_objRMSException;
	    		  String strIsAdmin=objRMCabinet.getm_strIsAdmin();
	    		  boolean bInSupervisorGroup = false;
	    		  // The first character of the admin answer, 'Y' or 'y', puts the user in the
	    		  // supervisor group. Supervisors get a fixed FSCL string, while other users have
	    		  // their functional rights fetched with the 'U' flag and their own user index.
	    		  if (strIsAdmin.charAt(0)=='Y'||strIsAdmin.charAt(0)=='y') 
	    			  bInSupervisorGroup = true;
	    		  rmsSession.setm_bInSupervisorGroup(bInSupervisorGroup);
	    		  if (!bInSupervisorGroup) 
	    		  {
	    			  RMFunctionalRights objRMFunctionalRights = new RMFunctionalRights(rmsSession);
	    			  objRMFunctionalRights.setm_iUserGroupRoleID(rmsSession.getm_iUserIndex());
	    			  objRMFunctionalRights.setm_chUserGroupRoleFlag('U');
	    			  Status = objRMFunctionalRights.NGRM_GetFunctionalRights();
	    			  if (Status!=0) 
	    				  throw objRMFunctionalRights.m_objRMSException;
	    			  rmsSession.setm_strFSCL(objRMFunctionalRights.getm_strFSCL());
	    		  }
	    		  else 
	    		  {
	    			  rmsSession.setm_strFSCL("FP#1111111111111;R#1111111111111;RR#11111;AF#111111111111111111111111111;AL#111;T#1111111111;S#1;");
	    		  }
	    		  // The RMS session is stored in the HttpSession and mirrored field by field into
	    		  // the JSON sent to the client.
	    		  session.setAttribute("rmsSession", rmsSession);
		          rmsSessionJson.put("UserDBID", rmsSession.getm_iUserDBID());
		          rmsSessionJson.put("JTSIP", rmsSession.getm_strJTSIP());
		          rmsSessionJson.put("PortID", rmsSession.getm_iPortID());
		          rmsSessionJson.put("CabinetName", rmsSession.getm_strCabinetName());
		          rmsSessionJson.put("UserIndex", rmsSession.getm_iUserIndex());
		          rmsSessionJson.put("UserName", rmsSession.getm_strUserName());
		          rmsSessionJson.put("LoginUserRights", rmsSession.getm_strLoginUserRights());
		          rmsSessionJson.put("DebugValue", rmsSession.getm_iDebugValue());
		          rmsSessionJson.put("bInSupervisorGroup", rmsSession.getm_bInSupervisorGroup());
		          rmsSessionJson.put("FSCL", rmsSession.getm_strFSCL());
	          }
          }

        } catch(EWException e) {		
	    	    // The defaults are flag "3" and five attempts left. The checks run in order and
	    	    // the first match wins; for example, -50208 gives flag "6" with "User_Lock". The
	    	    // -50222 and -50223 branches change only the flag, so their message stays the
	    	    // exception's own text.
	    	    e.printStackTrace();
	    		errMessage = e.getMessage();
		        strFlagForProcessing = "3";
		        leftLoginAttempts = "5";
			    if (e.getMessage().equalsIgnoreCase("User already logged in.") || e.getErrorCode() == -50167)
			        strFlagForProcessing = "2";
			    else if (e.getErrorCode() == -50003 || e.getMessage().equalsIgnoreCase("User does not exist.")) {
			        strFlagForProcessing = "6";
			        errMessage = "Invalid_Login_Information";
			    } else if (e.getErrorCode() == -50208 || e.getMessage().equalsIgnoreCase("This account has been locked."))
			    {
			        strFlagForProcessing = "6";
			        errMessage = "User_Lock";
			    } else if (e.getErrorCode() == -1003)
			        errMessage = "DB_Server_Error";
			    else if (e.getMessage().equalsIgnoreCase("User account has expired.") && e.getErrorCode() == -50006)
			        errMessage = "User_Account_Expired";
			    else if (e.getMessage().equalsIgnoreCase("Cannot Login. Max Login User Count Reached.") && e.getErrorCode() == -50198)
			        errMessage = "Max_Login_User_Reached";
			    else if (e.getErrorCode() == -50222)
			        strFlagForProcessing = "11";
			    else if (e.getErrorCode() == -50223)
			        strFlagForProcessing = "19";
			    else if (e.getErrorCode() == -50010 || e.getErrorCode() == -50234)
			    {
			        strFlagForProcessing = "4";
			        errMessage = "User_Not_Alive";
			    } else if (e.getErrorCode() == -50110)
			        errMessage = "Insufficient_Rights_To_Connect_To_Cabinet";
			    else if (e.getErrorCode() == -50231)
			        errMessage = "User_Account_Expired";
			    else 
			        errMessage = "Invalid_Login_Information";
	       }
	       catch(RMSException e) {		
				// RMS and JSON exceptions are only logged and leave errMessage empty, so an
				// otherwise successful connection still gets the success response.
				e.printStackTrace();
		   }
	       catch(JSONException e) {		
				e.printStackTrace();
	       }
	    	try 
			{
				JSONArray jsonArray = new JSONArray();
				// DateFormat defaults to "DD/MM/YYYY" and formats both login times sent to the
				// client.
				String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
				// The success response needs status "0" or a UserDbId request, and also no error
				// message from the catches above. The first object holds the login history; the
				// second holds the session and user details.
				if((retstatus.equals("0") || "UserDbId".equalsIgnoreCase(loginMethod)) && "".equals(errMessage)){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("UserPasswordExpire", userPasswordExpire);
					jsonObject.put("FlagForProcessing", strFlagForProcessing);
					jsonObject.put("PasswordExpiryDaysLeft", passwordExpiryDaysLeft);
					
					if("".equals(lastLoginTime))
						jsonObject.put("LastLoginTime", "NA");
					else
						jsonObject.put("LastLoginTime", EWUtility.dateWithOutTime(lastLoginTime,dateFormat));
	
					jsonObject.put("LastLoginTimeWithoutFormat", lastLoginTimeWithoutFormat);
					jsonObject.put("LeftLoginAttempts", leftLoginAttempts);
					jsonObject.put("LastLoginFailureTime", EWUtility.dateWithOutTime(lastLoginFailureTime,dateFormat));
					jsonObject.put("FailureAttemptCount", failureAttemptCount);
					jsonObject.put("UserPasswordExpire", userPasswordExpire);
					jsonArray.put(jsonObject);
					
					jsonObject = new JSONObject();
					// The user's preferred theme overrides the server theme unless the request
					// came from the admin page or the preference is empty. With no stored
					// preferences this sends "Default".
					if(!"admin".equalsIgnoreCase(webpage) && !"".equalsIgnoreCase(userThemeColor))
						theme = userThemeColor;
					jsonObject.put("ThemeColor", theme);
					jsonObject.put("permissionToCreateFolders", permissionToCreateFolders);
					jsonObject.put("LoginUserRights", loginUserRights);
					jsonObject.put("UserDbId", strUserDbId);
					jsonObject.put("JtsIpAddress", sessionBean.getJtsIpAddress());
					jsonObject.put("JtsPort", sessionBean.getJtsPort());
					jsonObject.put("DataBaseType", sessionBean.getDataBaseType());
					jsonObject.put("CabinetName", sessionBean.getImgSrvrCabName()); // image server cabinet name is sent to the client
					jsonObject.put("IsLoggedIn", "true");
					jsonObject.put("Encoding", "UTF-8");
					jsonObject.put("omnidocsUID", sessionBean.getomnidocsUID());
					jsonObject.put("protocol", sessionBean.getProtocol());
					jsonObject.put("PreferredSiteId", sessionBean.getPrefSiteId());														
					sessionBean.setResellerPath("estyle"); // estyle is the default reseller path
						
					// The ini value, with default "100010000", replaces whatever provisioning
					// string the login path stored on the bean.
					String ProvisioningStr = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");

					// set provisioning string in sesison bean.
					sessionBean.setProvisioningString(ProvisioningStr);
					jsonObject.put("ProvisioningString",ProvisioningStr);
					jsonObject.put("ResellerPath","estyle");
	
					jsonObject.put("ImageServerIP", sessionBean.getImgSrvrIP());
					jsonObject.put("ImageServerPort", sessionBean.getImgSrvrPort());
					jsonObject.put("ImageServerCabinetName", sessionBean.getImgSrvrCabName());

					boolean isAdmin;
					// A Privileges string containing any '1' marks an admin, so "0000" is not and
					// "0100" is. UserDbId logins never read Privileges, so they are never admins.
					if (strPrivilege.indexOf("1") == -1) {
						isAdmin = false;
						if ("admin".equalsIgnoreCase(webpage)) { //Condition Only to check user privilege from admin
							// A non-admin on the admin page is disconnected, and the response
							// holds the history object plus an error object. The session
							// attributes set earlier, such as LoggedIn, stay in place.
							sessionBean.disconnectCabinet();
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("ErrorMessage","You do not have sufficient privilege for this operation.");
							jsonArray.put(jsonObject1);
							response.getWriter().write(jsonArray.toString());
							return;
				  		}
			  		}else
			  			isAdmin = true;
					jsonObject.put("IsAdmin", isAdmin);
	
					jsonObject.put("UserIndex", sessionBean.getLoggedInUser().getUserIndex());
					jsonObject.put("FolderBatchSize", sessionBean.getFolderBatchSize());
					jsonObject.put("DocBatchSize", sessionBean.getDocBatchSize());
					jsonObject.put("MainGroupId", sessionBean.getLoggedInUser().getMainGroupId());
					jsonObject.put("SearchBatchSize", sessionBean.getSearchBatchSize());
					jsonObject.put("PickListBatchSize", sessionBean.getPickListBatchSize());
					jsonObject.put("FtsBatchSize", sessionBean.getFtsBatchSize());
					jsonObject.put("UserBatchSize", sessionBean.getUserBatchSize());
					jsonObject.put("PreferredGroup", sessionBean.getPreferedGroup());
					jsonObject.put("PreferredGroupName", sessionBean.getPreferedGroupName());
					jsonObject.put("PreferredFilter", sessionBean.getPreferredFilter());
					jsonObject.put("NativeAppDocTypes", sessionBean.getNativeAppDocTypes());
					jsonObject.put("UserSiteId", sessionBean.getLoggedInUser().getSiteId());
					jsonObject.put("DoclistSortField", sessionBean.getDocListSortField());
					jsonObject.put("docListSortOrder", sessionBean.getDocListSortOrder());
					jsonObject.put("CabinetId", sessionBean.getCabinetId());
	
					jsonObject.put("userName", sessionBean.getLoggedInUser().getUserName());
					jsonObject.put("MailId", sessionBean.getLoggedInUser().getEmail());
					jsonObject.put("UserInbox", sessionBean.getLoggedInUser().getInboxFolderId());
					jsonObject.put("PersonalName", sessionBean.getLoggedInUser().getFirstName());
					jsonObject.put("FamilyName", sessionBean.getLoggedInUser().getLastName());
					jsonObject.put("userAccount", sessionBean.getLoggedInUser().getUserAccount());
					jsonObject.put("UserSentItem", sessionBean.getLoggedInUser().getSentItemFolderId());
					jsonObject.put("UserTrash", sessionBean.getLoggedInUser().getTrashFolderId());
					jsonObject.put("userAccount", sessionBean.getLoggedInUser().getUserAccount());
					jsonObject.put("FirstName", sessionBean.getLoggedInUser().getFirstName());
					jsonObject.put("LastName", sessionBean.getLoggedInUser().getLastName());
	
					jsonObject.put("siteId", sessionBean.getPrefSiteId());
	
					jsonObject.put("biProvisionValue", sessionBean.getProvision());
					String enableEasySearch = EWSessionBean.getIniValue(sessionBean.getCabinetNameCustom(), "EnableEasySearch", "N");
					String defaultTab = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "DefaultTab", "search");
	
					jsonObject.put("EnableEasySearch", enableEasySearch);
					jsonObject.put("DefaultTab", defaultTab);
					// Privileges is sent only when a connect response exists, which the UserDbId
					// path never has.
					if(!"UserDbId".equalsIgnoreCase(loginMethod)){
						jsonObject.put("Privileges",xrep.getVal("Privileges"));
					}
					jsonObject.put("rmsSession", rmsSessionJson);
					jsonArray.put(jsonObject);
				}else{
					// A failed login gets a single object with the mapped message, flag and
					// remaining attempts.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ErrorMessage",errMessage);
					jsonObject.put("FlagForProcessing", strFlagForProcessing);
					jsonObject.put("LeftLoginAttempts", leftLoginAttempts);
					jsonArray.put(jsonObject);
				}
				response.getWriter().write(jsonArray.toString());		
			} catch (JSONException e) {
				// Because the write is the last step of the try, an exception while building the
				// JSON means nothing is written to the response.
				e.printStackTrace();
			} catch (EWException e) {
				e.printStackTrace();
			}	

												
		  }

	
	public void setCurrentLocale()
	{
	}
	
	/**
	 * Reads the odcablist.ini file in Custom/<cabinetName> and builds "<value of cab$JTS>~<value
	 * of cab>~<cab>". For example, keys "docs$JTS=host1" and "docs=mssql" give "host1~mssql~docs".
	 * It returns "" when no key matches, and a missing file throws.
	 */
	public String getJtsString(String cabinetName) throws IOException {
		Properties props = new Properties();
		String strJtsList = "";
		String strCabinet = "";

		String iniPath = EWContext.getIniConfigurationPath();
		// File drops a trailing separator, so a configuration path of "/opt/conf/ini/" has parent
		// "/opt/conf". The file read is then "/opt/conf/Custom/docs/odcablist.ini".
		File f = new File(iniPath);

		File fIni = new File(f.getParent() + File.separator + "Custom" + File.separator + cabinetName + File.separator + "odcablist.ini");
		FileInputStream is = new FileInputStream(fIni);
		props.load(is);
		is.close();

		Enumeration<?> ePropNames = props.propertyNames();

		while (ePropNames.hasMoreElements()) {
			String strCabName = (String) ePropNames.nextElement();

			// Only keys containing "$JTS" are considered, and the cabinet part is everything
			// before that marker.
			if (strCabName == null || strCabName.indexOf("$JTS") == -1) {
				continue;
			}

			strCabinet = strCabName.substring(0, strCabName.indexOf("$JTS"));

			// The match ignores case, but the cabinet name put into the result keeps the key's own
			// spelling. Properties enumerates keys in no fixed order, so when two keys match
			// ignoring case, which one is used is not defined.
			if (!strCabinet.equalsIgnoreCase(cabinetName)) {
				strCabinet = "";
				continue;
			}

			if (strCabinet.equalsIgnoreCase(strCabName.substring(0, strCabName.indexOf("$JTS")))) {
				strJtsList = props.getProperty(strCabName);
			}

			// The plain cabinet key supplies the middle, database-type part of the result, and the
			// loop stops at the first match.
			strJtsList = strJtsList + "~" + props.getProperty(strCabinet) + "~" + strCabinet;

			break;
		}

		return strJtsList;
	}
}
