/*
 * JAXB mapping for an ara-owner-details element that wraps a single ara-user-details child, which
 * is bound straight to the field because the access type is FIELD.
 */
package com.garlevel.secloreIntegration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ara-owner-details")
@XmlAccessorType(XmlAccessType.FIELD)
public class ARAOwnerDetails {
	
	@XmlElement(name = "ara-user-details")
	private ARAUserDetails araUserDetails;	

	public ARAUserDetails getAraUserDetails() {
		return araUserDetails;
	}

	public void setAraUserDetails(ARAUserDetails araUserDetails) {
		this.araUserDetails = araUserDetails;
	}
	
}
