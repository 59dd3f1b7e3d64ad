/* Stand-in for the operator panel's theme plug-in colour bank (not available): the four colours the
 * queue plug-in reads. */
package com.evleren.operatorpanel.themeplugin.model;

import org.eclipse.swt.graphics.Color;

public class ColorBank
{

    public static final Color ALT_LIST = new Color(240, 240, 245);

    public static final Color HIGHLIGHT_LIST = new Color(190, 210, 240);

    public static final Color LIST = new Color(255, 255, 255);

    public static final Color UNREGISTERD_TEXT = new Color(150, 150, 150);

}
