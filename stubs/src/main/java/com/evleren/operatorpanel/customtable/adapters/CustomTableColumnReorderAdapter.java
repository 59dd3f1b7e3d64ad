/* Stand-in for the operator panel's custom table widget (not available): told of the columns' new display
 * order after the user dragged a column to another place. */
package com.evleren.operatorpanel.customtable.adapters;

import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;

public abstract class CustomTableColumnReorderAdapter
{

    public abstract void columnsReorderd(CustomTableColumn[] newColumnOrder);

}
