/*
 * Shows a resizable window with a colour legend of one queue's alarms, laid out in a four-column
 * grid. open creates the shell, then calls buildSection for three groups of alarm types: queue,
 * call and agent. A section that has any alarms gets a bold heading spanning the full width. Each
 * of its alarms then gets a 20x20 colour swatch and a name label, so two alarms share a row.
 * buildSection uses the shell that open sets, so open has to call it. The bold fonts and parsed
 * colours are tied to dispose listeners on the widgets that use them, so closing the window
 * releases them.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.brandingplugin.BrandingIcon;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueAlarm;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueAlarm.Type;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.queueplugin.QueueLog;

import java.util.Vector;

import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class QueueAlarmLegendShell
{

    private Shell shell;
    
    private Queue queue = null;
    
    public QueueAlarmLegendShell(Queue queue)
    {
        this.queue = queue;
    }

    public void open()
    {
        // SHELL_TRIM gives a normal resizable, non-modal window.
        shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        GridLayout shellLayout = new GridLayout();
        shellLayout.numColumns = 4;
        shell.setLayout(shellLayout);
        
        shell.setImage( BrandingIcon.getBrandingImage());
        shell.setText(Messages.QueueView_alarms_label + " " + queue.getName());
        
        // The window cannot be resized below 200 by 100 pixels.
        shell.setMinimumSize(new Point(200, 100));
        
        // The order of these calls is the top-to-bottom order of the sections.
        buildSection(Messages.QueueView_queue_alarms_label, new Type[]{ Type.QUEUE_CALLS, Type.QUEUE_AGENTS, Type.QUEUE_ON_CALL, Type.QUEUE_COMPLEATED, Type.QUEUE_ABANDON, Type.QUEUE_AVERAGE_HOLD_TIME, Type.HIGHEST_CURRENT_HOLD_TIME });
        buildSection(Messages.QueueView_call_alarms_label, new Type[]{ Type.CALL_HOLD_TIME });
        buildSection(Messages.QueueView_agent_queue_label, new Type[]{ Type.AGENT_TALK_TIME, Type.AGENT_CALLS_TAKEN, Type.AGENT_IDLE_TIME, });
        
        shell.pack();
        shell.open();
    }
    
    /**
     * Public, but it adds widgets to the shell that open creates, so it only works after open has
     * begun.
     */
    public void buildSection(String name, QueueAlarm.Type[] types)
    {
        boolean hasAlarms = false;
        
        for ( Type type : types )
        {
            Vector<QueueAlarm> alarms = queue.getAlarms(type);
            // A null list means no alarms of that type; a non-null list, even an empty one, makes
            // the section count as having alarms.
            if ( alarms != null )
            {
                hasAlarms = true;
                break;
            }
        }
        
        if ( !hasAlarms )
        {
            return;
        }
        
        Label label = new Label(shell, SWT.NONE);
        GridData data = new GridData();
        data.horizontalSpan = 4;
        label.setLayoutData(data);
        label.setText(name);
        // Takes the first FontData of the label's font and builds a bold font with the same name
        // and height.
        FontData labelData = label.getFont().getFontData()[0];
        final Font font = new Font(Display.getDefault(), labelData.getName(), labelData.getHeight(), SWT.BOLD);
        label.setFont(font);
        // A Font created here is a native resource that is not freed with the label, so the
        // label's disposal frees it.
        label.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                font.dispose();
            }
        });
        
        // Counts the swatch-and-name pairs added, so the last row can be padded.
        int i = 0;
        for ( Type type : types )
        {
            Vector<QueueAlarm> alarms = queue.getAlarms(type);
            if ( alarms != null )
            {
                for ( QueueAlarm alarm : alarms )
                {
                    Color color = null;
                    try
                    {
                        // If the colour text cannot be parsed, the error is logged and that alarm
                        // gets no swatch or label and is not counted.
                        color = Utilities.parseColor(alarm.getColor(), shell.getDisplay());
                    } catch (ParseException e)
                    {
                        QueueLog.logError("Failed to parse color", e);
                        continue;
                    }
                    final Color fcolor = color;
                    
                    Composite colorComposite = new Composite(shell, SWT.NONE);
                    data = new GridData();
                    data.widthHint = 20;
                    data.heightHint = 20;
                    colorComposite.setLayoutData(data);
                    colorComposite.setBackground(color);
                    colorComposite.addDisposeListener(new DisposeListener()
                    {
                        public void widgetDisposed(DisposeEvent e)
                        {
                            // Frees the parsed colour together with its swatch; a colour that is
                            // already disposed is skipped.
                            if (fcolor != null && !fcolor.isDisposed() )
                            {
                                fcolor.dispose();
                            }
                        }
                    });
                    
                    label = new Label(shell, SWT.NONE);
                    label.setLayoutData(new GridData());
                    label.setText(alarm.getName());
                    
                    i++;
                }
            }
        }
        
        // fill the rest of a half-used row so the next section starts on a new row
        if (i % 2 != 0)
        {
            // Two empty labels fill the two free cells. For example, three alarms use six cells:
            // one full row of four plus two cells, and these labels bring that row to four.
            label = new Label(shell, SWT.NONE);
            label.setLayoutData(new GridData());
            
            label = new Label(shell, SWT.NONE);
            label.setLayoutData(new GridData());
        }
    }
    
}
