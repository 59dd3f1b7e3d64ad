/*
 * Opens a modal dialog where a queue member's penalty can be typed and applied. The dialog has a
 * numeric text field prefilled with the member's current penalty and a set button beside it. Enter
 * in the field and a click on the button both lead to commit. commit sends the parsed value, the
 * member's extension and the queue name to the profile's setAgentPenaltyAction, then closes the
 * dialog. shell and penaltyText exist only after open, so commit relies on open having run.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PenaltyShell
{

    private Shell shell;
    
    /**
     * Source of the starting penalty, and at commit time of the queue, profile and extension the
     * new value applies to.
     */
    private QueueMember queueMember = null;
    
    private Text penaltyText;
    
    public PenaltyShell(QueueMember queueMember)
    {
        this.queueMember = queueMember;
    }
    
    public void open()
    {
        GridLayout shellLayout = new GridLayout();
        shellLayout.numColumns = 2;
        
        GridData penaltyTextData = new GridData();
        penaltyTextData.widthHint = 100;
        
        GridData setButtonData = new GridData();
        
        // APPLICATION_MODAL keeps the rest of the application from taking input until the dialog
        // closes.
        shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(shellLayout);
        shell.setText(Messages.QueueView_penalty_label);
        
        penaltyText = new Text(shell, SWT.BORDER);
        penaltyText.setLayoutData(penaltyTextData);
        // Allows at most nine characters; nine digits top out at 999,999,999, which is below the
        // int maximum of 2,147,483,647 that parseInt in commit can hold.
        penaltyText.setTextLimit(9);
        penaltyText.setText(String.valueOf(queueMember.getPenalty()));
        // The current value starts selected, so the first keystroke replaces it; with penalty 10
        // shown, typing 4 leaves 4.
        penaltyText.selectAll();
        penaltyText.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // The change is applied only when Utilities.isNumeric accepts the inserted text;
                // doit false discards it.
                e.doit = Utilities.isNumeric(e.text);
            }
        });
        penaltyText.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent event)
            {
                // Enter may be reported as CR or LF, so both are checked.
                if ( (event.keyCode == SWT.CR) || (event.keyCode == SWT.LF) )
                {
                    commit();
                    return;
                }
            }
        });

        Button setButton = new Button(shell, SWT.PUSH);
        setButton.setLayoutData(setButtonData);
        setButton.setText(Messages.QueueView_set_penalty_label);
        setButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                commit();
            }
        });
        
        shell.pack();
        shell.open();
        penaltyText.setFocus();
    }
    
    private void commit()
    {
        // A field that is empty after trimming sends nothing and keeps the dialog open for another
        // try.
        if ( !penaltyText.getText().trim().equals("") )
        {
            queueMember.getQueue().getProfile().setAgentPenaltyAction(queueMember.getExtension().getExtension(), queueMember.getQueue().getName(), Integer.parseInt(penaltyText.getText().trim()));
            shell.close();
        }
    }
    
}
