/*
 * Resolves one queue member from the view's secondary id, shows the calls of that member's
 * extension in an AgentCallsTable, and offers a popup menu for the table's display settings.
 * createPartControl looks up the profile, then the queue, then the member. If any lookup fails it
 * logs the error and leaves the part empty. Otherwise it builds the settings icon and the table,
 * and registers this view as a listener on the queue, the member and the member's extension. Every
 * event goes through propertyChange on the UI thread. Call events run updateCalls, which compares
 * the extension's linked calls with callRegistry and adds or removes table rows. An extension
 * change or the member's removal runs setExtension, which moves the extension listener and
 * rebuilds callRegistry. dispose removes whichever listeners were registered.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the calls of the extension of one queue member. Opened from the agents
 * table with the secondary id <profile>#$#<queue>#$#<member location>.
 */
public class MemberDetailView extends ViewPart implements IPropertyChangeListener
{

    private String profileId = null;
    private Profile profile = null;
    /**
     * The queue, member and extension fields stay null if createPartControl returns early, so
     * dispose and propertyChange test them before use.
     */
    private String queueId = null;
    private Queue queue = null;
    private String memberId = null;
    /**
     * Set to null once this member is removed from the queue, which makes any later removal event
     * for it a no-op.
     */
    private QueueMember member = null;
    /**
     * The extension whose calls are shown and whose listener list holds this view; it changes only
     * through setExtension, which keeps the two in step.
     */
    private Extension extension = null;

    /**
     * Null when a lookup in createPartControl failed; setFocus checks for that.
     */
    private AgentCallsTable callsTable = null;

    // The calls shown in the table, by call id
    private Hashtable<String, Call> callRegistry = new Hashtable<String, Call>();

    /**
     * The constructor.
     */
    public MemberDetailView()
    {
    }

