/* Stand-in for the operator panel's status-note balloon (not available): a small borderless shell at
 * the given point showing the extension's note and return time, closed when the pointer leaves it or it
 * is clicked. */
package com.evleren.operatorpanel.statusutilities.view;

import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StatusNoteBalloon
{

    private final Extension extension;

    private final Point location;

    public StatusNoteBalloon(Extension extension, Point location)
    {
        this.extension = extension;
        this.location = location;
    }

    public void open()
    {
        Display display = Display.getDefault();
        Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM);
        shell.setLayout(new FillLayout());
        shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        Label label = new Label(shell, SWT.WRAP);
        label.setText(extension.getNote() + (extension.getReturnTime() == 0 ? ""
                : "\nBack at " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(extension.getReturnTime()))));
        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.addListener(SWT.MouseExit, event -> shell.close());
        label.addListener(SWT.MouseDown, event -> shell.close());
        shell.pack();
        shell.setLocation(location);
        shell.setVisible(true);
    }

}
