/*
 * Exposes a single version number constant, currently 6.
 */
package com.garlevel.eworkstyle.supportbeans;

public class EWVersion
{
	public static final int VERSION = 6;
}
