/* Stand-in for the operator panel's custom table widget (not available): a column showing a text per row,
 * with an optional text and background colour. */
package com.evleren.operatorpanel.customtable.columns;

import org.eclipse.swt.graphics.Color;

public abstract class CustomTableTextColumn extends CustomTableColumn
{

    /** The plug-in always passes (label, width, fitWidth, true, false, 5, false). margin: CustomTable leaves 5
     * pixels before every cell's image and text; the three options are not used by this stand-in. */
    public CustomTableTextColumn(String name, int width, boolean fitWidth, boolean option1, boolean option2,
            int margin, boolean option3)
    {
        super(name, width, fitWidth);
    }

    public abstract String getText(Object obj);

    /** null = the table's text colour. */
    public Color getTextColor(Object obj)
    {
        return null;
    }

    /** null = the table's background (or the alternating row colour). */
    public Color getBackgoundColor(Object obj)
    {
        return null;
    }

}
