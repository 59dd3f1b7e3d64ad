/* Stand-in for the operator panel's pause reason dialog (not available): the operator picks one of
 * the profile's pause reasons to pause the members with, or to give the paused ones a new reason. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class PauseReasonShell
{

    private final Profile profile;
    private final Set<QueueMember> members;
    private final boolean setReasonOnly;

    public PauseReasonShell(Profile profile, Set<QueueMember> members, boolean setReasonOnly)
    {
        this.profile = profile;
        this.members = members;
        this.setReasonOnly = setReasonOnly;
    }

    /** Opens the dialog and returns at once. */
    public void open()
    {
        Shell shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText("Pause reason");
        shell.setLayout(new GridLayout(2, true));
        List reasons = new List(shell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        reasons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        reasons.setItems(profile.getPauseReasons().toArray(new String[0]));
        reasons.select(0);
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> {
            if ( reasons.getSelectionIndex() >= 0 )
            {
                apply(reasons.getItem(reasons.getSelectionIndex()));
                shell.close();
            }
        });
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancel.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(ok);
        shell.pack();
        shell.open();
    }

    private void apply(String reason)
    {
        for ( QueueMember member : members )
        {
            if ( setReasonOnly && member.isPaused() )
            {
                profile.pause(member, true, reason);
            }
            else if ( !setReasonOnly && !member.isPaused() )
            {
                profile.pauseUnpauseQueueMemberAction(member.getQueue().getName(), member.getLocation(),
                        member.getExtension().getExtension(), reason);
            }
        }
    }

}
