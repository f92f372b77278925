// Stand-in for the imaging library's (com.garlevel.niplj) decoding parameters: which page of the
// file to decode (from 1), and a second value the callers always give as 128, which this stand-in
// keeps and does not need (ImageIO decodes at full size).
package com.garlevel.niplj.codec;

public class DecodeParam
{
	final int pageNo;
	final int option;

	public DecodeParam(int pageNo, int option)
	{
		this.pageNo = pageNo;
		this.option = option;
	}

	public int getPageNo()
	{
		return pageNo;
	}
}
