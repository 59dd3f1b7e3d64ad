/* Stand-in for the operator panel's custom table widget (not available): told of a click on a column's
 * header. */
package com.evleren.operatorpanel.customtable.adapters;

public abstract class CustomTableHeaderSelectionAdapter
{

    public abstract void headerSelected();

}
