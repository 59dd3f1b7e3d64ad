/* Stand-in for the operator panel's custom table widget (not available): a column drawing each row's visible
 * buttons side by side, with an overlay image on the button under the pointer and another while it is
 * pressed. */
package com.evleren.operatorpanel.customtable.columns;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class CustomTableButtonColumn extends CustomTableColumn
{

    private final CustomTableButton[] buttons;

    private final int spacing;

    private Image hoverOverlay;

    private Image pressedOverlay;

    /** The plug-in always passes (label, width, false, true, false, buttons, 5); the two options after fitWidth
     * are not used by this stand-in. spacing: pixels before and between the buttons. */
    public CustomTableButtonColumn(String name, int width, boolean fitWidth, boolean option1, boolean option2,
            CustomTableButton[] buttons, int spacing)
    {
        super(name, width, fitWidth);
        this.buttons = buttons;
        this.spacing = spacing;
    }

    public void setButtonHoverOverlayImage(Image image)
    {
        hoverOverlay = image;
    }

    public void setButtonPressedOverlayImage(Image image)
    {
        pressedOverlay = image;
    }

    /** For CustomTable: the button of the row at point in the cell, or null. */
    public CustomTableButton getButtonAt(Object row, Rectangle cell, Point point)
    {
        for ( Map.Entry<CustomTableButton, Rectangle> entry : layout(row, cell).entrySet() )
        {
            if ( entry.getValue().contains(point) )
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /** For CustomTable: draws the row's buttons in the cell; hover is the button under the pointer (or null). */
    public void paint(GC gc, Object row, Rectangle cell, CustomTableButton hover, boolean pressed)
    {
        gc.setClipping(cell);
        for ( Map.Entry<CustomTableButton, Rectangle> entry : layout(row, cell).entrySet() )
        {
            Rectangle bounds = entry.getValue();
            gc.drawImage(entry.getKey().getImage(row), bounds.x, bounds.y);
            Image overlay = pressed ? pressedOverlay : hoverOverlay;
            if ( entry.getKey() == hover && overlay != null )
            {
                Rectangle size = overlay.getBounds();
                gc.drawImage(overlay, 0, 0, size.width, size.height, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
    }

    /** The visible buttons of the row with their bounds, left to right, vertically centred in the cell. */
    private Map<CustomTableButton, Rectangle> layout(Object row, Rectangle cell)
    {
        Map<CustomTableButton, Rectangle> layout = new LinkedHashMap<>();
        int x = cell.x + spacing;
        for ( CustomTableButton button : buttons )
        {
            Image image = button.isVisible(row) ? button.getImage(row) : null;
            if ( image != null )
            {
                Rectangle size = image.getBounds();
                layout.put(button, new Rectangle(x, cell.y + (cell.height - size.height) / 2, size.width, size.height));
                x += size.width + spacing;
            }
        }
        return layout;
    }

}
