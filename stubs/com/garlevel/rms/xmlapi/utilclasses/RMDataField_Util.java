// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.xmlapi.utilclasses;

import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;

/** The data definition field callers create and fill in. */
public class RMDataField_Util extends RMDataDefFields_Base {
}
