/* Stand-in for the operator panel's custom table widget (not available): told of a column's new width after
 * the user resized it or normalized the columns. */
package com.evleren.operatorpanel.customtable.adapters;

public abstract class CustomTableColumnResizeAdapter
{

    public abstract void columnResized(int width);

}
