/*
 * Shows each displayed queue of one profile as a row in a custom table with twelve statistic
 * columns, and saves the column order, widths, visibility, sort and table look per profile in the
 * plugin preference store. createPartControl finds the profile from the view's secondary id,
 * builds the preference keys, then the columns and table, and only then applies the saved
 * settings, so these steps must stay in that order. The view registers itself as property change
 * listener on the profile, its queues, members, member extensions and the core. propertyChange
 * moves each event onto the UI thread to refresh rows and keep extensionListenerRegsitry in step
 * with the model. A timer refreshes the whole table once a second, and dispose cancels it and
 * removes the listeners.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.HeldCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.MeetMeUserCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.QueueCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.HeldCall;
import com.evleren.operatorpanel.connectioncoreplugin.model.MeetMeRoom;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueAlarm;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * One instance serves as listener for the profile, every queue, queue member and member extension,
 * and the core; propertyChange tells the sources apart only by the event's property name.
 */
public class QueueView extends ViewPart implements IPropertyChangeListener{
	
	/**
	 * Profile whose queues fill the table, found through the view's secondary id. It stays null
	 * when the lookup fails; createPartControl then stops early and dispose returns before
	 * touching listeners or the clipboard.
	 */
	private Profile profile = null;
	/**
	 * Kept so resetToDefault can build a new table inside the same composite and lay it out again.
	 */
	private Composite parent = null;
	private CustomTable table = null;
	/**
	 * Timer thread that drives CallTimerTask; cancelled first thing in dispose so no further
	 * refreshes are queued.
	 */
	private Timer callTimer = null;
	
	/**
	 * Maps a queue name to a map from member location to the extension this view listens to for
	 * that member. It is the record of which extension listeners to remove when a member or queue
	 * goes away or a member's extension changes. renameQueue moves entries to the new name, and a
	 * disconnect replaces the whole table with an empty one.
	 */
	private Hashtable<String, Hashtable<String, Extension>> extensionListenerRegsitry = null;
	
	/**
	 * One column object per ColumnType except NONE. getColumnByType maps types to these fields and
	 * the reorder adapter matches columns by identity against them, so all twelve are reassigned
	 * together on each buildTable call.
	 */
	private CustomTableTextColumn nameColumn = null;
	private CustomTableTextColumn extensionColumn = null;
	private CustomTableTextColumn callsColumn = null;
	private CustomTableTextColumn agentsColumn = null;
	private CustomTableTextColumn agentsOnCallColumn = null;
	private CustomTableTextColumn completedColumn = null;
	private CustomTableTextColumn abandonedColumn = null;
	private CustomTableTextColumn averageHoldTimeColumn = null;
	private CustomTableTextColumn longestCurrentHoldTimeColumn = null;
	private CustomTableTextColumn maxCallsColumn = null;
	private CustomTableTextColumn serviceLevelColumn = null;
	private CustomTableTextColumn weightColumn = null;

	/**
	 * The queue plugin's preference store; every key below is written into it and read back when
	 * the table is built.
	 */
	private IPreferenceStore preferenceStore = null;
	
	/**
	 * Per-profile keys for each column's position, used as the slot in configuerTable's
	 * twelve-element order array. Each key is a fixed prefix plus the profile name, set in
	 * initilizePrefrenceKeys.
	 */
	private String nameColumnIndexPrefKey = null;
	private String extensionColumnIndexPrefKey = null;
	private String callsColumnIndexPrefKey = null;
	private String agentsColumnIndexPrefKey = null;
	private String agentsOnCallColumnIndexPrefKey = null;
	private String completedColumnIndexPrefKey = null;
	private String abandonedColumnIndexPrefKey = null;
	private String averageHoldTimeColumnIndexPrefKey = null;
	private String longestCurrentHoldTimeColumnIndexPrefKey = null;
	private String maxCallsColumnIndexPrefKey = null;
	private String serviceLevelColumnIndexPrefKey = null;
	private String weightColumnIndexPrefKey = null;
	
	/**
	 * Per-profile keys holding whether each column is shown; maxCalls, serviceLevel and weight
	 * default to hidden.
	 */
	private String nameColumnVisiblePrefKey = null;
	private String extensionColumnVisiblePrefKey = null;
	private String callsColumnVisiblePrefKey = null;
	private String agentsColumnVisiblePrefKey = null;
	private String agentsOnCallColumnVisiblePrefKey = null;
	private String completedColumnVisiblePrefKey = null;
	private String abandonedColumnVisiblePrefKey = null;
	private String averageHoldTimeColumnVisiblePrefKey = null;
	private String longestCurrentHoldTimeColumnVisiblePrefKey = null;
	private String maxCallsColumnVisiblePrefKey = null;
	private String serviceLevelColumnVisiblePrefKey = null;
	private String weightColumnVisiblePrefKey = null;
	
	/**
	 * Per-profile keys holding each column's width in pixels, written by the resize adapters and
	 * read in buildTable.
	 */
	private String nameColumnWidthPrefKey = null;
	private String extensionColumnWidthPrefKey = null;
	private String callsColumnWidthPrefKey = null;
	private String agentsColumnWidthPrefKey = null;
	private String agentsOnCallColumnWidthPrefKey = null;
	private String completedColumnWidthPrefKey = null;
	private String abandonedColumnWidthPrefKey = null;
	private String averageHoldTimeColumnWidthPrefKey = null;
	private String longestCurrentHoldTimeColumnWidthPrefKey = null;
	private String maxCallsColumnWidthPrefKey = null;
	private String serviceLevelColumnWidthPrefKey = null;
	private String weightColumnWidthPrefKey = null;
	
	/**
	 * Per-profile keys for the whole-table look: header, grid lines, alternating row colour,
	 * fitting columns, font size and row height.
	 */
	private String tableShowHeaderPrefKey = null;
	private String tableShowLinesPrefKey = null;
	private String tableAlternateRowBackgroundPrefKey = null;
	private String tableFitColumnsPrefKey = null;
	private String tableFontSizePrefKey = null;
	private String tableRowHeightPrefKey = null;
	
	/**
	 * The sort column key holds a ColumnType constant name and the direction key holds the reverse
	 * flag.
	 */
	private String sortColumnPrefKey = null;
	private String sortDirectionPrefKey = null;
	
	/**
	 * Clipboard used by the copy cell and copy row menu items; created only after the profile is
	 * found and disposed in dispose.
	 */
	private Clipboard clipboard = null;
	
