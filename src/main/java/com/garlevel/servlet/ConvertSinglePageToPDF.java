/*
 * Returns the first page of a document fetched from this same server as a PDF. doGet takes the URL
 * after the strImageURL= prefix, forwards the jsessionid cookie and checks the URL's protocol,
 * host and port against the request. It downloads the document on a helper thread, then branches
 * on the detected format: a TIFF page is extracted, a PDF page is copied with iText, and other
 * formats are passed through whole. Non-PDF bytes go through the image converter before being
 * written, while PDF output is written as it is. Errors are printed, not reported to the client.
 */
package com.garlevel.servlet;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConvertSinglePageToPDF extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	
		// Collects the single-page bytes from whichever format branch runs; the writing step after
		// the branches reads it.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		RandomOutputStream ros = new RandomOutputStream(new ByteArrayOutputStream());
		ServletOutputStream sos = response.getOutputStream();
		RandomInputStreamSource riss = null;
		byte[] data = null;
		
		try {
			
			String strImageURL = request.getQueryString();
			
			strImageURL = strImageURL.substring("strImageURL=".length());
			// Only page 1 is ever produced.
			int iPageNo = 1;
			
			StringBuffer cookieKeysBuff = new StringBuffer();
			Cookie[] cookies = request.getCookies();
			if(cookies!=null){
				for(Cookie cook: cookies){
					if("jsessionid".equalsIgnoreCase(cook.getName())){
						cookieKeysBuff.append(cook.getName());
						cookieKeysBuff.append("=");
						cookieKeysBuff.append(cook.getValue());
						cookieKeysBuff.append(";");
					}
				}
			}
			String cookieKeysStr = cookieKeysBuff.toString();
			if(cookieKeysStr.indexOf(";")!=-1){
				cookieKeysStr = cookieKeysStr.substring(0,cookieKeysStr.lastIndexOf(";"));
			}
			
			URL Imageurl = new URL(strImageURL);
			// only this web app's own server is asked for the image
			if(!Imageurl.getProtocol().equalsIgnoreCase(request.getScheme()) || !Imageurl.getHost().equalsIgnoreCase(request.getServerName())
					|| (Imageurl.getPort() == -1 ? Imageurl.getDefaultPort() : Imageurl.getPort()) != request.getServerPort()){
				throw new IOException("The image URL is not on this server");
			}
			riss = new RandomInputStreamSource(Imageurl, 1000,cookieKeysStr);
			Thread t = new Thread(riss); 
			t.start(); 
			t.join(); 				
			int iFileFormat = NIPLJ.getFileFormat(riss);
			
			// format 1: TIFF
			if(iFileFormat == 1)
			{
					// A non-null array is written as it is. On null, the page is extracted through
					// retrieveTif6Page into ros, and those bytes are written.
					data = Tif6.isTifJpegCompressed(riss.getStream(), iPageNo);
					if(data == null)
					{
						Tif6.retrieveTif6Page(riss.getStream(), iPageNo, ros);
						outputStream.write(ros.getByteSource());
					}
					else
					{
						outputStream.write(data);
					}
			}
			
			// format 9: PDF
			else if(iFileFormat == 9)
			{
				PdfReader pdfReader = new PdfReader(riss.getStream().getByteSource());
				Document  TempDocument       = null;
				PdfImportedPage page = null;
				
				try{
					int iNoOfPages = pdfReader.getNumberOfPages();
					// With iPageNo fixed at 1, this only rejects a PDF that reports zero pages;
					// the exception is caught just below.
					if(!(iPageNo <= iNoOfPages))
					{
						throw new NGIMException(-6009);
					}
					TempDocument = new Document(pdfReader.getPageSizeWithRotation(iPageNo));
					// PdfCopy writes the new one-page document straight into outputStream, so
					// nothing needs copying after close.
					PdfCopy TempWriter = new PdfCopy(TempDocument, outputStream);						
					TempDocument.open();
					page = TempWriter.getImportedPage(pdfReader, iPageNo);
					TempWriter.addPage(page);
					TempDocument.close();
					pdfReader.close();
				}
				catch(Exception e)
				{
					// Failures here are swallowed after closing, so the code below still writes
					// whatever outputStream already holds.
					if(pdfReader != null)
						pdfReader.close();
					if(TempDocument != null)
						TempDocument.close();
					if(page != null)
						page = null;
					
				}				
			}
			else
			{
				RandomInputStream ris = null;
				try{
				ris = riss.getStream();
				byte[] arr = ris.getByteSource();
				ris.close();
				outputStream.write(arr);
				}
				catch(Exception e)
				{
					if(ris != null)
						ris.close();
				}
			}
			
			// The PDF branch already produced a PDF, so only the other formats pass through the
			// converter.
			if(iFileFormat != 9)
			{
				NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
				ByteArrayOutputStream pdfStream  = pdfobj.convertImageToPDF(outputStream);
				sos = response.getOutputStream();	
				sos.write(pdfStream.toByteArray());	
			}
			else
			{
				sos = response.getOutputStream();
				sos.write(outputStream.toByteArray());
				outputStream.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(outputStream!=null){
				outputStream.close();
			}
			if(sos!=null){
				sos.close();
			}
			if(ros!=null){
				ros.close();
			}	
			
		}
		finally {			
			if(outputStream!=null){
				outputStream.close();
			}
			ros.close();
		}
		return;
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}
}
