// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.utilclasses.dms;

import java.util.Vector;

/** A data definition's list of fields, in the order they were added. */
public class RMDataDefinition {
    /** The fields; callers add to it directly. */
    public Vector<RMDataDefFields_Base> m_vectListFields = new Vector<>();
}