    /**
     * This is a callback that will allow us to create the table and
     * initialize it.
     */
    public void createPartControl(Composite parent)
    {
        // The pattern matches the literal separator #$#, with $ escaped because it is a regex
        // anchor. For example, "main#$#sales#$#SIP/201" splits into "main", "sales" and "SIP/201".
        // split drops trailing empty strings, so "main#$#sales#$#" gives two parts, and memberId
        // falls back to "", for which the member lookup below then fails.
        String[] splitId = getViewSite().getSecondaryId().split("(#\\$#)");
        profileId = splitId.length > 0 ? splitId[0] : "";
        queueId = splitId.length > 1 ? splitId[1] : "";
        memberId = splitId.length > 2 ? splitId[2] : "";

        // The tab reads "SIP/201 (sales)" for the example id. It is set before the lookups, so the
        // part is named even when they fail.
        setPartName(new StringBuilder(memberId).append(" (").append(queueId).append(")").toString());

        profile = CoreProxy.getCore().getProfile(profileId);

        // Each failed lookup returns before any widget or listener is created, leaving an empty
        // part that dispose can still handle.
        if (profile == null)
        {
            QueueLog.logError("Could not find associated profile");
            return;
        }

        queue = profile.getQueue(queueId);

        if (queue == null)
        {
            QueueLog.logError("Could not find associated queue");
            return;
        }

        // The members map is keyed by the third part of the secondary id; a missing key gives null
        // and ends setup here.
        member = queue.getMembers().get(memberId);

        if (member == null)
        {
            QueueLog.logError("Could not find associated queue member");
            return;
        }

        parent.setLayout(new GridLayout());

        // A fixed 20x20 cell aligned to the right end of the grid row above the table holds the
        // settings icon, drawn 2 pixels in from its corner.
        GridData tableSettingsCanvasData = new GridData(SWT.END, SWT.CENTER, false, false);
        tableSettingsCanvasData.heightHint = 20;
        tableSettingsCanvasData.widthHint = 20;

        Canvas tableSettingsCanvas = new Canvas(parent, SWT.NONE);
        tableSettingsCanvas.setLayoutData(tableSettingsCanvasData);
        tableSettingsCanvas.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent event)
            {
                // The image is fetched from ImageBank on every repaint rather than held by the
                // view.
                event.gc.drawImage(ImageBank.getImage("tableSettings"), 2, 2);
            }
        });
        tableSettingsCanvas.addMouseListener(new MouseAdapter()
        {
            public void mouseDown(MouseEvent event)
            {
                // Any mouse button pressed on the icon opens the settings menu.
                openCallsTableSettingsMenu();
            }
        });

        // The table must exist before the listeners below are added and before setExtension runs,
        // because both update paths call into callsTable.
        callsTable = new AgentCallsTable(parent, profileId, profile, queueId, memberId,
                Activator.getDefault().getPreferenceStore());
        callsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // All three listeners point at this view, so propertyChange tells the events apart only by
        // property name.
        queue.addQueueModificationListener(this);
        member.addQueueMemberModificationListener(this);
        // Called last so that the first set of calls is loaded only after every listener is in
        // place.
        setExtension(member.getExtension());
    }

    /**
     * Detaches from the previous extension and seeds callRegistry with the new extension's linked
     * calls, so later updateCalls diffs start from that set. It then registers for the new
     * extension's changes and hands it to the table. With null, the registry is empty and the
     * table is given null.
     */
    private void setExtension(Extension extension)
    {
        if (this.extension != null)
        {
            this.extension.removeExtensionModificationListener(this);
        }

        this.extension = extension;
        // A fresh map is used so that ids of the old extension's calls are no longer counted as
        // shown.
        callRegistry = new Hashtable<String, Call>();

        if (extension != null)
        {
            Enumeration<Call> e = extension.getLinkedCalls().elements();
            while (e.hasMoreElements())
            {
                Call call = e.nextElement();
                callRegistry.put(call.getId(), call);
            }
            extension.addExtensionModificationListener(this);
        }

        callsTable.setExtension(extension);
    }

    /**
     * Rebuilds the set of linked calls and diffs it against callRegistry by id. For example, with
     * a registry of {A, B} and linked calls {B, C}, it adds C, removes A, keeps B, stores {B, C}
     * as the new registry and refreshes the table. With no extension, every registered call is
     * removed.
     */
    private void updateCalls()
    {
        Hashtable<String, Call> linkedCalls = new Hashtable<String, Call>();

        if (extension != null)
        {
            Enumeration<Call> e = extension.getLinkedCalls().elements();
            while (e.hasMoreElements())
            {
                Call call = e.nextElement();
                linkedCalls.put(call.getId(), call);
                if (!callRegistry.containsKey(call.getId()))
                {
                    callsTable.addCall(call);
                }
            }
        }

        // Only table rows are removed while walking the old registry, so the map being enumerated
        // is not changed during the walk.
        Enumeration<String> ids = callRegistry.keys();
        while (ids.hasMoreElements())
        {
            String id = ids.nextElement();
            if (!linkedCalls.containsKey(id))
            {
                callsTable.removeCall(id);
            }
        }

        // The new map replaces the registry instead of being merged into it, so it always matches
        // the rows the table holds.
        callRegistry = linkedCalls;
        callsTable.refresh();
    }

    private void openCallsTableSettingsMenu()
    {
        // A new shell and menu are built on every click, so the check and radio marks always show
        // the table's current settings.
        final Shell s = new Shell(Display.getDefault());
        Menu m = new Menu(s, SWT.POP_UP);
        QueueView.disposeShellWhenHidden(m);

        MenuItem columns = new MenuItem(m, SWT.CASCADE);
        columns.setText(Messages.QueueView_columns_label);

        Menu columnsMenu = new Menu(m);
        columns.setMenu(columnsMenu);

        // columnTypes and columnLabels are parallel arrays: label i names column type i, so both
        // must keep the same length and order.
        AgentCallsTable.ColumnType[] columnTypes = {
                AgentCallsTable.ColumnType.CALL_STATUS,
                AgentCallsTable.ColumnType.NAME,
                AgentCallsTable.ColumnType.NUMBER,
                AgentCallsTable.ColumnType.TALK_TIME,
                AgentCallsTable.ColumnType.ACTIONS
        };
        String[] columnLabels = {
                Messages.QueueView_extension_status_column_label,
                Messages.QueueView_caller_id_name_column_label,
                Messages.QueueView_caller_id_number_column_label,
                Messages.QueueView_talk_time_column_label,
                Messages.QueueView_actions_column_label
        };

        for (int i = 0; i < columnTypes.length; i++)
        {
            // The anonymous listener can only capture a final copy of the loop index.
            final int fi = i;

            MenuItem columnMenuItem = new MenuItem(columnsMenu, SWT.CHECK);
            columnMenuItem.setText(columnLabels[i]);
            columnMenuItem.setSelection(callsTable.isColumnVisible(columnTypes[i]));
            columnMenuItem.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    // The column is toggled against the table's current state, not the menu item's
                    // selection.
                    callsTable.setColumnVisible(columnTypes[fi], !callsTable.isColumnVisible(columnTypes[fi]));
                }
            });
        }

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem fontSize = new MenuItem(m, SWT.CASCADE);
        fontSize.setText(Messages.QueueView_font_size_label);

        Menu fontSizeMenu = new Menu(m);
        fontSize.setMenu(fontSizeMenu);

        // Sizes run from the lower to the upper limit in steps of 2, both ends included. For
        // example, limits of 8 and 16 give 8, 10, 12, 14 and 16 pt. A current size off that grid
        // leaves no item selected.
        for (int i = callsTable.getFontSizeLowerLimit(); i <= callsTable.getFontSizeUpperLimit(); i += 2)
        {
            final int fi = i;

            MenuItem fontSizeItem = new MenuItem(fontSizeMenu, SWT.RADIO);
            fontSizeItem.setText(new StringBuilder(Integer.toString(i)).append("pt").toString());
            fontSizeItem.setSelection(callsTable.getFontSize() == i);
            fontSizeItem.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    callsTable.setFontSize(fi);
                }
            });
        }

        MenuItem rowHeight = new MenuItem(m, SWT.CASCADE);
        rowHeight.setText(Messages.QueueView_row_height_label);

        Menu rowHeightMenu = new Menu(m);
        rowHeight.setMenu(rowHeightMenu);

        // Offers nine heights from 10 to 50 px in steps of 5; a current height off that grid
        // leaves no item selected.
        for (int i = 10; i <= 50; i += 5)
        {
            final int fi = i;

            MenuItem rowHeightItem = new MenuItem(rowHeightMenu, SWT.RADIO);
            rowHeightItem.setText(new StringBuilder(Integer.toString(i)).append("px").toString());
            rowHeightItem.setSelection(callsTable.getRowHeight() == i);
            rowHeightItem.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    callsTable.setRowHeight(fi);
                }
            });
        }

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem showHeader = new MenuItem(m, SWT.CHECK);
        showHeader.setText(Messages.QueueView_show_header_label);
        showHeader.setSelection(callsTable.isHeaderVisible());
        showHeader.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.setHeaderVisible(!callsTable.isHeaderVisible());
            }
        });

        MenuItem showLines = new MenuItem(m, SWT.CHECK);
        showLines.setText(Messages.QueueView_show_lines_label);
        showLines.setSelection(callsTable.areLinesVisible());
        showLines.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.setLinesVisible(!callsTable.areLinesVisible());
            }
        });

        MenuItem alternateRowBackground = new MenuItem(m, SWT.CHECK);
        alternateRowBackground.setText(Messages.QueueView_alternate_row_background_label);
        alternateRowBackground.setSelection(callsTable.isAlternateRowBackgroundEnabled());
        alternateRowBackground.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.setAlternateRowBackgroundEnabled(!callsTable.isAlternateRowBackgroundEnabled());
            }
        });

        MenuItem fitColumns = new MenuItem(m, SWT.CHECK);
        fitColumns.setText(Messages.QueueView_expand_columns_to_fit_table_label);
        fitColumns.setSelection(callsTable.isFitColumnsEnabled());
        fitColumns.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.setFitColumnsEnabled(!callsTable.isFitColumnsEnabled());
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem normalizeColumns = new MenuItem(m, SWT.PUSH);
        normalizeColumns.setText(Messages.QueueView_normalize_columns_label);
        normalizeColumns.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.normalizeColumns();
            }
        });

        MenuItem resetToDefaultItem = new MenuItem(m, SWT.PUSH);
        resetToDefaultItem.setText(Messages.QueueView_reset_to_default_label);
        resetToDefaultItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                callsTable.resetToDefault();
            }
        });

        m.setVisible(true);
    }

    /**
     * Passing the focus request to the table.
     */
    public void setFocus()
    {
        // callsTable is null when createPartControl returned early, and it may already be disposed
        // when focus is requested.
        if (callsTable != null && !callsTable.isDisposed())
        {
            callsTable.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose()
    {
        // Each model object may be null after an early return from createPartControl or after the
        // member was removed, so each is tested before its listener is removed.
        if (queue != null)
        {
            queue.removeQueueModificationListener(this);
        }
        if (member != null)
        {
            member.removeQueueMemberModificationListener(this);
        }
        if (extension != null)
        {
            extension.removeExtensionModificationListener(this);
        }

        super.dispose();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(final PropertyChangeEvent event)
    {
        // Events can arrive from non-UI threads. syncExec runs the update on the UI thread and
        // blocks the caller until it finishes, so updates happen one at a time in arrival order.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                if (event.getProperty().equals("callAdded") || event.getProperty().equals("callRemoved"))
                {
                    // Both call events trigger a full diff of the extension's linked calls; the
                    // event's own values are not used.
                    updateCalls();
                }
                else if (event.getProperty().equals("queueMembersExtensionUpdated"))
                {
                    // The new value is cast to Extension and may be null, which leaves the table
                    // with no extension and an empty registry.
                    setExtension((Extension) event.getNewValue());
                }
                else if (event.getProperty().equals("queueMemberRemoved") && member != null
                        && memberId.equals(event.getNewValue()))
                {
                    // Only the removal of this view's own member counts. The view stays open with
                    // an empty table, and its queue listener remains until dispose.
                    member.removeQueueMemberModificationListener(MemberDetailView.this);
                    member = null;
                    // Detaches from the member's extension and clears callRegistry, so no further
                    // call events reach the table.
                    setExtension(null);
                }
            }
        });
    }

}
