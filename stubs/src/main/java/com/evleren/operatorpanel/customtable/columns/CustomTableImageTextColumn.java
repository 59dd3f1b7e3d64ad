/* Stand-in for the operator panel's custom table widget (not available): a text column with an image before
 * the text, which can show a tool-tip shell when the pointer rests on a cell. */
package com.evleren.operatorpanel.customtable.columns;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class CustomTableImageTextColumn extends CustomTableTextColumn
{

    /** The plug-in always passes (label, width, true, true, false, 5, 5, false). The margins: CustomTable leaves
     * 5 pixels before every cell's image and text; the three options are not used by this stand-in. */
    public CustomTableImageTextColumn(String name, int width, boolean fitWidth, boolean option1, boolean option2,
            int imageMargin, int textMargin, boolean option3)
    {
        super(name, width, fitWidth, option1, option2, textMargin, option3);
    }

    public abstract Image getImage(Object obj);

    /** Asked when the pointer rests on the cell of obj (objectBounds in display coordinates); the table opens
     * the returned shell and closes it when the pointer leaves the cell. null = none. */
    public Shell getToolTipShell(Object obj, Display display, Rectangle objectBounds, int fontSize)
    {
        return null;
    }

}
