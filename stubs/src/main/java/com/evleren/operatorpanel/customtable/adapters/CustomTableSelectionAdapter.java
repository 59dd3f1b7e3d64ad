/* Stand-in for the operator panel's custom table widget (not available): told of a click or a double-click on
 * a row of a column, a button or the whole table; mouseButton is 1 for left and 3 for right. */
package com.evleren.operatorpanel.customtable.adapters;

public class CustomTableSelectionAdapter
{

    public void clicked(Object obj, int mouseButton)
    {
    }

    public void doubleClicked(Object obj, int mouseButton)
    {
    }

}
