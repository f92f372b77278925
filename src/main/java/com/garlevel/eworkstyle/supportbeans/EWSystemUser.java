/*
 * Holds one user's session details: cabinet id, image-server cabinet name, address and port, user
 * type, database id and user index. Values come from the seven-argument constructor or from
 * setters. cabinetId and userType are package-visible fields with no accessors.
 */
package com.garlevel.eworkstyle.supportbeans;

public class EWSystemUser
{
	String cabinetId = null;
	private String imgSrvrCabName = null;
	private String imgSrvrIP = null;
	/**
	 * Held as a short, so only port numbers up to 32767 fit unchanged.
	 */
	private short imgSrvrPort = 0;
	String userType = null;
	private String userDbId = null;
	private String userIndex = null;
	public EWSystemUser()
	{
	}

	/**
	 * Stores each argument as given, with no checks. The no-argument constructor leaves every
	 * reference null and the port 0.
	 */
	public EWSystemUser(String cabinetId, String imgSrvrCabName, String imgSrvrIP, short imgSrvrPort, String usertype, String userdbid, String userindex)
	{
		this.cabinetId = cabinetId;
		this.imgSrvrCabName = imgSrvrCabName;
		this.imgSrvrIP = imgSrvrIP;
		this.imgSrvrPort = imgSrvrPort;
		this.userType = usertype;
		this.userDbId = userdbid;
		this.userIndex = userindex;
	}

	public String getImgSrvrCabName()
	{
		return imgSrvrCabName;
	}

	public void setImgSrvrCabName(String ImgSrvrCabName)
	{
		this.imgSrvrCabName = ImgSrvrCabName;
	}

	public String getImgSrvrIP()
	{
		return imgSrvrIP;
	}

	public void setImgSrvrIP(String ImgSrvrIP)
	{
		this.imgSrvrIP = ImgSrvrIP;
	}

	public short getImgSrvrPort()
	{
		return imgSrvrPort;
	}

	public void setImgSrvrPort(short ImgSrvrPort)
	{
		this.imgSrvrPort = ImgSrvrPort;
	}

	public String getUserDbId()
	{
		return userDbId;
	}

	public void setUserDbId(String userDbId)
	{
		this.userDbId = userDbId;
	}

	public String getUserIndex()
	{
		return userIndex;
	}

	public void setUserIndex()
	{
		userIndex = userIndex;
	}
}
