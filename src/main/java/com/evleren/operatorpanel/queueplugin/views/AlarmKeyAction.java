/*
 * A push-button action with an alert icon that lists, in a popup menu, the profile's queues that
 * are displayed and have alarms. Picking a queue opens a QueueAlarmLegendShell for it. The menu is
 * built inside Display.syncExec on a new throwaway Shell, and the menu is passed to
 * QueueView.disposeShellWhenHidden before it is filled and shown.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.queueplugin.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class AlarmKeyAction extends Action
{
    
    private QueueView view = null;
    private Profile profile = null;
    
    public AlarmKeyAction(QueueView view, String text, Profile profile)
    {
        // AS_PUSH_BUTTON makes this a plain one-shot action rather than a toggle or a drop-down.
        super(text, Action.AS_PUSH_BUTTON);
        this.view = view;
        this.profile = profile;
        
        this.setImageDescriptor(Activator.getImageDescriptor("/icons/alert.png"));
    }
    
    @Override
    public void run()
    {
        // syncExec runs the block on the UI thread and waits for it, so widgets can be created
        // even when run is called from another thread.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                Shell s = new Shell(Display.getDefault());
                Menu m = new Menu(s, SWT.POP_UP);
                QueueView.disposeShellWhenHidden(m);
                // Queues are listed in the iteration order of the profile's queue map; if none
                // pass the check below, an empty menu is shown.
                for ( final Queue queue : profile.getQueues().values() )
                {
                    if ( queue.getDisplay() && queue.hasAlarms() )
                    {
                        MenuItem item = new MenuItem(m, SWT.PUSH);
                        item.setText(queue.getName());
                        // The loop variable is final, so each listener keeps its own queue.
                        item.addSelectionListener(new SelectionAdapter()
                        {
                            public void widgetSelected(SelectionEvent e)
                            {
                                // A new legend window is built on every selection, so choosing the
                                // same queue twice opens two windows.
                                QueueAlarmLegendShell shell = new QueueAlarmLegendShell(queue);
                                shell.open();
                            }
                        });
                    }
                }
                m.setVisible(true);
            }
        });
    }
    
}