	/**
	 * Builds the view. The secondary id both names the profile and is appended to the tab title;
	 * when no profile matches, an error is logged and the part is left with no table, listeners or
	 * timer.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		preferenceStore = Activator.getDefault().getPreferenceStore();
		
		// The title is extended before the lookup, so even a view whose profile is missing shows
		// which id it was opened for.
		setPartName(getPartName() + " (" + this.getViewSite().getSecondaryId() + ")");
		profile = CoreProxy.getCore().getProfile(this.getViewSite().getSecondaryId());
		if (profile == null) {
			QueueLog.logError("Could not find associated profile");
			return;
		}
		
		// The registry and clipboard are created only past the null check, which is why dispose
		// returns early when the profile is null.
		extensionListenerRegsitry = new Hashtable<String, Hashtable<String, Extension>>();
		clipboard = new Clipboard(parent.getDisplay());
		
		//Add toolbar actions
		IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();
		// Both toolbar actions get a reference to this view; the alarm action also gets the
		// profile.
		toolbar.add(new TableSettingsAction(this, Messages.QueueView_table_settings_label));
		toolbar.add(new AlarmKeyAction(this, Messages.QueueView_alarms_label, profile));
		
		// FillLayout makes the single table take up the whole view area.
		parent.setLayout(new FillLayout());
		// Order matters: keys must exist before buildTable reads widths and configuerTable reads
		// order, visibility and sort, and configuerTable needs the columns and table that
		// buildTable creates.
		initilizePrefrenceKeys();
		buildTable();
		configuerTable();
		
		// The content provider casts this input to Profile and returns its queues as the rows.
		table.setInput(this.profile);
		
		// Walks the queues present at start-up and registers listeners; queues added later go
		// through addQueue from the queueAdded event instead.
		Enumeration<Queue> queueEnum = profile.getQueues().elements();
		while (queueEnum.hasMoreElements()) {
			Queue queue = queueEnum.nextElement();
			
			//Register member - extension map for the queue,
			//used to track which extension listeners need
			//to be removed when a queue member
			//is removed or the queue is removed.
			Hashtable<String, Extension> memberToExtensionMap = new Hashtable<String, Extension>();
			// Keyed by queue name, the same key removeQueue, renameQueue, removeQueueMember and
			// updateQueueMemberExtension look up later.
			extensionListenerRegsitry.put(queue.getName(), memberToExtensionMap);
			
			//Register queues members and the 
			//assosiated extensions
			Enumeration<QueueMember> memberEnum = queue.getMembers().elements();
			while (memberEnum.hasMoreElements()) {
				QueueMember member = memberEnum.nextElement();
				
				Extension extension = null;
				// Members without an extension are not recorded in the map; the view still listens
				// to the member itself so a later extension change arrives as
				// queueMembersExtensionUpdated.
				if ((extension = member.getExtension()) != null) {
					//Track which extension the member 
					//is associated with
					memberToExtensionMap.put(member.getLocation(), extension);
					
					//Register interrest for extension
					//to update stats when events from
					//the extension comes.
					extension.addExtensionModificationListener(this);
				}
				
				//Register interrest for queue member
				//to track when the member's extension
				//is updated.
				member.addQueueMemberModificationListener(this);
			}
			
			//Register interest for queue
			//to update stats when the queue
			//changes.
			queue.addQueueModificationListener(this);
		}
		
		//Register interrest for profile
		//to track when queues are added or removed.
		profile.addProfileModificationListener(this);
		
		//Register interrest for the core
		//to track when displayed status or alarms are updated
		CoreProxy.getCore().addCoreModificationListener(this);
		
		//Set call timer
		callTimer = new Timer();
		// First run at once, then every 1000 ms. The task runs on the timer thread, so it only
		// posts a refresh to the UI thread; the steady refresh keeps the longest current hold time
		// column counting up between model events.
		callTimer.schedule(new CallTimerTask(), 0, 1000);
	}
	
	/**
	 * Each setter applies the value to the table and writes its preference at once; configuerTable
	 * calls these setters while restoring, so loading also re-saves the loaded values.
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
	 * Enabled maps to the theme's ALT_LIST colour and disabled to null; the table keeps only the
	 * colour, which is why the getter below derives the flag from it.
	 */
	public void setAlternateRowBackgroundEnabled(boolean enabled) {
		Color alternateBackgroundColor = (enabled)? ColorBank.ALT_LIST: null;
		table.setAlternatingRowColor(alternateBackgroundColor);
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, enabled);
	}
	
	/**
	 * Reads the live table state rather than the store, so true means some alternate colour is
	 * set.
	 */
	public boolean isAlternateRowBackgroundEnabled() {
		if (table.getAlternatingRowColor() != null){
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
	
	/**
	 * The font size limits come from the table; the settings action can use them to bound what it
	 * offers.
	 */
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
	 * Copies every stored default back over its current value for all column and table keys of
	 * this profile, then throws the table away and builds a new one. The defaults exist because
	 * buildTable and configuerTable registered them before any reset could be called.
	 */
	public void resetToDefault() {
		preferenceStore.setValue(nameColumnIndexPrefKey, preferenceStore.getDefaultInt(nameColumnIndexPrefKey));
		preferenceStore.setValue(extensionColumnIndexPrefKey, preferenceStore.getDefaultInt(extensionColumnIndexPrefKey));
		preferenceStore.setValue(callsColumnIndexPrefKey, preferenceStore.getDefaultInt(callsColumnIndexPrefKey));
		preferenceStore.setValue(agentsColumnIndexPrefKey, preferenceStore.getDefaultInt(agentsColumnIndexPrefKey));
		preferenceStore.setValue(agentsOnCallColumnIndexPrefKey, preferenceStore.getDefaultInt(agentsOnCallColumnIndexPrefKey));
		preferenceStore.setValue(completedColumnIndexPrefKey, preferenceStore.getDefaultInt(completedColumnIndexPrefKey));
		preferenceStore.setValue(abandonedColumnIndexPrefKey, preferenceStore.getDefaultInt(abandonedColumnIndexPrefKey));
		preferenceStore.setValue(averageHoldTimeColumnIndexPrefKey, preferenceStore.getDefaultInt(averageHoldTimeColumnIndexPrefKey));
		preferenceStore.setValue(longestCurrentHoldTimeColumnIndexPrefKey, preferenceStore.getDefaultInt(longestCurrentHoldTimeColumnIndexPrefKey));
		preferenceStore.setValue(maxCallsColumnIndexPrefKey, preferenceStore.getDefaultInt(maxCallsColumnIndexPrefKey));
		preferenceStore.setValue(serviceLevelColumnIndexPrefKey, preferenceStore.getDefaultInt(serviceLevelColumnIndexPrefKey));
		preferenceStore.setValue(weightColumnIndexPrefKey, preferenceStore.getDefaultInt(weightColumnIndexPrefKey));
		preferenceStore.setValue(nameColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey));
		preferenceStore.setValue(extensionColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(extensionColumnVisiblePrefKey));
		preferenceStore.setValue(callsColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(callsColumnVisiblePrefKey));
		preferenceStore.setValue(agentsColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(agentsColumnVisiblePrefKey));
		preferenceStore.setValue(agentsOnCallColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(agentsOnCallColumnVisiblePrefKey));
		preferenceStore.setValue(completedColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(completedColumnVisiblePrefKey));
		preferenceStore.setValue(abandonedColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(abandonedColumnVisiblePrefKey));
		preferenceStore.setValue(averageHoldTimeColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(averageHoldTimeColumnVisiblePrefKey));
		preferenceStore.setValue(longestCurrentHoldTimeColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(longestCurrentHoldTimeColumnVisiblePrefKey));
		preferenceStore.setValue(maxCallsColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(maxCallsColumnVisiblePrefKey));
		preferenceStore.setValue(serviceLevelColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(serviceLevelColumnVisiblePrefKey));
		preferenceStore.setValue(weightColumnVisiblePrefKey, preferenceStore.getDefaultBoolean(weightColumnVisiblePrefKey));
		preferenceStore.setValue(nameColumnWidthPrefKey, preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
		preferenceStore.setValue(extensionColumnWidthPrefKey, preferenceStore.getDefaultInt(extensionColumnWidthPrefKey));
		preferenceStore.setValue(callsColumnWidthPrefKey, preferenceStore.getDefaultInt(callsColumnWidthPrefKey));
		preferenceStore.setValue(agentsColumnWidthPrefKey, preferenceStore.getDefaultInt(agentsColumnWidthPrefKey));
		preferenceStore.setValue(agentsOnCallColumnWidthPrefKey, preferenceStore.getDefaultInt(agentsOnCallColumnWidthPrefKey));
		preferenceStore.setValue(completedColumnWidthPrefKey, preferenceStore.getDefaultInt(completedColumnWidthPrefKey));
		preferenceStore.setValue(abandonedColumnWidthPrefKey, preferenceStore.getDefaultInt(abandonedColumnWidthPrefKey));
		preferenceStore.setValue(averageHoldTimeColumnWidthPrefKey, preferenceStore.getDefaultInt(averageHoldTimeColumnWidthPrefKey));
		preferenceStore.setValue(longestCurrentHoldTimeColumnWidthPrefKey, preferenceStore.getDefaultInt(longestCurrentHoldTimeColumnWidthPrefKey));
		preferenceStore.setValue(maxCallsColumnWidthPrefKey, preferenceStore.getDefaultInt(maxCallsColumnWidthPrefKey));
		preferenceStore.setValue(serviceLevelColumnWidthPrefKey, preferenceStore.getDefaultInt(serviceLevelColumnWidthPrefKey));
		preferenceStore.setValue(weightColumnWidthPrefKey, preferenceStore.getDefaultInt(weightColumnWidthPrefKey));
		preferenceStore.setValue(tableShowHeaderPrefKey, preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		preferenceStore.setValue(tableShowLinesPrefKey, preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		preferenceStore.setValue(tableFitColumnsPrefKey, preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		preferenceStore.setValue(tableFontSizePrefKey, preferenceStore.getDefaultInt(tableFontSizePrefKey));
		preferenceStore.setValue(tableRowHeightPrefKey, preferenceStore.getDefaultInt(tableRowHeightPrefKey));
		preferenceStore.setValue(sortColumnPrefKey, preferenceStore.getDefaultString(sortColumnPrefKey));
		preferenceStore.setValue(sortDirectionPrefKey, preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		// Disposing the old table before buildTable matters because the new CustomTable is created
		// in the same parent; buildTable also creates new column objects, so all column fields and
		// adapters point at the new table afterwards.
		table.dispose();
		buildTable();
		configuerTable();
		// The new table has no input until this call, and layout(true) makes the composite
		// position the new widget.
		table.setInput(this.profile);
		parent.layout(true);
	}
	
	/**
	 * Shows or hides the column and saves the flag under that column's own visibility key; the
	 * switch mirrors getColumnByType so the flag and the column always belong to the same type.
	 */
	public void setColumnVisible(ColumnType type, boolean visible) {
		if (visible) {
			table.showColumn(getColumnByType(type));
		} else {
			table.hideColumn(getColumnByType(type));
		}
		String preferenceKey = "";
		switch (type) {
		case NAME:
			preferenceKey = nameColumnVisiblePrefKey;
			break;
		case EXTENSION:
			preferenceKey = extensionColumnVisiblePrefKey;
			break;
		case CALLS:
			preferenceKey = callsColumnVisiblePrefKey;
			break;
		case AGENTS:
			preferenceKey = agentsColumnVisiblePrefKey;
			break;
		case AGENTS_ON_CALL:
			preferenceKey = agentsOnCallColumnVisiblePrefKey;
			break;
		case COMPLETED:
			preferenceKey = completedColumnVisiblePrefKey;
			break;
		case ABANDONED:
			preferenceKey = abandonedColumnVisiblePrefKey;
			break;
		case AVERAGE_HOLD_TIME:
			preferenceKey = averageHoldTimeColumnVisiblePrefKey;
			break;
		case LONGEST_CURRENT_HOLD_TIME:
			preferenceKey = longestCurrentHoldTimeColumnVisiblePrefKey;
			break;
		case MAX_CALLS:
			preferenceKey = maxCallsColumnVisiblePrefKey;
			break;
		case SERVICE_LEVEL:
			preferenceKey = serviceLevelColumnVisiblePrefKey;
			break;
		case WEIGHT:
			preferenceKey = weightColumnVisiblePrefKey;
			break;
		}
		preferenceStore.setValue(preferenceKey, visible);
	}
	
	/**
	 * Answers from the table, not from the stored preference.
	 */
	public boolean isColumnVisible(ColumnType type) {
		return table.isColumnVisible(getColumnByType(type));
	}
	
	public void normalizeColumns() {
		table.normalizeColumns();
	}
	
	/**
	 * Handles queueAdded: refreshes so the new row appears and starts an empty member map under
	 * the queue's name. Listening to the queue lets its later member events reach this view and
	 * fill that map.
	 */
	private void addQueue(Queue queue) {
		table.refresh();
		extensionListenerRegsitry.put(queue.getName(), new Hashtable<String, Extension>());
		queue.addQueueModificationListener(this);
	}
	
	/**
	 * Handles queueRemoved, where the id is the queue name. It removes the view as listener from
	 * every extension recorded for that queue's members and then drops the map; an unknown name
	 * only causes the refresh.
	 */
	public void removeQueue(String id) {
		table.refresh();
		
		Hashtable<String, Extension> extensionRegistryEntries = null;
		if ((extensionRegistryEntries = extensionListenerRegsitry.get(id)) != null) {
			Enumeration<Extension> extensionEnum = extensionRegistryEntries.elements();
			while (extensionEnum.hasMoreElements()) {
				extensionEnum.nextElement().removeExtensionModificationListener(this);
			}
		}
		extensionListenerRegsitry.remove(id);
	}
	
	/**
	 * Handles queueNameUpdated: refreshes the row and moves the member map from the old name key
	 * to the new one, so later lookups by queue.getName() still find it. When the old name has no
	 * map nothing is moved.
	 */
	public void renameQueue(Queue queue, String oldName, String newName) {
		table.refreshItem(queue);
		
		Hashtable<String, Extension> extensionRegistryEntries = null;
		if ((extensionRegistryEntries = extensionListenerRegsitry.get(oldName)) != null) {
			extensionListenerRegsitry.put(newName, extensionRegistryEntries);
			extensionListenerRegsitry.remove(oldName);
		}
	}
	
	/**
	 * Handles queueMemberAdded: listens to the member for extension changes and, when it already
	 * has an extension, records that extension under the member's location in its queue's map and
	 * listens to it too. If the queue has no map yet, the extension is listened to but not
	 * recorded.
	 */
	private void addQueueMember(QueueMember member) {
		table.refresh();
		member.addQueueMemberModificationListener(this);
		
		Extension extension = null;
		if ((extension = member.getExtension()) != null) {
			Hashtable<String, Extension> memberToExtensionMap = null;
			if ((memberToExtensionMap = extensionListenerRegsitry.get(member.getQueue().getName())) != null) {
				memberToExtensionMap.put(member.getLocation(), extension);
			}
			extension.addExtensionModificationListener(this);
		}
	}
	
	/**
	 * Handles queueMemberRemoved, where id is the removed member's location, the same key
	 * addQueueMember used. The extension listener is removed only when the map holds an extension
	 * for that location.
	 */
	private void removeQueueMember(Queue queue, String id) {
		table.refreshItem(queue);
		Hashtable<String, Extension> memberToExtensionMap = null;
		Extension extension = null;
		if (((memberToExtensionMap = extensionListenerRegsitry.get(queue.getName())) != null) && 
				(extension = memberToExtensionMap.get(id)) != null) {
			memberToExtensionMap.remove(id);
			extension.removeExtensionModificationListener(this);
		}
	}
	
	/**
	 * Handles queueMembersExtensionUpdated by moving the listener from the old extension to the
	 * new one and making the registry follow. Either side may be null: a member that gains an
	 * extension has no old one, and one that loses it has no new one, in which case its entry is
	 * deleted.
	 */
	private void updateQueueMemberExtension(QueueMember member, Extension oldExtension, Extension newExtension) {
		//Refresh queue view item
		table.refreshItem(member.getQueue());
		
		//Un/Register extension listeners
		if (oldExtension != null) oldExtension.removeExtensionModificationListener(this);
		if (newExtension != null) newExtension.addExtensionModificationListener(this);
		
		//Update registry
		Hashtable<String, Extension> memberToExtensionMap = null;
		if ((memberToExtensionMap = extensionListenerRegsitry.get(member.getQueue().getName())) != null) {
			if (newExtension != null) {
				memberToExtensionMap.put(member.getLocation(), newExtension);
			} else {
				memberToExtensionMap.remove(member.getLocation());
			}
		}
	}
	
	/**
	 * NONE maps to a null column, which is what the table receives for an unsorted view. The enum
	 * name is stored so configuerTable can restore it with ColumnType.valueOf.
	 */
	public void setSortColumn(ColumnType type) {
		table.setSortingColumn(getColumnByType(type));
		preferenceStore.setValue(sortColumnPrefKey, type.toString());
	}
	
	/**
	 * Saves the reverse flag separately from the column, so direction survives a column change.
	 */
	public void setSortReversed(boolean reverse) {
		table.setReverseSort(reverse);
		preferenceStore.setValue(sortDirectionPrefKey, reverse);
	}

	/**
	 * Events can come from any thread; syncExec runs the handling on the UI thread and holds the
	 * sender until the table is updated. Each branch casts the old and new values to what its
	 * sender puts there: queueRemoved carries the queue name, queueNameUpdated carries old and new
	 * names, queueMemberRemoved carries the member location.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (event.getProperty().equals("connectionStatusChange")) {
					// Only the DISCONNECTED status is acted on; other connection statuses are
					// ignored here.
					if ((Profile.ConnectionStatus) event.getNewValue() == Profile.ConnectionStatus.DISCONNECTED) {
						table.refresh();
						// The registry starts empty again after a disconnect, so lookups by queue
						// name find nothing until queues or members are added anew.
						extensionListenerRegsitry = new Hashtable<String, Hashtable<String, Extension>>();
					}
				} else if (event.getProperty().equals("queueRemoved")) {
					removeQueue((String) event.getNewValue());
				} else if (event.getProperty().equals("queueAdded")) {
					addQueue((Queue) event.getNewValue());
				} else if (event.getProperty().equals("queueStatisticsUpdated")) {
					// These events change one queue's figures, so only the event source's row is
					// refreshed instead of the whole table.
					table.refreshItem(event.getSource());
				} else if (event.getProperty().equals("channelAdded")) {
					table.refreshItem(event.getSource());
				} else if (event.getProperty().equals("channelRemoved")) {
					table.refreshItem(event.getSource());
				} else if (event.getProperty().equals("queueExtensionUpdated")) {
					table.refreshItem(event.getSource());
				} else if (event.getProperty().equals("queueNameUpdated")) {
					renameQueue((Queue) event.getSource(), (String) event.getOldValue(), (String) event.getNewValue());
				} else if (event.getProperty().equals("queueMemberAdded")) {
					addQueueMember((QueueMember) event.getNewValue());
				} else if (event.getProperty().equals("queueMemberRemoved")) {
					removeQueueMember((Queue) event.getSource(), (String) event.getNewValue());
				} else if (event.getProperty().equals("displayUpdated")) {
					// Display and alarm changes can alter which queues pass QueueFilter and every
					// cell's alarm colour, so the whole table is refreshed.
					table.refresh();
				} else if (event.getProperty().equals("alarmsUpdated")) {
					table.refresh();
				} else if (event.getProperty().equals("queueMembersExtensionUpdated")) {
					updateQueueMemberExtension((QueueMember) event.getSource(), (Extension) event.getOldValue(), (Extension) event.getNewValue());
				} else if (event.getProperty().equals("callAdded") || event.getProperty().equals("callRemoved")) {
					table.refresh();
				}
			}
		});
	}
	
	/**
	 * Tears the view down. The timer is cancelled first so no more refreshes are queued; then,
	 * when a profile was found, the view is removed as listener from each current queue, member
	 * and member extension, and from the profile and the core.
	 */
	public void dispose() {
		if (callTimer != null) callTimer.cancel();
		// With no profile nothing was registered and the clipboard was never created, so returning
		// here keeps the clipboard line from being reached with a null field.
		if (profile == null) return;
		
		Enumeration<Queue> queueEnum = profile.getQueues().elements();
		while (queueEnum.hasMoreElements()) {
			Queue queue = queueEnum.nextElement();
			queue.removeQueueModificationListener(this);
			Enumeration<QueueMember> memberEnum = queue.getMembers().elements();
			while (memberEnum.hasMoreElements()) {
				QueueMember member = memberEnum.nextElement();
				member.removeQueueMemberModificationListener(this);
				
				Extension extension = null;
				if ((extension = member.getExtension()) != null) {
					extension.removeExtensionModificationListener(this);
				}
			}
		}
		profile.removeProfileModificationListener(this);
		CoreProxy.getCore().removeCoreModificationListener(this);
		
		// The clipboard holds a native resource and must be disposed explicitly.
		clipboard.dispose();
	}

	@Override
	public void setFocus() {
		// table is null when createPartControl stopped early, and its widget may already be gone
		// during shutdown, hence both checks.
		if (table != null && !table.getViewer().getTable().isDisposed()) table.getViewer().getTable().setFocus();
	}
	
	/**
	 * Creates the content provider, the shared adapters, all twelve columns with their saved
	 * widths, and finally the table. It only builds: order, visibility, sort and look are applied
	 * afterwards by configuerTable, which relies on the column fields set here.
	 */
	private void buildTable() {
		IStructuredContentProvider contentProvider = new IStructuredContentProvider() {

			// Returns every queue of the profile; hiding queues is left to QueueFilter, installed
			// on the viewer below.
			public Object[] getElements(Object inputElement) {
				return ((Profile) inputElement).getQueues().values().toArray();
			}

			public void dispose() { }

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }};
			
		CustomTableSelectionAdapter selectionAdapter = new CustomTableSelectionAdapter() {
			// Only a left double-click (button 1) opens the detail view.
			public void doubleClicked(Object obj, int mouseButton) {
				if (mouseButton == 1) {
					Queue queue = (Queue) obj;
					//--- Open Queue Detail View ---//
					try {
						// Opens or activates a detail view whose secondary id is the profile name,
						// the separator #$# and the queue name, so profile main and queue sales
						// give main#$#sales and each queue gets its own view instance.
						getSite().getWorkbenchWindow().getActivePage().showView("queueplugin.views.QueueDetailView", profile.getName()+"#$#"+queue.getName(), IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) { QueueLog.logError("Error occured while opening plugin view", e); }
				}
			}
		};
		
		CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter() {
			// Saves each column's new position: the array index becomes that column's index
			// preference, which configuerTable later uses as its slot in the ordered array, e.g.
			// dragging the calls column to the front stores 0 under its key.
			public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
				for (int i = 0; i < newColumnOrder.length; i++) { 
					if (newColumnOrder[i] == nameColumn) {
						preferenceStore.setValue(nameColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == extensionColumn) {
						preferenceStore.setValue(extensionColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == callsColumn) {
						preferenceStore.setValue(callsColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == agentsColumn) {
						preferenceStore.setValue(agentsColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == agentsOnCallColumn) {
						preferenceStore.setValue(agentsOnCallColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == completedColumn) {
						preferenceStore.setValue(completedColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == abandonedColumn) {
						preferenceStore.setValue(abandonedColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == averageHoldTimeColumn) {
						preferenceStore.setValue(averageHoldTimeColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == longestCurrentHoldTimeColumn) {
						preferenceStore.setValue(longestCurrentHoldTimeColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == maxCallsColumn) {
						preferenceStore.setValue(maxCallsColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == serviceLevelColumn) {
						preferenceStore.setValue(serviceLevelColumnIndexPrefKey, i);
					} else if (newColumnOrder[i] == weightColumn) {
						preferenceStore.setValue(weightColumnIndexPrefKey, i);
					}
				}
			}
		};
		
		CustomTableDropAdapter dropAdapter = new CustomTableDropAdapter() {
			// Moves a dragged call into the queue under the drop point. Four drag types are
			// accepted, each checked by transfer type and by the payload's class. A transfer is
			// sent only when the source belongs to the same profile, compared by name, as the
			// target queue. Each branch passes the channel id, the source kind and identifier,
			// then "queue" and the target queue's name.
			public void drop(TransferData transfer, Object obj, Object dropObject) {
				Queue queue = (Queue) obj;
				// A drop with no queue row under it does nothing.
				if (queue == null) return;
				if (CallTransfer.getInstance().isSupportedType(transfer) && 
						dropObject instanceof Call) {
					Call call = (Call) dropObject;
					
					// Calls from an extension of another profile are ignored; the transfer goes
					// through the target queue's profile.
					if (call.getExtension().getProfile().getName().equals(
							queue.getProfile().getName())) {
						queue.getProfile().transferAction(call.getLinkedChannelId(), "extension", call.getExtension().getExtension(), "queue", queue.getName(), false);
					}
				} else if (QueueCallTransfer.getInstance().isSupportedType(transfer) && 
						dropObject instanceof Queue.QueueChannel) {
					Queue.QueueChannel queueCall = (Queue.QueueChannel) dropObject;
					
					if (queueCall.queue.getProfile().getName().equals(
							queue.getProfile().getName()) && queue != queueCall.queue) {
						queue.getProfile().transferAction(queueCall.id, "queue", queueCall.queue.getName(), "queue", queue.getName(), false);
					}
				} else if (HeldCallTransfer.getInstance().isSupportedType(transfer) && 
						dropObject instanceof HeldCall) {
					HeldCall heldCall = (HeldCall) dropObject;
					
					if (heldCall.getProfile().getName().equals(
							queue.getProfile().getName())) {
						queue.getProfile().transferAction(heldCall.getId(), "hold", "", "queue", queue.getName(), false);
					}
				} else if (MeetMeUserCallTransfer.getInstance().isSupportedType(transfer) && 
						dropObject instanceof MeetMeRoom.MeetMeUser) {
					MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser) dropObject;
					
					if (user.room.getProfile().getName().equals(
							queue.getProfile().getName())) {
						queue.getProfile().transferAction(user.channelId, "meetMeRoom", user.room.getNumber(), "queue", queue.getName(), false);
					}
				}
			}
		};
		
		// Measures the text 100 and the weight column label in the shell's font and adds 20
		// pixels, so the default weight width fits whichever is wider: a 40 px label and an 18 px
		// number give 60. The GC holds a native resource and is disposed right after measuring.
		GC tempSizeGC = new GC(getSite().getShell());
		int weightWidth = Math.max(tempSizeGC.textExtent("100").x, tempSizeGC.textExtent(Messages.QueueView_weight_column_label).x) + 20;
		tempSizeGC.dispose();
		
		// Registering width defaults before the reads below lets each read and resetToDefault fall
		// back to them; every column but weight defaults to 100 pixels.
		preferenceStore.setDefault(nameColumnWidthPrefKey, 100);
		preferenceStore.setDefault(extensionColumnWidthPrefKey, 100);
		preferenceStore.setDefault(callsColumnWidthPrefKey, 100);
		preferenceStore.setDefault(agentsColumnWidthPrefKey, 100);
		preferenceStore.setDefault(agentsOnCallColumnWidthPrefKey, 100);
		preferenceStore.setDefault(completedColumnWidthPrefKey, 100);
		preferenceStore.setDefault(abandonedColumnWidthPrefKey, 100);
		preferenceStore.setDefault(averageHoldTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(longestCurrentHoldTimeColumnWidthPrefKey, 100);
		preferenceStore.setDefault(maxCallsColumnWidthPrefKey, 100);
		preferenceStore.setDefault(serviceLevelColumnWidthPrefKey, 100);
		preferenceStore.setDefault(weightColumnWidthPrefKey, weightWidth);
		
		// Uses the stored width, or the default when the store does not know the key; every column
		// below repeats this read with its own key.
		int width = (preferenceStore.contains(nameColumnWidthPrefKey)) ? preferenceStore.getInt(nameColumnWidthPrefKey) : preferenceStore.getDefaultInt(nameColumnWidthPrefKey);
		// Sorts case-insensitively by queue name; reverse swaps the operands instead of negating
		// the result, as every column here does.
		nameColumn = new CustomTableTextColumn(Messages.QueueView_name_column_label, width, true, true, false, 5, false) {
			public String getText(Object obj) { 
				return ((Queue) obj).getName(); 
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return queue2.getName().compareToIgnoreCase(queue1.getName());
				} else {
					return queue1.getName().compareToIgnoreCase(queue2.getName());
				}
			}
		};
		// Header clicks cycle this column through ascending, descending and unsorted: clicking
		// while another column sorts switches to this one ascending, a second click reverses, a
		// third sets NONE. Each step goes through setSortColumn or setSortReversed so the choice
		// is saved; every column below repeats the same cycle.
		nameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == nameColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == nameColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.NAME);
					setSortReversed(false);
				}
			}
		});
		// Saves the new width under this column's key so the next buildTable restores it.
		nameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(nameColumnWidthPrefKey, width);
			}
		});
		// A right click (button 3) on a cell opens the detail and copy menu for that row and
		// column.
		nameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(nameColumn, obj);
				}
			}
		});
		// The same drop adapter is set on every column and on the table, so dropping on any cell
		// targets that row's queue.
		nameColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(extensionColumnWidthPrefKey)) ? preferenceStore.getInt(extensionColumnWidthPrefKey) : preferenceStore.getDefaultInt(extensionColumnWidthPrefKey);
		extensionColumn = new CustomTableTextColumn(Messages.QueueView_extension_column_label, width, true, true, false, 5, false) {
			public String getText(Object obj) { 
				return ((Queue) obj).getExtension(); 
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return queue2.getExtension().compareToIgnoreCase(queue1.getExtension());
				} else {
					return queue1.getExtension().compareToIgnoreCase(queue2.getExtension());
				}
			}
		};
		extensionColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == extensionColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == extensionColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.EXTENSION);
					setSortReversed(false);
				}
			}
		});
		extensionColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(extensionColumnWidthPrefKey, width);
			}
		});
		extensionColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(extensionColumn, obj);
				}
			}
		});
		extensionColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(callsColumnWidthPrefKey)) ? preferenceStore.getInt(callsColumnWidthPrefKey) : preferenceStore.getDefaultInt(callsColumnWidthPrefKey);
		callsColumn = new CustomTableTextColumn(Messages.QueueView_calls_column_label, width, true, true, false, 5, false) {
			public String getText(Object obj) { 
				// Shows the queue's channel count and, when a maximum is set, its share of it with
				// at most one decimal: 3 channels against a max of 8 give 3 (37.5%) in an English
				// locale. With max 0 only the count is shown and no division takes place.
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMaximumFractionDigits(1);

				int callsNum = ((Queue) obj).getChannels().size();
				int maxCallsNum = ((Queue) obj).getMax();
				String callsPercent = "0%";
				if (maxCallsNum != 0) {
					callsPercent = percentFormat.format(new Double(callsNum).doubleValue()/new Double(maxCallsNum).doubleValue());
				}
				return (String.valueOf(callsNum))+((maxCallsNum != 0)? (" ("+callsPercent+")"): "");
			}
			
			// Returns the colour of the first QUEUE_CALLS alarm whose isAlarmValue accepts the
			// current channel count, or null for the normal background. A colour that fails to
			// parse is logged and also gives null, without trying later alarms. The other
			// alarm-coloured columns follow this pattern with their own value and alarm type.
			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getChannels().size();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_CALLS);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							}
						}
					}
				}
				return null;
			}

			// Sorts by the current channel count, not by the percentage shown.
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getChannels().size()).compareTo(new Integer(queue1.getChannels().size()));
				} else {
					return new Integer(queue1.getChannels().size()).compareTo(new Integer(queue2.getChannels().size()));
				}
			}
		};
		callsColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == callsColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == callsColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.CALLS);
					setSortReversed(false);
				}
			}
		});
		callsColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(callsColumnWidthPrefKey, width);
			}
		});
		callsColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(callsColumn, obj);
				}
			}
		});
		callsColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(agentsColumnWidthPrefKey)) ? preferenceStore.getInt(agentsColumnWidthPrefKey) : preferenceStore.getDefaultInt(agentsColumnWidthPrefKey);
		agentsColumn = new CustomTableTextColumn(Messages.QueueView_members_column_label, width, true, true, false, 5, false) { 
			// Shows logged-in members and their share of all members: 4 logged in out of 5 give 4
			// (80%); a queue with no members shows 0 (0%).
			public String getText(Object obj) { 
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMaximumFractionDigits(1);

				int loggedInAgentNum = ((Queue) obj).getLoggedInMemberNumber();
				int agentNum = ((Queue) obj).getMembers().size();
				String agentPercent = "0%";
				if (agentNum != 0) {
					agentPercent = percentFormat.format(new Double(loggedInAgentNum).doubleValue()/new Double(agentNum).doubleValue());
				}
				return (String.valueOf(loggedInAgentNum)+" ("+agentPercent+")");
			}

			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getLoggedInMemberNumber();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_AGENTS);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							}
						}
					}
				}
				return null;
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getLoggedInMemberNumber()).compareTo(new Integer(queue1.getLoggedInMemberNumber()));
				} else {
					return new Integer(queue1.getLoggedInMemberNumber()).compareTo(new Integer(queue2.getLoggedInMemberNumber()));
				}
			}
		};
		agentsColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == agentsColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == agentsColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AGENTS);
					setSortReversed(false);
				}
			}
		});
		agentsColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(agentsColumnWidthPrefKey, width);
			}
		});
		agentsColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(agentsColumn, obj);
				}
			}
		});
		agentsColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(agentsOnCallColumnWidthPrefKey)) ? preferenceStore.getInt(agentsOnCallColumnWidthPrefKey) : preferenceStore.getDefaultInt(agentsOnCallColumnWidthPrefKey);
		agentsOnCallColumn = new CustomTableTextColumn(Messages.QueueView_agents_on_call_column_label, width, true, true, false, 5, false) { 
			// Shows members on a call and their share of logged-in members: 2 of 4 give 2 (50%);
			// with nobody logged in the share stays 0%.
			public String getText(Object obj) { 
				int agentsOnCallNum = ((Queue) obj).getNumberOfMembersOnCall();
				int logedInAgentsNum = ((Queue) obj).getLoggedInMemberNumber();
				String percent = "0%";
				if (logedInAgentsNum != 0) {
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMaximumFractionDigits(1);
					percent = percentFormat.format(new Double(agentsOnCallNum).doubleValue()/new Double(logedInAgentsNum).doubleValue());
				}
				return (String.valueOf(agentsOnCallNum)+" ("+percent+")");
			}
			
			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getNumberOfMembersOnCall();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_ON_CALL);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							}
						}
					}
				}
				return null;
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getNumberOfMembersOnCall()).compareTo(new Integer(queue1.getNumberOfMembersOnCall()));
				} else {
					return new Integer(queue1.getNumberOfMembersOnCall()).compareTo(new Integer(queue2.getNumberOfMembersOnCall()));
				}
			}
		};
		agentsOnCallColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == agentsOnCallColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == agentsOnCallColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AGENTS_ON_CALL);
					setSortReversed(false);
				}
			}
		});
		agentsOnCallColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(agentsOnCallColumnWidthPrefKey, width);
			}
		});
		agentsOnCallColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(agentsOnCallColumn, obj);
				}
			}
		});
		agentsOnCallColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(completedColumnWidthPrefKey)) ? preferenceStore.getInt(completedColumnWidthPrefKey) : preferenceStore.getDefaultInt(completedColumnWidthPrefKey);
		completedColumn = new CustomTableTextColumn(Messages.QueueView_completed_column_label, width, true, true, false, 5, false) {
			// Shows completed calls and their share of completed plus abandoned: 9 completed and 3
			// abandoned give 9 (75%). The abandoned column uses the same total, so the two shares
			// add up to 100%.
			public String getText(Object obj) {
				int completedNum = ((Queue) obj).getCompletedCallNum();
				int abandondNum = ((Queue) obj).getAbandonedCallNum();
				String percent = "0%";
				if (completedNum + abandondNum != 0) {
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMaximumFractionDigits(1);
					percent = percentFormat.format(new Double(completedNum).doubleValue()/new Double(completedNum + abandondNum).doubleValue());
				}
				return (String.valueOf(((Queue) obj).getCompletedCallNum())+" ("+percent+")");
			}
			
			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getCompletedCallNum();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_COMPLEATED);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							} 
						}
					}
				}
				return null;
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getCompletedCallNum()).compareTo(new Integer(queue1.getCompletedCallNum()));
				} else {
					return new Integer(queue1.getCompletedCallNum()).compareTo(new Integer(queue2.getCompletedCallNum()));
				}
			}
		};
		completedColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == completedColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == completedColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.COMPLETED);
					setSortReversed(false);
				}
			}
		});
		completedColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(completedColumnWidthPrefKey, width);
			}
		});
		completedColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(completedColumn, obj);
				}
			}
		});
		completedColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(abandonedColumnWidthPrefKey)) ? preferenceStore.getInt(abandonedColumnWidthPrefKey) : preferenceStore.getDefaultInt(abandonedColumnWidthPrefKey);
		abandonedColumn = new CustomTableTextColumn(Messages.QueueView_abandoned_column_label, width, true, true, false, 5, false) {
			// Shows abandoned calls over completed plus abandoned: with 9 completed and 3
			// abandoned this gives 3 (25%); with no calls of either kind it shows 0 (0%).
			public String getText(Object obj) {
				int completedNum = ((Queue) obj).getCompletedCallNum();
				int abandondNum = ((Queue) obj).getAbandonedCallNum();
				String percent = "0%";
				if (completedNum + abandondNum != 0) {
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMaximumFractionDigits(1);
					percent = percentFormat.format(new Double(abandondNum).doubleValue()/new Double(completedNum + abandondNum).doubleValue());
				}
				return (String.valueOf(((Queue) obj).getAbandonedCallNum())+" ("+percent+")");
			}
			
			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getAbandonedCallNum();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_ABANDON);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							} 
						}
					}
				}
				return null;
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getAbandonedCallNum()).compareTo(new Integer(queue1.getAbandonedCallNum()));
				} else {
					return new Integer(queue1.getAbandonedCallNum()).compareTo(new Integer(queue2.getAbandonedCallNum()));
				}
			}
		};
		abandonedColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == abandonedColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == abandonedColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.ABANDONED);
					setSortReversed(false);
				}
			}
		});
		abandonedColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(abandonedColumnWidthPrefKey, width);
			}
		});
		abandonedColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(abandonedColumn, obj);
				}
			}
		});
		abandonedColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(averageHoldTimeColumnWidthPrefKey)) ? preferenceStore.getInt(averageHoldTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(averageHoldTimeColumnWidthPrefKey);
		averageHoldTimeColumn = new CustomTableTextColumn(Messages.QueueView_average_hold_time_column_label, width, true, true, false, 5, false) {
			public String getText(Object obj) { 
				// Formats the average hold time with Utilities.parseTime; the alarm check and sort
				// below use the raw int value.
				return Utilities.parseTime(Long.valueOf(((Queue) obj).getAverageHoldTime())); 
			}
			
			public Color getBackgoundColor(Object obj) { 
				int num = ((Queue) obj).getAverageHoldTime();
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.QUEUE_AVERAGE_HOLD_TIME);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							} 
						}
					}
				}
				return null;
			}
			
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getAverageHoldTime()).compareTo(new Integer(queue1.getAverageHoldTime()));
				} else {
					return new Integer(queue1.getAverageHoldTime()).compareTo(new Integer(queue2.getAverageHoldTime()));
				}
			}
		};
		averageHoldTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == averageHoldTimeColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == averageHoldTimeColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.AVERAGE_HOLD_TIME);
					setSortReversed(false);
				}
			}
		});
		averageHoldTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(averageHoldTimeColumnWidthPrefKey, width);
			}
		});
		averageHoldTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(averageHoldTimeColumn, obj);
				}
			}
		});
		averageHoldTimeColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(longestCurrentHoldTimeColumnWidthPrefKey)) ? preferenceStore.getInt(longestCurrentHoldTimeColumnWidthPrefKey) : preferenceStore.getDefaultInt(longestCurrentHoldTimeColumnWidthPrefKey);
		longestCurrentHoldTimeColumn = new CustomTableTextColumn(Messages.QueueView_longest_current_hold_time_column_label , width, true, true, false, 5, false) {
			public String getText(Object obj) { 
				// Shows the seconds since the earliest event time among the queue's channels,
				// measured against the current clock, so the cell grows on each timer refresh: an
				// event 95,000 ms ago gives 95. The difference is negative in the normal case and
				// abs makes it positive; integer division drops the leftover milliseconds. A queue
				// with no channels shows an empty cell.
				long earlyestEventTime = getEarliestEventTime((Queue) obj);
				if (earlyestEventTime != -1) {
					return Utilities.parseTime(Math.abs((earlyestEventTime - new Date().getTime())/1000));
				} else {
					return "";
				}
			}
			
			public Color getBackgoundColor(Object obj) { 
				// For a queue with channels the alarms see the same seconds value as the text; for
				// an empty queue they receive -1.
				long num = getEarliestEventTime((Queue) obj);
				
				if(num != -1)
					num = Math.abs((num - new Date().getTime())/1000);
					
				Vector<QueueAlarm> alarms = ((Queue) obj).getAlarms(QueueAlarm.Type.HIGHEST_CURRENT_HOLD_TIME);
				if (alarms != null) {
					for (QueueAlarm alarm : alarms) {
						if (alarm.isAlarmValue(num)) {
							try {
								return Utilities.parseColor(alarm.getColor(), Display.getCurrent());
							} catch (ParseException e) { 
								QueueLog.logError("Failed to parse color", e);
								return null;
							} 
						}
					}
				}
				return null;
			}
			
			// Compares raw earliest event times, not durations, so an earlier time means a longer
			// wait. Not reversed, the result is negative when queue1's earliest event is later,
			// that is when its wait is shorter. Empty queues count as Long.MAX_VALUE, the latest
			// possible time, so they rank with the shortest waits.
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				long earlyestEventTime1 = getEarliestEventTime((Queue) obj1);
				long earlyestEventTime2 = getEarliestEventTime((Queue) obj2);
				
				earlyestEventTime1 = (earlyestEventTime1 == -1)?Long.MAX_VALUE: earlyestEventTime1;
				earlyestEventTime2 = (earlyestEventTime2 == -1)?Long.MAX_VALUE: earlyestEventTime2;
				
				if(!reverse) {
					return new Long(earlyestEventTime2).compareTo(new Long(earlyestEventTime1));
				} else {
					return new Long(earlyestEventTime1).compareTo(new Long(earlyestEventTime2));
				}
			}
			
			// Returns the smallest eventTime over the queue's channels, or -1 when it has none; -1
			// also marks "nothing seen yet" inside the loop.
			private long getEarliestEventTime(Queue q) {
				long earlyestEventTime = -1;
				for (Queue.QueueChannel qc : q.getChannels().values()) {
					if (earlyestEventTime == -1 || earlyestEventTime > qc.eventTime) {
						earlyestEventTime = qc.eventTime;
					}
				}
				return earlyestEventTime;
			}
		};
		longestCurrentHoldTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == longestCurrentHoldTimeColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == longestCurrentHoldTimeColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.LONGEST_CURRENT_HOLD_TIME);
					setSortReversed(false);
				}
			}
		});
		longestCurrentHoldTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(longestCurrentHoldTimeColumnWidthPrefKey, width);
			}
		});
		longestCurrentHoldTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(longestCurrentHoldTimeColumn, obj);
				}
			}
		});
		longestCurrentHoldTimeColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(maxCallsColumnWidthPrefKey)) ? preferenceStore.getInt(maxCallsColumnWidthPrefKey) : preferenceStore.getDefaultInt(maxCallsColumnWidthPrefKey);
		maxCallsColumn = new CustomTableTextColumn(Messages.QueueView_max_calls_column_label, width, true, true, false, 5, false) {
			// Shows the queue's maximum call count; 0 is also the value the calls column treats as
			// no maximum.
			public String getText(Object obj) { 
				return String.valueOf(((Queue) obj).getMax());
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getMax()).compareTo(new Integer(queue1.getMax()));
				} else {
					return new Integer(queue1.getMax()).compareTo(new Integer(queue2.getMax()));
				}
			}
		};
		maxCallsColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == maxCallsColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == maxCallsColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.MAX_CALLS);
					setSortReversed(false);
				}
			}
		});
		maxCallsColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(maxCallsColumnWidthPrefKey, width);
			}
		});
		maxCallsColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(maxCallsColumn, obj);
				}
			}
		});
		maxCallsColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(serviceLevelColumnWidthPrefKey)) ? preferenceStore.getInt(serviceLevelColumnWidthPrefKey) : preferenceStore.getDefaultInt(serviceLevelColumnWidthPrefKey);
		serviceLevelColumn = new CustomTableTextColumn(Messages.QueueView_service_level_column_label, width, true, true, false, 5, false) {
			// Shows the service level value followed by getServiceLevelPerf as a percentage; it is
			// divided by 100 because the percent formatter multiplies by 100, so 92 shows as 92%.
			// Sorting uses only the service level value, not the percentage.
			public String getText(Object obj) { 
				Queue queue = (Queue) obj;
				
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMaximumFractionDigits(1);
				return (queue.getServiceLevel())+" ("+percentFormat.format(new Double(queue.getServiceLevelPerf()/100.0))+")";
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getServiceLevel()).compareTo(new Integer(queue1.getServiceLevel()));
				} else {
					return new Integer(queue1.getServiceLevel()).compareTo(new Integer(queue2.getServiceLevel()));
				}
			}
		};
		serviceLevelColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == serviceLevelColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == serviceLevelColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.SERVICE_LEVEL);
					setSortReversed(false);
				}
			}
		});
		serviceLevelColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(serviceLevelColumnWidthPrefKey, width);
			}
		});
		serviceLevelColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(serviceLevelColumn, obj);
				}
			}
		});
		serviceLevelColumn.setDropAdapter(dropAdapter);
		
		width = (preferenceStore.contains(weightColumnWidthPrefKey)) ? preferenceStore.getInt(weightColumnWidthPrefKey) : preferenceStore.getDefaultInt(weightColumnWidthPrefKey);
		weightColumn = new CustomTableTextColumn(Messages.QueueView_weight_column_label, width, false, true, false, 5, false) {
			public String getText(Object obj) { 
				return String.valueOf(((Queue) obj).getWeight());
			}

			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Queue queue1 = (Queue) obj1;
				Queue queue2 = (Queue) obj2;
				if (reverse) {
					return new Integer(queue2.getWeight()).compareTo(new Integer(queue1.getWeight()));
				} else {
					return new Integer(queue1.getWeight()).compareTo(new Integer(queue2.getWeight()));
				}
			}
		};
		weightColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == weightColumn && table.isSortReversed()) {
					setSortColumn(ColumnType.NONE);
				} else if (table.getSortingColumn() == weightColumn && !table.isSortReversed()) {
					setSortReversed(true);
				} else {
					setSortColumn(ColumnType.WEIGHT);
					setSortReversed(false);
				}
			}
		});
		weightColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int width) {
				preferenceStore.setValue(weightColumnWidthPrefKey, width);
			}
		});
		weightColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3) { //Open text context menu
					openTextCopyMenu(weightColumn, obj);
				}
			}
		});
		weightColumn.setDropAdapter(dropAdapter);
		
		// The table is made after all columns exist, with row selection turned off.
		table = new CustomTable(parent, SWT.NONE, SWT.FULL_SELECTION, contentProvider);
		table.setSelectionEnabled(false);
		table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		// The filter hides queues whose getDisplay flag is off; a displayUpdated event refreshes
		// the table so the filter runs again.
		table.getViewer().setFilters(new ViewerFilter[] { new QueueFilter() });
		table.addSelectionAdapter(selectionAdapter);
		table.addColumnReorderAdapter(columnReorderAdapter);
		// Lists the four transfer types the drop adapter above handles; a type left out here would
		// not reach it.
		table.setDropSupport(new Transfer[]{HeldCallTransfer.getInstance(), CallTransfer.getInstance(),
				QueueCallTransfer.getInstance(), MeetMeUserCallTransfer.getInstance()}, dropAdapter);
	}
	
	/**
	 * Registers defaults for column order, visibility, sort and table look, then applies the saved
	 * or default values through the same setters the settings action uses. It must run after
	 * buildTable, because it places the column fields and calls table methods.
	 */
	private void configuerTable() {
		preferenceStore.setDefault(nameColumnIndexPrefKey, 0);
		preferenceStore.setDefault(extensionColumnIndexPrefKey, 1);
		preferenceStore.setDefault(callsColumnIndexPrefKey, 2);
		preferenceStore.setDefault(agentsColumnIndexPrefKey, 3);
		preferenceStore.setDefault(agentsOnCallColumnIndexPrefKey, 4);
		preferenceStore.setDefault(completedColumnIndexPrefKey, 5);
		preferenceStore.setDefault(abandonedColumnIndexPrefKey, 6);
		preferenceStore.setDefault(averageHoldTimeColumnIndexPrefKey, 7);
		preferenceStore.setDefault(longestCurrentHoldTimeColumnIndexPrefKey, 8);
		preferenceStore.setDefault(maxCallsColumnIndexPrefKey, 9);
		preferenceStore.setDefault(serviceLevelColumnIndexPrefKey, 10);
		preferenceStore.setDefault(weightColumnIndexPrefKey, 11);
		
		preferenceStore.setDefault(nameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(extensionColumnVisiblePrefKey, true);
		preferenceStore.setDefault(callsColumnVisiblePrefKey, true);
		preferenceStore.setDefault(agentsColumnVisiblePrefKey, true);
		preferenceStore.setDefault(agentsOnCallColumnVisiblePrefKey, true);
		preferenceStore.setDefault(completedColumnVisiblePrefKey, true);
		preferenceStore.setDefault(abandonedColumnVisiblePrefKey, true);
		preferenceStore.setDefault(averageHoldTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(longestCurrentHoldTimeColumnVisiblePrefKey, true);
		// Max calls, service level and weight start hidden; the other nine columns start shown.
		preferenceStore.setDefault(maxCallsColumnVisiblePrefKey, false);
		preferenceStore.setDefault(serviceLevelColumnVisiblePrefKey, false);
		preferenceStore.setDefault(weightColumnVisiblePrefKey, false);
		
		preferenceStore.setDefault(tableShowHeaderPrefKey, true);
		preferenceStore.setDefault(tableShowLinesPrefKey, false);
		preferenceStore.setDefault(tableAlternateRowBackgroundPrefKey, true);
		preferenceStore.setDefault(tableFitColumnsPrefKey, true);
		preferenceStore.setDefault(tableFontSizePrefKey, 8);
		preferenceStore.setDefault(tableRowHeightPrefKey, 20);
		
		preferenceStore.setDefault(sortColumnPrefKey, ColumnType.NONE.toString());
		preferenceStore.setDefault(sortDirectionPrefKey, false);
		
		// Each column is placed in the slot given by its index preference, so the twelve stored
		// indexes must be a permutation of 0 to 11: a duplicate would overwrite one column and
		// leave a null slot, and a value outside that range throws ArrayIndexOutOfBoundsException.
		// The reorder adapter writes each position from a single order array.
		CustomTableColumn[] orderdColumnSet = new CustomTableColumn[12];
		orderdColumnSet[(preferenceStore.contains(nameColumnIndexPrefKey)) ? preferenceStore.getInt(nameColumnIndexPrefKey) : preferenceStore.getDefaultInt(nameColumnIndexPrefKey)] = nameColumn;
		orderdColumnSet[(preferenceStore.contains(extensionColumnIndexPrefKey)) ? preferenceStore.getInt(extensionColumnIndexPrefKey) : preferenceStore.getDefaultInt(extensionColumnIndexPrefKey)] = extensionColumn;
		orderdColumnSet[(preferenceStore.contains(callsColumnIndexPrefKey)) ? preferenceStore.getInt(callsColumnIndexPrefKey) : preferenceStore.getDefaultInt(callsColumnIndexPrefKey)] = callsColumn;
		orderdColumnSet[(preferenceStore.contains(agentsColumnIndexPrefKey)) ? preferenceStore.getInt(agentsColumnIndexPrefKey) : preferenceStore.getDefaultInt(agentsColumnIndexPrefKey)] = agentsColumn;
		orderdColumnSet[(preferenceStore.contains(agentsOnCallColumnIndexPrefKey)) ? preferenceStore.getInt(agentsOnCallColumnIndexPrefKey) : preferenceStore.getDefaultInt(agentsOnCallColumnIndexPrefKey)] = agentsOnCallColumn;
		orderdColumnSet[(preferenceStore.contains(completedColumnIndexPrefKey)) ? preferenceStore.getInt(completedColumnIndexPrefKey) : preferenceStore.getDefaultInt(completedColumnIndexPrefKey)] = completedColumn;
		orderdColumnSet[(preferenceStore.contains(abandonedColumnIndexPrefKey)) ? preferenceStore.getInt(abandonedColumnIndexPrefKey) : preferenceStore.getDefaultInt(abandonedColumnIndexPrefKey)] = abandonedColumn;
		orderdColumnSet[(preferenceStore.contains(averageHoldTimeColumnIndexPrefKey)) ? preferenceStore.getInt(averageHoldTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(averageHoldTimeColumnIndexPrefKey)] = averageHoldTimeColumn;
		orderdColumnSet[(preferenceStore.contains(longestCurrentHoldTimeColumnIndexPrefKey)) ? preferenceStore.getInt(longestCurrentHoldTimeColumnIndexPrefKey) : preferenceStore.getDefaultInt(longestCurrentHoldTimeColumnIndexPrefKey)] = longestCurrentHoldTimeColumn;
		orderdColumnSet[(preferenceStore.contains(maxCallsColumnIndexPrefKey)) ? preferenceStore.getInt(maxCallsColumnIndexPrefKey) : preferenceStore.getDefaultInt(maxCallsColumnIndexPrefKey)] = maxCallsColumn;
		orderdColumnSet[(preferenceStore.contains(serviceLevelColumnIndexPrefKey)) ? preferenceStore.getInt(serviceLevelColumnIndexPrefKey) : preferenceStore.getDefaultInt(serviceLevelColumnIndexPrefKey)] = serviceLevelColumn;
		orderdColumnSet[(preferenceStore.contains(weightColumnIndexPrefKey)) ? preferenceStore.getInt(weightColumnIndexPrefKey) : preferenceStore.getDefaultInt(weightColumnIndexPrefKey)] = weightColumn;
		// The columns are handed over in saved order before visibility is applied, since
		// setColumnVisible looks the columns up in the table.
		table.setColumns(orderdColumnSet);
		
		// Only the hidden columns need a call, as the freshly set columns are shown;
		// setColumnVisible also re-saves the false flag.
		if (!((preferenceStore.contains(nameColumnVisiblePrefKey)) ? preferenceStore.getBoolean(nameColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.NAME, false);
		}
		if (!((preferenceStore.contains(extensionColumnVisiblePrefKey)) ? preferenceStore.getBoolean(extensionColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(extensionColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.EXTENSION, false);
		}
		if (!((preferenceStore.contains(callsColumnVisiblePrefKey)) ? preferenceStore.getBoolean(callsColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(callsColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.CALLS, false);
		}
		if (!((preferenceStore.contains(agentsColumnVisiblePrefKey)) ? preferenceStore.getBoolean(agentsColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(agentsColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.AGENTS, false);
		}
		if (!((preferenceStore.contains(agentsOnCallColumnVisiblePrefKey)) ? preferenceStore.getBoolean(agentsOnCallColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(agentsOnCallColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.AGENTS_ON_CALL, false);
		}
		if (!((preferenceStore.contains(completedColumnVisiblePrefKey)) ? preferenceStore.getBoolean(completedColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(completedColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.COMPLETED, false);
		}
		if (!((preferenceStore.contains(abandonedColumnVisiblePrefKey)) ? preferenceStore.getBoolean(abandonedColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(abandonedColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.ABANDONED, false);
		}
		if (!((preferenceStore.contains(averageHoldTimeColumnVisiblePrefKey)) ? preferenceStore.getBoolean(averageHoldTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(averageHoldTimeColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.AVERAGE_HOLD_TIME, false);
		}
		if (!((preferenceStore.contains(longestCurrentHoldTimeColumnVisiblePrefKey)) ? preferenceStore.getBoolean(longestCurrentHoldTimeColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(longestCurrentHoldTimeColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.LONGEST_CURRENT_HOLD_TIME, false);
		}
		if (!((preferenceStore.contains(maxCallsColumnVisiblePrefKey)) ? preferenceStore.getBoolean(maxCallsColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(maxCallsColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.MAX_CALLS, false);
		}
		if (!((preferenceStore.contains(serviceLevelColumnVisiblePrefKey)) ? preferenceStore.getBoolean(serviceLevelColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(serviceLevelColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.SERVICE_LEVEL, false);
		}
		if (!((preferenceStore.contains(weightColumnVisiblePrefKey)) ? preferenceStore.getBoolean(weightColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(weightColumnVisiblePrefKey))) {
			setColumnVisible(ColumnType.WEIGHT, false);
		}
		
		// ColumnType.valueOf throws IllegalArgumentException for a string that is not a constant
		// name, so the sort key must hold a name written by setSortColumn.
		setSortColumn(ColumnType.valueOf((preferenceStore.contains(sortColumnPrefKey)) ? preferenceStore.getString(sortColumnPrefKey) : preferenceStore.getDefaultString(sortColumnPrefKey)));
		setSortReversed((preferenceStore.contains(sortDirectionPrefKey)) ? preferenceStore.getBoolean(sortDirectionPrefKey) : preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		
		// Each of these setters writes its own preference back, so after this block the store
		// holds a value for every look key of the profile.
		setHeaderVisible((preferenceStore.contains(tableShowHeaderPrefKey)) ? preferenceStore.getBoolean(tableShowHeaderPrefKey) : preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		setLinesVisible((preferenceStore.contains(tableShowLinesPrefKey)) ? preferenceStore.getBoolean(tableShowLinesPrefKey) : preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		setAlternateRowBackgroundEnabled((preferenceStore.contains(tableAlternateRowBackgroundPrefKey)) ? preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey) : preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		setFitColumnsEnabled((preferenceStore.contains(tableFitColumnsPrefKey)) ? preferenceStore.getBoolean(tableFitColumnsPrefKey) : preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		setFontSize((preferenceStore.contains(tableFontSizePrefKey)) ? preferenceStore.getInt(tableFontSizePrefKey) : preferenceStore.getDefaultInt(tableFontSizePrefKey));
		setRowHeight((preferenceStore.contains(tableRowHeightPrefKey)) ? preferenceStore.getInt(tableRowHeightPrefKey) : preferenceStore.getDefaultInt(tableRowHeightPrefKey));
	}
	
	/**
	 * Suffixing every key with the profile name keeps layouts of different profiles apart: for
	 * profile main the name column's position is stored under NameColumnIndex.main.
	 */
	private void initilizePrefrenceKeys() {
		nameColumnIndexPrefKey = "NameColumnIndex." + profile.getName();
		extensionColumnIndexPrefKey = "ExtensionColumnIndex." + profile.getName();
		callsColumnIndexPrefKey = "CallsColumnIndex." + profile.getName();
		agentsColumnIndexPrefKey = "AgentsColumnIndex." + profile.getName();
		agentsOnCallColumnIndexPrefKey = "AgentsOnCallColumnIndex." + profile.getName();
		completedColumnIndexPrefKey = "CompletedColumnIndex." + profile.getName();
		abandonedColumnIndexPrefKey = "AbandonedColumnIndex." + profile.getName();
		averageHoldTimeColumnIndexPrefKey = "AverageHoldTimeColumnIndex." + profile.getName();
		longestCurrentHoldTimeColumnIndexPrefKey = "LongestCurrentHoldTimeColumnIndex." + profile.getName();
		maxCallsColumnIndexPrefKey = "MaxCallsColumnIndex." + profile.getName();
		serviceLevelColumnIndexPrefKey = "ServiceLevelColumnIndex." + profile.getName();
		weightColumnIndexPrefKey = "WeightColumnIndex." + profile.getName();
		
		nameColumnVisiblePrefKey = "NameColumnVisible." + profile.getName();
		extensionColumnVisiblePrefKey = "ExtensionColumnVisible." + profile.getName();
		callsColumnVisiblePrefKey = "CallsColumnVisible." + profile.getName();
		agentsColumnVisiblePrefKey = "AgentsColumnVisible." + profile.getName();
		agentsOnCallColumnVisiblePrefKey = "AgentsOnCallColumnVisible." + profile.getName();
		completedColumnVisiblePrefKey = "CompletedColumnVisible." + profile.getName();
		abandonedColumnVisiblePrefKey = "AbandonedColumnVisible." + profile.getName();
		averageHoldTimeColumnVisiblePrefKey = "AverageHoldTimeColumnVisible." + profile.getName();
		longestCurrentHoldTimeColumnVisiblePrefKey = "LongestCurrentHoldTimeColumnVisible." + profile.getName();
		maxCallsColumnVisiblePrefKey = "MaxCallsColumnVisible." + profile.getName();
		// The service level visibility and width keys use the prefix ServiceLevelPercent, so
		// stored values for that column live under those names.
		serviceLevelColumnVisiblePrefKey = "ServiceLevelPercentColumnVisible." + profile.getName();
		weightColumnVisiblePrefKey = "WeightColumnVisible." + profile.getName();
		
		nameColumnWidthPrefKey = "NameColumnWidth." + profile.getName();
		extensionColumnWidthPrefKey = "ExtensionColumnWidth." + profile.getName();
		callsColumnWidthPrefKey = "CallsColumnWidth." + profile.getName();
		agentsColumnWidthPrefKey = "AgentsColumnWidth." + profile.getName();
		agentsOnCallColumnWidthPrefKey = "AgentsOnCallColumnWidth." + profile.getName();
		completedColumnWidthPrefKey = "CompletedColumnWidth." + profile.getName();
		abandonedColumnWidthPrefKey = "AbandonedColumnWidth." + profile.getName();
		averageHoldTimeColumnWidthPrefKey = "AverageHoldTimeColumnWidth." + profile.getName();
		longestCurrentHoldTimeColumnWidthPrefKey = "LongestCurrentHoldTimeColumnWidth." + profile.getName();
		maxCallsColumnWidthPrefKey = "MaxCallsColumnWidth." + profile.getName();
		serviceLevelColumnWidthPrefKey = "ServiceLevelPercentColumnWidth." + profile.getName();
		weightColumnWidthPrefKey = "WeightColumnWidth." + profile.getName();
		
		tableShowHeaderPrefKey = "TableShowHeader." + profile.getName();
		tableShowLinesPrefKey = "TableShowLines." + profile.getName();
		tableAlternateRowBackgroundPrefKey = "TableAlternateRowBackground." + profile.getName();
		tableFitColumnsPrefKey = "TableFitColumns." + profile.getName();
		tableFontSizePrefKey = "TableFontSize." + profile.getName();
		tableRowHeightPrefKey = "TableRowHeight." + profile.getName();
		
		sortColumnPrefKey = "TableSortColumn." + profile.getName();
		sortDirectionPrefKey = "TableSortReversed." + profile.getName();
	}
	
	/**
	 * Builds a pop-up menu for the right-clicked row in a new shell: an item opening the queue's
	 * detail view, a separator, copy cell for this column and copy row. The copied text is read
	 * when an item is chosen, so it reflects the queue's figures at that moment rather than when
	 * the menu opened.
	 */
	private void openTextCopyMenu(CustomTableTextColumn column, Object obj) {
		// A separate shell owns the menu so disposing it frees the menu and its items once the
		// menu is hidden.
		Shell shell = new Shell(table.getViewer().getTable().getDisplay());
		Menu menu = new Menu(shell, SWT.POP_UP);
		// Registered right after the menu is made so the shell is freed however the menu is
		// closed.
		disposeShellWhenHidden(menu);
		MenuItem detailItem = new MenuItem(menu, SWT.PUSH);
		detailItem.setText(Messages.QueueView_detail_label);
		detailItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Queue queue = (Queue) obj;
				//--- Open Queue Detail View ---//
				try {
					getSite().getWorkbenchWindow().getActivePage().showView("queueplugin.views.QueueDetailView", profile.getName()+"#$#"+queue.getName(), IWorkbenchPage.VIEW_ACTIVATE);
				} catch (PartInitException e) { QueueLog.logError("Error occured while opening plugin view", e); }
			}
		});
		// Separates the detail item from the two copy items.
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem copyCell = new MenuItem(menu, SWT.PUSH);
		copyCell.setText(Messages.QueueView_copy_cell_label);
		copyCell.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[] {column.getText(obj)}, new Transfer[]{textTransfer});
			}
		});
		MenuItem copyRow = new MenuItem(menu, SWT.PUSH);
		copyRow.setText(Messages.QueueView_copy_row_label);
		copyRow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Joins each visible text column as header, colon and cell text separated by
				// spaces, in the order getColumns returns, then trims the trailing space: for
				// example Name:sales Calls:3 (37.5%).
				String text = "";
				
				CustomTableColumn[] columns = table.getColumns();
				for (int i = 0; i < columns.length; i++) {
					// Hidden columns are skipped, so the copied row matches what the user sees.
					if (columns[i] instanceof CustomTableTextColumn && table.isColumnVisible(columns[i])) {
						CustomTableTextColumn c = (CustomTableTextColumn) columns[i];
						text += c.getName()+":"+c.getText(obj)+" ";
					}
				}
				TextTransfer textTransfer = TextTransfer.getInstance();
				// TextTransfer puts the string on the clipboard as plain text.
				clipboard.setContents(new Object[] {text.trim()}, new Transfer[]{textTransfer});
			}
		});
		menu.setVisible(true);
	}
	
	/**
	 * Disposes the shell that a pop-up menu is made in, and the menu with it, once the menu is hidden
	 * and the item chosen in it (selected after the hide on some platforms) has run.
	 * @param menu the pop-up menu
	 */
	static void disposeShellWhenHidden(Menu menu) {
		// The shell is read before the listener is added because the listener runs after the menu
		// is hidden, when only this captured reference is used.
		final Shell shell = menu.getShell();
		menu.addMenuListener(new MenuAdapter() {
			public void menuHidden(MenuEvent e) {
				// asyncExec postpones the dispose until pending events, including a selection that
				// arrives after the hide, have been processed.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						shell.dispose();
					}
				});
			}
		});
	}
	
	/**
	 * Maps a type to its column field; NONE, and any other unmatched type, gives null, which
	 * setSortColumn hands the table for an unsorted view.
	 */
	private CustomTableColumn getColumnByType(ColumnType type) {
		switch(type) {
		case NAME:
			return nameColumn;
		case EXTENSION:
			return extensionColumn;
		case CALLS:
			return callsColumn;
		case AGENTS:
			return agentsColumn;
		case AGENTS_ON_CALL:
			return agentsOnCallColumn;
		case COMPLETED:
			return completedColumn;
		case ABANDONED:
			return abandonedColumn;
		case AVERAGE_HOLD_TIME:
			return averageHoldTimeColumn;
		case LONGEST_CURRENT_HOLD_TIME:
			return longestCurrentHoldTimeColumn;
		case MAX_CALLS:
			return maxCallsColumn;
		case SERVICE_LEVEL:
			return serviceLevelColumn;
		case WEIGHT:
			return weightColumn;
		case NONE:
			return null;
		default:
			return null;
		}
	}
	
	/**
	 * Periodic task that repaints the whole table so time-based cells stay current.
	 */
	private class CallTimerTask extends TimerTask {
		public void run() {
			// TimerTask.run executes on the timer thread, so widget work is posted to the UI
			// thread with asyncExec instead of being done here.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A refresh posted just before the view closed may run after the table widget
					// is gone; this check skips it.
					if (!table.getViewer().getTable().isDisposed()) {
						//Refresh all queue objects
						table.refresh();
					}
				}
			});
		}
	}
	
	/**
	 * One constant per column plus NONE for no sort. Constant names are stored as the sort
	 * preference, so renaming one makes saved values fail in ColumnType.valueOf.
	 */
	public static enum ColumnType {
		NAME,
		EXTENSION,
		CALLS,
		AGENTS,
		AGENTS_ON_CALL,
		COMPLETED,
		ABANDONED,
		AVERAGE_HOLD_TIME,
		LONGEST_CURRENT_HOLD_TIME,
		MAX_CALLS,
		SERVICE_LEVEL,
		WEIGHT,
		NONE
	}

	/**
	 * Keeps only Queue rows whose getDisplay flag is set; any other element is filtered out.
	 */
	private class QueueFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentObj, Object obj) {
			if ((obj instanceof Queue) && ((Queue) obj).getDisplay()) {
				return true;
			}
			return false;
		}
	}
}
