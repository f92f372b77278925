/*
 * Numbers folder, document, search, alarm-reminder and forwarding rights as bit positions 0 to 43,
 * and defines BigInteger masks that group them. Position n is bit n of a BigInteger, so a right
 * can be read with testBit(n) or set with setBit(n) on a rights value.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.math.BigInteger;

public class EWProvision
{
	/**
	 * Folder rights take the lowest positions, 0 to 12.
	 */
	public static final int FOLD_PROP_VIEW 		= 0;
	public static final int FOLD_PROP_MODIFY 	= 1;
	public static final int FOLD_DELETE 		= 2;
	public static final int FOLD_MOVE 			= 3;
	public static final int FOLD_COPY 			= 4;
	public static final int FOLD_REFERENCE 		= 5;
	public static final int FOLD_SHARE_VIEW 	= 6;
	public static final int FOLD_SHARE_MODIFY 	= 7;
	public static final int FOLD_LOG 			= 8;
	public static final int FOLD_ADD_ROOT 		= 9;
	public static final int FOLD_ADD_SUB 		= 10;
	public static final int FOLD_ALARM_VIEW 	= 11;
	public static final int FOLD_ALARM_MODIFY 	= 12;
	/**
	 * Document rights run from 13 to 38. Later positions hold search, reminders, forwarding and
	 * folder document order, which come after the document block, so new rights must take numbers
	 * above 43.
	 */
	public static final int DOC_ADD 			= 13;
	public static final int DOC_PROP_VIEW 		= 14;
	public static final int DOC_PROP_MODIFY 	= 15;
	public static final int DOC_MOVE 			= 16;
	public static final int DOC_COPY 			= 17;
	public static final int DOC_REFERENCE 		= 18;
	public static final int DOC_DELETE 			= 19;
	public static final int DOC_CHECKINOUT 		= 20;
	public static final int DOC_NOTES_VIEW 		= 21;
	public static final int DOC_NOTES_ADDSECURE = 22;
	public static final int DOC_VERSION_VIEW 	= 23;
	public static final int DOC_VERSION_MODIFY 	= 24;
	public static final int DOC_SHARE_VIEW 		= 25;
	public static final int DOC_SHARE_MODIFY 	= 26;
	public static final int DOC_DOWNLOAD 		= 27;
	public static final int DOC_PRINT 			= 28;
	public static final int DOC_LINK_VIEW 		= 29;
	public static final int DOC_LINK_MODIFY 	= 30;
	public static final int DOC_POST 			= 31;
	public static final int DOC_DUPLICATE 		= 32;
	public static final int DOC_LOG 			= 33;
	public static final int DOC_SCAN 			= 34;
	public static final int DOC_ANNOTATION_VIEW = 35;
	public static final int DOC_ANNOTATION_ADD	= 36;
	public static final int DOC_ALARM_VIEW 		= 37;
	public static final int DOC_ALARM_MODIFY	= 38;
	public static final int SEARCH 				= 39;
	public static final int ALARM_REMINDER_VIEW = 40;
	public static final int ALARM_REMINDER_MODIFY = 41;
	public static final int DOC_FORWARD 		= 42;
	public static final int FOLD_DOC_ORDER      = 43;

	/**
	 * The binary strings are read with the most significant bit first, so the rightmost character
	 * is position 0 and the leftmost is the highest. ALL_FOLD's ones sit at the low positions, and
	 * ALL_DOC's sit higher up.
	 */
	public static final BigInteger ALL_DOC =
			new BigInteger("10001111111111111111111111111100000000000000",2);
	public static final BigInteger ALL_FOLD =
			new BigInteger("00000000000000000000000000000011111111111111",2);
	/**
	 * All ones, so every position the string covers is set.
	 */
	public static final BigInteger ALL =
			new BigInteger("11111111111111111111111111111111111111111111",2);
}
