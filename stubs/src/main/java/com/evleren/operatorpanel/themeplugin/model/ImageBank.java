/* Stand-in for the operator panel's theme plug-in image bank (not available): the panel's art is
 * missing, so every key gets one shared blank placeholder image, made on first use (on the UI thread)
 * and never disposed. */
package com.evleren.operatorpanel.themeplugin.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageBank
{

    private static final Map<String, Image> images = new HashMap<String, Image>();

    public static Image getImage(String key)
    {
        Display display = Display.getDefault();
        Image[] image = new Image[1];
        display.syncExec(() -> image[0] = images.computeIfAbsent(key, k -> {
            Image made = new Image(display, 16, 16);
            GC gc = new GC(made);
            gc.setForeground(display.getSystemColor(SWT.COLOR_GRAY));
            gc.drawRectangle(1, 1, 13, 13);
            gc.dispose();
            return made;
        }));
        return image[0];
    }

}
