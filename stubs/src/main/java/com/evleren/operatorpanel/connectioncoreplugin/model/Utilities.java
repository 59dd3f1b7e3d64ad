/* Stand-in for the operator panel's connection core utilities (not available): number check, time
 * and colour formats. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

public class Utilities
{

    /** True when the text holds only the digits 0-9; the empty text passes, so a field can be cleared. */
    public static boolean isNumeric(String text)
    {
        return text.matches("[0-9]*");
    }

    /** Seconds as "HH:MM:SS". */
    public static String parseTime(long seconds)
    {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A colour written "#rrggbb", as a new Color that the caller disposes. */
    public static Color parseColor(String color, Device device) throws ParseException
    {
        if ( !color.matches("#[0-9a-fA-F]{6}") )
        {
            throw new ParseException("Not a colour of the form #rrggbb: " + color);
        }
        int rgb = Integer.parseInt(color.substring(1), 16);
        return new Color(device, rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff);
    }

    /** The panel can hide digits of numbers; the stand-in shows them whole. */
    public static String maskPhoneNumber(String number)
    {
        return number;
    }

}
