/*
 * Deletes one named file from the stamp configuration directory. That directory is the
 * cabinet-specific stamps/conf folder under the custom configuration path when it exists, and
 * otherwise the default stamps/conf under the ini configuration path. The response gets no body.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class deletetempFile extends HttpServlet 
{
	public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		HttpSession session 	 	 = request.getSession( true );
		EWSessionBean sessionBean	 = (EWSessionBean)session.getAttribute( "sessionBean" ) ;
		String fileName 			 = request.getParameter("fileName");
		String fileLocation			 = "";
		try 
		{
			fileLocation 			 = EWContext.getCustomNgdbConfigurationPath()+sessionBean.getCabinetName()+"/stamps/conf";
			File dir = new File(fileLocation);
			// no cabinet specific stamp configuration, use the default one
			if(!dir.exists())
				fileLocation 		   = EWContext.getIniConfigurationPath()+"stamps/conf";
		} 
		catch (EWException e) {e.printStackTrace();}
		File dir 					 = new File(fileLocation);
		// Only the last name component of the parameter is kept, so "sub/a.ini" deletes a.ini in
		// the stamp directory; the result of delete is not checked.
		File stampIni			 	 = new File(dir,new File(fileName).getName());
		if(stampIni.exists())
			stampIni.delete();
	}
}
