// Stand-in document server: one Option's work on the cabinet; returns the reply's elements.
package com.garlevel.omni.jts.srvr;

interface Option
{
	String answer(Request request, Cabinet cabinet) throws ServerError;
}
