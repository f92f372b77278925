// Stand-in for the DRM client library's kinds of protection (see FSHelperLibrary).
package com.seclore.fs.helper.enums;

public enum ProtectionType
{
	/** Protect with the policy of the hot folder the protection details name by external reference. */
	PROTECT_WITH_HF_EXT_REF
}
