/* Stand-in for the operator panel's custom table widget (not available): a column showing an image per row. */
package com.evleren.operatorpanel.customtable.columns;

import org.eclipse.swt.graphics.Image;

public abstract class CustomTableImageColumn extends CustomTableColumn
{

    /** The plug-in always passes ("", width, false, true, false); the last two are options that this stand-in
     * does not use. */
    public CustomTableImageColumn(String name, int width, boolean fitWidth, boolean option1, boolean option2)
    {
        super(name, width, fitWidth);
    }

    public abstract Image getImage(Object obj);

}
