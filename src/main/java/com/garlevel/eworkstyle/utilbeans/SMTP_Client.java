/*
 * Builds and sends one MIME email with JavaMail. A connect overload fills the properties and
 * creates the Session. A start method creates the message with sender, recipients, a UTF-8
 * subject, the current date and an empty multipart. The add methods append recipients, body parts
 * and attachments to that shared message and multipart. endMultiPartMime sets the content and
 * sends. Calls must follow the order connect, start, add, end, and connect must be called again
 * before the next message because sending clears the session.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SMTP_Client {
	
	/**
	 * mp and msg are shared by every add method and exist only after a start call; mbp is used
	 * only by addMessageBody.
	 */
	Multipart mp;
	MimeMessage msg;
	Properties props = new Properties();
	Session session;
	MimeBodyPart mbp;
	
	public SMTP_Client()
	{
	}
	
	public void connect(String HostName)
	{
		props.put("mail.smtp.host", HostName);
		// getDefaultInstance returns the JVM-wide default session, whose properties are fixed when
		// it is first created, so a later host passed here may not take effect.
		session = Session.getDefaultInstance(props, null);
	}
	
	public void connect(String HostName, String MailServerPort)
	{
		props.put("mail.smtp.host", HostName);
		props.put("mail.smtp.port", MailServerPort); 
		session = Session.getDefaultInstance(props, null);
	}

	/**
	 * Password comes before UserName in the parameters. The connection uses an SSL socket on the
	 * given port with fallback off, so there is no retry over a plain socket.
	 */
	public void connect(String HostName, String MailServerPort, String Password, String UserName)
	{
	  props = new Properties();
	 	 props.put("mail.smtp.host", HostName);
	 	 props.put("mail.smtp.port", MailServerPort);
	 	 props.put("mail.smtp.starttls.enable", "true"); // whether to use STARTTLS
	 	  	 props.put("mail.smtp.debug", "true"); 	 
		
	 	props.put("mail.smtp.socketFactory.port", MailServerPort);
	 	props.put("mail.smtp.socketFactory.class",
	 	                "javax.net.ssl.SSLSocketFactory");
	 	props.put("mail.smtp.socketFactory.fallback", "false");
	 		 	 		 	 
	
		if (UserName==null) {			
			// A null UserName gives the shared default session with no authentication.
			session = Session.getDefaultInstance(props, null);
		} else {
			props.put("mail.smtp.auth", "true"); // authentication required
	

			SMTPAuthenticator auth = new SMTPAuthenticator(UserName, Password);  
			// getInstance creates a fresh session that asks the authenticator for credentials.
			session = Session.getInstance(props, auth);
			session.setDebug(false); 
		}

		
	}
	
	public void connect(String HostName, String MailServerPort, String Password, String UserName, String sslEnabled)
	{
		// Only the exact lowercase "true" selects SSL; anything else uses a plain socket with
		// STARTTLS enabled.
		if(sslEnabled.equals("true"))
		{
			this.connect(HostName, MailServerPort, Password, UserName);
		}
		else
		{
			props = new Properties();
			props.put("mail.smtp.host", HostName);
			props.put("mail.smtp.port", MailServerPort);			
			props.put("mail.smtp.starttls.enable", "true");
			if (UserName==null) {
				session = Session.getDefaultInstance(props, null);
			} else {
				props.put("mail.smtp.auth", "true");
				SMTPAuthenticator auth = new SMTPAuthenticator(UserName, Password);
				session = Session.getInstance(props, auth);
				session.setDebug(false);				
			}
		}
	}

	public void connect(String HostName, String Password, String UserName)
	{
		// This is the JVM's live system properties object, so the host and auth entries added here
		// stay set for the whole process.
		props = System.getProperties();
		props.put("mail.smtp.host", HostName);
		if (UserName==null) {
			session = Session.getDefaultInstance(props, null);
		} else {  
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.starttls.enable", "true");
			
			SMTPAuthenticator auth = new SMTPAuthenticator(UserName, Password);  
		     session = Session.getInstance(props, auth); 
		}
	}
	
	/**
	 * An empty FromName makes setFrom use the session or local default address. ToName may hold
	 * several comma-separated addresses, which are parsed non-strictly.
	 */
	private void initMailTransport(String FromName, String ToName) throws MessagingException
	{
		msg = new MimeMessage(session);
		if(!(FromName.equals("")))
			msg.setFrom(new InternetAddress(FromName));
		else
			msg.setFrom();
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(ToName, false));
	}
	
	public void addTo(String ToName) throws MessagingException
	{
		msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(ToName, false));
	}

	public void addCC(String CCName) throws MessagingException
	{
		msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(CCName, false));
	}

	public void addBCC(String BCCName) throws MessagingException
	{
		msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(BCCName, false));
	}

	/**
	 * A "mixed" multipart keeps every body part and attachment as a separate part.
	 */
	public void startMultiPartMimeMixed(String FromName, String ToName, String Subject) throws MessagingException
	{
		initMailTransport(FromName, ToName);		
		msg.setSubject(Subject,"UTF-8");
		msg.setSentDate(new Date());
		
		mp = new MimeMultipart();
	}
	
	public void startMultiPartMimeAlternative(String FromName, String ToName, String Subject) throws MessagingException
	{
		initMailTransport(FromName, ToName);		
		msg.setSubject(Subject,"UTF-8");
		msg.setSentDate(new Date());

		// In an "alternative" multipart the parts are versions of the same content, and mail
		// clients show the last one they support.
		mp = new MimeMultipart("alternative");
	}

	public void addMessageBody(String MessageBody) throws MessagingException
	{
		mbp = new MimeBodyPart();
		mbp.setText(MessageBody, "UTF-8");
		mp.addBodyPart(mbp);
	}
	
	public void addMessageBodyAsHtml(String MessageBody) throws MessagingException
	{
		MimeBodyPart mbp = new MimeBodyPart();
		mbp.setText(MessageBody, "UTF-8");
		// setText labels the part text/plain, so that header is swapped for HTML while keeping
		// UTF-8.
		mbp.removeHeader("Content-Type");
	    mbp.setHeader("Content-Type", "text/html;charset=UTF-8");

		mp.addBodyPart(mbp);
	}
	
	/**
	 * The whole FileName string becomes the attachment name, encoded only when it is not plain
	 * ASCII.
	 */
	public void addFileAsAttachment(String FileName) throws MessagingException, UnsupportedEncodingException
	{
		MimeBodyPart mbp = new MimeBodyPart();
		// The file is read only when the message is sent, so it must still exist when
		// endMultiPartMime runs.
		FileDataSource fds = new FileDataSource(FileName);
		mbp.setDataHandler(new DataHandler(fds));
		mbp.setFileName(MimeUtility.encodeText(FileName, "UTF-8", null));
		mp.addBodyPart(mbp);
	}

	/**
	 * Separates the file read from the name shown, so a path such as "/tmp/x1.tmp" can be shown as
	 * "report.pdf".
	 */
	public void addFileAsAttachment(String FileSource, String FileName) throws MessagingException, UnsupportedEncodingException
	{
		MimeBodyPart attachment = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(FileSource);
		attachment.setDataHandler(new DataHandler(fds));
		attachment.setFileName(MimeUtility.encodeText(FileName, "UTF-8", null));
		mp.addBodyPart(attachment);
	}

	/**
	 * Send the message through its own session, then drop the session; msg and mp stay until the
	 * next start call.
	 */
	public void endMultiPartMime() throws MessagingException
	{
		msg.setContent(mp);
		Transport.send(msg);
		session=null;
	}
	
	/**
	 * Supplies the stored user name and password whenever the session asks for credentials.
	 */
	class SMTPAuthenticator extends Authenticator
	{
			String user;
			String pass;
			SMTPAuthenticator (String user, String pass)
			{
				this.user = user;
				this.pass = pass;
			}
			public PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(this.user,this.pass);
			}
	}

}
