/* Stand-in for the operator panel's custom table widget (not available): receives what is dropped on a row
 * (obj, null when dropped off the rows) of a table, a column or a button. Does nothing by default. */
package com.evleren.operatorpanel.customtable.adapters;

import org.eclipse.swt.dnd.TransferData;

public class CustomTableDropAdapter
{

    public void drop(TransferData transfer, Object obj, Object dropObject)
    {
    }

}
