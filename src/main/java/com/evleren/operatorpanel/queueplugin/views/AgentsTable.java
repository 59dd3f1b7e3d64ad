/*
 * Shows each member of one queue as a row of a CustomTable with eighteen columns, one of them
 * holding action buttons, and turns clicks, drags and drops on rows into telephony actions on the
 * Profile. The constructor runs in a fixed order: it builds the preference keys, then builds the
 * columns and their adapters, then applies the stored column order, visibility, sort and table
 * settings. After that, each user change is written straight back to the IPreferenceStore under
 * keys scoped to the profile and queue. Rows come from the Queue passed to setQueue, and a
 * one-second Timer posts a refresh to the UI thread so the time columns keep counting.
 * resetToDefault rewrites every key to its default and rebuilds the table from nothing.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.ExtensionTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.HeldCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.MeetMeUserCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.ParkedCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.QueueCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.VoiceMailTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.HeldCall;
import com.evleren.operatorpanel.connectioncoreplugin.model.MeetMeRoom;
import com.evleren.operatorpanel.connectioncoreplugin.model.ParkedCall;
import com.evleren.operatorpanel.connectioncoreplugin.model.PauseReasonShell;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueAlarm;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.connectioncoreplugin.model.UserAvailabilityStatus;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableButton;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageTextColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.otherextensionsplugin.Activator;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.statusutilities.view.StatusNoteBalloon;
import com.evleren.operatorpanel.statusutilities.view.StatusNoteWindow;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

/**
 * Table of queue agents. Its display settings are read from and written to
 * the preference store.
 */
public class AgentsTable extends Composite {

	/**
	 * Used only to reach the active workbench page when opening the member detail view from a
	 * double click or from the detail item of the context menu.
	 */
	private IWorkbenchPartSite viewSite = null;
	/**
	 * resetToDefault disposes this table and buildTable assigns a new one. Every listener
	 * therefore reads this field when it fires instead of keeping its own reference, which keeps
	 * the timer and the header handlers pointed at the live table.
	 */
	private CustomTable table = null;
	/**
	 * Target of almost every action the buttons and drop handlers trigger, and the source of
	 * status images, button switches and pause reasons.
	 */
	private Profile profile = null;
	/**
	 * The profile id and queue id below are appended to every preference key, so each profile and
	 * queue pair keeps its own column layout.
	 */
	private String profileId = null;
	/**
	 * Table input and the owner of the alarm lists used for background colors. It stays null until
	 * setQueue is called, and while it is null the main drop adapter ignores every drop.
	 */
	private Queue queue = null;
	private String queueId = null;
	/**
	 * Each column field is assigned in buildTable and is then compared by identity in the reorder
	 * handler, the header handlers and getColumnByType. A rebuild replaces all of them together.
	 */
	private CustomTableImageTextColumn nameColumn = null;
	private CustomTableImageColumn callStatusColumn = null;
	private CustomTableTextColumn extensionColumn = null;
	private CustomTableTextColumn agentNameColumn = null;
	private CustomTableTextColumn talkingToNameColumn = null;
	private CustomTableTextColumn talkingToNumberColumn = null;
	private CustomTableTextColumn talkTimeColumn = null;
	private CustomTableTextColumn availabilityColumn = null;
	private CustomTableTextColumn agentStatusColumn = null;
	private CustomTableTextColumn callsTakenColumn = null;
	private CustomTableTextColumn lastCallTimeColumn = null;
	private CustomTableTextColumn idleTimeColumn = null;
	private CustomTableTextColumn pausedTimeColumn = null;
	private CustomTableTextColumn pauseReasonColumn = null;
	private CustomTableTextColumn penaltyColumn = null;
	private CustomTableTextColumn agentLocationColumn = null;
	private CustomTableTextColumn typeColumn = null;
	private CustomTableButtonColumn actionsColumn = null;
	/**
	 * Fires every second on its own background thread. The dispose listener cancels it so no
	 * refresh is queued after the widget is gone.
	 */
	private Timer updateTimer = null;
	/**
	 * Holds every persisted setting of this table. Defaults are registered in buildTable and
	 * configuerTable before any value is read back.
	 */
	private IPreferenceStore preferenceStore = null;
	/**
	 * Index keys store each column's position, from 0 to 17, in the order passed to
	 * CustomTable.setColumns. The reorder adapter rewrites them on every drag of a header.
	 */
	private String nameColumnIndexPrefKey = null;
	private String callStatusColumnIndexPrefKey = null;
	private String extensionColumnIndexPrefKey = null;
	private String agentNameColumnIndexPrefKey = null;
	private String talkingToNameColumnIndexPrefKey = null;
	private String talkingToNumberColumnIndexPrefKey = null;
	private String talkTimeColumnIndexPrefKey = null;
	private String availabilityColumnIndexPrefKey = null;
	private String agentStatusColumnIndexPrefKey = null;
	private String callsTakenColumnIndexPrefKey = null;
	private String lastCallTimeColumnIndexPrefKey = null;
	private String idleTimeColumnIndexPrefKey = null;
	private String pausedTimeColumnIndexPrefKey = null;
	private String pauseReasonColumnIndexPrefKey = null;
	private String penaltyColumnIndexPrefKey = null;
	private String agentLocationColumnIndexPrefKey = null;
	private String typeColumnIndexPrefKey = null;
	private String actionsColumnIndexPrefKey = null;
	/**
	 * Visible keys store a boolean per column; setColumnVisible writes them, and configuerTable
	 * reads them to hide columns at build time.
	 */
	private String nameColumnVisiblePrefKey = null;
	private String callStatusColumnVisiblePrefKey = null;
	private String extensionColumnVisiblePrefKey = null;
	private String agentNameColumnVisiblePrefKey = null;
	private String talkingToNameColumnVisiblePrefKey = null;
	private String talkingToNumberColumnVisiblePrefKey = null;
	private String talkTimeColumnVisiblePrefKey = null;
	private String availabilityColumnVisiblePrefKey = null;
	private String agentStatusColumnVisiblePrefKey = null;
	private String callsTakenColumnVisiblePrefKey = null;
	private String lastCallTimeColumnVisiblePrefKey = null;
	private String idleTimeColumnVisiblePrefKey = null;
	private String pausedTimeColumnVisiblePrefKey = null;
	private String pauseReasonColumnVisiblePrefKey = null;
	private String penaltyColumnVisiblePrefKey = null;
	private String agentLocationColumnVisiblePrefKey = null;
	private String typeColumnVisiblePrefKey = null;
	private String actionsColumnVisiblePrefKey = null;
	/**
	 * Width keys are read when each column is constructed and rewritten by that column's resize
	 * adapter on every resize.
	 */
	private String nameColumnWidthPrefKey = null;
	private String callStatusColumnWidthPrefKey = null;
	private String extensionColumnWidthPrefKey = null;
	private String agentNameColumnWidthPrefKey = null;
	private String talkingToNameColumnWidthPrefKey = null;
	private String talkingToNumberColumnWidthPrefKey = null;
	private String talkTimeColumnWidthPrefKey = null;
	private String availabilityColumnWidthPrefKey = null;
	private String agentStatusColumnWidthPrefKey = null;
	private String callsTakenColumnWidthPrefKey = null;
	private String lastCallTimeColumnWidthPrefKey = null;
	private String idleTimeColumnWidthPrefKey = null;
	private String pausedTimeColumnWidthPrefKey = null;
	private String pauseReasonColumnWidthPrefKey = null;
	private String penaltyColumnWidthPrefKey = null;
	private String agentLocationColumnWidthPrefKey = null;
	private String typeColumnWidthPrefKey = null;
	private String actionsColumnWidthPrefKey = null;
	/**
	 * Keys for table-wide settings. configuerTable reads them and applies them through the public
	 * setters, which also write them back.
	 */
	private String tableShowHeaderPrefKey = null;
	private String tableShowLinesPrefKey = null;
	private String tableAlternateRowBackgroundPrefKey = null;
	private String tableFitColumnsPrefKey = null;
	private String tableFontSizePrefKey = null;
	private String tableRowHeightPrefKey = null;
	/**
	 * Stores a ColumnType constant name such as "NAME" or "NONE". It is converted back with
	 * ColumnType.valueOf, so it must always hold an exact constant name.
	 */
	private String sortColumnPrefKey = null;
	/**
	 * Stores true when the sort order is reversed.
	 */
	private String sortDirectionPrefKey = null;
	// Color and image resources

	private Clipboard clipboard = null;
	/**
	 * Both colors are static and created on the default Display when the class loads, so every
	 * AgentsTable instance shares them; red colors the text of members whose extension is in do
	 * not disturb.
	 */
	private static Color white = new Color(Display.getDefault(), 255, 255, 255);
	private static Color red = new Color(Display.getDefault(), 255, 0, 0);

	/**
	 * One constant per column, plus NONE, which getColumnByType maps to null. The public setters
	 * use these constants to address columns, and their names are what the sort column preference
	 * stores.
	 */
	public enum ColumnType {
		NAME,
		CALL_STATUS,
		EXTENSION,
		AGENT_NAME,
		TALKING_TO_NAME,
		TALKING_TO_NUMBER,
		TALK_TIME,
		AVAILABILITY,
		AGENT_STATUS,
		CALLS_TAKEN,
		LAST_CALL_TIME,
		IDLE_TIME,
		PAUSED_TIME,
		PAUSE_REASON,
		PENALTY,
		AGENT_LOCATION,
		TYPE,
		ACTIONS,
		NONE
	}

