package com.garlevel.secloreIntegration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The user part of ARAOwnerDetails (element ara-user-details). Nothing in the application reads its
 * content, so it binds none.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ARAUserDetails {
}
