/*
 * Holds hot folder ids, DMS login and LDAP settings, read from hotFolderConfig.properties into
 * static fields. initializeHFConfig has to run before the getters are useful: until a load
 * succeeds they return null and isHFConfigInitialized returns false. A load is all or nothing,
 * because every value is checked before any field is assigned. The two passwords are kept in
 * decoded form, not as written in the file.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.DISSecurity.DISSecurity;
import com.garlevel.alarmmailer.EncodeImage;
import com.garlevel.eworkstyle.supportbeans.EWContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HotFolderConfig {

	/**
	 * Computed once when the class loads, so a later change to the ini configuration path is not
	 * picked up.
	 */
	private static final String HF_CONFIG_PATH =  EWContext.getIniConfigurationPath() + "hotFolderConfig.properties";
	/**
	 * Only a successful initializeHFConfig sets this, and nothing in this class sets it back to
	 * false.
	 */
	private static boolean sbInitializeHFConfig = false;
	private static String sstrExtnHotFolderId = null;
	private static String sstrHotFolderId = null;

	private static String sstrUserId = null;
	private static String sstrPassword = null;
	private static String sstrCabinet = null;

	private static String sstrLdapProtocol = null;
	private static String sstrLdapIP = null;
	private static String sstrLdapPort = null;
	private static String sstrLdapAdminID = null;
	private static String sstrLdapAdminPassword = null;
	private static String sstrLdapDomainString = null;

	public static boolean isHFConfigInitialized() {
		return sbInitializeHFConfig;
	}
	/**
	 *  <li>This method is use-to load the HotFolder config properties.
	 * 
	 */
	public static void initializeHFConfig() {
		InputStream lInputStream = null;
		
		try {
			Properties lProps = new Properties();
			
			// load config properties
			lInputStream = new FileInputStream(HF_CONFIG_PATH);
			
			lProps.load(lInputStream);
			
			// getProperty with a "" default never returns null, so in practice the test rejects
			// blank or whitespace-only values, and any rejection aborts the whole load.
			String lstrHFExtnRefId = lProps.getProperty("hotFolder.external.ref.id", "");
			if ( (lstrHFExtnRefId == null) || (lstrHFExtnRefId.trim().isEmpty()) )
				throw new Exception("HotFolder External Reference id is not configured!");
			
			String lstrHFRefId = lProps.getProperty("hotFolder.ref.id", "");
			if ( (lstrHFRefId == null) || (lstrHFRefId.trim().isEmpty()) )
				throw new Exception("HotFolder id is not configured!");

			String lstrUserID = lProps.getProperty("hotFolder.user", "");
			if ( (lstrUserID == null) || (lstrUserID.trim().isEmpty()) )
				throw new Exception("To Connect OmniDocs User ID/Password is not configured!");

			String lstrPassword = lProps.getProperty("hotFolder.password", "");
			if ( (lstrPassword == null) || (lstrPassword.trim().isEmpty()) )
				throw new Exception("To Connect OmniDocs User ID/Password is not configured!");
			// The password is decoded in two stages. EncodeImage.decodeImageData gives bytes,
			// which are read as ISO-8859-1 so that each byte maps to one char, and
			// DISSecurity.decode then yields the plain password. The blank check ran on the stored
			// form, so a value that decodes to blank still gets through.
			lstrPassword = new String (EncodeImage.decodeImageData(lstrPassword), "ISO-8859-1");
			lstrPassword = DISSecurity.decode(lstrPassword);

			String lstrCabinet = lProps.getProperty("omnidocs.cabinet", "");
			if ( (lstrCabinet == null) || (lstrCabinet.trim().isEmpty()) )
				throw new Exception("To Connect OmniDocs Cabinet is not configured!");

			String lstrLdapProtocol = lProps.getProperty("ldap.domain.protocol", "");
			if ( (lstrLdapProtocol == null) || (lstrLdapProtocol.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Domain Protocol is not configured!");

			String lstrLdapIP = lProps.getProperty("ldap.domain.ip", "");
			if ( (lstrLdapIP == null) || (lstrLdapIP.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Domain IP is not configured!");

			String lstrLdapPort = lProps.getProperty("ldap.domain.port", "");
			if ( (lstrLdapPort == null) || (lstrLdapPort.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Domain Port is not configured!");

			String lstrLdapDomainString = lProps.getProperty("ldap.domain.string", "");
			if ( (lstrLdapDomainString == null) || (lstrLdapDomainString.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Domain String is not configured!");

			String lstrLdapAdminID = lProps.getProperty("ldap.admin.id", "");
			if ( (lstrLdapAdminID == null) || (lstrLdapAdminID.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Admin ID/Password is not configured!");

			String lstrLdapPassword = lProps.getProperty("ldap.admin.password", "");
			if ( (lstrLdapPassword == null) || (lstrLdapPassword.trim().isEmpty()) )
				throw new Exception("To Connect Ldap Admin ID/Password is not configured!");

			// Same two-stage decoding as the DMS password above.
			lstrLdapPassword = new String (EncodeImage.decodeImageData(lstrLdapPassword), "ISO-8859-1");
			lstrLdapPassword = DISSecurity.decode(lstrLdapPassword);
			
			// Fields are assigned only here, after every check has passed, so a failure earlier
			// leaves the previous values and the flag as they were.
			sstrExtnHotFolderId = lstrHFExtnRefId.trim();
			
			sstrUserId = lstrUserID.trim();
			sstrPassword = lstrPassword.trim();
			sstrHotFolderId = lstrHFRefId.trim();
			
			sstrCabinet = lstrCabinet.trim();

			sstrLdapProtocol = lstrLdapProtocol.trim();
			sstrLdapIP = lstrLdapIP.trim();
			sstrLdapPort = lstrLdapPort.trim();
			sstrLdapDomainString = lstrLdapDomainString.trim();
			sstrLdapAdminID = lstrLdapAdminID.trim();
			sstrLdapAdminPassword= lstrLdapPassword.trim();

			// Set last, so that true means every field above was assigned by this load.
			sbInitializeHFConfig = true;
		} catch(Exception lEx) {
			// The error is printed and swallowed, so callers learn of a failed load only through
			// isHFConfigInitialized.
			System.out.println("Error while initialize HotFolder config properties");
			lEx.printStackTrace();
		}finally{
			// The stream is still null when the FileInputStream constructor threw, for example on
			// a missing file; a failure while closing is ignored.
			if (lInputStream != null)
			  try {
				lInputStream.close();
			  }catch (IOException ioException) {}
		}
	}

	/**
	 *  <li>This method is use-to return External HotFolder reference id.
	 * 
	 * @return		- the configured external HotFolder reference id. 
	 */
	public static String getExternalHotFolderId() {
		return sstrExtnHotFolderId;
	}
	/**
	 *  <li>This method is use-to return HotFolder id.
	 * 
	 * @return		- the configured HotFolder id. 
	 */
	public static String getHotFolderId () {
		return sstrHotFolderId;
	}
	public static String getUserIdForSecloreIntegration() {
		return sstrUserId;
	}
	/**
	 * Already decoded by initializeHFConfig; null before a successful load.
	 */
	public static String getPasswordForSecloreIntegration() {
		return sstrPassword;
	}
	public static String getCabinetForSecloreIntegration() {
		return sstrCabinet;
	}
	public static String getLdapDomainProtocol() {
		return sstrLdapProtocol;
	}
	public static String getLdapDomainIP() {
		return sstrLdapIP;
	}
	public static String getLdapDomainPort() {
		return sstrLdapPort;
	}
	public static String getLdapDomainString() {
		return sstrLdapDomainString;
	}
	public static String getLdapAdminID() {
		return sstrLdapAdminID;
	}
	public static String getLdapAdminPassword() {
		// Already decoded, like the DMS password.
		return sstrLdapAdminPassword;
	}
}