	/**
	 * Create the composite
	 * 
	 * @param parent
	 */
	public AgentsTable(Composite parent, IWorkbenchPartSite viewSite,
			String profileId, Profile profile, String queueId,
			IPreferenceStore preferenceStore) {
		// The order of the steps below matters. The preference keys must exist before buildTable
		// reads the column widths, and the columns must exist before configuerTable places and
		// hides them.
		super(parent, SWT.BORDER);
		setBackground(white);
		setLayout(new FillLayout());
		this.profile = profile;
		this.profileId = profileId;
		this.queueId = queueId;
		this.viewSite = viewSite;
		this.preferenceStore = preferenceStore;
		// One clipboard per table, shared by the copy cell and copy row items of the context menu,
		// and disposed together with this composite.
		clipboard = new Clipboard(parent.getDisplay());
		// The keys combine profileId and queueId, so both fields must be set before this call.
		initilizePrefrenceKeys();
		buildTable();
		configuerTable();
		// The timer thread would otherwise keep queuing refreshes for a disposed table, and the
		// clipboard holds a native resource that is not freed with the widget tree.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (updateTimer != null) {
					updateTimer.cancel();
				}
				clipboard.dispose();
			}
		});
		// Refresh the table content every second
		updateTimer = new Timer();
		// Runs at once and then every 1000 ms on the Timer thread. SWT widgets may only be touched
		// on the UI thread, so the work is handed over with asyncExec instead of refreshing here.
		updateTimer.schedule(new TimerTask() {
			public void run() {
				// Queue the async refresh
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Only refresh the table if the table is not disposed
						if (!table.getViewer().getTable().isDisposed()) {
							table.refresh();
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * This setter and the ones below change the live table and then persist the value.
	 * configuerTable also calls them while loading, which writes the loaded value back under the
	 * same key.
	 */
	public void setHeaderVisible(boolean show) {
		table.setHeaderVisible(show);
		preferenceStore.setValue(tableShowHeaderPrefKey, show);
	}

	public boolean isHeaderVisible() {
		return table.isHeaderVisible();
	}

	public void setLinesVisible(boolean show) {
		table.setLinesVisible(show);
		preferenceStore.setValue(tableShowLinesPrefKey, show);
	}

	public boolean areLinesVisible() {
		return table.areLinesVisible();
	}

	public void setAlternateRowBackgroundEnabled(boolean state) {
		// A null color turns alternating rows off. That is why isAlternateRowBackgroundEnabled
		// reports the state by testing the current color for null instead of reading the
		// preference.
		Color alternateBackgroundColor = (state) ? ColorBank.ALT_LIST : null;
		table.setAlternatingRowColor(alternateBackgroundColor);
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, state);
	}

	public boolean isAlternateRowBackgroundEnabled() {
		if (table.getAlternatingRowColor() != null)
			return true;
		return false;
	}

	public void setFitColumnsEnabled(boolean state) {
		table.setFitColumnsEnabled(state);
		preferenceStore.setValue(tableFitColumnsPrefKey, state);
	}

	public boolean isFitColumnsEnabled() {
		return table.isFitColumnsEnabled();
	}

	/**
	 * The size goes to the table as given; getFontSizeUpperLimit and getFontSizeLowerLimit let
	 * callers offer a valid range.
	 */
	public void setFontSize(int size) {
		table.setFontSize(size);
		preferenceStore.setValue(tableFontSizePrefKey, size);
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
	 * Overwrites every stored value with the default registered for it. The defaults come from the
	 * setDefault calls in buildTable and configuerTable, so this only works after a first build
	 * has registered them.
	 */
	public void resetToDefault() {
		preferenceStore.setValue(nameColumnIndexPrefKey,
				preferenceStore.getDefaultInt(nameColumnIndexPrefKey));
		preferenceStore.setValue(callStatusColumnIndexPrefKey,
				preferenceStore.getDefaultInt(callStatusColumnIndexPrefKey));
		preferenceStore.setValue(extensionColumnIndexPrefKey,
				preferenceStore.getDefaultInt(extensionColumnIndexPrefKey));
		preferenceStore.setValue(agentNameColumnIndexPrefKey,
				preferenceStore.getDefaultInt(agentNameColumnIndexPrefKey));
		preferenceStore.setValue(talkingToNameColumnIndexPrefKey,
				preferenceStore.getDefaultInt(talkingToNameColumnIndexPrefKey));
		preferenceStore.setValue(talkingToNumberColumnIndexPrefKey,
				preferenceStore
						.getDefaultInt(talkingToNumberColumnIndexPrefKey));
		preferenceStore.setValue(talkTimeColumnIndexPrefKey,
				preferenceStore.getDefaultInt(talkTimeColumnIndexPrefKey));
		preferenceStore.setValue(availabilityColumnIndexPrefKey,
				preferenceStore.getDefaultInt(availabilityColumnIndexPrefKey));
		preferenceStore.setValue(agentStatusColumnIndexPrefKey,
				preferenceStore.getDefaultInt(agentStatusColumnIndexPrefKey));
		preferenceStore.setValue(callsTakenColumnIndexPrefKey,
				preferenceStore.getDefaultInt(callsTakenColumnIndexPrefKey));
		preferenceStore.setValue(lastCallTimeColumnIndexPrefKey,
				preferenceStore.getDefaultInt(lastCallTimeColumnIndexPrefKey));
		preferenceStore.setValue(idleTimeColumnIndexPrefKey,
				preferenceStore.getDefaultInt(idleTimeColumnIndexPrefKey));
		preferenceStore.setValue(pausedTimeColumnIndexPrefKey,
				preferenceStore.getDefaultInt(pausedTimeColumnIndexPrefKey));
		preferenceStore.setValue(pauseReasonColumnIndexPrefKey,
				preferenceStore.getDefaultInt(pauseReasonColumnIndexPrefKey));
		preferenceStore.setValue(penaltyColumnIndexPrefKey,
				preferenceStore.getDefaultInt(penaltyColumnIndexPrefKey));
		preferenceStore.setValue(agentLocationColumnIndexPrefKey,
				preferenceStore
						.getDefaultInt(agentLocationColumnIndexPrefKey));
		preferenceStore.setValue(typeColumnIndexPrefKey,
				preferenceStore.getDefaultInt(typeColumnIndexPrefKey));
		preferenceStore.setValue(actionsColumnIndexPrefKey,
				preferenceStore.getDefaultInt(actionsColumnIndexPrefKey));
		preferenceStore.setValue(nameColumnVisiblePrefKey,
				preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey));
		preferenceStore.setValue(callStatusColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(callStatusColumnVisiblePrefKey));
		preferenceStore.setValue(extensionColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(extensionColumnVisiblePrefKey));
		preferenceStore.setValue(agentNameColumnVisiblePrefKey,
				preferenceStore.getDefaultBoolean(agentNameColumnVisiblePrefKey));
		preferenceStore.setValue(talkingToNameColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(talkingToNameColumnVisiblePrefKey));
		preferenceStore.setValue(talkingToNumberColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(talkingToNumberColumnVisiblePrefKey));
		preferenceStore
				.setValue(
						talkTimeColumnVisiblePrefKey,
						preferenceStore
								.getDefaultBoolean(talkTimeColumnVisiblePrefKey));
		preferenceStore.setValue(availabilityColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(availabilityColumnVisiblePrefKey));
		preferenceStore.setValue(agentStatusColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(agentStatusColumnVisiblePrefKey));
		preferenceStore.setValue(callsTakenColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(callsTakenColumnVisiblePrefKey));
		preferenceStore
				.setValue(
						lastCallTimeColumnVisiblePrefKey,
						preferenceStore
								.getDefaultBoolean(lastCallTimeColumnVisiblePrefKey));
		preferenceStore.setValue(idleTimeColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(idleTimeColumnVisiblePrefKey));
		preferenceStore.setValue(pausedTimeColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(pausedTimeColumnVisiblePrefKey));
		preferenceStore.setValue(pauseReasonColumnVisiblePrefKey,
				preferenceStore
						.getDefaultBoolean(pauseReasonColumnVisiblePrefKey));
		preferenceStore.setValue(penaltyColumnVisiblePrefKey,
				preferenceStore.getDefaultBoolean(penaltyColumnVisiblePrefKey));
		preferenceStore
				.setValue(
						agentLocationColumnVisiblePrefKey,
						preferenceStore
								.getDefaultBoolean(agentLocationColumnVisiblePrefKey));
		preferenceStore.setValue(typeColumnVisiblePrefKey,
				preferenceStore.getDefaultBoolean(typeColumnVisiblePrefKey));
		preferenceStore.setValue(actionsColumnVisiblePrefKey,
				preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey));
		preferenceStore.setValue(nameColumnWidthPrefKey,
				preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
		preferenceStore.setValue(callStatusColumnWidthPrefKey,
				preferenceStore.getDefaultInt(callStatusColumnWidthPrefKey));
		preferenceStore.setValue(extensionColumnWidthPrefKey,
				preferenceStore.getDefaultInt(extensionColumnWidthPrefKey));
		preferenceStore.setValue(agentNameColumnWidthPrefKey,
				preferenceStore.getDefaultInt(agentNameColumnWidthPrefKey));
		preferenceStore.setValue(talkingToNameColumnWidthPrefKey,
				preferenceStore.getDefaultInt(talkingToNameColumnWidthPrefKey));
		preferenceStore
				.setValue(
						talkingToNumberColumnWidthPrefKey,
						preferenceStore
								.getDefaultInt(talkingToNumberColumnWidthPrefKey));
		preferenceStore.setValue(talkTimeColumnWidthPrefKey,
				preferenceStore.getDefaultInt(talkTimeColumnWidthPrefKey));
		preferenceStore.setValue(availabilityColumnWidthPrefKey,
				preferenceStore.getDefaultInt(availabilityColumnWidthPrefKey));
		preferenceStore.setValue(agentStatusColumnWidthPrefKey,
				preferenceStore.getDefaultInt(agentStatusColumnWidthPrefKey));
		preferenceStore.setValue(callsTakenColumnWidthPrefKey,
				preferenceStore.getDefaultInt(callsTakenColumnWidthPrefKey));
		preferenceStore.setValue(lastCallTimeColumnWidthPrefKey,
				preferenceStore.getDefaultInt(lastCallTimeColumnWidthPrefKey));
		preferenceStore.setValue(idleTimeColumnWidthPrefKey,
				preferenceStore.getDefaultInt(idleTimeColumnWidthPrefKey));
		preferenceStore.setValue(pausedTimeColumnWidthPrefKey,
				preferenceStore.getDefaultInt(pausedTimeColumnWidthPrefKey));
		preferenceStore.setValue(pauseReasonColumnWidthPrefKey,
				preferenceStore.getDefaultInt(pauseReasonColumnWidthPrefKey));
		preferenceStore.setValue(penaltyColumnWidthPrefKey, preferenceStore
				.getDefaultInt(penaltyColumnWidthPrefKey));
		preferenceStore.setValue(agentLocationColumnWidthPrefKey,
				preferenceStore
						.getDefaultInt(agentLocationColumnWidthPrefKey));
		preferenceStore.setValue(typeColumnWidthPrefKey,
				preferenceStore.getDefaultInt(typeColumnWidthPrefKey));
		preferenceStore.setValue(actionsColumnWidthPrefKey,
				preferenceStore.getDefaultInt(actionsColumnWidthPrefKey));
		preferenceStore.setValue(tableShowHeaderPrefKey,
				preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		preferenceStore.setValue(tableShowLinesPrefKey,
				preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		preferenceStore
				.setValue(
						tableAlternateRowBackgroundPrefKey,
						preferenceStore
								.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		preferenceStore.setValue(tableFitColumnsPrefKey,
				preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		preferenceStore.setValue(tableFontSizePrefKey,
				preferenceStore.getDefaultInt(tableFontSizePrefKey));
		preferenceStore.setValue(tableRowHeightPrefKey,
				preferenceStore.getDefaultInt(tableRowHeightPrefKey));
		// The default sort column is the string "NONE", which configuerTable turns back into
		// ColumnType.NONE during the rebuild.
		preferenceStore.setValue(sortColumnPrefKey,
				preferenceStore.getDefaultString(sortColumnPrefKey));
		preferenceStore.setValue(sortDirectionPrefKey,
				preferenceStore.getDefaultBoolean(sortDirectionPrefKey));

		// The old table is thrown away so that the widths, order and visibility just reset are
		// read afresh. buildTable creates a new CustomTable as a child of this composite and
		// reassigns every column field.
		table.dispose();
		buildTable();
		configuerTable();
		// The new table starts without input, so the queue currently shown is bound again;
		// layout(true) then sizes the new child inside the FillLayout.
		table.setInput(queue);
		this.layout(true);
	}

	/**
	 * Shows or hides the column for the given type and then records the choice under that column's
	 * visible key. configuerTable also calls this while loading, so hiding a column at startup
	 * writes false back to its own key.
	 */
	public void setColumnVisible(ColumnType type, boolean on) {
		if(on)
			table.showColumn(getColumnByType(type));
		else
			table.hideColumn(getColumnByType(type));
		//Save the column visibility in preferences
		String prefKey = "";
			switch (type) {
			case NAME:
				prefKey = nameColumnVisiblePrefKey; 
				break;
			case CALL_STATUS:
				prefKey = callStatusColumnVisiblePrefKey; 
				break;
			case EXTENSION:
				prefKey = extensionColumnVisiblePrefKey; 
				break;
			case AGENT_NAME:
				prefKey = agentNameColumnVisiblePrefKey; 
				break;
			case TALKING_TO_NAME:
				prefKey = talkingToNameColumnVisiblePrefKey; 
				break;
			case TALKING_TO_NUMBER:
				prefKey = talkingToNumberColumnVisiblePrefKey; 
				break;
			case TALK_TIME:
				prefKey = talkTimeColumnVisiblePrefKey; 
				break;
			case AVAILABILITY:
				prefKey = availabilityColumnVisiblePrefKey; 
				break;
			case AGENT_STATUS:
				prefKey = agentStatusColumnVisiblePrefKey; 
				break;
			case CALLS_TAKEN:
				prefKey = callsTakenColumnVisiblePrefKey; 
				break;
			case LAST_CALL_TIME:
				prefKey = lastCallTimeColumnVisiblePrefKey; 
				break;
			case IDLE_TIME:
				prefKey = idleTimeColumnVisiblePrefKey; 
				break;
			case PAUSED_TIME:
				prefKey = pausedTimeColumnVisiblePrefKey; 
				break;
			case PAUSE_REASON:
				prefKey = pauseReasonColumnVisiblePrefKey; 
				break;
			case PENALTY:
				prefKey = penaltyColumnVisiblePrefKey; 
				break;
			case AGENT_LOCATION:
				prefKey = agentLocationColumnVisiblePrefKey; 
				break;
			case TYPE:
				prefKey = typeColumnVisiblePrefKey; 
				break;
			case ACTIONS:
				prefKey = actionsColumnVisiblePrefKey; 
				break;
			default:
				break;
			}
			// Runs for both showing and hiding, so the stored visibility always matches the last
			// call.
			this.preferenceStore.setValue(prefKey, on);
	}
	
	/**
	 * Asks the table itself, not the preference store, so the answer reflects what is currently on
	 * screen.
	 */
	public boolean isColumnVisible(ColumnType type) {
		return table.isColumnVisible(getColumnByType(type));
	}
	
	public void normalizeColumns() {
		this.table.normalizeColumns();
	}
	
	/**
	 * The content provider casts the input to Queue and lists its members, so the queue given here
	 * decides which rows exist. Passing null leaves the table empty.
	 */
	public void setQueue(Queue q) {
		this.queue = q;
		this.table.setInput(this.queue);
	}
	
	/**
	 * The table pulls members from the queue's member map on each refresh, so a full refresh is
	 * enough to pick up an added or removed member. Neither argument is needed for that.
	 */
	public void addMember(QueueMember member) {
		this.table.refresh();
	}
	
	public void removeMember(String memberId) {
		this.table.refresh();
	}
	
	/**
	 * Redraws only the row for this member, which is cheaper than a full refresh when just one
	 * member's data has changed.
	 */
	public void updateMember(QueueMember member) {
		this.table.refreshItem(member);
	}
	
	public void refresh() {
		this.table.refresh();
	}
	
	/**
	 * Stores the enum name, for example "TALK_TIME", which configuerTable later parses with
	 * ColumnType.valueOf. For NONE, getColumnByType returns null and the table's sorting column is
	 * set to null.
	 */
	public void setSortColumn(ColumnType type) {
		this.table.setSortingColumn(getColumnByType(type));
		this.preferenceStore.setValue(this.sortColumnPrefKey, type.toString());
	}
	
	/**
	 * Persisted separately from the sort column. Header clicks call this after setSortColumn to
	 * step through the sort cycle.
	 */
	public void setSortReversed(boolean flag) {
		this.table.setReverseSort(flag);
		this.preferenceStore.setValue(this.sortDirectionPrefKey, flag);
	}

	/**
	 * Build the table and all its headers
	 */
	private void buildTable() {
		
		// Content provider
		IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// The input is the Queue given to setQueue. Each row object is a QueueMember taken
				// from the values of its member map, and a null input yields an empty array, so
				// the table shows no rows.
				if(input != null) {
					return ((Queue)input).getMembers().values().toArray();
				}
				return new Object[0];
			}

			@Override
			public void dispose() {
				// Not used
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// Not used
			}
		};
				
		// Selection listener, open member details view
		// The member details view id = 'queueplugin.views.MemberDetailView'
		// The secondary id will be <profile.name>#$#<member.queue.name>#$#<member.location>
		CustomTableSelectionAdapter selectionAdapter = new CustomTableSelectionAdapter() {

			@Override
			public void doubleClicked(Object obj, int mouseButton) {
				// Left sided button
				if (mouseButton == 1) {
					// Only a left double click, button 1, opens the detail view. The row object is
					// always a QueueMember because the content provider supplies nothing else.
					final QueueMember member = (QueueMember)obj;
					
					try {
						viewSite.getWorkbenchWindow().getActivePage()
						.showView("queueplugin.views.MemberDetailView", 
								profile.getName() + "#$#" + member.getQueue().getName() + "#$#" + member.getLocation(), 
								IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						// A failure to open the view is logged and the table keeps working, so the
						// caller sees nothing.
						QueueLog.logError("Error occured while opening plugin view", e);
					}
				}
			}
		
		};
		
		// Column reorder listener, used to adapt preference store values
		CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter() {

			@Override
			public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
				// Position i in the new order is written to the index key of the column found
				// there. Columns are matched by identity against the fields, so the next build
				// restores this exact order.
				for(int i = 0; i < newColumnOrder.length; ++i) {
					if(newColumnOrder[i] == nameColumn) {
						preferenceStore.setValue(nameColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == callStatusColumn) {
						preferenceStore.setValue(callStatusColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == extensionColumn) {
						preferenceStore.setValue(extensionColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == agentNameColumn) {
						preferenceStore.setValue(agentNameColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == talkingToNameColumn) {
						preferenceStore.setValue(talkingToNameColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == talkingToNumberColumn) {
						preferenceStore.setValue(talkingToNumberColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == talkTimeColumn) {
						preferenceStore.setValue(talkTimeColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == availabilityColumn) {
						preferenceStore.setValue(availabilityColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == agentStatusColumn) {
						preferenceStore.setValue(agentStatusColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == callsTakenColumn) {
						preferenceStore.setValue(callsTakenColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == lastCallTimeColumn) {
						preferenceStore.setValue(lastCallTimeColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == idleTimeColumn) {
						preferenceStore.setValue(idleTimeColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == pausedTimeColumn) {
						preferenceStore.setValue(pausedTimeColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == pauseReasonColumn) {
						preferenceStore.setValue(pauseReasonColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == penaltyColumn) {
						preferenceStore.setValue(penaltyColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == agentLocationColumn) {
						preferenceStore.setValue(agentLocationColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == typeColumn) {
						preferenceStore.setValue(typeColumnIndexPrefKey, i);					
					} else if(newColumnOrder[i] == actionsColumn) {
						preferenceStore.setValue(actionsColumnIndexPrefKey, i);					
					} 

				}
				
			}
		};
		
		// Drop adapter for all columns
		CustomTableDropAdapter dropAdapter = new CustomTableDropAdapter() {

			@Override
			public void drop(TransferData transfer, Object obj, Object dropObject) {
				// Handles drops on any cell except the action buttons that have their own drop
				// adapters. Nothing happens unless a queue is set and the target row's member has
				// an extension. Each branch below first checks that the dragged object belongs to
				// a profile with the same name as the member's extension, so actions never cross
				// profiles.
				QueueMember member = null;
				Extension extension = null;
				
				// Check if a queue was selected
				if(queue != null) {
					
					// Get the queue member
					if((member = (QueueMember)obj) != null) {
						
						// Get the agent extension
						if((extension = member.getExtension()) != null) {
							
							// Type of drag
							if(ExtensionTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Extension) {
								
								// The originating extension
								Extension origExtension = (Extension) dropObject;
								
								// Check if drag was valid
								if(origExtension.getProfile().getName().equals(extension.getProfile().getName()) 
										&& !extension.getExtension().equals(origExtension.getExtension())) {
									
									// Originate the call
										origExtension.getProfile().originateInsideAction(origExtension.getExtension(), 
												extension.getExtension(), false);
								}
								
							// Type of drag
							} else if(CallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Call) {
								
								// Get the extension involved
								final Call call = (Call) dropObject;							
								
								// Check if a drag was valid
								if(call.getExtension().getProfile().getName().equals(extension.getProfile().getName())
										&& extension != call.getExtension()) {
								
									// The transfer mode is read from another plugin's preference
									// store on each drop. "assisted" and "ask" apply only when the
									// calling extension is one of the profile's local extensions.
									// Every other value, and every non-local caller, falls through
									// to a blind transfer.
									String transferType = Activator.getDefault()
											.getPreferenceStore()
											.getString("transferType");
									
									// Example: with "assisted" and a call held by local extension
									// 201 dropped onto a member on 305, the profile transfers the
									// linked channel from 201 to 305 as an assisted transfer,
									// because the last argument is true.
									if(transferType.equals("assisted") && profile.getLocalExtensions().containsKey(call.getExtension().getExtension())) {
									
										// Do the transfer
										extension.getProfile().transferAction(call.getLinkedChannelId(),"extension", 
												call.getExtension().getExtension(), "extension",
												extension.getExtension(), true);
									
									// Make the user decide
									} else if(transferType.equals("ask") && profile.getLocalExtensions().containsKey(call.getExtension().getExtension())) {
										
										// The extension
										final Extension fextension = extension;
										
										// Popup menu shell
										Shell s = new Shell(Display.getDefault());
										
										// Use the shell for the menu
										final Menu m = new Menu(s, SWT.POP_UP);
										QueueView.disposeShellWhenHidden(m);
										
										// Blind transfer item
										MenuItem blindTransferItem = new MenuItem(m, SWT.PUSH);
										// Each menu item runs the same transferAction call as the
										// direct branches. Only the final flag differs: false for
										// blind, true for assisted.
										blindTransferItem.setText(Messages.QueueView_blind_transfer);
										
										// Set the blind transfer listener
										blindTransferItem.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent event) {
												
												// Do a blind transfer
												fextension.getProfile().transferAction(call.getLinkedChannelId(), "extension", 
														call.getExtension().getExtension(), "extension",
														fextension.getExtension(), false);
											}
										});
										
										// Assisted transfer item
										MenuItem assistedTransferItem = new MenuItem(m, SWT.PUSH);
										assistedTransferItem.setText(Messages.QueueView_assisted_transfer);
										
										// Set the assisted transfer listener
										assistedTransferItem.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent event) {
												
												// Do an assisted transfer
												fextension.getProfile().transferAction(call.getLinkedChannelId(), "extension", 
														call.getExtension().getExtension(), "extension",
														fextension.getExtension(), true);
											}
										});
										
										// Open the menu
										m.setVisible(true);
										
									// Do the transfer
									} else {
									
										// Do the transfer
										extension.getProfile().transferAction(call.getLinkedChannelId(),"extension", 
												call.getExtension().getExtension(), "extension",
												extension.getExtension(), false);
									}
								}
								
							} else if(QueueCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Queue.QueueChannel) {
								
								// Get the queue channel object
								Queue.QueueChannel queueCall = (Queue.QueueChannel) dropObject;
								
								// Check if this is a valid drag operation
								if(queueCall.queue.getProfile().getName().equals(extension.getProfile().getName())) {
									
									// Transfer the queue call
									extension.getProfile().transferAction(queueCall.id, "queue", 
											queueCall.queue.getName(), "extension", extension.getExtension(), false);
								}
								
							} else if(HeldCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof HeldCall) {
								
								// Get the held call
								HeldCall heldCall = (HeldCall) dropObject;
							
								// Check if this is a valid drag operation
								if(heldCall.getProfile().getName().equals(extension.getProfile().getName())) {
									
									// Transfer the held call
									extension.getProfile().transferAction(heldCall.getId(), "hold", "", "extension", 
											extension.getExtension(), false);
								}
								
							} else if(ParkedCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof ParkedCall) {
								
								// Get the parked call
								ParkedCall parkedCall = (ParkedCall) dropObject;
							
								// Check if this is a valid drag operation
								if(parkedCall.getProfile().getName().equals(extension.getProfile().getName())) {
									
									// Unpark a call
									extension.getProfile().unparkCallAction(extension.getExtension(), parkedCall.getLotNumber());
								}
								
							} else if(MeetMeUserCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof MeetMeRoom.MeetMeUser) {
								
								// Get the meet me user
								MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser) dropObject;
							
								// Check if this is a valid drag operation
								if(user.room.getProfile().getName().equals(extension.getProfile().getName())) {
									
									// Transfer the meet me user
									extension.getProfile().transferAction(user.channelId, "meetMeRoom", 
											user.room.getNumber(), "extension", extension.getExtension(), false);
								}
								
							} else if(VoiceMailTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Profile.VoiceMailItem) {
								
								// The voicemail item
								Profile.VoiceMailItem voiceMail = (Profile.VoiceMailItem) dropObject;
															
								// Check if a valid drag
								if(voiceMail.profile.getName().equals(extension.getProfile().getName())) {
									
									// The folder
									String folderId = null;
									
									// Get the folder
									switch(voiceMail.folder) {
										case INBOX:
											folderId = "inbox";
											break;
											
										case OLD:
											folderId = "old";
											break;
											
										case WORK:
											folderId = "work";
											break;
											
										case FAMILY:
											folderId = "family";
											break;
											
										case FRIENDS:
											folderId = "friends";
											break;
									}
									
									// Listen to the message
									extension.getProfile().listenToVoiceMailAction(extension.getExtension(), 
											voiceMail.extension, folderId, voiceMail.id);
								}
							}
						}					
					}					
				}				
			}
			
		};
		
		// Drag adapter for drag and drop from column
		CustomTableDragAdapter dragAdapter = new CustomTableDragAdapter() {

			@Override
			public boolean canDrag(Object obj) {
				// A row can be dragged only while its member's extension has a call on its stack.
				// Rows without a call start no drag at all.
				if(getQueueMembersTopCall((QueueMember)obj) != null) {
					return true;
				}
				return false;
			}

			@Override
			public Object getDragObject(Object obj) {
				// The dragged object is the top call of the member's extension, not the member.
				// That lets any target accepting CallTransfer, including this table's own drop
				// adapter, treat it like a dragged call.
				return getQueueMembersTopCall((QueueMember)obj);	
			}

			@Override
			public Image getDragImage(Object obj) {
				// Uses the row's rendered image so the drag shows the whole row under the cursor.
				return table.getRowImage(obj);
			}

			// The y offset is the cursor's distance below the header taken modulo the image
			// height. For example, with the cursor at y=65, a header of 20 and an image 20 pixels
			// high, (65 - 20) % 20 = 5, so the image is placed as if grabbed 5 pixels below its
			// top.
			@Override
			public Point getDragImageOffset(Object obj, Image image) {
				
				// Internal table value
				Table t = table.getViewer().getTable();
				
				// Get the cursor location
				Point cursorLocation = t.toControl(t.getDisplay().getCursorLocation());
				
				// Get the header hight
				int headerHight = t.getHeaderHeight();
				
				// Return the point
				return new Point(cursorLocation.x, 
						(cursorLocation.y - headerHight) % (image.getImageData().height));
			}

			@Override
			public ByteArrayTransfer getTransferType(Object obj) {
				// Matches the single transfer type registered with setDragSupport, so drags always
				// carry a Call.
				return CallTransfer.getInstance();
			}
			
		};
		
		// Record button
		CustomTableButton recordButton = new CustomTableButton() {

			// Shown only when the profile enables the record button and the member's top call is
			// past the pending and ringing states. Recording is therefore offered only for a call
			// that is already connected or in another later state.
			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The call to use
				Call topCall = null;
				
				// Check if record extension button is enabled
				if(profile.isRecordExtensionButtonEnabled()) {
				
					// Get the calls top call
					if((topCall=getQueueMembersTopCall(member)) != null) {
						
						// Use the status to decide
						if(topCall.getCallStatus() != Call.CallStatus.PENDING && topCall.getCallStatus() != Call.CallStatus.RINGING) {
							return true;
						}
					}
				} 
				
				// If reached then this is not a valid button
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				
				// The member
				QueueMember member = (QueueMember) obj;
				
				// The calls top call
				Call topCall = null;
				
				// Check if the extension is recording				
				if((topCall=getQueueMembersTopCall(member)) != null) {
					// The icon shows the current recording state of the top call. Because
					// isVisible already demands a top call, the null return is only reached when
					// the row lost its call between the two checks.
					return ImageBank.getImage((topCall.isRecording() ? "recordOn" : "recordOff"));
				}
				
				return null;
			}

			@Override
			public String getToolTip(Object obj) {
				return Messages.QueueView_record_tooltip;
			}
			
		};
		// The click toggles recording. It needs a left click, an extension and a top call, and it
		// chooses stop or start from the call's current isRecording flag.
		recordButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				// The top call for the member
				Call topCall = null;
				
				//Check if left button was clicked
				if(mouseButton == 1) {
					
					// Get the extension
					if((extension=member.getExtension()) != null) {
						
						// Get the calls top call
						if((topCall=getQueueMembersTopCall(member)) != null) {
							
							// If already recording , stop it
							if(topCall.isRecording()) {
								// Both monitor actions are addressed by the call id plus the
								// member's extension number.
								profile.stopMonitorCallAction(topCall.getId(), extension.getExtension());
								
							// Start the recording
							} else {
								profile.monitorCallAction(topCall.getId(), extension.getExtension());
							}
						}
					}
				}	
			}
			
		});
		
		// Barge button
		CustomTableButton bargeButton = new CustomTableButton() {

			// The same visibility rule as the record button, a connected top call, but gated by
			// the profile's barge switch.
			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The call to use
				Call topCall = null;
				
				// Check if barge extension button is enabled
				if(profile.isBargeExtensionButtonEnabled()) {
				
					// Get the calls top call
					if((topCall=getQueueMembersTopCall(member)) != null) {
						
						// Use the status to decide
						if(topCall.getCallStatus() != Call.CallStatus.PENDING && topCall.getCallStatus() != Call.CallStatus.RINGING) {
							return true;
						}
					}
				} 
				
				// If reached then this is not a valid button
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				return ImageBank.getImage("barge");
			}

			@Override
			public String getToolTip(Object obj) {
				return Messages.QueueView_barge_tooltip;
			}
			
		};
		// Barging needs the operator's selected originating extension. Without one the click does
		// nothing, with no message. The action joins the originating extension to the member's top
		// call.
		bargeButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The destination extension and origination extension
				Extension extension = null, selectedOriginatingExtension = null;
				
				// The top call
				Call topCall = null;
				
				//Check if left button was clicked
				if(mouseButton == 1) {
					
					// Originating extension
					if((selectedOriginatingExtension=profile.getSelectedOriginatingExtension()) != null) {
						
						// Get the extension
						if((extension=member.getExtension()) != null) {
							
							// Get the calls top call
							if((topCall=getQueueMembersTopCall(member)) != null) {
								
								// Barge in
								profile.bargeAction(selectedOriginatingExtension.getExtension(), 
										extension.getExtension(), topCall.getId());
							}
						}
					}
				}	
			}
			
		});
		
		// Cellphone button
		CustomTableButton cellPhoneButton = new CustomTableButton() {

			// The cell phone button and the voice mail, agent, do not disturb, chat and email
			// buttons below share one rule: they are shown only when the profile enables them and
			// the member has an extension.
			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if cell phone extension button is enabled
				if(profile.isCellPhoneExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				return ImageBank.getImage("cellPhone");
			}

			@Override
			public String getToolTip(Object obj) {
				
				// The queue member
				QueueMember queueMember = (QueueMember) obj;
				
				// The cell phone string
				String cellPhone = "";
				
				// The queue member extension
				Extension extension = queueMember.getExtension();
				
				// Extension exists
				if(extension != null) {
					// The tooltip appends the extension's cell phone in parentheses only when it
					// is not empty. An empty number leaves just the plain label.
					cellPhone = extension.getCellPhone();
				}
				
				// Build tool tip
				return Messages.QueueView_cell_phone_tooltip 
						+ ((cellPhone.isEmpty()) ? "" : " (" + cellPhone + ")");
			}
		
		};
		// A left click calls from the operator's selected originating extension to the member's
		// cell phone. Without a selected originating extension the click does nothing.
		cellPhoneButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The destination extension and origination extension
				Extension extension = null, selectedOriginatingExtension = null;
				
				//Check if left button was clicked
				if(mouseButton == 1) {
					
					// Originating extension
					if((selectedOriginatingExtension=profile.getSelectedOriginatingExtension()) != null) {
						
						// Get the extension
						if((extension=member.getExtension()) != null) {
							profile.originateToCellphoneAction(selectedOriginatingExtension.getExtension(), 
									extension.getExtension());
						}
					}
				}
			}
			
		});
		// Drops on this button send the dragged call, held call, queue call or conference user to
		// the member's cell phone instead of the extension. The destination type is "cellphone",
		// and the same profile-name check as the main drop adapter applies.
		cellPhoneButton.setDropAdapter(new CustomTableDropAdapter() {

			@Override
			public void drop(TransferData transfer, Object obj, Object dropObject) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension to use
				Extension extension = null;
				
				// Get the extension
				if((extension=member.getExtension()) != null) {
					
					// Type of drag
					if(CallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Call) {
						
						// Get the extension involved
						Call call = (Call) dropObject;
						
						// Check if a drag was valid
						if(call.getExtension().getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Do the transfer
							profile.transferAction(call.getLinkedChannelId(), "extension", 
									call.getExtension().getExtension(), "cellphone",
									extension.getExtension(), false);
						}						
					} else if(HeldCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof HeldCall) {
						
						// Get the held call
						HeldCall heldCall = (HeldCall) dropObject;
					
						// Check if this is a valid drag operation
						if(heldCall.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the held call
							profile.transferAction(heldCall.getId(), "hold", "", "cellphone", 
									extension.getExtension(), false);
						}
					
					} else if(QueueCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Queue.QueueChannel) {
						
						// Get the queue channel object
						Queue.QueueChannel queueCall = (Queue.QueueChannel) dropObject;
						
						// Check if this is a valid drag operation
						if(queueCall.queue.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the queue call
							profile.transferAction(queueCall.id, "queue", 
									queueCall.queue.getName(), "cellphone", extension.getExtension(), false);
						}
						
					} else if(MeetMeUserCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof MeetMeRoom.MeetMeUser) {
						
						// Get the meet me user
						MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser) dropObject;
					
						// Check if this is a valid drag operation
						if(user.room.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the meet me user
							profile.transferAction(user.channelId, "meetMeRoom", 
									user.room.getNumber(), "cellphone", extension.getExtension(), false);
						}
					}
				}
			}
			
		});
		
		// Voice mail button
		CustomTableButton voiceMailButton = new CustomTableButton() {

			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if voice mail extension button is enabled
				if(profile.isVoiceMailExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				return ImageBank.getImage("voiceMail");
			}

			@Override
			public String getToolTip(Object obj) {
				return Messages.QueueView_voice_mail_tooltip;
			}
		
		};
		// Calls from the operator's selected originating extension into the member's voice mail.
		// It has the same preconditions as the cell phone click.
		voiceMailButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The destination extension and origination extension
				Extension extension = null, selectedOriginatingExtension = null;
				
				//Check if left button was clicked
				if(mouseButton == 1) {
					
					// Originating extension
					if((selectedOriginatingExtension=profile.getSelectedOriginatingExtension()) != null) {
						
						// Get the extension
						if((extension=member.getExtension()) != null) {
							profile.originateToVoicemailAction(selectedOriginatingExtension.getExtension(), 
									extension.getExtension());
						}
					}
				}
			}
			
		});
		// Drops on this button send calls to the member's voice mail. A dropped voice mail item is
		// forwarded to this member's mailbox unless it already belongs to the member's extension.
		voiceMailButton.setDropAdapter(new CustomTableDropAdapter() {

			@Override
			public void drop(TransferData transfer, Object obj, Object dropObject) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension to use
				Extension extension = null;
				
				// Get the extension
				if((extension=member.getExtension()) != null) {
					
					// Type of drag
					if(CallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Call) {
						
						// Get the extension involved
						Call call = (Call) dropObject;
						
						// Check if a drag was valid
						if(call.getExtension().getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Do the transfer
							extension.getProfile().transferAction(call.getLinkedChannelId(), "extension", 
									call.getExtension().getExtension(), "voicemail",
									extension.getExtension(), false);
						}						
					} else if(HeldCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof HeldCall) {
						
						// Get the held call
						HeldCall heldCall = (HeldCall) dropObject;
					
						// Check if this is a valid drag operation
						if(heldCall.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the held call
							extension.getProfile().transferAction(heldCall.getId(), "hold", 
									"", "voicemail", extension.getExtension(), false);
						}					
					} else if(QueueCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Queue.QueueChannel) {
						
						// Get the queue channel object
						Queue.QueueChannel queueCall = (Queue.QueueChannel) dropObject;
						
						// Check if this is a valid drag operation
						if(queueCall.queue.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the queue call
							extension.getProfile().transferAction(queueCall.id, "queue", 
									queueCall.queue.getName(), "voicemail", 
									extension.getExtension(), false);
						}						
					} else if(MeetMeUserCallTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof MeetMeRoom.MeetMeUser) {
						
						// Get the meet me user
						MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser) dropObject;
					
						// Check if this is a valid drag operation
						if(user.room.getProfile().getName().equals(extension.getProfile().getName())) {
							
							// Transfer the meet me user
							extension.getProfile().transferAction(user.channelId, "meetMeRoom", 
									user.room.getNumber(), "voicemail", 
									extension.getExtension(), false);
						}
						
					} else if(VoiceMailTransfer.getInstance().isSupportedType(transfer) && dropObject instanceof Profile.VoiceMailItem) {
						
						// The voice mail item
						Profile.VoiceMailItem voiceMail = (Profile.VoiceMailItem) dropObject;
															
						// Check if a valid drag
						if(voiceMail.profile.getName().equals(extension.getProfile().getName())
								&& !voiceMail.extension.equals(extension.getExtension())) {
							
							// The folder
							String folderId = null;
							
							// Get the folder
							switch(voiceMail.folder) {
								// The folder enum is mapped to the folder id the forward action
								// expects. A folder value outside these five cases leaves folderId
								// null.
								case INBOX:
									folderId = "inbox";
									break;
									
								case OLD:
									folderId = "old";
									break;
									
								case WORK:
									folderId = "work";
									break;
									
								case FAMILY:
									folderId = "family";
									break;
									
								case FRIENDS:
									folderId = "friends";
									break;
							}
							
							// Forward the message
							extension.getProfile().forwardVoiceMailAction(voiceMail.extension, 
									extension.getExtension(), folderId, voiceMail.id);
						}
					}
				}
			}
			
		});	
		
		// Agent button
		CustomTableButton agentButton = new CustomTableButton() {

			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if agent extension button is enabled
				if(profile.isAgentExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				return ImageBank.getImage("agentOn");
			}

			@Override
			public String getToolTip(Object obj) {
				return Messages.QueueView_agent_tooltip;
			}
		
		};
		// A left click opens the same log off, pause and penalty menu that openMemberMenu builds
		// for this member.
		agentButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				//Check if left button was clicked
				if(mouseButton == 1) {
					openMemberMenu(member);
				}
			}
			
		});		

		// Do not disturb button
		CustomTableButton doNotDisturbButton = new CustomTableButton() {

			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if do not disturb extension button is enabled
				if(profile.isDoNotDisturbExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				
				// The member
				QueueMember member = (QueueMember) obj;
				
				// The icon shows the current do not disturb state; the tooltip below shows the
				// action a click would perform, turning it off when it is on and on when it is
				// off.
				if(member.getExtension() != null) {
					return (member.getExtension().isDoNotDisturb() ? 
							ImageBank.getImage("doNotDisturbOn") : ImageBank.getImage("doNotDisturbOff"));	
				}
				
				return null;
			}

			@Override
			public String getToolTip(Object obj) {
				
				// The member
				QueueMember member = (QueueMember) obj;
				
				// Do not disturb is on
				return (member.getExtension().isDoNotDisturb() ? 
							Messages.QueueView_turn_off_do_not_disturb : Messages.QueueView_turn_on_do_not_disturb);
			}
		
		};
		doNotDisturbButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// Check if left button was clicked
				if(mouseButton == 1) {
					// Toggles do not disturb by extension number, so the next one-second refresh
					// swaps the icon and the red text coloring.
					profile.toggleDoNotDisturbAction(member.getExtension().getExtension());
				}				
			}
			
		});
		
		// Chat button
		CustomTableButton chatButton = new CustomTableButton() {

			@Override
			public boolean isVisible(Object obj) {
			
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if chat extension button is enabled
				if(profile.isChatExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				if((extension=member.getExtension()) != null) {
					// The chat icon follows the extension's jabber presence through
					// getChatStatusImage.
					return getChatStatusImage(extension);
				}
				
				return null;
			}

			@Override
			public String getToolTip(Object obj) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				if((extension=member.getExtension()) != null) {
					
					// A non-empty jabber status note replaces the generic chat tooltip, so the
					// operator sees the agent's own message when hovering.
					String note = extension.getjabberStatus().note;
					
					if(note != null && !note.equals("")) {
						return note;
					} 
					
					return Messages.QueueView_chat_tooltip;

				}
				
				return null;
			}
		
		};
		// A left click opens a chat with the member's extension through the profile.
		chatButton.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				// Left button pressed
				if(mouseButton == 1) {
					
					// Get the agents extension
					if((extension=member.getExtension()) != null) {
						
						// Open the chat tab
						profile.chatAction(extension.getExtension());
					}
				}
			}
			
		});
		
		// Email button
		CustomTableButton emailButton = new CustomTableButton() {

			@Override
			public boolean isVisible(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Check if email extension button is enabled
				if(profile.isEmailExtensionButtonEnabled()) {
				
					// Check if the extension is valid
					if(member.getExtension() != null) {
						return true;
					}					
				}
				
				return false;
			}

			@Override
			public Image getImage(Object obj) {
				return ImageBank.getImage("email");
			}

			@Override
			public String getToolTip(Object obj) {
				
				// The queue member
				QueueMember queueMember = (QueueMember) obj;
				
				// The email string
				String email = "";
				
				// The queue member extension
				Extension extension = queueMember.getExtension();
				
				// Extension exists
				if(extension != null) {
					// The tooltip shows the extension's email in parentheses when it is not empty,
					// the same way the cell phone tooltip does.
					email = extension.getEmail();
				}
				
				// Build tool tip
				return Messages.QueueView_email_tooltip 
						+ ((email.isEmpty()) ? "" : " (" + email + ")");
			}
		
		};
		// A left click starts an email to the member's extension through the profile.
		emailButton.addSelectionAdapter(new CustomTableSelectionAdapter() {
			
			@Override
			public void clicked(Object obj, int mouseButton) {
				
				// The queue member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				// Left button pressed
				if(mouseButton == 1) {
					
					// Get the agents extension
					if((extension=member.getExtension()) != null) {
						
						// Send an email
						profile.emailAction(extension.getExtension());
					}
				}
			}
			
		});
		
		// Set some default preference values
		preferenceStore.setDefault(nameColumnWidthPrefKey, 100);
		// Width defaults are registered here, before the columns are built, because each
		// constructor below reads its width at once. The actions column gets 172 pixels and the
		// call status icon column gets 30.
		preferenceStore.setDefault(callStatusColumnWidthPrefKey, 30);
		preferenceStore.setDefault(extensionColumnWidthPrefKey, 100);
		preferenceStore.setDefault(agentNameColumnWidthPrefKey, 100);
		preferenceStore.setDefault(talkingToNameColumnWidthPrefKey, 100);
		preferenceStore.setDefault(talkingToNumberColumnWidthPrefKey, 100);
		preferenceStore.setDefault(talkTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(availabilityColumnWidthPrefKey, 100);
		preferenceStore.setDefault(agentStatusColumnWidthPrefKey, 100);
		preferenceStore.setDefault(callsTakenColumnWidthPrefKey, 100);
		preferenceStore.setDefault(lastCallTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(idleTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(pausedTimeColumnWidthPrefKey, 100);	
		preferenceStore.setDefault(pauseReasonColumnWidthPrefKey, 100);
		preferenceStore.setDefault(penaltyColumnWidthPrefKey, 100);
		preferenceStore.setDefault(agentLocationColumnWidthPrefKey, 100);
		preferenceStore.setDefault(typeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(actionsColumnWidthPrefKey, 172);
		
		// The columns width
		int width = (preferenceStore.contains(callStatusColumnWidthPrefKey) ? 
				preferenceStore.getInt(callStatusColumnWidthPrefKey) : preferenceStore.getDefaultInt(callStatusColumnWidthPrefKey));	
		// The call status column has an empty header label and is built from the width read just
		// above. Its image and sort order both come from the top call of the member's extension.
		callStatusColumn = new CustomTableImageColumn("", width, false, true, false) {

			@Override
			public Image getImage(Object obj) {
				
				// The member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				if((extension = member.getExtension()) != null) {
					return getExtensionStatusImage(extension);
				}
				
				return null;
			}

			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// Extensions
				Extension extension1 = member1.getExtension();
				Extension extension2 = member2.getExtension();
				
				// A member without an extension gets -1, below every real status rank. Ascending
				// sort therefore puts rows without an extension first, followed by unregistered
				// members at 0 and idle registered members at 1.
				Integer statusValue1 = new Integer((extension1 != null ? getNumericalCallStatusValue(extension1) : -1));
				Integer statusValue2 = new Integer((extension2 != null ? getNumericalCallStatusValue(extension2) : -1));
				
				if(reverse) {
					return statusValue2.compareTo(statusValue1);
				}
				return statusValue1.compareTo(statusValue2);
			}
			
		};
		// Each click on the header steps one state further. If another column was sorted, this
		// column becomes the sort column, ascending. If it was already ascending, the order is
		// reversed. If it was already reversed, sorting is switched off through NONE. Every other
		// column repeats this cycle with its own ColumnType.
		callStatusColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == callStatusColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == callStatusColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.CALL_STATUS);
					setSortReversed(false);
				}
			}
		});
		// Each resize is persisted at once, so the width survives even a sudden close.
		callStatusColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(callStatusColumnWidthPrefKey, width);
			}
			
		});
		// One drop adapter and one drag adapter instance are shared by every data column, so drops
		// and drags behave the same on any cell except the action buttons.
		callStatusColumn.setDropAdapter(dropAdapter);
		callStatusColumn.setDragAdapter(dragAdapter);		
		
		// The columns width
		width = (preferenceStore.contains(nameColumnWidthPrefKey) ? 
				preferenceStore.getInt(nameColumnWidthPrefKey) : preferenceStore.getDefaultInt(nameColumnWidthPrefKey));	
		// Shows the extension's name next to an availability icon. Members without an extension
		// show an empty name and no icon.
		nameColumn = new CustomTableImageTextColumn(Messages.QueueView_name_column_label, width, true, true, false, 5, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null) {
					return extension.getName();
				}
				
				return "";
			}

			@Override
			public Image getImage(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null) {
					return getAvailabilityImage(extension);
				}
				
				return null;
			}
			
			// The color rule used by every text column: do not disturb wins and gives red;
			// otherwise an unregistered extension gets the unregistered text color. Otherwise null
			// is returned and the table uses its normal color. The extension is fetched again in
			// the second test, so both tests see the current value.
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
			// Sorts on the same text that is displayed and ignores case, so members without an
			// extension, shown as "", come first in ascending order.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The name strings
				String name1 = getText(obj1);
				String name2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return name2.compareToIgnoreCase(name1);
				}
				return name1.compareToIgnoreCase(name2);
			}
			
			// Opens a status note balloon at the cell's position when the extension has a note or
			// a return time. It always returns null, so the table opens no tooltip shell of its
			// own.
			public Shell getToolTipShell(Object obj, Display display, Rectangle objectBounds, int fontSize) {
				
				// Get the extension for the queue member
				final Extension extension;
				if((extension=((QueueMember)obj).getExtension()) != null 
						&& (!extension.getNote().equals("") || extension.getReturnTime() != 0)) {
					
					// Create a status note balloon
					StatusNoteBalloon noteBalloon = 
						new StatusNoteBalloon(extension, new Point(objectBounds.x, objectBounds.y));
					
					// Open the balloon to view
					noteBalloon.open();
				} 
				
				// No tool tip was created
				return null;
			}
			
		};
		nameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == nameColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == nameColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.NAME);
					setSortReversed(false);
				}
			}
		});
		nameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(nameColumnWidthPrefKey, width);
			}
			
		});
		// A right click, button 3, opens the context menu with copy actions for this column's
		// text. Every text column wires the same handler to itself.
		nameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(nameColumn, obj);
				}
			}
			
		});

		nameColumn.setDropAdapter(dropAdapter);
		nameColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(extensionColumnWidthPrefKey) ? 
				preferenceStore.getInt(extensionColumnWidthPrefKey) : preferenceStore.getDefaultInt(extensionColumnWidthPrefKey));	
		// Extension numbers are compared as text. For example, "100" sorts before "20" because '1'
		// comes before '2'.
		extensionColumn = new CustomTableTextColumn(Messages.QueueView_extension_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null) {
					return extension.getExtension();
				}
				
				return "";
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The name strings
				String name1 = getText(obj1);
				String name2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return name2.compareToIgnoreCase(name1);
				}
				return name1.compareToIgnoreCase(name2);
			}
			
		};
		extensionColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == extensionColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == extensionColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.EXTENSION);
					setSortReversed(false);
				}
			}
		});
		extensionColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(extensionColumnWidthPrefKey, width);
			}
			
		});
		extensionColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(extensionColumn, obj);
				}
			}
			
		});
		extensionColumn.setDropAdapter(dropAdapter);
		extensionColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(agentNameColumnWidthPrefKey) ? 
				preferenceStore.getInt(agentNameColumnWidthPrefKey) : preferenceStore.getDefaultInt(agentNameColumnWidthPrefKey));	
		agentNameColumn = new CustomTableTextColumn(Messages.QueueView_agent_name_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The agent name comes from the member itself, not from its extension, so it shows
				// even when no extension is matched.
				return member.getAgentName();
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The name strings
				String name1 = getText(obj1);
				String name2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return name2.compareToIgnoreCase(name1);
				}
				return name1.compareToIgnoreCase(name2);
			}
			
		};
		agentNameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == agentNameColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == agentNameColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AGENT_NAME);
					setSortReversed(false);
				}
			}
		});
		agentNameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(agentNameColumnWidthPrefKey, width);
			}
			
		});
		agentNameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(agentNameColumn, obj);
				}
			}
			
		});
		agentNameColumn.setDropAdapter(dropAdapter);
		agentNameColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(talkingToNameColumnWidthPrefKey) ? 
				preferenceStore.getInt(talkingToNameColumnWidthPrefKey) : preferenceStore.getDefaultInt(talkingToNameColumnWidthPrefKey));	
		// Shows the name of the party on the top call, and nothing while the member's extension
		// has no call.
		talkingToNameColumn = new CustomTableTextColumn(Messages.QueueView_talking_to_name_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {				
				
				// Member to look at
				QueueMember member = (QueueMember) obj;
				
				// The call
				Call topCall = null;
				
				// Get the members top call
				if((topCall = getQueueMembersTopCall(member)) != null) {
					return topCall.getTalkingToName();
				}
				
				return "";
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The name strings
				String name1 = getText(obj1);
				String name2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return name2.compareToIgnoreCase(name1);
				}
				return name1.compareToIgnoreCase(name2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		talkingToNameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == talkingToNameColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == talkingToNameColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.TALKING_TO_NAME);
					setSortReversed(false);
				}
			}
		});
		talkingToNameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(talkingToNameColumnWidthPrefKey, width);
			}
			
		});
		talkingToNameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(talkingToNameColumn, obj);
				}
			}
			
		});
		talkingToNameColumn.setDropAdapter(dropAdapter);
		talkingToNameColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(talkingToNumberColumnWidthPrefKey) ? 
				preferenceStore.getInt(talkingToNumberColumnWidthPrefKey) : preferenceStore.getDefaultInt(talkingToNumberColumnWidthPrefKey));	
		talkingToNumberColumn = new CustomTableTextColumn(Messages.QueueView_talking_to_number_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Member to look at
				QueueMember member = (QueueMember) obj;
				
				// The call
				Call topCall = null;
				
				// Get the members top call
				if((topCall = getQueueMembersTopCall(member)) != null) {
					// The number is masked for display, but compareObjectOnSort below sorts on the
					// raw number, so the sort order can differ from what the masked text suggests.
					return Utilities.maskPhoneNumber(topCall.getTalkingToNumber());
				}
				
				return "";
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The calls
				Call topCall1 = getQueueMembersTopCall(member1);
				Call topCall2 = getQueueMembersTopCall(member2);
				
				// The number strings
				String number1 = (topCall1 != null ? topCall1.getTalkingToNumber() : "");
				String number2 = (topCall2 != null ? topCall2.getTalkingToNumber() : "");
				
				// Reverse or not
				if(reverse) {
					return number2.compareToIgnoreCase(number1);
				}
				return number1.compareToIgnoreCase(number2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		talkingToNumberColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == talkingToNumberColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == talkingToNumberColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.TALKING_TO_NUMBER);
					setSortReversed(false);
				}
			}
		});
		talkingToNumberColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(talkingToNumberColumnWidthPrefKey, width);
			}
			
		});
		talkingToNumberColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(talkingToNumberColumn, obj);
				}
			}
			
		});
		talkingToNumberColumn.setDropAdapter(dropAdapter);
		talkingToNumberColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(talkTimeColumnWidthPrefKey) ? 
				preferenceStore.getInt(talkTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(talkTimeColumnWidthPrefKey));	
		talkTimeColumn = new CustomTableTextColumn(Messages.QueueView_talk_time_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Get the members top call
				Call topCall = null;
				
				if((topCall = getQueueMembersTopCall(member)) != null) {
					// linkedTime and Date.getTime() are both in milliseconds, and the absolute
					// difference is divided down to seconds. For example, a call linked 90,500 ms
					// ago gives 90, which Utilities.parseTime formats.
					return Utilities.parseTime(Math.abs((topCall.getLinkedTime() - (new Date()).getTime())/1000));
				}
				
				return "";
			}
			
			// The background is set by the first AGENT_TALK_TIME alarm of the queue that accepts
			// the current talk time in seconds. If that alarm's color cannot be parsed, the error
			// is logged and the cell keeps its normal background instead of trying later alarms.
			public Color getBackgoundColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Get the members top call
				Call topCall = null;
				
				if((topCall = getQueueMembersTopCall(member)) != null) {
					
					// Time
					long num = Math.abs((topCall.getLinkedTime() - (new Date()).getTime())/1000);
					
					// The alarms
					Vector<QueueAlarm> alarms = queue.getAlarms(QueueAlarm.Type.AGENT_TALK_TIME);
					
					// Go through the alarms
					if(alarms != null) {
						for(QueueAlarm alarm : alarms) {
							if(alarm.isAlarmValue(num)) {
								
								try {
									return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
								} catch (ParseException e) {
									QueueLog.logError("Failed to parse color", e);
								}
								return null;
							}
						}						
					}
				}
				
				// No matching alarm
				return null;
			}
			
			// Sorts by the raw linked timestamp. Ascending therefore puts members without a call,
			// whose time counts as 0, first and then the longest-running calls, whose timestamps
			// are earliest.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The calls
				Call topCall1 = getQueueMembersTopCall(member1);
				Call topCall2 = getQueueMembersTopCall(member2);
				
				// The linked times
				Long time1 = new Long((topCall1 != null ? topCall1.getLinkedTime() : 0));
				Long time2 = new Long((topCall2 != null ? topCall2.getLinkedTime() : 0));
				
				// reverse or not
				if(reverse) {
					return time2.compareTo(time1);
				}
				return time1.compareTo(time2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		talkTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == talkTimeColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == talkTimeColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.TALK_TIME);
					setSortReversed(false);
				}
			}
		});
		talkTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(talkTimeColumnWidthPrefKey, width);
			}
			
		});
		talkTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(talkTimeColumn, obj);
				}
			}
			
		});
		talkTimeColumn.setDropAdapter(dropAdapter);
		talkTimeColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(availabilityColumnWidthPrefKey) ? 
				preferenceStore.getInt(availabilityColumnWidthPrefKey) : preferenceStore.getDefaultInt(availabilityColumnWidthPrefKey));	
		availabilityColumn = new CustomTableTextColumn(Messages.QueueView_availability_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The extension
				Extension extension = null;
				
				// The agent status
				String statusText = "";
				
				if((extension = member.getExtension()) != null) {
					
					// Check if logged off
					if(!extension.isRegisterd()) {
						statusText = Messages.QueueView_logged_off_label;
					}
					
					else {
						
						// Get the users status
						UserAvailabilityStatus status = extension.getUserAvailabilityStatus();
						
						// An unregistered extension always reads as logged off. For a registered
						// extension, the built-in "Available" status is shown with its localized
						// label and any other status by its own name.
						statusText = ((status.getName().equals("Available")) ? Messages.QueueView_available_label : status.getName());
					}
				
					return statusText;
				}
				
				return "";
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The status strings
				String status1 = getText(obj1);
				String status2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return status2.compareToIgnoreCase(status1);
				}
				return status1.compareToIgnoreCase(status2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		availabilityColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == availabilityColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == availabilityColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AVAILABILITY);
					setSortReversed(false);
				}
			}
		});
		availabilityColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(availabilityColumnWidthPrefKey, width);
			}
			
		});
		availabilityColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(availabilityColumn, obj);
				}
			}
			
		});
		availabilityColumn.setDropAdapter(dropAdapter);
		availabilityColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(agentStatusColumnWidthPrefKey) ? 
				preferenceStore.getInt(agentStatusColumnWidthPrefKey) : preferenceStore.getDefaultInt(agentStatusColumnWidthPrefKey));	
		agentStatusColumn = new CustomTableTextColumn(Messages.QueueView_agent_status_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Paused takes precedence over the device status, so a paused member always reads
				// as paused whatever its device state.
				return (member.isPaused() ? Messages.QueueView_paused_label 
						: convertStatusToString(member.getStatus()));
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The status strings
				String status1 = getText(obj1);
				String status2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return status2.compareToIgnoreCase(status1);
				}
				return status1.compareToIgnoreCase(status2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		agentStatusColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == agentStatusColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == agentStatusColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AGENT_STATUS);
					setSortReversed(false);
				}
			}
		});
		agentStatusColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(agentStatusColumnWidthPrefKey, width);
			}
			
		});
		agentStatusColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(agentStatusColumn, obj);
				}
			}
			
		});
		agentStatusColumn.setDropAdapter(dropAdapter);
		agentStatusColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(callsTakenColumnWidthPrefKey) ? 
				preferenceStore.getInt(callsTakenColumnWidthPrefKey) : preferenceStore.getDefaultInt(callsTakenColumnWidthPrefKey));	
		callsTakenColumn = new CustomTableTextColumn(Messages.QueueView_calls_taken_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The number of completed
				int completedNum = member.getQueue().getCompletedCallNum();
				
				// The number taken
				int callsTakenNum = member.getCallsTaken();
				
				// String
				String percent = "0%";				
				
				// Get the percentage
				if(completedNum != 0) {
					
					// Calls taken are shown against all completed calls of the queue, with at most
					// one fraction digit in the percent. For example, 3 taken of 8 completed gives
					// 0.375, formatted as 37.5% in an English locale, giving "3/8 (37.5%)". When
					// the queue has completed no calls the percent stays "0%", which also avoids
					// dividing by zero.
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMaximumFractionDigits(1);
					percent = percentFormat.format((new Double(callsTakenNum))/(new Double(completedNum)));
				}
				
				return String.valueOf(callsTakenNum + "/" + completedNum + " (" + percent + ")");
			}
			
			// Colored by the first AGENT_CALLS_TAKEN alarm matching the member's raw count of
			// calls taken, not the percentage shown in the text.
			@Override
			public Color getBackgoundColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// Get the call number
				int num = member.getCallsTaken();
				
				// The alarms
				Vector<QueueAlarm> alarms = queue.getAlarms(QueueAlarm.Type.AGENT_CALLS_TAKEN);
				
				// Go through the alarms
				if(alarms != null) {
					for(QueueAlarm alarm : alarms) {
						if(alarm.isAlarmValue(num)) {
							
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) {
								QueueLog.logError("Failed to parse color", e);
							}
							return null;
						}
					}	
				}

				// No matching alarm
				return null;
			}
			
			// Sorts by the count taken alone; the completed total is the same for every row of one
			// queue.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The integers
				Integer callsTaken1 = new Integer(member1.getCallsTaken());
				Integer callsTaken2 = new Integer(member2.getCallsTaken());
				
				// Reverse or not
				if(reverse) {
					return callsTaken2.compareTo(callsTaken1);
				}
				return callsTaken1.compareTo(callsTaken2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		callsTakenColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == callsTakenColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == callsTakenColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.CALLS_TAKEN);
					setSortReversed(false);
				}
			}
		});
		callsTakenColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(callsTakenColumnWidthPrefKey, width);
			}
			
		});
		callsTakenColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(callsTakenColumn, obj);
				}
			}
			
		});
		callsTakenColumn.setDropAdapter(dropAdapter);
		callsTakenColumn.setDragAdapter(dragAdapter);
		
		// The columns width
		width = (preferenceStore.contains(lastCallTimeColumnWidthPrefKey) ? 
				preferenceStore.getInt(lastCallTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(lastCallTimeColumnWidthPrefKey));	
		lastCallTimeColumn = new CustomTableTextColumn(Messages.QueueView_last_call_time_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
								
				// lastCallTime is in seconds, so it is multiplied by 1000 before it becomes a
				// Date. A value of 0 means no call yet and shows an empty cell.
				return (member.getLastCallTime() == 0 ? "" : DateFormat.getDateTimeInstance().format(new Date(member.getLastCallTime()*1000)));
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The times
				Long time1 = new Long(member1.getLastCallTime());
				Long time2 = new Long(member2.getLastCallTime());
				
				// Reverse or not
				if(reverse) {
					return time2.compareTo(time1);
				}
				return time1.compareTo(time2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		lastCallTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == lastCallTimeColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == lastCallTimeColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.LAST_CALL_TIME);
					setSortReversed(false);
				}
			}
		});
		lastCallTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(lastCallTimeColumnWidthPrefKey, width);
			}
			
		});
		lastCallTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(lastCallTimeColumn, obj);
				}
			}
			
		});
		lastCallTimeColumn.setDropAdapter(dropAdapter);
		lastCallTimeColumn.setDragAdapter(dragAdapter);
		
		// The columns width
		width = (preferenceStore.contains(idleTimeColumnWidthPrefKey) ? 
				preferenceStore.getInt(idleTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(idleTimeColumnWidthPrefKey));	
		idleTimeColumn = new CustomTableTextColumn(Messages.QueueView_idle_time_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
								
				// Get the members extension
				Extension extension = member.getExtension();
				
				// Compute the amount of time in seconds the extension was idle, ie last call time
				long timeDiff = ((new Date()).getTime()/1000 - member.getLastCallTime());

				// Make sure the extension exists and is not on the phone
				if(extension != null && extension.getExtensionStatus() != Extension.ExtensionStatus.LOCAL_LINKED 
						&& extension.getExtensionStatus() != Extension.ExtensionStatus.OUTSIDE_LINKED 
						&& extension.getExtensionStatus() != Extension.ExtensionStatus.QUEUE_LINKED
						&& member.getLastCallTime() != 0 && timeDiff > 0) {
					
					// Idle seconds are the current time in seconds minus the last call time. For
					// example, a last call at second 1,000,000 read at second 1,000,100 shows 100.
					// A value is shown only when the extension exists, is not in any linked state,
					// has had a call, and the difference is positive.
					return Utilities.parseTime(timeDiff);
				}
				
				return "";
			}
			
			// Sorts by the last call timestamp, not by the displayed idle time. Ascending
			// therefore lists members who never had a call, stored as 0, first and then the
			// longest idle.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The times
				Long time1 = new Long(member1.getLastCallTime());
				Long time2 = new Long(member2.getLastCallTime());
				
				// Reverse or not
				if(reverse) {
					return time2.compareTo(time1);
				}
				return time1.compareTo(time2);
			}
					
			// Uses the same conditions as getText, so a cell that shows no idle time never gets an
			// AGENT_IDLE_TIME alarm color.
			public Color getBackgoundColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;											
				
				// Get the members extension
				Extension extension = member.getExtension();
								
				// Compute the amount of time in seconds the extension was idle, ie last call time
				long num = ((new Date()).getTime()/1000 - member.getLastCallTime());

				// Make sure the extension exists and is not on the phone
				if(extension != null && extension.getExtensionStatus() != Extension.ExtensionStatus.LOCAL_LINKED 
						&& extension.getExtensionStatus() != Extension.ExtensionStatus.OUTSIDE_LINKED 
						&& extension.getExtensionStatus() != Extension.ExtensionStatus.QUEUE_LINKED
						&& member.getLastCallTime() != 0 && num > 0) {
					
					// The alarms
					Vector<QueueAlarm> alarms = queue.getAlarms(QueueAlarm.Type.AGENT_IDLE_TIME);
					
					// Go through the alarms
					if(alarms != null) {
						for(QueueAlarm alarm : alarms) {
							if(alarm.isAlarmValue(num)) {
								
								try {
									return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
								} catch (ParseException e) {
									QueueLog.logError("Failed to parse color", e);
								}
								return null;
							}
						}						
					}	
				}
				
				// No matching alarm
				return null;				
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		idleTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == idleTimeColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == idleTimeColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.IDLE_TIME);
					setSortReversed(false);
				}
			}
		});
		idleTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(idleTimeColumnWidthPrefKey, width);
			}
			
		});
		idleTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(idleTimeColumn, obj);
				}
			}
			
		});
		idleTimeColumn.setDropAdapter(dropAdapter);
		idleTimeColumn.setDragAdapter(dragAdapter);
		
		// The columns width
		width = (preferenceStore.contains(pausedTimeColumnWidthPrefKey) ? 
				preferenceStore.getInt(pausedTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(pausedTimeColumnWidthPrefKey));	
		pausedTimeColumn = new CustomTableTextColumn(Messages.QueueView_paused_time_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// String to return
				String timeString = "";
				
				// -1 means the member is not paused and leaves the cell empty. Otherwise
				// pausedTime is a millisecond timestamp, so the elapsed time is converted to
				// seconds before formatting.
				if(member.getPausedTime() != -1) {
					long timeDiff = (System.currentTimeMillis() - member.getPausedTime())/1000;
					timeString = Utilities.parseTime(timeDiff);
				}
				
				return timeString;
			}
			
			// Sorts on the raw pause timestamp. Unpaused members, stored as -1, sort before every
			// paused member in ascending order.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The times
				Long time1 = new Long(member1.getPausedTime());
				Long time2 = new Long(member2.getPausedTime());
				
				// Reverse or not
				if(reverse) {
					return time2.compareTo(time1);
				}
				return time1.compareTo(time2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		pausedTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == pausedTimeColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == pausedTimeColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.PAUSED_TIME);
					setSortReversed(false);
				}
			}
		});
		pausedTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(pausedTimeColumnWidthPrefKey, width);
			}
			
		});
		pausedTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(pausedTimeColumn, obj);
				}
			}
			
		});
		pausedTimeColumn.setDropAdapter(dropAdapter);
		pausedTimeColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(pauseReasonColumnWidthPrefKey) ? 
				preferenceStore.getInt(pauseReasonColumnWidthPrefKey) : preferenceStore.getDefaultInt(pauseReasonColumnWidthPrefKey));	
		pauseReasonColumn = new CustomTableTextColumn(Messages.QueueView_pause_reason_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				return member.getPauseReason();
			}
			
			// Unlike the name columns, pause reasons are compared case-sensitively with compareTo,
			// so "Lunch" and "lunch" do not sort together.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The pause reasons
				String reason1 = member1.getPauseReason();
				String reason2 = member2.getPauseReason();
				
				// Reverse or not
				if(reverse) {
					return reason2.compareTo(reason1);
				}
				return reason1.compareTo(reason2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		pauseReasonColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == pauseReasonColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == pauseReasonColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.PAUSE_REASON);
					setSortReversed(false);
				}
			}
		});
		pauseReasonColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(pauseReasonColumnWidthPrefKey, width);
			}
			
		});
		pauseReasonColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(pauseReasonColumn, obj);
				}
			}
			
		});
		pauseReasonColumn.setDropAdapter(dropAdapter);
		pauseReasonColumn.setDragAdapter(dragAdapter);

		
		// The columns width
		width = (preferenceStore.contains(penaltyColumnWidthPrefKey) ? 
				preferenceStore.getInt(penaltyColumnWidthPrefKey) : preferenceStore.getDefaultInt(penaltyColumnWidthPrefKey));	
		penaltyColumn = new CustomTableTextColumn(Messages.QueueView_penalty_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				return String.valueOf(member.getPenalty());
			}
			
			// Penalties are compared as numbers, so 10 sorts after 9, unlike the text comparison
			// used for extensions.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The penalties
				Integer penalty1 = new Integer(member1.getPenalty());
				Integer penalty2 = new Integer(member2.getPenalty());
				
				// Reverse or not
				if(reverse) {
					return penalty2.compareTo(penalty1);
				}
				return penalty1.compareTo(penalty2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		penaltyColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == penaltyColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == penaltyColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.PENALTY);
					setSortReversed(false);
				}
			}
		});
		penaltyColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(penaltyColumnWidthPrefKey, width);
			}
			
		});
		penaltyColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(penaltyColumn, obj);
				}
			}
			
		});
		penaltyColumn.setDropAdapter(dropAdapter);
		penaltyColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(agentLocationColumnWidthPrefKey) ? 
				preferenceStore.getInt(agentLocationColumnWidthPrefKey) : preferenceStore.getDefaultInt(agentLocationColumnWidthPrefKey));	
		agentLocationColumn = new CustomTableTextColumn(Messages.QueueView_location_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				return member.getLocation();
			}
			
			// Locations, and types below, compare case-sensitively on the displayed text.
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The location strings
				String location1 = getText(obj1);
				String location2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return location2.compareTo(location1);
				}
				return location1.compareTo(location2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		agentLocationColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == agentLocationColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == agentLocationColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AGENT_LOCATION);
					setSortReversed(false);
				}
			}
		});
		agentLocationColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(agentLocationColumnWidthPrefKey, width);
			}
			
		});
		agentLocationColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(agentLocationColumn, obj);
				}
			}
			
		});
		agentLocationColumn.setDropAdapter(dropAdapter);
		agentLocationColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(typeColumnWidthPrefKey) ? 
				preferenceStore.getInt(typeColumnWidthPrefKey) : preferenceStore.getDefaultInt(typeColumnWidthPrefKey));	
		typeColumn = new CustomTableTextColumn(Messages.QueueView_type_column_label, width, true, true, false, 5, false) {

			@Override
			public String getText(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The type is shown as the localized dynamic or static label. Sorting compares
				// those labels, so the order depends on the current translation.
				return (member.isDynamic() ? Messages.QueueView_dynamic_label : Messages.QueueView_static_label);
			}
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// The type strings
				String type1 = getText(obj1);
				String type2 = getText(obj2);
				
				// Reverse or not
				if(reverse) {
					return type2.compareTo(type1);
				}
				return type1.compareTo(type2);
			}
			
			@Override
			public Color getTextColor(Object obj) {
				
				// Get the member
				QueueMember member = (QueueMember) obj;
				
				// The members extension
				Extension extension = null;
				
				// Get the extension
				if((extension = member.getExtension()) != null && extension.isDoNotDisturb()) {
					return red; 
				} 
				
				else if((extension = member.getExtension()) != null && !extension.isRegisterd()) {
					return ColorBank.UNREGISTERD_TEXT;
				} 
				
				return null;
			}
			
		};
		typeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			
			public void headerSelected() {
				if(table.getSortingColumn() == typeColumn
						&& table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if(table.getSortingColumn() == typeColumn
						&& !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.TYPE);
					setSortReversed(false);
				}
			}
		});
		typeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(typeColumnWidthPrefKey, width);
			}
			
		});
		typeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {

			@Override
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) {
					openTextCopyMenu(typeColumn, obj);
				}
			}
			
		});
		typeColumn.setDropAdapter(dropAdapter);
		typeColumn.setDragAdapter(dragAdapter);

		// The columns width
		width = (preferenceStore.contains(actionsColumnWidthPrefKey) ? 
				preferenceStore.getInt(actionsColumnWidthPrefKey) : preferenceStore.getDefaultInt(actionsColumnWidthPrefKey));	
		// Buttons are drawn in this array order, with 5 as the last constructor argument. Each
		// button decides per row whether it appears through its own isVisible.
		actionsColumn = new CustomTableButtonColumn(Messages.QueueView_actions_column_label, width, false, true, false, new CustomTableButton[] {
				recordButton, bargeButton, cellPhoneButton,
				voiceMailButton, agentButton, doNotDisturbButton,
				chatButton, emailButton}, 5);
		// The overlay images are drawn over a button while the pointer hovers over it and while it
		// is pressed.
		actionsColumn.setButtonHoverOverlayImage(ImageBank.getImage("buttonHoverOverlay"));
		actionsColumn.setButtonPressedOverlayImage(ImageBank.getImage("buttonPushOverlay"));
		
		// Build the table
		if(System.getProperty("os.name").toLowerCase().contains("mac")) {	
			// When os.name contains "mac", the table is created with SWT.MULTI and has selection
			// enabled. On other systems selection is disabled and rows are not selectable.
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION | SWT.MULTI, contentProvider);
			table.setSelectionEnabled(true);		
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		} else {
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION, contentProvider);
			table.setSelectionEnabled(false);		
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		}
	
		
		// Row double clicks open the detail view; header reorders persist the new column order.
		table.addSelectionAdapter(selectionAdapter);
		table.addColumnReorderAdapter(columnReorderAdapter);
		
		// Set the drop support
		table.setDropSupport(new Transfer[] { ExtensionTransfer.getInstance(), HeldCallTransfer.getInstance(), 
				CallTransfer.getInstance(), ParkedCallTransfer.getInstance(), 
				QueueCallTransfer.getInstance(), MeetMeUserCallTransfer.getInstance(),
				VoiceMailTransfer.getInstance()}, new CustomTableDropAdapter());
		// Drag support is registered for CallTransfer only, which matches the drag adapter's
		// getTransferType.
		table.setDragSupport(new Transfer[] { CallTransfer.getInstance() });

	}

	/**
	 * Registers the remaining defaults, then places, hides and configures the columns built by
	 * buildTable. It must run after buildTable, because it reads the column fields and the table.
	 */
	private void configuerTable(){
		//Register the default values
		preferenceStore.setDefault(nameColumnIndexPrefKey, 0);
		// The default order is the declaration order of ColumnType, indexes 0 to 17, so a fresh
		// table shows the columns as listed there.
		preferenceStore.setDefault(callStatusColumnIndexPrefKey, 1);
		preferenceStore.setDefault(extensionColumnIndexPrefKey, 2);
		preferenceStore.setDefault(agentNameColumnIndexPrefKey, 3);
		preferenceStore.setDefault(talkingToNameColumnIndexPrefKey, 4);
		preferenceStore.setDefault(talkingToNumberColumnIndexPrefKey, 5);
		preferenceStore.setDefault(talkTimeColumnIndexPrefKey, 6);
		preferenceStore.setDefault(availabilityColumnIndexPrefKey, 7);
		preferenceStore.setDefault(agentStatusColumnIndexPrefKey, 8);
		preferenceStore.setDefault(callsTakenColumnIndexPrefKey, 9);
		preferenceStore.setDefault(lastCallTimeColumnIndexPrefKey, 10);
		preferenceStore.setDefault(idleTimeColumnIndexPrefKey, 11);
		preferenceStore.setDefault(pausedTimeColumnIndexPrefKey, 12);
		preferenceStore.setDefault(pauseReasonColumnIndexPrefKey, 13);
		preferenceStore.setDefault(penaltyColumnIndexPrefKey, 14);
		preferenceStore.setDefault(agentLocationColumnIndexPrefKey, 15);
		preferenceStore.setDefault(typeColumnIndexPrefKey, 16);
		preferenceStore.setDefault(actionsColumnIndexPrefKey, 17);
		
		preferenceStore.setDefault(nameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(callStatusColumnVisiblePrefKey, true);
		preferenceStore.setDefault(extensionColumnVisiblePrefKey, true);
		preferenceStore.setDefault(agentNameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(talkingToNameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(talkingToNumberColumnVisiblePrefKey, true);
		preferenceStore.setDefault(talkTimeColumnVisiblePrefKey, true);
		// Availability, penalty, location and type start hidden; the other columns start visible.
		preferenceStore.setDefault(availabilityColumnVisiblePrefKey, false);
		preferenceStore.setDefault(agentStatusColumnVisiblePrefKey, true);
		preferenceStore.setDefault(callsTakenColumnVisiblePrefKey, true);
		preferenceStore.setDefault(lastCallTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(idleTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(pausedTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(pauseReasonColumnVisiblePrefKey, true);
		preferenceStore.setDefault(penaltyColumnVisiblePrefKey, false);
		preferenceStore.setDefault(agentLocationColumnVisiblePrefKey, false);
		preferenceStore.setDefault(typeColumnVisiblePrefKey, false);
		preferenceStore.setDefault(actionsColumnVisiblePrefKey, true);
		
		preferenceStore.setDefault(tableShowHeaderPrefKey, true);
		preferenceStore.setDefault(tableShowLinesPrefKey, false);
		preferenceStore.setDefault(tableAlternateRowBackgroundPrefKey, true);
		preferenceStore.setDefault(tableFitColumnsPrefKey, true);
		// Font size 8 and row height 20 apply until the user changes them through setFontSize or
		// setRowHeight.
		preferenceStore.setDefault(tableFontSizePrefKey, 8);
		preferenceStore.setDefault(tableRowHeightPrefKey, 20);
		preferenceStore.setDefault(sortColumnPrefKey, ColumnType.NONE.toString());
		preferenceStore.setDefault(sortDirectionPrefKey, false);
		
		
		//Load the columns
		CustomTableColumn[] orderdColumnSet = new CustomTableColumn[18];
		//Place each column at its stored index, or at its default index when none is stored
		orderdColumnSet[preferenceStore.contains(nameColumnIndexPrefKey) ? preferenceStore.getInt(nameColumnIndexPrefKey) : preferenceStore.getDefaultInt(nameColumnIndexPrefKey)] = nameColumn;
		orderdColumnSet[preferenceStore.contains(callStatusColumnIndexPrefKey) ? preferenceStore.getInt(callStatusColumnIndexPrefKey) : preferenceStore.getDefaultInt(callStatusColumnIndexPrefKey)] = callStatusColumn;
		orderdColumnSet[preferenceStore.contains(extensionColumnIndexPrefKey) ? preferenceStore.getInt(extensionColumnIndexPrefKey) : preferenceStore.getDefaultInt(extensionColumnIndexPrefKey)] = extensionColumn;
		orderdColumnSet[preferenceStore.contains(agentNameColumnIndexPrefKey) ? preferenceStore.getInt(agentNameColumnIndexPrefKey) : preferenceStore.getDefaultInt(agentNameColumnIndexPrefKey)] = agentNameColumn;
		orderdColumnSet[preferenceStore.contains(talkingToNameColumnIndexPrefKey) ? preferenceStore.getInt(talkingToNameColumnIndexPrefKey) : preferenceStore.getDefaultInt(talkingToNameColumnIndexPrefKey)] = talkingToNameColumn;
		orderdColumnSet[preferenceStore.contains(talkingToNumberColumnIndexPrefKey) ? preferenceStore.getInt(talkingToNumberColumnIndexPrefKey) : preferenceStore.getDefaultInt(talkingToNumberColumnIndexPrefKey)] = talkingToNumberColumn;
		orderdColumnSet[preferenceStore.contains(talkTimeColumnIndexPrefKey) ? preferenceStore.getInt(talkTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(talkTimeColumnIndexPrefKey)] = talkTimeColumn;
		orderdColumnSet[preferenceStore.contains(availabilityColumnIndexPrefKey) ? preferenceStore.getInt(availabilityColumnIndexPrefKey) : preferenceStore.getDefaultInt(availabilityColumnIndexPrefKey)] = availabilityColumn;
		orderdColumnSet[preferenceStore.contains(agentStatusColumnIndexPrefKey) ? preferenceStore.getInt(agentStatusColumnIndexPrefKey) : preferenceStore.getDefaultInt(agentStatusColumnIndexPrefKey)] = agentStatusColumn;
		orderdColumnSet[preferenceStore.contains(callsTakenColumnIndexPrefKey) ? preferenceStore.getInt(callsTakenColumnIndexPrefKey) : preferenceStore.getDefaultInt(callsTakenColumnIndexPrefKey)] = callsTakenColumn;
		orderdColumnSet[preferenceStore.contains(lastCallTimeColumnIndexPrefKey) ? preferenceStore.getInt(lastCallTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(lastCallTimeColumnIndexPrefKey)] = lastCallTimeColumn;
		orderdColumnSet[preferenceStore.contains(idleTimeColumnIndexPrefKey) ? preferenceStore.getInt(idleTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(idleTimeColumnIndexPrefKey)] = idleTimeColumn;
		orderdColumnSet[preferenceStore.contains(pausedTimeColumnIndexPrefKey) ? preferenceStore.getInt(pausedTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(pausedTimeColumnIndexPrefKey)] = pausedTimeColumn;
		orderdColumnSet[preferenceStore.contains(pauseReasonColumnIndexPrefKey) ? preferenceStore.getInt(pauseReasonColumnIndexPrefKey) : preferenceStore.getDefaultInt(pauseReasonColumnIndexPrefKey)] = pauseReasonColumn;
		orderdColumnSet[preferenceStore.contains(penaltyColumnIndexPrefKey) ? preferenceStore.getInt(penaltyColumnIndexPrefKey) : preferenceStore.getDefaultInt(penaltyColumnIndexPrefKey)] = penaltyColumn;
		orderdColumnSet[preferenceStore.contains(agentLocationColumnIndexPrefKey) ? preferenceStore.getInt(agentLocationColumnIndexPrefKey) : preferenceStore.getDefaultInt(agentLocationColumnIndexPrefKey)] = agentLocationColumn;
		orderdColumnSet[preferenceStore.contains(typeColumnIndexPrefKey) ? preferenceStore.getInt(typeColumnIndexPrefKey) : preferenceStore.getDefaultInt(typeColumnIndexPrefKey)] = typeColumn;
		orderdColumnSet[preferenceStore.contains(actionsColumnIndexPrefKey) ? preferenceStore.getInt(actionsColumnIndexPrefKey) : preferenceStore.getDefaultInt(actionsColumnIndexPrefKey)] = actionsColumn;
		// The stored indexes must form a permutation of 0 to 17. A duplicate leaves one slot null
		// while another column is lost, and an index outside that range throws
		// ArrayIndexOutOfBoundsException while the array is being filled.
		table.setColumns(orderdColumnSet);

		// Hide the columns that are switched off in the preferences.
		if(!(preferenceStore.contains(nameColumnVisiblePrefKey) ? preferenceStore.getBoolean(nameColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey) )){
			// Only columns stored as hidden are touched here, and setColumnVisible writes false
			// back to the same key.
			setColumnVisible(ColumnType.NAME, false);
		}
		if(!(preferenceStore.contains(callStatusColumnVisiblePrefKey) ? preferenceStore.getBoolean(callStatusColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(callStatusColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.CALL_STATUS, false);
		}
		if(!(preferenceStore.contains(extensionColumnVisiblePrefKey) ? preferenceStore.getBoolean(extensionColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(extensionColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.EXTENSION, false);
		}
		if(!(preferenceStore.contains(agentNameColumnVisiblePrefKey) ? preferenceStore.getBoolean(agentNameColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(agentNameColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.AGENT_NAME, false);
		}
		if(!(preferenceStore.contains(talkingToNameColumnVisiblePrefKey) ? preferenceStore.getBoolean(talkingToNameColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(talkingToNameColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.TALKING_TO_NAME, false);
		}
		if(!(preferenceStore.contains(talkingToNumberColumnVisiblePrefKey) ? preferenceStore.getBoolean(talkingToNumberColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(talkingToNumberColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.TALKING_TO_NUMBER, false);
		}
		if(!(preferenceStore.contains(talkTimeColumnVisiblePrefKey) ? preferenceStore.getBoolean(talkTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(talkTimeColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.TALK_TIME, false);
		}
		if(!(preferenceStore.contains(availabilityColumnVisiblePrefKey) ? preferenceStore.getBoolean(availabilityColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(availabilityColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.AVAILABILITY, false);
		}
		if(!(preferenceStore.contains(agentStatusColumnVisiblePrefKey) ? preferenceStore.getBoolean(agentStatusColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(agentStatusColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.AGENT_STATUS, false);
		}
		if(!(preferenceStore.contains(callsTakenColumnVisiblePrefKey) ? preferenceStore.getBoolean(callsTakenColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(callsTakenColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.CALLS_TAKEN, false);
		}
		if(!(preferenceStore.contains(lastCallTimeColumnVisiblePrefKey) ? preferenceStore.getBoolean(lastCallTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(lastCallTimeColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.LAST_CALL_TIME, false);
		}
		if(!(preferenceStore.contains(idleTimeColumnVisiblePrefKey) ? preferenceStore.getBoolean(idleTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(idleTimeColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.IDLE_TIME, false);
		}
		if(!(preferenceStore.contains(pausedTimeColumnVisiblePrefKey) ? preferenceStore.getBoolean(pausedTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(pausedTimeColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.PAUSED_TIME, false);
		}
		if(!(preferenceStore.contains(pauseReasonColumnVisiblePrefKey) ? preferenceStore.getBoolean(pauseReasonColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(pauseReasonColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.PAUSE_REASON, false);
		}
		if(!(preferenceStore.contains(penaltyColumnVisiblePrefKey) ? preferenceStore.getBoolean(penaltyColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(penaltyColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.PENALTY, false);
		}
		if(!(preferenceStore.contains(agentLocationColumnVisiblePrefKey) ? preferenceStore.getBoolean(agentLocationColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(agentLocationColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.AGENT_LOCATION, false);
		}
		if(!(preferenceStore.contains(typeColumnVisiblePrefKey) ? preferenceStore.getBoolean(typeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(typeColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.TYPE, false);
		}
		if(!(preferenceStore.contains(actionsColumnVisiblePrefKey) ? preferenceStore.getBoolean(actionsColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey) )){
			setColumnVisible(ColumnType.ACTIONS, false);
		}

		// Configure the remaining table state. 
		setSortColumn(ColumnType.valueOf(preferenceStore.contains(sortColumnPrefKey) ? preferenceStore.getString(sortColumnPrefKey) : preferenceStore.getDefaultString(sortColumnPrefKey)));
		// The stored sort name was just passed to ColumnType.valueOf, which throws
		// IllegalArgumentException for a string that is not a constant name. Each setter in this
		// group applies its value to the new table and stores it again.
		setSortReversed(preferenceStore.contains(sortDirectionPrefKey) ? preferenceStore.getBoolean(sortDirectionPrefKey) : preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		setHeaderVisible(preferenceStore.contains(tableShowHeaderPrefKey) ? preferenceStore.getBoolean(tableShowHeaderPrefKey) : preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		setLinesVisible(preferenceStore.contains(tableShowLinesPrefKey) ? preferenceStore.getBoolean(tableShowLinesPrefKey) : preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		setAlternateRowBackgroundEnabled(preferenceStore.contains(tableAlternateRowBackgroundPrefKey) ? preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey) : preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey) );
		setFitColumnsEnabled(preferenceStore.contains(tableFitColumnsPrefKey) ? preferenceStore.getBoolean(tableFitColumnsPrefKey) : preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey) );
		setFontSize(preferenceStore.contains(tableFontSizePrefKey) ? preferenceStore.getInt(tableFontSizePrefKey) : preferenceStore.getDefaultInt(tableFontSizePrefKey));
		setRowHeight(preferenceStore.contains(tableRowHeightPrefKey) ? preferenceStore.getInt(tableRowHeightPrefKey) : preferenceStore.getDefaultInt(tableRowHeightPrefKey));
	}

    /**
     * preference keys
     */
    private void initilizePrefrenceKeys()
        {
        // Every key has the form prefix.profileId.queueId. For example, profile "p1" and queue
        // "support" give "AgentsTableNameColumnIndex.p1.support", so the same queue under another
        // profile keeps separate settings. Changing a prefix orphans every value already stored
        // under the old key.
        this.nameColumnIndexPrefKey =  new StringBuilder("AgentsTableNameColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callStatusColumnIndexPrefKey =  new StringBuilder("AgentsTableCallStatusColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();  
        this.extensionColumnIndexPrefKey =  new StringBuilder("AgentsTableExtensionColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentNameColumnIndexPrefKey =  new StringBuilder("AgentsTableAgentNameColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNameColumnIndexPrefKey =  new StringBuilder("AgentsTableTalkingToNameColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNumberColumnIndexPrefKey =  new StringBuilder("AgentsTableTalkingToNumberColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkTimeColumnIndexPrefKey =  new StringBuilder("AgentsTableTalkTimeColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.availabilityColumnIndexPrefKey =  new StringBuilder("AgentsTableAvailabilityColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentStatusColumnIndexPrefKey =  new StringBuilder("AgentsTableAgentStatusColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callsTakenColumnIndexPrefKey =  new StringBuilder("AgentsTableCallsTakenColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.lastCallTimeColumnIndexPrefKey =  new StringBuilder("AgentsTableLastCallTimeColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.idleTimeColumnIndexPrefKey =  new StringBuilder("AgentsTableIdleTimeColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        // This index key uses the prefix "AgentsTablePauseTime", while the visible and width keys
        // below use "PausedTime". Stored values depend on these exact spellings.
        this.pausedTimeColumnIndexPrefKey =  new StringBuilder("AgentsTablePauseTimeColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.pauseReasonColumnIndexPrefKey =  new StringBuilder("AgentsTablePauseReasonColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.penaltyColumnIndexPrefKey =  new StringBuilder("AgentsTablePenaltyColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentLocationColumnIndexPrefKey =  new StringBuilder("AgentsTableAgentLocationColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.typeColumnIndexPrefKey =  new StringBuilder("AgentsTableTypeColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.actionsColumnIndexPrefKey =  new StringBuilder("AgentsTableActionsColumnIndex").append(".").append(this.profileId).append(".").append(this.queueId).toString();
        
        // visible keys
        this.nameColumnVisiblePrefKey =  new StringBuilder("AgentsTableNameColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callStatusColumnVisiblePrefKey =  new StringBuilder("AgentsTableCallStatusColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();  
        this.extensionColumnVisiblePrefKey =  new StringBuilder("AgentsTableExtensionColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentNameColumnVisiblePrefKey =  new StringBuilder("AgentsTableAgentNameColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNameColumnVisiblePrefKey =  new StringBuilder("AgentsTableTalkingToNameColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNumberColumnVisiblePrefKey =  new StringBuilder("AgentsTableTalkingToNumberColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkTimeColumnVisiblePrefKey =  new StringBuilder("AgentsTableTalkTimeColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.availabilityColumnVisiblePrefKey =  new StringBuilder("AgentsTableAvailabilityColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentStatusColumnVisiblePrefKey =  new StringBuilder("AgentsTableAgentStatusColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callsTakenColumnVisiblePrefKey =  new StringBuilder("AgentsTableCallsTakenColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.lastCallTimeColumnVisiblePrefKey =  new StringBuilder("AgentsTableLastCallTimeColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.idleTimeColumnVisiblePrefKey =  new StringBuilder("AgentsTableIdleTimeColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.pausedTimeColumnVisiblePrefKey =  new StringBuilder("AgentsTablePausedTimeColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.pauseReasonColumnVisiblePrefKey =  new StringBuilder("AgentsTablePauseReasonColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.penaltyColumnVisiblePrefKey =  new StringBuilder("AgentsTablePenaltyColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentLocationColumnVisiblePrefKey =  new StringBuilder("AgentsTableAgentLocationColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.typeColumnVisiblePrefKey =  new StringBuilder("AgentsTableTypeColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.actionsColumnVisiblePrefKey =  new StringBuilder("AgentsTableActionsColumnVisible").append(".").append(this.profileId).append(".").append(this.queueId).toString();
        
        // width keys
        this.nameColumnWidthPrefKey =  new StringBuilder("AgentsTableNameColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callStatusColumnWidthPrefKey =  new StringBuilder("AgentsTableCallStatusColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();  
        this.extensionColumnWidthPrefKey =  new StringBuilder("AgentsTableExtensionColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentNameColumnWidthPrefKey =  new StringBuilder("AgentsTableAgentNameColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNameColumnWidthPrefKey =  new StringBuilder("AgentsTableTalkingToNameColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkingToNumberColumnWidthPrefKey =  new StringBuilder("AgentsTableTalkingToNumberColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.talkTimeColumnWidthPrefKey =  new StringBuilder("AgentsTableTalkTimeColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.availabilityColumnWidthPrefKey =  new StringBuilder("AgentsTableAvailabilityColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentStatusColumnWidthPrefKey =  new StringBuilder("AgentsTableAgentStatusColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.callsTakenColumnWidthPrefKey =  new StringBuilder("AgentsTableCallsTakenColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.lastCallTimeColumnWidthPrefKey =  new StringBuilder("AgentsTableLastCallTimeColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.idleTimeColumnWidthPrefKey =  new StringBuilder("AgentsTableIdleTimeColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.pausedTimeColumnWidthPrefKey =  new StringBuilder("AgentsTablePausedTimeColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.pauseReasonColumnWidthPrefKey =  new StringBuilder("AgentsTablePauseReasonColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.penaltyColumnWidthPrefKey =  new StringBuilder("AgentsTablePenaltyColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.agentLocationColumnWidthPrefKey =  new StringBuilder("AgentsTableAgentLocationColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.typeColumnWidthPrefKey =  new StringBuilder("AgentsTableTypeColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();         
        this.actionsColumnWidthPrefKey =  new StringBuilder("AgentsTableActionsColumnWidth").append(".").append(this.profileId).append(".").append(this.queueId).toString();
        
        // table
        this.tableShowHeaderPrefKey =  new StringBuilder("AgentsTableShowHeader").append(".").append(this.profileId).append(".").append(this.queueId).toString();   
        this.tableShowLinesPrefKey =  new StringBuilder("AgentsTableShowLines").append(".").append(this.profileId).append(".").append(this.queueId).toString();    
        this.tableAlternateRowBackgroundPrefKey =  new StringBuilder("AgentsTableAlternateRowBackground").append(".").append(this.profileId).append(".").append(this.queueId).toString();    
        this.tableFitColumnsPrefKey =  new StringBuilder("AgentsTableFitColumns").append(".").append(this.profileId).append(".").append(this.queueId).toString();  
        this.tableFontSizePrefKey =  new StringBuilder("AgentsTableFontSize").append(".").append(this.profileId).append(".").append(this.queueId).toString();     
        this.tableRowHeightPrefKey =  new StringBuilder("AgentsTableRowHeight").append(".").append(this.profileId).append(".").append(this.queueId).toString();    
        
        this.sortColumnPrefKey =  new StringBuilder("AgentsTableSortColumn").append(".").append(this.profileId).append(".").append(this.queueId).toString();    
        this.sortDirectionPrefKey =  new StringBuilder("AgentsTableSortReversed").append(".").append(this.profileId).append(".").append(this.queueId).toString();    
        }

    /**
     * Builds the right-click menu for a cell. Its items are the detail view, then, when the member
     * has an extension, availability and note, and finally copy cell and copy row. The column
     * argument decides which text copy cell takes.
     */
    private void openTextCopyMenu(final CustomTableTextColumn column, final Object obj)
        {                
        // A popup menu needs a parent shell, so a new shell is created on the table's display each
        // time the menu opens.
        Shell s = new Shell(table.getViewer().getTable().getDisplay());  
        
        Menu m = new Menu(s, SWT.POP_UP);
        QueueView.disposeShellWhenHidden(m);
        // Captured before the menu is built and used later by the availability and note listeners.
        // The extension-dependent items are added only when it is not null.
        Extension extension = ((QueueMember)obj).getExtension();
        
        // detail
        MenuItem detailItem = new MenuItem(m, SWT.PUSH);
        detailItem.setText(Messages.QueueView_detail_label);
        detailItem.addSelectionListener(new SelectionAdapter()
            {
            public void widgetSelected(SelectionEvent event)
                {
                QueueMember member = (QueueMember)obj;
                try 
                    {
                    // Opens the same member detail view as a double click on the row, with the
                    // same secondary id format.
                    viewSite.getWorkbenchWindow().getActivePage().showView("queueplugin.views.MemberDetailView",  //$NON-NLS-1$
                    profile.getName() + "#$#" + member.getQueue().getName() + "#$#" + member.getLocation(), IWorkbenchPage.VIEW_ACTIVATE);       // //$NON-NLS-1$  //$NON-NLS-2$
                    } catch (PartInitException e) 
                    {
                    QueueLog.logError("Error occured while opening plugin view", e);
                    } 
                }
            });
        
        // separator
        new MenuItem(m, SWT.SEPARATOR);
        
        if(extension != null)
            {
            // availability
            MenuItem availability = new MenuItem(m, SWT.CASCADE);
            availability.setText(Messages.QueueView_availability_column_label);
            
            Menu subMenu = new Menu(m);
            availability.setMenu(subMenu);
            UserAvailabilityStatus status;
            // The profile's statuses are copied into a Vector and sorted with Collections.sort, so
            // UserAvailabilityStatus must be Comparable. The menu then lists them in that natural
            // order.
            Vector<UserAvailabilityStatus> statuses = new Vector<UserAvailabilityStatus>(profile.getUserAvailabilityStatuss().values());
            Collections.sort(statuses);
            Enumeration<UserAvailabilityStatus> e = statuses.elements();
            while(e.hasMoreElements())
                {
                status = e.nextElement();
                
                // A final copy is needed because the anonymous listener below captures the status
                // of this loop pass.
                final UserAvailabilityStatus finalStatus = status;
                
                MenuItem statusItem = new MenuItem(subMenu, SWT.PUSH);               
                
                // set image
                switch(status.getType())
                    {
                    case AVAILABLE:
                        {
                        statusItem.setImage(ImageBank.getImage("userAvailable"));
                        break;
                        }
                    case UNAVAILABLE:
                        {
                        statusItem.setImage(ImageBank.getImage("userUnavailable"));
                        break;
                        }
                    case AWAY:
                        {
                        statusItem.setImage(ImageBank.getImage("userAway"));
                        break;
                        }
                    default:
                        break;
                    }
                
                // set label; the built-in "Available" status shows the localized label
                final String statusName = status.getName().equals("Available") ? Messages.QueueView_available_label : status.getName();
                statusItem.setText(statusName);          

                statusItem.addListener(SWT.Selection, new Listener()
                    {
                    public void handleEvent(Event event)
                        {
                        // The action receives the status's raw name, not the localized label shown
                        // on the item, so choosing the built-in status still sends "Available".
                        profile.setExtensionUserAvailabilityStatusAction(extension.getExtension(), finalStatus.getName());
                        }
                    });
                }
            
            // note
            MenuItem note = new MenuItem(m, SWT.PUSH);
            note.setText(Messages.QueueView_note_label);
            note.addListener(SWT.Selection, new Listener()
                {
                public void handleEvent(Event event)
                    {
                    // Opens the status note editor for this extension; the third constructor
                    // argument passed is false.
                    new StatusNoteWindow(profile, extension, false).open();
                    
                    }
                });
            
            // separator
            new MenuItem(m, SWT.SEPARATOR);
            }
        
        // copy label
        MenuItem copyCell = new MenuItem(m, SWT.PUSH);
        copyCell.setText(Messages.QueueView_copy_cell_label);
        copyCell.addSelectionListener(new SelectionAdapter()
            {
            public void widgetSelected(SelectionEvent event)
                {
                TextTransfer textTransfer = TextTransfer.getInstance();                                            
                // Copies the text of the column that was right-clicked, exactly as getText returns
                // it, such as the masked number for the talking to number column.
                clipboard.setContents(new Object[]{column.getText(obj)}, new Transfer[]{textTransfer});
                }
            });
        
        // copy row label
        MenuItem copyRow = new MenuItem(m, SWT.PUSH);
        copyRow.setText(Messages.QueueView_copy_row_label);
        copyRow.addSelectionListener(new SelectionAdapter()
            {
            public void widgetSelected(SelectionEvent event)
                {
                String text = "";
                // Walks every column in table order and keeps only the visible text columns. The
                // image column and the button column are skipped.
                CustomTableColumn[] columns = table.getColumns();
                CustomTableTextColumn textColumn;
                for(int i = 0; i < columns.length; i++)
                    {
                    if(columns[i] instanceof CustomTableTextColumn && table.isColumnVisible(columns[i]))
                        {
                        textColumn = (CustomTableTextColumn)columns[i];
                        text += textColumn.getName() + ":" + textColumn.getText(obj) + " ";
                        }
                    }
                // Each pair is written as name:value followed by a space, so trimming removes the
                // final space. For example, two visible columns give "Extension:201 Penalty:0".
                text = text.trim();
                TextTransfer textTransfer = TextTransfer.getInstance();                                            
                clipboard.setContents(new Object[]{text}, new Transfer[]{textTransfer});
                }
            });
        m.setVisible(true);
        }

	/**
	 * Builds and shows the agent menu for one member. Which items appear depends on whether the
	 * member is dynamic, has an extension, is paused, and on whether the profile defines pause
	 * reasons.
	 */
	public void openMemberMenu(final QueueMember member) {
		final Extension extension = member.getExtension();

		// The menu gets a new shell on the default display as its parent, so it can be opened even
		// when the click did not come from this composite's own shell.
		Shell shell = new Shell(Display.getDefault());
		Menu menu = new Menu(shell, SWT.POP_UP);
		QueueView.disposeShellWhenHidden(menu);

		// Log off is offered for dynamic members, and for static members with an extension whose
		// location starts with "agent" in any case.
		if (member.isDynamic()
				|| ((extension != null) && (member.getLocation().toLowerCase()
						.startsWith("agent")))) {
			MenuItem logOffItem = new MenuItem(menu, SWT.PUSH);
			logOffItem.setText(Messages.QueueView_log_off_label);
			logOffItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if (member.isDynamic()) {
						// Dynamic members are logged off from this table's queue through the
						// dynamic agent action, with -1 as the new status value.
						profile.changeDynamicAgentLoginStatusAction(extension
								.getExtension(), queueId, -1);
					} else {
						// Static agent members are logged off by agent id, taken from the location
						// after lowering its case and removing "agent/". For example, "Agent/1001"
						// becomes "1001".
						profile.changeAgentLoginStatusAction(extension
								.getExtension(), member.getLocation()
								.toLowerCase().replace("agent/", ""));
					}
				}
			});
		}

		if (extension != null) {
			// A check item whose tick mirrors the member's paused state at the moment the menu
			// opens.
			MenuItem pauseItem = new MenuItem(menu, SWT.CHECK);
			pauseItem.setText(Messages.QueueView_pause_label);
			pauseItem.setSelection(member.isPaused());
			pauseItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Unpausing, or pausing when the profile defines no reasons, toggles at once
					// with an empty reason. Pausing when reasons exist opens the reason picker
					// instead, with its flag set to false.
					if (profile.getPauseReasons().isEmpty() || member.isPaused()) {
						profile.pauseUnpauseQueueMemberAction(queueId, member
								.getLocation(), extension.getExtension(), "");
					} else {
						PauseReasonShell pauseReasonShell = new PauseReasonShell(
								profile, new HashSet<QueueMember>(Arrays
										.asList(new QueueMember[] { member })),
								false);
						pauseReasonShell.open();
					}
				}
			});
			// Changing the reason is offered only while the member is paused and reasons exist.
			// The picker opens with its flag set to true, unlike the pause path.
			if (!profile.getPauseReasons().isEmpty() && member.isPaused()) {
				MenuItem pauseReasonItem = new MenuItem(menu, SWT.PUSH);
				pauseReasonItem
						.setText(Messages.QueueView_set_pause_reason_label);
				pauseReasonItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						PauseReasonShell pauseReasonShell = new PauseReasonShell(
								profile, new HashSet<QueueMember>(Arrays
										.asList(new QueueMember[] { member })),
								true);
						pauseReasonShell.open();
					}
				});
			}
			MenuItem penaltyItem = new MenuItem(menu, SWT.PUSH);
			penaltyItem.setText(Messages.QueueView_penalty_label);
			penaltyItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Opens the penalty editor for this one member.
					PenaltyShell penaltyShell = new PenaltyShell(member);
					penaltyShell.open();
				}
			});
		}
		menu.setVisible(true);
	}

	/**
	 * Returns the first call on the extension's call stack, or null when the member has no
	 * extension or the stack is empty. Every call-related column, the record and barge buttons and
	 * the drag adapter use this helper.
	 */
	private static Call getQueueMembersTopCall(QueueMember member) {
		Extension extension = null;
		if ((extension = member.getExtension()) == null
				|| extension.getCallStack().isEmpty()) {
			return null;
		}
		return extension.getCallStack().get(0);
	}

	/**
	 * Maps a ColumnType to its current column field. NONE, or any constant without a case, returns
	 * null.
	 */
	private CustomTableColumn getColumnByType(ColumnType type) {
		switch (type) {
		case NAME:
			return this.nameColumn;
		case CALL_STATUS:
			return this.callStatusColumn;
		case EXTENSION:
			return this.extensionColumn;
		case AGENT_NAME:
			return this.agentNameColumn;
		case TALKING_TO_NAME:
			return this.talkingToNameColumn;
		case TALKING_TO_NUMBER:
			return this.talkingToNumberColumn;
		case TALK_TIME:
			return this.talkTimeColumn;
		case AVAILABILITY:
			return this.availabilityColumn;
		case AGENT_STATUS:
			return this.agentStatusColumn;
		case CALLS_TAKEN:
			return this.callsTakenColumn;
		case LAST_CALL_TIME:
			return this.lastCallTimeColumn;
		case IDLE_TIME:
			return this.idleTimeColumn;
		case PAUSED_TIME:
			return this.pausedTimeColumn;
		case PAUSE_REASON:
			return this.pauseReasonColumn;
		case PENALTY:
			return this.penaltyColumn;
		case AGENT_LOCATION:
			return this.agentLocationColumn;
		case TYPE:
			return this.typeColumn;
		case ACTIONS:
			return this.actionsColumn;
		default:
			return null;
		}
	}

	/**
	 * Shows the top call's status when the extension has a call and returns null for a call status
	 * not listed here. Without a call, the extension status decides: ringing, unregistered, or the
	 * registered image for every other status.
	 */
	private Image getExtensionStatusImage(Extension extension) {
		Call topCall = null;
		if (!extension.getCallStack().isEmpty()
				&& (topCall = extension.getCallStack().firstElement()) != null) {
			switch (topCall.getCallStatus()) {
			case LOCAL_LINKED:
				return profile.getLocalLinkedImage();
			case OUTSIDE_LINKED:
				return profile.getOutsideLinkedImage();
			case QUEUE_LINKED:
				return profile.getQueueLinkedImage();
			case RINGING:
				return profile.getRingingImage();
			case PENDING:
				return profile.getPendingImage();
			default:
				return null;
			}
		} else if (extension.getExtensionStatus() == Extension.ExtensionStatus.RINGING) {
			return profile.getRingingImage();
		} else if (extension.getExtensionStatus() == Extension.ExtensionStatus.UNREGISTERD) {
			return profile.getUnregisteredImage();
		} else {
			return profile.getRegisteredImage();
		}
	}

	/**
	 * Maps jabber presence to a chat icon. Any presence value without a case here returns null and
	 * leaves the button without an image.
	 */
	private static Image getChatStatusImage(Extension extension) {

		switch (extension.getjabberStatus().status) {
		case AVAILABLE:
			return ImageBank.getImage("chat");
		case UNAVAILABLE:
			return ImageBank.getImage("chatUnavailable");
		case AWAY:
			return ImageBank.getImage("chatAway");
		case EXTENDED_AWAY:
			return ImageBank.getImage("chatExtendedAway");
		case DND:
			return ImageBank.getImage("chatDND");
		}

		return null;
	}

	/**
	 * An unregistered extension always shows an away icon. For a registered extension the
	 * availability type picks the icon, and OUT shares the away icon. Every branch uses the note
	 * variant when the extension's note is not empty.
	 */
	private static Image getAvailabilityImage(Extension extension) {

		if (!extension.isRegisterd()) {
			return extension.getNote().equals("") ? ImageBank
					.getImage("userAway") : ImageBank
					.getImage("userAwayNote");
		} else {
			switch (extension.getUserAvailabilityStatus().getType()) {
			case AVAILABLE:
				return extension.getNote().equals("") ? ImageBank
						.getImage("userAvailable") : ImageBank
						.getImage("userAvailableNote");
			case UNAVAILABLE:
				return extension.getNote().equals("") ? ImageBank
						.getImage("userUnavailable") : ImageBank
						.getImage("userUnavailableNote");
			case AWAY:
			case OUT:
				return extension.getNote().equals("") ? ImageBank
						.getImage("userAway") : ImageBank
						.getImage("userAwayNote");
			}
		}

		return null;
	}

	/**
	 * Sort rank for the call status column: pending 6, ringing 5, local call 4, outside call 3,
	 * queue call 2, registered idle 1, and otherwise 0. A top call status without a case falls
	 * through to the extension checks, so a ringing extension still ranks 5.
	 */
	private static int getNumericalCallStatusValue(Extension extension) {
		Vector<Call> calls = extension.getCallStack();
		if (!calls.isEmpty()) {
			switch (calls.get(0).getCallStatus()) {
			case LOCAL_LINKED:
				return 4;
			case OUTSIDE_LINKED:
				return 3;
			case QUEUE_LINKED:
				return 2;
			case RINGING:
				return 5;
			case PENDING:
				return 6;
			default:
				break;
			}
		}
		if (extension.isRinging()) {
			return 5;
		} else if (extension.isRegisterd()) {
			return 1;
		}

		return 0;
	}

	/**
	 * Turns the queue member's device status into the label shown in the agent status column. Any
	 * status not listed here shows the unknown label.
	 */
	private static String convertStatusToString(QueueMember.QueueMemberStatus status) {
		switch (status) {
		case AST_DEVICE_BUSY:
			return Messages.QueueView_busy_label;
		case AST_DEVICE_INUSE:
			return Messages.QueueView_in_use_label;
		case AST_DEVICE_INVALID:
			return Messages.QueueView_invalid_label;
		case AST_DEVICE_NOT_INUSE:
			return Messages.QueueView_available_label;
		case AST_DEVICE_UNAVAILABLE:
			return Messages.QueueView_unavailable_label;
		default:
			return Messages.QueueView_unknown_label;
		}
	}
}
