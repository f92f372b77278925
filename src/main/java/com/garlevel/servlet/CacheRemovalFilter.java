/*
 * Sets response headers on each request: an optional same-origin framing header, and no-cache
 * headers unless the last path segment of the URL matches a configured cached entry. init reads
 * the encoding, the framing switch, a cache time and the comma-separated cached-urls list, and
 * doFilter uses them before passing the request on.
 */
package com.garlevel.servlet;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheRemovalFilter implements Filter {
	String encoding = "";
	String xframe="";
	private int totalURLS;

	private HashSet urlSet;

	private int urlCachedTimeinSeconds;

	protected FilterConfig filterConfig;

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException{

		request.setCharacterEncoding(this.encoding);
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Only the value true, in any case, turns the header on; a missing parameter leaves it
		// off.
		if (xframe != null && xframe.equalsIgnoreCase("true")){
			httpResponse.addHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
		}
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		StringBuffer url = httpRequest.getRequestURL();
		String requestUrl = url.toString();
		requestUrl = requestUrl.substring(requestUrl.lastIndexOf("/")+1);

		if(!isURLCached(requestUrl)){
			httpResponse.setHeader("Cache-Control","private, no-store, no-cache, must-revalidate");
			httpResponse.setDateHeader("Expires", 0);
			httpResponse.setHeader("Pragma","No-cache");
		}		

		if(filterChain != null)
			filterChain.doFilter(request, response);
	}  

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		this.encoding = filterConfig.getInitParameter("encoding-value");
		xframe=filterConfig.getInitParameter("X-FRAME-OPTIONS");
		// url-cachedtime-inseconds must be an integer, or init fails with NumberFormatException.
		this.urlCachedTimeinSeconds = Integer.parseInt(filterConfig.getInitParameter("url-cachedtime-inseconds"));
		String urls = filterConfig.getInitParameter("cached-urls");
		StringTokenizer token = new StringTokenizer(urls,",");
		this.urlSet = new HashSet();
		while(token.hasMoreTokens()){
			this.urlSet.add(token.nextToken());
		}
		this.totalURLS = this.urlSet.size();
	}

	/**
	 * Substring test that is true once any set entry occurs within the segment, so an entry ".js"
	 * matches "main.js".
	 */
	public boolean isURLCached(String url){
		boolean cacheRequest = false;
		for(Iterator it = urlSet.iterator();it.hasNext();){
			if(url.indexOf((String)it.next()) !=-1){
				cacheRequest = true;
				break;
			}
		}
		return cacheRequest;
	}
}
