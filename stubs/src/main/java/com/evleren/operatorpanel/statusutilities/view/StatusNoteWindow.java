/* Stand-in for the operator panel's status-note window (not available): a small window to read and
 * change an extension's status note; saving changes the note in the model, which fires its event. */
package com.evleren.operatorpanel.statusutilities.view;

import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StatusNoteWindow
{

    private final Extension extension;

    private final boolean readOnly;

    public StatusNoteWindow(Profile profile, Extension extension, boolean readOnly)
    {
        this.extension = extension;
        this.readOnly = readOnly;
    }

    public void open()
    {
        Shell shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM);
        shell.setText("Status note " + extension.getExtension());
        shell.setLayout(new GridLayout(2, true));
        Text text = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        text.setText(extension.getNote());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 240;
        data.heightHint = 60;
        text.setLayoutData(data);
        Button save = new Button(shell, SWT.PUSH);
        save.setText("Save");
        save.setEnabled(!readOnly);
        save.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        save.addListener(SWT.Selection, event -> {
            extension.setNote(text.getText());
            shell.close();
        });
        Button close = new Button(shell, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        close.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(save);
        shell.pack();
        shell.open();
    }

}
