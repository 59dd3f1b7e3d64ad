/*
 * Shows the calls waiting in one queue as a four-column table of position, caller ID name, masked
 * caller number and live hold time, and remembers its layout in an IPreferenceStore under keys
 * that end in the profile and queue ids. The constructor builds the keys, then the columns and
 * table, then applies the stored settings; each public setter changes the table and writes the new
 * value back. setQueue feeds the queue to the content provider and starts one timer per call, and
 * the timers redraw their row every second so the hold time and alarm color stay current. Drag and
 * drop and double-click turn into profile.transferAction requests.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.HeldCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.MeetMeUserCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.QueueCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.HeldCall;
import com.evleren.operatorpanel.connectioncoreplugin.model.MeetMeRoom;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueAlarm;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class QueueCallsTable extends Composite {
    /**
     * Replaced by resetToDefault, so code that runs later, such as the timer tasks, must read this
     * field when it runs rather than keep an earlier reference.
     */
    private CustomTable table = null;

    private Profile profile = null;
    private String profileId = null;
    /**
     * The queue currently shown; null until setQueue gives one. The drop adapter and the hold-time
     * color both read it.
     */
    private Queue queue = null;
    private String queueId = null;

    private CustomTableTextColumn positionColumn = null;
    private CustomTableTextColumn nameColumn = null;
    private CustomTableTextColumn numberColumn = null;
    private CustomTableTextColumn holdTimeColumn = null;

    /**
     * One Timer per call, keyed by the call id, so a call never gets two timers and removeCall can
     * find the right one.
     */
    private Hashtable<String, Timer> callTableTimers = null;

    private IPreferenceStore preferenceStore = null;

    /**
     * Each key is built in initilizePrefrenceKeys from a setting name plus the profile and queue
     * ids, so every table keeps its own layout.
     */
    private String positionColumnIndexPrefKey = null;
    private String nameColumnIndexPrefKey = null;
    private String numberColumnIndexPrefKey = null;
    private String holdTimeColumnIndexPrefKey = null;

    private String positionColumnVisiblePrefKey = null;
    private String nameColumnVisiblePrefKey = null;
    private String numberColumnVisiblePrefKey = null;
    private String holdTimeColumnVisiblePrefKey = null;

    private String positionColumnWidthPrefKey = null;
    private String nameColumnWidthPrefKey = null;
    private String numberColumnWidthPrefKey = null;
    private String holdTimeColumnWidthPrefKey = null;

    private String tableShowHeaderPrefKey = null;
    private String tableShowLinesPrefKey = null;
    private String tableAlternateRowBackgroundPrefKey = null;
    private String tableFitColumnsPrefKey = null;
    private String tableFontSizePrefKey = null;
    private String tableRowHeightPrefKey = null;

    private String sortColumnPrefKey = null;
    private String sortDirectionPrefKey = null;

    /**
     * Holds the text placed by the copy menu; it is disposed together with this composite.
     */
    private Clipboard clipboard = null;

    // Background color shared by all instances
    private static Color white = new Color(Display.getDefault(), 255, 255, 255);

    /**
     * The order matters: buildTable reads the width keys, so the keys must exist first, and
     * configuerTable places the columns that buildTable creates. The dispose listener cancels
     * every timer, so no more refreshes are queued for a dead table, and it frees the clipboard.
     */
    public QueueCallsTable(Composite parent, String profileId,
        Profile profile, String queueId, IPreferenceStore preferenceStore) {
        super(parent, SWT.BORDER);

        setBackground(white);
        setLayout(new FillLayout());

        this.profile = profile;
        this.profileId = profileId;
        this.queueId = queueId;
        this.preferenceStore = preferenceStore;

        this.callTableTimers = new Hashtable<String, Timer>();

        clipboard = new Clipboard(parent.getDisplay());

        initilizePrefrenceKeys();

        buildTable();
        configuerTable();

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                stopAllCallTimers();
                clipboard.dispose();
            }
        });
    }

    /**
     * Like the other setters below, this applies the value to the table and stores it, so
     * configuerTable restores it the next time the table is built.
     */
    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);

        preferenceStore.setValue(tableShowHeaderPrefKey, visible);
    }

    public boolean isHeaderVisible() {
        return table.isHeaderVisible();
    }

    public void setLinesVisible(boolean visible) {
        table.setLinesVisible(visible);

        preferenceStore.setValue(tableShowLinesPrefKey, visible);
    }

    public boolean areLinesVisible() {
        return table.areLinesVisible();
    }

    /**
     * A null color turns alternate row shading off, and isAlternateRowBackgroundEnabled reads the
     * flag back from whether that color is null.
     */
    public void setAlternateRowBackgroundEnabled(boolean enabled) {
        Color alternateBackgroundColor = (enabled)
            ? ColorBank.ALT_LIST : null;

        table.setAlternatingRowColor(alternateBackgroundColor);

        preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, enabled);
    }

    public boolean isAlternateRowBackgroundEnabled() {
        if (table.getAlternatingRowColor() != null) {
            return true;
        }

        return false;
    }

    public void setFitColumnsEnabled(boolean enabled) {
        table.setFitColumnsEnabled(enabled);

        preferenceStore.setValue(tableFitColumnsPrefKey, enabled);
    }

    public boolean isFitColumnsEnabled() {
        return table.isFitColumnsEnabled();
    }

    public void setFontSize(int fontSize) {
        table.setFontSize(fontSize);

        preferenceStore.setValue(tableFontSizePrefKey, fontSize);
    }

    public int getFontSize() {
        return table.getFontSize();
    }

    public int getFontSizeUpperLimit() {
        return table.getFontSizeUpperLimit();
    }

    public int getFontSizeLowerLimit() {
        return table.getFontSizeLowerLimit();
    }

    public void setRowHeight(int height) {
        table.setRowHeight(height);

        preferenceStore.setValue(tableRowHeightPrefKey, height);
    }

    public int getRowHeight() {
        return table.getRowHeight();
    }

    /**
     * Copies every default into the stored value. It then disposes the table and builds a new one,
     * and because buildTable and configuerTable read stored values first, the new table comes up
     * with the defaults. The current queue is passed to the new table again. The running timers
     * keep going and refresh the new table, since they read the table field each time they run.
     */
    public void resetToDefault() {
        preferenceStore.setValue(positionColumnIndexPrefKey,
            preferenceStore.getDefaultInt(positionColumnIndexPrefKey));
        preferenceStore.setValue(nameColumnIndexPrefKey,
            preferenceStore.getDefaultInt(nameColumnIndexPrefKey));
        preferenceStore.setValue(numberColumnIndexPrefKey,
            preferenceStore.getDefaultInt(numberColumnIndexPrefKey));
        preferenceStore.setValue(holdTimeColumnIndexPrefKey,
            preferenceStore.getDefaultInt(holdTimeColumnIndexPrefKey));

        preferenceStore.setValue(positionColumnVisiblePrefKey,
            preferenceStore.getDefaultBoolean(positionColumnVisiblePrefKey));
        preferenceStore.setValue(nameColumnVisiblePrefKey,
            preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey));
        preferenceStore.setValue(numberColumnVisiblePrefKey,
            preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey));
        preferenceStore.setValue(holdTimeColumnVisiblePrefKey,
            preferenceStore.getDefaultBoolean(holdTimeColumnVisiblePrefKey));

        preferenceStore.setValue(positionColumnWidthPrefKey,
            preferenceStore.getDefaultInt(positionColumnWidthPrefKey));
        preferenceStore.setValue(nameColumnWidthPrefKey,
            preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
        preferenceStore.setValue(numberColumnWidthPrefKey,
            preferenceStore.getDefaultInt(numberColumnWidthPrefKey));
        preferenceStore.setValue(holdTimeColumnWidthPrefKey,
            preferenceStore.getDefaultInt(holdTimeColumnWidthPrefKey));

        preferenceStore.setValue(tableShowHeaderPrefKey,
            preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
        preferenceStore.setValue(tableShowLinesPrefKey,
            preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
        preferenceStore.setValue(tableAlternateRowBackgroundPrefKey,
            preferenceStore.getDefaultBoolean(
                tableAlternateRowBackgroundPrefKey));
        preferenceStore.setValue(tableFitColumnsPrefKey,
            preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
        preferenceStore.setValue(tableFontSizePrefKey,
            preferenceStore.getDefaultInt(tableFontSizePrefKey));
        preferenceStore.setValue(tableRowHeightPrefKey,
            preferenceStore.getDefaultInt(tableRowHeightPrefKey));

        preferenceStore.setValue(sortColumnPrefKey,
            preferenceStore.getDefaultString(sortColumnPrefKey));
        preferenceStore.setValue(sortDirectionPrefKey,
            preferenceStore.getDefaultBoolean(sortDirectionPrefKey));

        // Disposing the old table before building the new one stops both tables existing inside
        // this composite at once.
        table.dispose();

        buildTable();
        configuerTable();

        table.setInput(queue);

        // The composite must be laid out again so the new table fills it.
        layout(true);
    }

    /**
     * Shows or hides the column in the table, then stores the choice under that column's
     * visibility key; the switch picks which key to use.
     */
    public void setColumnVisible(ColumnType type, boolean visible) {
        if (visible) {
            table.showColumn(getColumnByType(type));
        } else {
            table.hideColumn(getColumnByType(type));
        }

        String preferenceKey = "";

        switch (type) {
            case POSITION:
                preferenceKey = positionColumnVisiblePrefKey;

                break;

            case NAME:
                preferenceKey = nameColumnVisiblePrefKey;

                break;

            case NUMBER:
                preferenceKey = numberColumnVisiblePrefKey;

                break;

            case HOLD_TIME:
                preferenceKey = holdTimeColumnVisiblePrefKey;

                break;

            default:
                break;
        }

        preferenceStore.setValue(preferenceKey, visible);
    }

    /**
     * Asks the table itself, not the preference store.
     */
    public boolean isColumnVisible(ColumnType type) {
        return table.isColumnVisible(getColumnByType(type));
    }

    public void normalizeColumns() {
        table.normalizeColumns();
    }

    /**
     * The check compares object references, so passing the same queue again does nothing and keeps
     * its timers running. For a new queue, every old timer is stopped before the new input is set,
     * then one timer is started for each of its channels. A null queue shows an empty table,
     * because the content provider returns no rows for null input.
     */
    public void setQueue(Queue queue) {
        if (this.queue != queue) {
            stopAllCallTimers();

            this.queue = queue;

            table.setInput(queue);

            if (queue != null) {
                Enumeration<Queue.QueueChannel> e = queue.getChannels()
                                                         .elements();

                while (e.hasMoreElements()) {
                    startCallTimer(e.nextElement());
                }
            }
        }
    }

    /**
     * The refresh reads the rows from the queue's channels again; the new timer then redraws this
     * call's row every second.
     */
    public void addCall(Queue.QueueChannel call) {
        table.refresh();
        startCallTimer(call);
    }

    /**
     * Takes the id, not the channel, because only the timer map is keyed by it; an id with no
     * timer only refreshes the table.
     */
    public void removeCall(String id) {
        table.refresh();
        stopCallTimer(id);
    }

    /**
     * Redraws this one row and leaves the timers as they are.
     */
    public void updateCall(Queue.QueueChannel call) {
        table.refreshItem(call);
    }

    public void refresh() {
        table.refresh();
    }

    /**
     * A repeated id is ignored, so calling this twice for one call keeps a single timer. With a
     * delay of 0 and a period of 1000 ms, the first refresh runs at once and then again every
     * second. Each java.util.Timer runs its tasks on its own background thread.
     */
    private void startCallTimer(Queue.QueueChannel call) {
        if (!callTableTimers.containsKey(call.id)) {
            Timer timer = new Timer();
            callTableTimers.put(call.id, timer);
            timer.schedule(new CallTimerTask(call), 0, 1000);
        }
    }

    /**
     * Cancels the timer and drops it from the map; an unknown id does nothing.
     */
    private void stopCallTimer(String id) {
        Timer callTableTimer = null;

        if ((callTableTimer = callTableTimers.get(id)) != null) {
            callTableTimer.cancel();
            callTableTimers.remove(id);
        }
    }

    /**
     * Cancels each timer and then replaces the map with a new empty one, so later startCallTimer
     * calls for the same ids start fresh.
     */
    private void stopAllCallTimers() {
        Enumeration<Timer> e = callTableTimers.elements();

        while (e.hasMoreElements()) {
            e.nextElement().cancel();
        }

        callTableTimers = new Hashtable<String, Timer>();
    }

    /**
     * The enum name is stored as text, and configuerTable turns it back with ColumnType.valueOf.
     * NONE maps to no column and clears the sorting.
     */
    public void setSortColumn(ColumnType type) {
        table.setSortingColumn(getColumnByType(type));

        preferenceStore.setValue(sortColumnPrefKey, type.toString());
    }

    public void setSortReversed(boolean reverse) {
        table.setReverseSort(reverse);

        preferenceStore.setValue(sortDirectionPrefKey, reverse);
    }

    /**
     * Creates the four columns with their renderers, sort comparators and handlers, then the
     * CustomTable that holds them. All four columns share one drag adapter and one drop adapter,
     * so rows behave the same whichever cell is used.
     */
    private void buildTable() {
        // The input is the Queue; each row is one QueueChannel taken from the values of its
        // channel map, and a null input gives no rows.
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
                public Object[] getElements(Object inputElement) {
                    if (inputElement != null) {
                        return ((Queue) inputElement).getChannels().values()
                         .toArray();
                    }

                    return new Object[] {  };
                }

                public void dispose() {
                }

                public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
                }
            };

        // A left double-click (button 1) asks the profile to move the call from this queue to the
        // profile's selected originating extension. Nothing happens when no extension is selected.
        CustomTableSelectionAdapter selectionAdapter = new CustomTableSelectionAdapter() {
                @Override
                public void doubleClicked(Object obj, int mouseButton) {
                    if (mouseButton == 1) {
                        Queue.QueueChannel call = (Queue.QueueChannel) obj;

                        Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();

                        if (selectedOriginatingExtension != null) {
                            profile.transferAction(call.id, "queue",
                                call.queue.getName(),
                                "extension",
                                selectedOriginatingExtension.getExtension(), false);
                        }
                    }
                }
            };

        // Stores each column's new position. configuerTable later uses these indices as slots to
        // rebuild the same order, for example a hold-time column dragged to the front is stored as
        // 0.
        CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter() {
                public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
                    for (int i = 0; i < newColumnOrder.length; i++) {
                        if (newColumnOrder[i] == positionColumn) {
                            preferenceStore.setValue(positionColumnIndexPrefKey,
                                i);
                        } else if (newColumnOrder[i] == nameColumn) {
                            preferenceStore.setValue(nameColumnIndexPrefKey, i);
                        } else if (newColumnOrder[i] == numberColumn) {
                            preferenceStore.setValue(numberColumnIndexPrefKey,
                                i);
                        } else if (newColumnOrder[i] == holdTimeColumn) {
                            preferenceStore.setValue(holdTimeColumnIndexPrefKey,
                                i);
                        }
                    }
                }
            };

        // Any row can be dragged; the channel itself is the payload and goes out as a
        // QueueCallTransfer.
        CustomTableDragAdapter dragAdapter = new CustomTableDragAdapter() {
                public boolean canDrag(Object obj) {
                    return true;
                }

                public Object getDragObject(Object obj) {
                    return (Queue.QueueChannel) obj;
                }

                public Image getDragImage(Object obj) {
                    return table.getRowImage(obj);
                }

                // Puts the cursor at the same place on the drag image as it was on the row. x is
                // the cursor's x inside the table, and y is its distance below the header modulo
                // the row image height. For example, with a 20-pixel header, 20-pixel rows and the
                // cursor at y 75, (75 - 20) % 20 = 15, which is 15 pixels down the grabbed row.
                public Point getDragImageOffset(Object obj, Image image) {
                    Table t = table.getViewer()
                                   .getTable();
                    Point cursorLocation = t.toControl(t.getDisplay()
                                                              .getCursorLocation());
                    int headerHight = t.getHeaderHeight();

                    return new Point(cursorLocation.x,
                        (cursorLocation.y - headerHight) % image.getImageData().height);
                }

                public ByteArrayTransfer getTransferType(Object obj) {
                    return QueueCallTransfer.getInstance();
                }
            };

        // Turns a dropped item into a transfer into this queue, matched by transfer type and
        // object class. Drops are ignored while no queue is set, and also when the item's profile
        // name differs from the queue's profile name.
        CustomTableDropAdapter dropAdapter = new CustomTableDropAdapter() {
                @Override
                public void drop(TransferData transfer, Object obj,
                    Object dropObject) {
                    if (queue != null) {
                        if (CallTransfer.getInstance().isSupportedType(transfer) &&
                                (dropObject instanceof Call)) {
                            // An extension call is moved by its linked channel id, from the
                            // extension to this queue.
                            Call call = (Call) dropObject;

                            if (call.getExtension().getProfile().getName()
                                        .equals(queue.getProfile().getName())) {
                                queue.getProfile()
                                     .transferAction(call.getLinkedChannelId(),
                                    "extension",
                                    call.getExtension().getExtension(),
                                    "queue", queue.getName(), false);
                            }
                        } else if (QueueCallTransfer.getInstance()
                                                        .isSupportedType(transfer) &&
                                (dropObject instanceof Queue.QueueChannel)) {
                            Queue.QueueChannel queueCall = (Queue.QueueChannel) dropObject;

                            // A call dropped back onto its own queue is skipped, so only moves
                            // between queues are requested.
                            if (queueCall.queue.getProfile().getName()
                                                   .equals(queue.getProfile()
                                                                .getName()) &&
                                    (queueCall.queue != queue)) {
                                queue.getProfile()
                                     .transferAction(queueCall.id,
                                    "queue",
                                    queueCall.queue.getName(), "queue",
                                    queue.getName(), false);
                            }
                        } else if (HeldCallTransfer.getInstance()
                                                       .isSupportedType(transfer) &&
                                dropObject instanceof HeldCall) {
                            HeldCall heldCall = (HeldCall) dropObject;

                            if (heldCall.getProfile().getName()
                                            .equals(queue.getProfile().getName())) {
                                // A held call is sent with "hold" as the source kind and an empty
                                // source name.
                                queue.getProfile()
                                     .transferAction(heldCall.getId(),
                                    "hold", "", "queue",
                                    queue.getName(), false);
                            }
                        } else if (MeetMeUserCallTransfer.getInstance()
                                                             .isSupportedType(transfer) &&
                                (dropObject instanceof MeetMeRoom.MeetMeUser)) {
                            MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser) dropObject;

                            if (user.room.getProfile().getName()
                                             .equals(queue.getProfile().getName())) {
                                // A conference user is moved by its channel id, with the room
                                // number as the source.
                                queue.getProfile()
                                     .transferAction(user.channelId,
                                    "meetMeRoom",
                                    user.room.getNumber(), "queue",
                                    queue.getName(), false);
                            }
                        }
                    }
                }
            };

        // Measure the header and a sample time to find the column width
        // needed to fit the hold time content.
        GC tempSizeGC = new GC(getShell());
        // Takes the wider of a sample "00:00:00" and the column label, plus 20 pixels of padding.
        // For example, if the text is 48 pixels wide and the label 60, the default width is 80.
        int holdTimeWidth = Math.max(tempSizeGC.textExtent("00:00:00").x,
                tempSizeGC.textExtent(Messages.QueueView_hold_time_column_label).x) +
            20;

        // A GC holds a native resource, so it is freed as soon as the text is measured.
        tempSizeGC.dispose();

        // The defaults are set before they are read below, so getDefaultInt returns them. The
        // hold-time default depends on the font measured above.
        preferenceStore.setDefault(positionColumnWidthPrefKey, 100);
        preferenceStore.setDefault(nameColumnWidthPrefKey, 100);
        preferenceStore.setDefault(numberColumnWidthPrefKey, 100);
        preferenceStore.setDefault(holdTimeColumnWidthPrefKey, holdTimeWidth);

        // The same pattern is used for each column: the stored width if there is one, otherwise
        // the default.
        int width = (preferenceStore.contains(positionColumnWidthPrefKey))
            ? preferenceStore.getInt(positionColumnWidthPrefKey)
            : preferenceStore.getDefaultInt(positionColumnWidthPrefKey);
        positionColumn = new CustomTableTextColumn(Messages.QueueView_position_column_label,
                width, true, true, false, 5, false) {
                @Override
                public String getText(Object obj) {
                    // Shows the queue position as plain digits.
                    return String.valueOf(((Queue.QueueChannel) obj).position);
                }

                @Override
                public int compareObjectOnSort(Object obj1, Object obj2,
                    boolean reverse) {
                    Queue.QueueChannel call1 = (Queue.QueueChannel) obj1;
                    Queue.QueueChannel call2 = (Queue.QueueChannel) obj2;

                    // For a reversed sort the comparison is the same with the operands swapped, so
                    // position 3 comes before position 1.
                    if (reverse) {
                        return new Integer(call2.position).compareTo(new Integer(
                                call1.position));
                    }

                    return new Integer(call1.position).compareTo(new Integer(
                            call2.position));
                }
            };

        // Each click on the header moves through three states. From no sorting or another column
        // it sorts by this column ascending; a second click reverses it; a third click sets NONE,
        // which removes sorting. The other three headers follow the same steps.
        positionColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
                public void headerSelected() {
                    if (table.getSortingColumn() == positionColumn &&
                            table.isSortReversed()) {
                        setSortColumn(ColumnType.NONE);
                    } else if ((table.getSortingColumn() == positionColumn) &&
                            (!table.isSortReversed())) {
                        setSortReversed(true);
                    } else {
                        setSortColumn(ColumnType.POSITION);
                        setSortReversed(false);
                    }
                }
            });

        // Saves the width each time the user resizes the column.
        positionColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
                public void columnResized(int width) {
                    preferenceStore.setValue(positionColumnWidthPrefKey, width);
                }
            });

        // A right-click (button 3) opens the copy menu for this column's cell.
        positionColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
                public void clicked(Object obj, int mouseButton) {
                    if (mouseButton == 3) {
                        openTextCopyMenu(positionColumn, obj);
                    }
                }
            });

        positionColumn.setDropAdapter(dropAdapter);

        positionColumn.setDragAdapter(dragAdapter);

        width = (preferenceStore.contains(nameColumnWidthPrefKey))
            ? preferenceStore.getInt(nameColumnWidthPrefKey)
            : preferenceStore.getDefaultInt(nameColumnWidthPrefKey);
        nameColumn = new CustomTableTextColumn(Messages.QueueView_caller_id_name_column_label,
                width, true, true, false, 5, false) {
                @Override
                public String getText(Object obj) {
                    return ((Queue.QueueChannel) obj).callerIdName;
                }

                @Override
                public int compareObjectOnSort(Object obj1, Object obj2,
                    boolean reverse) {
                    Queue.QueueChannel call1 = (Queue.QueueChannel) obj1;
                    Queue.QueueChannel call2 = (Queue.QueueChannel) obj2;

                    if (reverse) {
                        // Names compare without regard to case, so "alice" and "Alice" count as
                        // equal.
                        return call2.callerIdName.compareToIgnoreCase(call1.callerIdName);
                    }

                    return call1.callerIdName.compareToIgnoreCase(call2.callerIdName);
                }
            };

        nameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
                public void headerSelected() {
                    if (table.getSortingColumn() == nameColumn &&
                            table.isSortReversed()) {
                        setSortColumn(ColumnType.NONE);
                    } else if ((table.getSortingColumn() == nameColumn) &&
                            (!table.isSortReversed())) {
                        setSortReversed(true);
                    } else {
                        setSortColumn(ColumnType.NAME);
                        setSortReversed(false);
                    }
                }
            });

        nameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
                public void columnResized(int width) {
                    preferenceStore.setValue(nameColumnWidthPrefKey, width);
                }
            });

        nameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
                public void clicked(Object obj, int mouseButton) {
                    if (mouseButton == 3) {
                        openTextCopyMenu(nameColumn, obj);
                    }
                }
            });

        nameColumn.setDropAdapter(dropAdapter);

        nameColumn.setDragAdapter(dragAdapter);

        width = (preferenceStore.contains(numberColumnWidthPrefKey))
            ? preferenceStore.getInt(numberColumnWidthPrefKey)
            : preferenceStore.getDefaultInt(numberColumnWidthPrefKey);
        numberColumn = new CustomTableTextColumn(Messages.QueueView_caller_id_number_column_label,
                width, true, true, false, 5, false) {
                @Override
                public String getText(Object obj) {
                    // Only the displayed text is masked; the comparator below sorts on the raw
                    // callerIdNumber.
                    return Utilities.maskPhoneNumber(((Queue.QueueChannel) obj).callerIdNumber);
                }

                @Override
                public int compareObjectOnSort(Object obj1, Object obj2,
                    boolean reverse) {
                    Queue.QueueChannel call1 = (Queue.QueueChannel) obj1;
                    Queue.QueueChannel call2 = (Queue.QueueChannel) obj2;

                    if (reverse) {
                        return call2.callerIdNumber.compareToIgnoreCase(call1.callerIdNumber);
                    }

                    return call1.callerIdNumber.compareToIgnoreCase(call2.callerIdNumber);
                }
            };

        numberColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
                public void headerSelected() {
                    if (table.getSortingColumn() == numberColumn &&
                            table.isSortReversed()) {
                        setSortColumn(ColumnType.NONE);
                    } else if ((table.getSortingColumn() == numberColumn) &&
                            (!table.isSortReversed())) {
                        setSortReversed(true);
                    } else {
                        setSortColumn(ColumnType.NUMBER);
                        setSortReversed(false);
                    }
                }
            });

        numberColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
                public void columnResized(int width) {
                    preferenceStore.setValue(numberColumnWidthPrefKey, width);
                }
            });

        numberColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
                public void clicked(Object obj, int mouseButton) {
                    if (mouseButton == 3) {
                        openTextCopyMenu(numberColumn, obj);
                    }
                }
            });

        numberColumn.setDropAdapter(dropAdapter);

        numberColumn.setDragAdapter(dragAdapter);

        width = (preferenceStore.contains(holdTimeColumnWidthPrefKey))
            ? preferenceStore.getInt(holdTimeColumnWidthPrefKey)
            : preferenceStore.getDefaultInt(holdTimeColumnWidthPrefKey);
        holdTimeColumn = new CustomTableTextColumn(Messages.QueueView_hold_time_column_label,
                width, false, true, false, 5, false) {
                @Override
                public String getText(Object obj) {
                    // The hold time in seconds is |eventTime - now| / 1000, with integer division
                    // before the absolute value. For example, an eventTime 90,500 ms before now
                    // gives -90500 / 1000 = -90, so 90 seconds, which parseTime then formats.
                    return Utilities.parseTime(Math.abs((((Queue.QueueChannel) obj).eventTime -
                            new Date().getTime()) / 1000));
                }

                @Override
                public Color getBackgoundColor(Object obj) {
                    Queue.QueueChannel channel = (Queue.QueueChannel) obj;
                    long num = Math.abs((channel.eventTime - new Date().getTime()) / 1000);

                    // Reads the alarms from the queue this table shows, not from the row's own
                    // channel.
                    Vector<QueueAlarm> alarms = queue.getAlarms(QueueAlarm.Type.CALL_HOLD_TIME);

                    if (alarms != null) {
                        for (QueueAlarm alarm : alarms) {
                            if (alarm.isAlarmValue(num)) {
                                try {
                                    return Utilities.parseColor(alarm.getColor(),
                                        Display.getCurrent());
                                } catch (ParseException e) {
                                    QueueLog.logError(
                                        "Failed to parse color", e);

                                    return null;
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                public int compareObjectOnSort(Object obj1, Object obj2,
                    boolean reverse) {
                    Queue.QueueChannel call1 = (Queue.QueueChannel) obj1;
                    Queue.QueueChannel call2 = (Queue.QueueChannel) obj2;

                    // Sorts on the raw eventTime rather than the displayed text, so "1:00:00" and
                    // "9:00" still order by time.
                    if (reverse) {
                        return new Long(call2.eventTime).compareTo(new Long(call1.eventTime));
                    }

                    return new Long(call1.eventTime).compareTo(new Long(
                            call2.eventTime));
                }
            };

        holdTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
                public void headerSelected() {
                    if (table.getSortingColumn() == holdTimeColumn &&
                            table.isSortReversed()) {
                        setSortColumn(ColumnType.NONE);
                    } else if ((table.getSortingColumn() == holdTimeColumn) &&
                            (!table.isSortReversed())) {
                        setSortReversed(true);
                    } else {
                        setSortColumn(ColumnType.HOLD_TIME);
                        setSortReversed(false);
                    }
                }
            });

        holdTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
                public void columnResized(int width) {
                    preferenceStore.setValue(holdTimeColumnWidthPrefKey, width);
                }
            });

        holdTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
                public void clicked(Object obj, int mouseButton) {
                    if (mouseButton == 3) {
                        openTextCopyMenu(holdTimeColumn, obj);
                    }
                }
            });

        holdTimeColumn.setDropAdapter(dropAdapter);

        holdTimeColumn.setDragAdapter(dragAdapter);

        // Row selection is only enabled on Mac.
        if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            // Mac builds allow multiple selected rows and turn selection on; the other branch
            // creates a single-selection table with selection turned off. Both use the same
            // highlight color.
            table = new CustomTable(this, SWT.NONE,
                    SWT.MULTI | SWT.FULL_SELECTION,
                    contentProvider);
            table.setSelectionEnabled(true);
            table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
        } else {
            table = new CustomTable(this, SWT.NONE,
                    SWT.FULL_SELECTION, contentProvider);
            table.setSelectionEnabled(false);
            table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
        }

        table.addSelectionAdapter(selectionAdapter);

        table.addColumnReorderAdapter(columnReorderAdapter);

        // Drops are accepted for the four transfer types that the drop adapter handles; dragging
        // offers only QueueCallTransfer.
        table.setDropSupport(new Transfer[] {
                HeldCallTransfer.getInstance(), CallTransfer.getInstance(),
                QueueCallTransfer.getInstance(),
                MeetMeUserCallTransfer.getInstance()
            }, dropAdapter);

        table.setDragSupport(new Transfer[] { QueueCallTransfer.getInstance() });
    }

    /**
     * Registers the defaults, then applies the stored settings or those defaults. Columns are
     * placed into a four-slot array by their stored index, so the indices must each be 0 to 3 and
     * all different. Visibility, sorting and table options follow, and they go through the public
     * setters, which also write each value back to the store.
     */
    private void configuerTable() {
        preferenceStore.setDefault(positionColumnIndexPrefKey, 0);
        preferenceStore.setDefault(nameColumnIndexPrefKey, 1);
        preferenceStore.setDefault(numberColumnIndexPrefKey, 2);
        preferenceStore.setDefault(holdTimeColumnIndexPrefKey, 3);

        preferenceStore.setDefault(positionColumnVisiblePrefKey, true);
        preferenceStore.setDefault(nameColumnVisiblePrefKey, true);
        preferenceStore.setDefault(numberColumnVisiblePrefKey, true);
        preferenceStore.setDefault(holdTimeColumnVisiblePrefKey, true);

        preferenceStore.setDefault(tableShowHeaderPrefKey, true);
        preferenceStore.setDefault(tableShowLinesPrefKey, false);
        preferenceStore.setDefault(tableAlternateRowBackgroundPrefKey, true);
        preferenceStore.setDefault(tableFitColumnsPrefKey, true);
        preferenceStore.setDefault(tableFontSizePrefKey, 8);
        preferenceStore.setDefault(tableRowHeightPrefKey, 20);

        preferenceStore.setDefault(sortColumnPrefKey,
            ColumnType.POSITION.toString());
        preferenceStore.setDefault(sortDirectionPrefKey, false);

        CustomTableColumn[] orderdColumnSet = new CustomTableColumn[4];

        orderdColumnSet[(preferenceStore.contains(positionColumnIndexPrefKey))
        ? preferenceStore.getInt(positionColumnIndexPrefKey)
        : preferenceStore.getDefaultInt(positionColumnIndexPrefKey)] = positionColumn;
        orderdColumnSet[(preferenceStore.contains(nameColumnIndexPrefKey))
        ? preferenceStore.getInt(nameColumnIndexPrefKey)
        : preferenceStore.getDefaultInt(nameColumnIndexPrefKey)] = nameColumn;
        orderdColumnSet[(preferenceStore.contains(numberColumnIndexPrefKey))
        ? preferenceStore.getInt(numberColumnIndexPrefKey)
        : preferenceStore.getDefaultInt(numberColumnIndexPrefKey)] = numberColumn;
        orderdColumnSet[(preferenceStore.contains(holdTimeColumnIndexPrefKey))
        ? preferenceStore.getInt(holdTimeColumnIndexPrefKey)
        : preferenceStore.getDefaultInt(holdTimeColumnIndexPrefKey)] = holdTimeColumn;

        table.setColumns(orderdColumnSet);

        // Only the columns stored as hidden are acted on here.
        if ((preferenceStore.contains(positionColumnVisiblePrefKey))
                ? !preferenceStore.getBoolean(positionColumnVisiblePrefKey)
                : !preferenceStore.getDefaultBoolean(positionColumnVisiblePrefKey)) {
            setColumnVisible(ColumnType.POSITION, false);
        }

        if ((preferenceStore.contains(nameColumnVisiblePrefKey))
                ? !preferenceStore.getBoolean(nameColumnVisiblePrefKey)
                : !preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey)) {
            setColumnVisible(ColumnType.NAME, false);
        }

        if ((preferenceStore.contains(numberColumnVisiblePrefKey))
                ? !preferenceStore.getBoolean(numberColumnVisiblePrefKey)
                : !preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey)) {
            setColumnVisible(ColumnType.NUMBER, false);
        }

        if ((preferenceStore.contains(holdTimeColumnVisiblePrefKey))
                ? !preferenceStore.getBoolean(holdTimeColumnVisiblePrefKey)
                : !preferenceStore.getDefaultBoolean(holdTimeColumnVisiblePrefKey)) {
            setColumnVisible(ColumnType.HOLD_TIME, false);
        }

        // The stored sort column must be a ColumnType name; Enum.valueOf throws
        // IllegalArgumentException for any other string.
        setSortColumn(ColumnType.valueOf((preferenceStore.contains(
                    sortColumnPrefKey)
                ? preferenceStore.getString(sortColumnPrefKey)
                : preferenceStore.getDefaultString(sortColumnPrefKey))));
        setSortReversed((preferenceStore.contains(sortDirectionPrefKey))
            ? preferenceStore.getBoolean(sortDirectionPrefKey)
            : preferenceStore.getDefaultBoolean(sortDirectionPrefKey));

        setHeaderVisible((preferenceStore.contains(tableShowHeaderPrefKey))
            ? preferenceStore.getBoolean(tableShowHeaderPrefKey)
            : preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
        setLinesVisible((preferenceStore.contains(tableShowLinesPrefKey))
            ? preferenceStore.getBoolean(tableShowLinesPrefKey)
            : preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
        setAlternateRowBackgroundEnabled((preferenceStore.contains(
                tableAlternateRowBackgroundPrefKey))
            ? preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey)
            : preferenceStore.getDefaultBoolean(
                tableAlternateRowBackgroundPrefKey));
        setFitColumnsEnabled((preferenceStore.contains(tableFitColumnsPrefKey))
            ? preferenceStore.getBoolean(tableFitColumnsPrefKey)
            : preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
        setFontSize((preferenceStore.contains(tableFontSizePrefKey))
            ? preferenceStore.getInt(tableFontSizePrefKey)
            : preferenceStore.getDefaultInt(tableFontSizePrefKey));
        setRowHeight((preferenceStore.contains(tableRowHeightPrefKey))
            ? preferenceStore.getInt(tableRowHeightPrefKey)
            : preferenceStore.getDefaultInt(tableRowHeightPrefKey));
    }

    /**
     * Each key is "<setting>.<profileId>.<queueId>". For example, profile "p1" and queue "sales"
     * give "CallsTableFontSize.p1.sales", so two queues never share a layout.
     */
    private void initilizePrefrenceKeys() {
        positionColumnIndexPrefKey = new StringBuilder(
                "CallsTablePositionColumnIndex.").append(profileId).append(".").append(queueId)
                                                 .toString();
        nameColumnIndexPrefKey = new StringBuilder(
                "CallsTableNameColumnIndex.").append(profileId).append(".").append(queueId)
                                             .toString();
        numberColumnIndexPrefKey = new StringBuilder(
                "CallsTableNumberColumnIndex.").append(profileId).append(".").append(queueId)
                                               .toString();
        holdTimeColumnIndexPrefKey = new StringBuilder(
                "CallsTableHoldTimeColumnIndex.").append(profileId).append(".")
                                                 .append(queueId).toString();

        positionColumnVisiblePrefKey = new StringBuilder(
                "CallsTablePositionColumnVisible.").append(profileId).append(".")
                                                   .append(queueId).toString();
        nameColumnVisiblePrefKey = new StringBuilder(
                "CallsTableNameColumnVisible.").append(profileId).append(".")
                                               .append(queueId).toString();
        numberColumnVisiblePrefKey = new StringBuilder(
                "CallsTableNumberColumnVisible.").append(profileId).append(".")
                                                 .append(queueId).toString();
        holdTimeColumnVisiblePrefKey = new StringBuilder(
                "CallsTableHoldTimeColumnVisible.").append(profileId).append(".")
                                                   .append(queueId).toString();

        positionColumnWidthPrefKey = new StringBuilder(
                "CallsTablePositionColumnWidth.").append(profileId).append(".").append(queueId)
                                                 .toString();
        nameColumnWidthPrefKey = new StringBuilder("CallsTableNameColumnWidth.")
                                     .append(profileId).append(".").append(queueId).toString();
        numberColumnWidthPrefKey = new StringBuilder(
                "CallsTableNumberColumnWidth.").append(profileId).append(".").append(queueId)
                                               .toString();
        holdTimeColumnWidthPrefKey = new StringBuilder(
                "CallsTableHoldTimeColumnWidth.").append(profileId).append(".")
                                                 .append(queueId).toString();

        tableShowHeaderPrefKey = new StringBuilder("CallsTableShowHeader.")
                                     .append(profileId).append(".").append(queueId).toString();
        tableShowLinesPrefKey = new StringBuilder("CallsTableShowLines.")
                                     .append(profileId).append(".").append(queueId).toString();
        tableAlternateRowBackgroundPrefKey = new StringBuilder(
                "CallsTableAlternateRowBackground.").append(profileId).append(".")
                                                    .append(queueId).toString();
        tableFitColumnsPrefKey = new StringBuilder("CallsTableFitColumns.")
                                     .append(profileId).append(".").append(queueId).toString();
        tableFontSizePrefKey = new StringBuilder("CallsTableFontSize.")
                                   .append(profileId).append(".").append(queueId).toString();
        tableRowHeightPrefKey = new StringBuilder("CallsTableRowHeight.")
                                    .append(profileId).append(".").append(queueId).toString();

        sortColumnPrefKey = new StringBuilder("CallsTableSortColumn.")
                                .append(profileId).append(".").append(queueId).toString();
        sortDirectionPrefKey = new StringBuilder("CallsTableSortReversed.")
                                   .append(profileId).append(".").append(queueId).toString();
    }

    /**
     * Builds a two-item popup menu, on its own new Shell, for copying either the clicked cell or
     * the whole row as text.
     */
    private void openTextCopyMenu(final CustomTableTextColumn column,
        final Object obj) {
        Shell s = new Shell(table.getViewer().getTable().getDisplay());
        Menu m = new Menu(s, SWT.POP_UP);
        QueueView.disposeShellWhenHidden(m);

        MenuItem copyCell = new MenuItem(m, SWT.PUSH);
        copyCell.setText(Messages.QueueView_copy_cell_label);
        // Copies the cell through the column's own getText, so a number cell copies the masked
        // form.
        copyCell.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    TextTransfer textTransfer = TextTransfer.getInstance();
                    clipboard.setContents(new Object[] { column.getText(obj) },
                        new Transfer[] { textTransfer });
                }
            });

        MenuItem copyRow = new MenuItem(m, SWT.PUSH);
        copyRow.setText(Messages.QueueView_copy_row_label);
        copyRow.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Walks the columns in table order and keeps only the visible text columns.
                    // Each one adds "<label>:<text> ", and the trailing space is trimmed, for
                    // example "Pos:1 Name:Bob".
                    String text = "";
                    CustomTableColumn[] columns = table.getColumns();

                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i] instanceof CustomTableTextColumn &&
                                table.isColumnVisible(columns[i])) {
                            CustomTableTextColumn textColumn = (CustomTableTextColumn) columns[i];

                            text = new StringBuilder().append(text).append(textColumn.getName())
                                                      .append(":")
                                                      .append(textColumn.getText(obj))
                                                      .append(" ").toString();
                        }
                    }

                    TextTransfer textTransfer = TextTransfer.getInstance();
                    clipboard.setContents(new Object[] { text.trim() },
                        new Transfer[] { textTransfer });
                }
            });

        m.setVisible(true);
    }

    /**
     * Maps the enum to its column; NONE, and any other value, gives null.
     */
    private CustomTableColumn getColumnByType(ColumnType type) {
        switch (type) {
            case POSITION:
                return positionColumn;

            case NAME:
                return nameColumn;

            case NUMBER:
                return numberColumn;

            case HOLD_TIME:
                return holdTimeColumn;

            default:
                return null;
        }
    }

    /**
     * Runs on the Timer's background thread. SWT widgets may only be touched on the UI thread, so
     * the work is passed to asyncExec. The disposed check covers a table that was disposed after
     * the runnable was queued but before it ran.
     */
    private class CallTimerTask extends TimerTask {
        private Queue.QueueChannel call = null;

        public CallTimerTask(Queue.QueueChannel call) {
            this.call = call;
        }

        @Override
        public void run() {
            Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!table.getViewer().getTable().isDisposed()) {
							table.refreshItem(call);
						}
					}
				});
        }
    }

    /**
     * NONE stands for no column and is used to turn sorting off.
     */
    public enum ColumnType {
        POSITION, NAME, NUMBER, HOLD_TIME, NONE
    }
}
