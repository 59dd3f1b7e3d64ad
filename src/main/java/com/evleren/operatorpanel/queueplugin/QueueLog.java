/*
 * Reports plugin errors by writing an ERROR status to the plugin's Eclipse log and, in the
 * logError variants, also showing an error dialog. Every public method funnels through log(int,
 * ...), which wraps its arguments in a Status and hands it to the cached ILog.
 */
package com.evleren.operatorpanel.queueplugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class QueueLog
{

    /**
     * Cached on first use from the Activator's log; stays null until some method logs.
     */
    private static ILog log;
    
    public static void logError(final String message, final Throwable exception)
    {
        // The dialog is opened from a new thread because openErrorDialog waits in syncExec until
        // the modal dialog closes; this way only that thread waits and the log entry below is
        // written at once.
        new Thread()
        {
            @Override
            public void run()
            {
                // Dialog text joins both messages with a bare colon, e.g. "Save failed" and
                // "timeout" give "Save failed:timeout".
                openErrorDialog(Messages.QueueLog_unexpected_exception, message + ":" + exception.getMessage());
            }
        }.start();
        QueueLog.log(IStatus.ERROR, 0, message, exception);
    }

    public static void logError(final String message)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                openErrorDialog(Messages.QueueLog_unexpected_exception, message);
            }
        }.start();
        QueueLog.log(IStatus.ERROR, 0, message, null);
    }

    public static void logErrorNoPopup(String message, Throwable exception)
    {
        QueueLog.log(IStatus.ERROR, 0, message, exception);
    }

    public static void logErrorNoPopup(String message)
    {
        QueueLog.log(IStatus.ERROR, 0, message, null);
    }

    private static void log(int severity, int code, String message, Throwable exception)
    {
        QueueLog.log(QueueLog.createStatus(severity, code, message, exception));
    }

    private static void log(IStatus status)
    {
        if ( log == null )
        {
            log = Activator.getDefault().getLog();
        }
        log.log(status);
    }

    private static IStatus createStatus(int severity, int code, String message, Throwable exception)
    {
        return new Status(severity, "QueuePlugin", code, message, exception);
    }

    private static void openErrorDialog(final String title, final String message)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                MessageDialog.openError(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                        title, message);
            }
        });
    }
    
}
