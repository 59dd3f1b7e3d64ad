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
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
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
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Displays the calls linked to the extension of a queue member.
 *
 */
public class AgentCallsTable extends Composite {
	/**
	 * Holds an instance of the underlying custom table used to control the display
	 * of the queue's call table.
	 */
	private CustomTable table = null;
	/**
	 * Reference to the profile that has the queue call table.  
	 */
	private Profile profile = null;
	/**
	 * The identification name of the profile that this table is connected to.
	 * Used to hold the user preferences.
	 */
	private String profileId = null;
	/**
	 * The identification name of the queue that this table is linked to.
	 * Used to hold the user preferences.
	 */
	private String queueId = null;
	/**
	 * The identification name of the queue member this table is for.
	 * Used to hold the user preferences.
	 */
	private String memberId = null;
	/**
	 * Reference to the extension whose calls this table displays.
	 */
	private Extension extension = null;
	/**
	 * Column holding the status of the agent's calls.  Displayed as images.
	 */
	private CustomTableImageColumn callStatusColumn = null;
	/**
	 * Column holding the name of these calls.  Displayed as strings.
	 */
	private CustomTableTextColumn nameColumn = null;
	/**
	 * Column holding the number of these calls.  Displayed as strings.
	 */
	private CustomTableTextColumn numberColumn = null;
	/**
	 * Column holding the time these calls have been active.  Displayed as strings.
	 */
	private CustomTableTextColumn talkTimeColumn = null;
	/**
	 * Column holding the actions that can be done on these calls.  Displayed as buttons.
	 */
	private CustomTableButtonColumn actionsColumn = null;
	/**
	 * Keeps track of all call timers for this table.  There is one timer
	 * per call.
	 */
	private Hashtable<String, Timer> callTableTimers = null;
	/**
	 * Holds the stored user preferences for this table.
	 */
	private IPreferenceStore preferenceStore = null;
	private String callStatusColumnIndexPrefKey = null;
	private String nameColumnIndexPrefKey = null;
	private String numberColumnIndexPrefKey = null;
	private String talkTimeColumnIndexPrefKey = null;
	private String actionsColumnIndexPrefKey = null;
	private String callStatusColumnVisiblePrefKey = null;
	private String nameColumnVisiblePrefKey = null;
	private String numberColumnVisiblePrefKey = null;
	private String talkTimeColumnVisiblePrefKey = null;
	private String actionsColumnVisiblePrefKey = null;
	private String callStatusColumnWidthPrefKey = null;
	private String nameColumnWidthPrefKey = null;
	private String numberColumnWidthPrefKey = null;
	private String talkTimeColumnWidthPrefKey = null;
	private String actionsColumnWidthPrefKey = null;
	private String tableShowHeaderPrefKey = null;
	private String tableShowLinesPrefKey = null;
	private String tableAlternateRowBackgroundPrefKey = null;
	private String tableFitColumnsPrefKey = null;
	private String tableFontSizePrefKey = null;
	private String tableRowHeightPrefKey = null;
	private String sortColumnPrefKey = null;
	private String sortDirectionPrefKey = null;
	private Clipboard clipboard = null;
	
	/**
	 * The base color for the widget.
	 */
	private static Color white = new Color(
			Display.getDefault(), 255, 255, 255);
	/**
	 * Holds the set of columns that this table holds.
	 */
	public static enum ColumnType {
		/**
		 * Constant names are stored as the sort preference and read back with ColumnType.valueOf
		 * in configuerTable. Renaming a constant makes an already stored value throw
		 * IllegalArgumentException. NONE stands for "no sort column" and has no column of its own.
		 */
		CALL_STATUS, NAME, NUMBER, TALK_TIME, ACTIONS, NONE;
	}
	
	/**
	 * Initialize the object.  Stores all needed context objects.
	 * Create the table, manage the table's data, and configure the table's UI.
	 * @param parent The widget that this panel will be embedded in to.
	 * @param pid The identification name of the profile that this table is connected to.
	 * Used to hold the user preferences.
	 * @param p Reference to the profile that has the queue call table.
	 * @param qid The identification name of the queue that this table is linked to.
	 * Used to hold the user preferences.
	 * @param mid The identification name of the queue member this table is for.
	 * Used to hold the user preferences.
	 * @param ps Reference to the object that holds the stored user preferences for this table.
	 */
	public AgentCallsTable (Composite parent, String pid, Profile p, 
			String qid, String mid, IPreferenceStore ps) {
		super(parent, SWT.BORDER);

		// Setup the UI components.
		setBackground(white);
		this.setLayout(new FillLayout());
		
		profile = p;
		profileId = pid;
		queueId = qid;
		memberId = mid;
		preferenceStore = ps;

		callTableTimers = new Hashtable<String, Timer>();
		clipboard = new Clipboard(parent.getDisplay());
		
		// Order matters. The keys must exist before buildTable reads the width preferences, and
		// buildTable must create the columns before configuerTable orders and configures them.
		initilizePrefrenceKeys();

		buildTable();
		// configuerTable applies every setting through the public setters, which also write to the
		// preference store. After construction every table key therefore holds an explicit value.
		configuerTable();
		
		// Setup the listener that will get called when the panel gets disposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Need to cancel all the timers we have.
				stopAllCallTimers();
				// Each java.util.Timer runs its own non-daemon thread that lives until cancelled,
				// and the clipboard holds platform resources. Both must therefore be released here
				// when the panel goes away.
				clipboard.dispose();
			}
		});
	}
	
	/**
	 * Toggles the visibility of the header for this panel.
	 * Used by the panel's menu. 
	 * @param value True if the panel's header is to be visible, else false.
	 */
	public void setHeaderVisible(boolean value) {
		//Toggle the visibility of the table's header.
		//Save this selection in the user's preferences.
		table.setHeaderVisible(value);
		// Each setter both applies the change and persists it, and configuerTable reuses these
		// setters to restore saved settings.
		preferenceStore.setValue(tableShowHeaderPrefKey, value);
	}
	
	/**
	 * Determines if the table header is visible.  Used by the
	 * panel's menu.
	 * @return True if the header is visible, else false.
	 */
	public boolean isHeaderVisible() {
		return table.isHeaderVisible();
	}

	/**
	 * Toggles the line visibility of the panel.
	 * Used by the panel's menu. 
	 * @param value True if the panel's lines are to be visible, else false.
	 */
	public void setLinesVisible(boolean value) {
		//Toggle the visibility of the table's lines.
		//Save this selection in the user's preferences.
		table.setLinesVisible(value);
		preferenceStore.setValue(tableShowLinesPrefKey, value);
	}

	/**
	 * Determines if the table lines are visible. 
	 * Used by the panel's menu.
	 * @return True if the lines are visible, else false.
	 */
	public boolean areLinesVisible() {
		return table.areLinesVisible();
	}

	/**
	 * Toggles the alternate row background of this table. Used by the panel's menu.
	 * @param value True if the rows will be changed to view alternate colors, else false.	  
	 */
	public void setAlternateRowBackgroundEnabled(boolean value) {
		//Get the bank color to use - null will turn off alternate rows.
		//Set the alternate rows and store the selection in the user's preferences. 
		Color alternateBackgroundColor = (value ? ColorBank.ALT_LIST : null);
		// A null colour turns alternate rows off, and isAlternateRowBackgroundEnabled treats a
		// null colour as disabled.
		table.setAlternatingRowColor(alternateBackgroundColor);
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, value);
	}

	/**
	 * Determines if the table is using an alternate color for the rows.
	 * Used by the panel's menu.
	 * @return True if an alternate color is set, else false.
	 */
	public boolean isAlternateRowBackgroundEnabled() {
		if (table.getAlternatingRowColor() != null)
			return	true;
		else
			return false;
	}	
	
	/**
	 * Toggles the fit columns to table.  Used by the panel's menu. 
	 * @param value True if the columns are to fit to the table, else false.
	 */
	public void setFitColumnsEnabled(boolean value) {
		//Turn on/off the fitting of the columns to the table.
		//Save this selection in the user's preferences.
		table.setFitColumnsEnabled(value);
		preferenceStore.setValue(tableFitColumnsPrefKey, value);
	}
	
	/**
	 * Determines if the columns fit to the table.  
	 * Used by the panel's menu.
	 * @return True if the columns fit the table, else false.
	 */
	public boolean isFitColumnsEnabled() {
		return table.isFitColumnsEnabled();
	}

	/**
	 * Sets the font size of this table.
	 * @param value The font size in points.
	 */
	public void setFontSize(int value) {
		//Set the new font size in the table.
		//Save this selection in the user's preferences.
		table.setFontSize(value);
		preferenceStore.setValue(tableFontSizePrefKey, value);
	}
	
	/**
	 * Gets this table's font size.
	 * @return The font size in points. 
	 */
	public int getFontSize() {
		return table.getFontSize();
	}
	
	/**
	 * Gets the highest font size that is allowed for this table.
	 * @return The font size in points. 
	 */
	public int getFontSizeUpperLimit() {
		return table.getFontSizeUpperLimit();
	}

	/**
	 * Gets the smallest font size that is allowed for this table.
	 * @return The font size in points. 
	 */
	public int getFontSizeLowerLimit() {
		return table.getFontSizeLowerLimit();
	}	
	
	/**
	 * Sets this table's row height.
	 * @param value The height of the rows in this table.
	 */
	public void setRowHeight(int value) {
		//Set new row height.
		//Save this selection in the user's preferences.
		table.setRowHeight(value);
		preferenceStore.setValue(tableRowHeightPrefKey, value);
	}
	
	/**
	 * Gets the row height of this table.
	 * @return The row height of this table.
	 */
	public int getRowHeight() {
		return table.getRowHeight();
	}
	
	/**
	 * Resets this table to the default configuration.  Used on the panel's menu.
	 */
	public void resetToDefault() {
		//Remove the users preferences for the layout and set the default.
		preferenceStore.setValue(callStatusColumnIndexPrefKey, 
				preferenceStore.getDefaultInt(callStatusColumnIndexPrefKey));
		// Every stored setting is set back to its default before rebuilding, so configuerTable
		// restores the default layout.
		preferenceStore.setValue(nameColumnIndexPrefKey, 
				preferenceStore.getDefaultInt(nameColumnIndexPrefKey));
		preferenceStore.setValue(numberColumnIndexPrefKey, 
				preferenceStore.getDefaultInt(numberColumnIndexPrefKey));
		preferenceStore.setValue(talkTimeColumnIndexPrefKey, 
				preferenceStore.getDefaultInt(talkTimeColumnIndexPrefKey));
		preferenceStore.setValue(actionsColumnIndexPrefKey, 
				preferenceStore.getDefaultInt(actionsColumnIndexPrefKey));
		preferenceStore.setValue(callStatusColumnVisiblePrefKey, 
				preferenceStore.getDefaultBoolean(callStatusColumnVisiblePrefKey));
		preferenceStore.setValue(nameColumnVisiblePrefKey, 
				preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey));
		preferenceStore.setValue(numberColumnVisiblePrefKey, 
				preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey));
		preferenceStore.setValue(talkTimeColumnVisiblePrefKey, 
				preferenceStore.getDefaultBoolean(talkTimeColumnVisiblePrefKey));
		preferenceStore.setValue(actionsColumnVisiblePrefKey, 
				preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey));
		preferenceStore.setValue(callStatusColumnWidthPrefKey, 
				preferenceStore.getDefaultInt(callStatusColumnWidthPrefKey));
		preferenceStore.setValue(nameColumnWidthPrefKey, 
				preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
		preferenceStore.setValue(numberColumnWidthPrefKey, 
				preferenceStore.getDefaultInt(numberColumnWidthPrefKey));
		preferenceStore.setValue(talkTimeColumnWidthPrefKey, 
				preferenceStore.getDefaultInt(talkTimeColumnWidthPrefKey));
		preferenceStore.setValue(actionsColumnWidthPrefKey, 
				preferenceStore.getDefaultInt(actionsColumnWidthPrefKey));
		preferenceStore.setValue(tableShowHeaderPrefKey, 
				preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		preferenceStore.setValue(tableShowLinesPrefKey, 
				preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		preferenceStore.setValue(tableAlternateRowBackgroundPrefKey, 
				preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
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
		
		//Reset the table.
		table.dispose();
		//Rebuild the table and update it with the current data.
		buildTable();
		configuerTable();
		// The rebuilt table starts with no input, so the current extension is set again. Existing
		// call timers are not restarted because they keep running and refresh whichever table is
		// current.
		table.setInput(extension);
		
		this.layout(true);
	}
	
	/**
	 * Set the column visibility.  Called by the popup menu.
	 * @param t The type of column to change the visibility of.
	 * @param value True to make the column visible, false to turn
	 * column visibility off.
	 */
	public void setColumnVisible(ColumnType t, boolean value) {
		//Determine the type of column to make visible or invisible.
		//Save this selection in the user's preferences.
		if (value)
			table.showColumn(getColumnByType(t));
		else
			table.hideColumn(getColumnByType(t));

		String preferenceKey = "";
		switch (t) {
		case CALL_STATUS:
			preferenceKey = callStatusColumnVisiblePrefKey;
			break;
		case NAME:
			preferenceKey = nameColumnVisiblePrefKey;
			break;
		case NUMBER:
			preferenceKey = numberColumnVisiblePrefKey;
			break;
		case TALK_TIME:
			preferenceKey = talkTimeColumnVisiblePrefKey;
			break;
		case ACTIONS:
			preferenceKey = actionsColumnVisiblePrefKey;
			break;
		}
		preferenceStore.setValue(preferenceKey, value);
	}
	
	/**
	 * Determines if a column is visible.
	 * @param t The type of column to check the visibility of.
	 * @return True if the column is visible, else false.
	 */
	public boolean isColumnVisible(ColumnType t) {
		return table.isColumnVisible(getColumnByType(t));
	}
	
	/**
	 * Unifies the percentage of the total table width that a column takes up.
	 */
	public void normalizeColumns() {
		table.normalizeColumns();
	}
	
	/**
	 * Sets the extension that this table is for.  Called from the parent panel when needed.
	 * @param e The extension to display calls for.
	 */
	public void setExtension(Extension e) {
		// This is a reference comparison. Passing the same extension again does nothing, so its
		// timers are not restarted. Old timers are stopped before the switch so they stop
		// refreshing calls from the previous extension.
		if (extension != e) {
			//Stop all old call timers.
			stopAllCallTimers();
			
			//Update the extension's call table timers.
			//Have to setup a timer for each active call from this extension.
			extension = e;
			table.setInput(extension);
			// A null extension leaves the table empty and starts no timers.
			if (extension != null) {
				Enumeration<Call> callTableEnum = extension.getLinkedCalls().elements();
				while (callTableEnum.hasMoreElements())
					startCallTimer(callTableEnum.nextElement());
			}
		}
	}
	
	/**
	 * Adds a call to this table. Called from the parent panel.
	 * @param  c The call to add.
	 */
	public void addCall(Call c) {
		// Rows come from the extension's linked calls and not from the argument. The call must
		// already be in extension.getLinkedCalls() to appear, and the argument only drives the
		// talk-time timer.
		table.refresh();
		
		startCallTimer(c);
	}
	
	/**
	 * Removes a call.  Called from the parent panel.  
	 * @param id The call id of the call to remove from this table.
	 */
	public void removeCall(String id) {
		// The row disappears only once the extension no longer lists the call. The id is used only
		// to stop its timer.
		table.refresh();

		stopCallTimer(id);
	}
	
	/**
	 * Updates the call id of a call by moving its timer to the new id. 
	 * @param oldId The old id of the call to update.
	 * @param newId The new id of the call to set.
	 */
	public void updateCallId(String oldId, String newId) {
		// Update the timers.
		Timer timer = null;
		// The running timer and its task keep the same Call object. Only the map key changes, so a
		// later stopCallTimer(newId) or a duplicate check on newId finds it.
		if ((timer = callTableTimers.get(oldId)) != null) {
			callTableTimers.put(newId, timer);
			callTableTimers.remove(oldId);
		}
	}	
	
	/**
	 * Updates the status of a call.
	 * @param c The call to update the status of.
	 */
	public void updateCall(Call c) {
		table.refreshItem(c);
	}
	
	/**
	 * Refreshes all items in this table.
	 */
	public void refresh() {
		table.refresh();
	}
	
	/**
	 * Starts the timer for the call.  The timer is used to update the talk time label.
	 * @param call The call to monitor.
	 */
	private void startCallTimer(Call call) {
		// There is at most one timer per call id, so adding a call that already has a timer starts
		// no second one. The task runs at once and then every 1000 ms.
		if (callTableTimers.containsKey(call.getId()) != true) {
			Timer timer =  new Timer();
			callTableTimers.put(call.getId(), timer);
			timer.schedule(new CallTimerTask(call), 0, 1000);
		}
	}

	/**
	 * Stops and removes the timer for the call.
	 * @param id The call id to use to find the timer to stop.
	 */
	private void stopCallTimer(String id) {
		Timer callTableTimer = null;
		if ((callTableTimer = callTableTimers.get(id)) != null) {
			callTableTimer.cancel();
			callTableTimers.remove(id);
		}
	}
	
	/**
	 * Stops and removes all call timers from this table.
	 */
	private void stopAllCallTimers() {
		Enumeration<Timer> callTableTimerEnum = callTableTimers.elements();
		while (callTableTimerEnum.hasMoreElements())
			callTableTimerEnum.nextElement().cancel();
		
		// Timer.cancel only stops future runs. Refreshes already posted to the UI thread are
		// handled by the disposal check in CallTimerTask.
		callTableTimers = new Hashtable<String, Timer>();
	}
	
	/**
	 * Sets the column to be used for sorting, by its type.  
	 * @param t The type of column to sort on.
	 */
	public void setSortColumn(ColumnType t) {
		table.setSortingColumn(getColumnByType(t));
		
		preferenceStore.setValue(sortColumnPrefKey, t.toString());
	}
	
	/**
	 * Sets if the table is sorted in reverse order. 
	 * @param r True to have the table sorted in reverse order, else false.
	 */
	public void setSortReversed(boolean r) {
		table.setReverseSort(r);
		
		preferenceStore.setValue(sortDirectionPrefKey, r);
	}

	/**
	 * Constructs the table.  Have to define the content provider, column selection adapters, 
	 * drag/drop supports, and so on.   
	 */
	private void buildTable() {
		//Define the content provider for the table and the table itself.
		IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// Rows are the values of the extension's linked-call map. A null input gives an
				// empty table.
				if (inputElement != null)
					return ((Extension) inputElement).getLinkedCalls().values().toArray();
				else
					return new Object[0];
			}

			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		};
		
		// Define the selection adapter for this table.  Handles when the table is double-clicked.
		CustomTableSelectionAdapter selectionAdapter = new CustomTableSelectionAdapter() {
			public void doubleClicked(Object obj, int mouseButton) {
				// Only button 1 acts. The double-clicked call's channel is transferred from this
				// table's extension to the operator's selected originating extension, and nothing
				// happens unless both are set.
				if (mouseButton == 1) {
					Call call = (Call)obj;
					
					//Get the selected extension.
					Extension selectedOriginatingExtension = profile.getSelectedOriginatingExtension();
					
					//Make sure the selected extension and the extension for this table are both valid.
					if (selectedOriginatingExtension != null &&	extension != null)
					{
						//Make the action event for transfering the item. Doing a blind transfer
						profile.transferAction(call.getLinkedChannelId(), "extension", extension.getExtension(), 
								"extension", selectedOriginatingExtension.getExtension(), false);		
					}
				}
			}
		};
		
		//Saves the new column order in the user's preferences.
		CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter() {
			// Positions are written for every column on every reorder, not just the moved one, so
			// the stored indexes stay a complete set for configuerTable.
			public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
				for (int i = 0; i < newColumnOrder.length; i++) {
					
					if (newColumnOrder[i] == callStatusColumn)
						preferenceStore.setValue(callStatusColumnIndexPrefKey, i);
					else if (newColumnOrder[i] == nameColumn)
						preferenceStore.setValue(nameColumnIndexPrefKey, i);
					else if (newColumnOrder[i] == numberColumn)
						preferenceStore.setValue(numberColumnIndexPrefKey, i);
					else if (newColumnOrder[i] == talkTimeColumn)
						preferenceStore.setValue(talkTimeColumnIndexPrefKey, i);
					else if (newColumnOrder[i] == actionsColumn)
						preferenceStore.setValue(actionsColumnIndexPrefKey, i);
				}
			}
		};
		
		
		//Define the adapter for controlling the drag options for the table.
		CustomTableDragAdapter dragAdapter = new CustomTableDragAdapter() {
			public boolean canDrag(Object obj) {
				return true;
			}

			public Object getDragObject(Object obj) {
				return (Call) obj;
			}

			public Image getDragImage(Object obj) {
				return table.getRowImage(obj);
			}
			
			public Point getDragImageOffset(Object obj, Image image) {
				//Offset the drag image by the cursor position within the row.
				Table t = table.getViewer().getTable();
				Point cursorLocation = t.toControl(t.getDisplay().getCursorLocation());
				int headerHight = t.getHeaderHeight();

				// The y offset is the cursor's distance below the header, modulo the row image
				// height, which gives the cursor's position inside the row it is over. For
				// example, a 20 px header, 20 px rows and cursor y 65 give (65 - 20) % 20 = 5.
				return new Point(cursorLocation.x, (cursorLocation.y - headerHight) % image.getImageData().height);
			}

			public ByteArrayTransfer getTransferType(Object obj) {
				return CallTransfer.getInstance();	
			}
		};
		
		//Define the drop adapter for this table.
		//Handles the items dropped on the table.
		CustomTableDropAdapter dropAdapter = new CustomTableDropAdapter(){
			public void drop(TransferData transfer, Object obj, Object dropObject) {
				// Drops do nothing until an extension is set. Each branch needs both the matching
				// transfer type and the matching object class. Every branch also requires the
				// dropped item to belong to a profile with the same name as this extension's
				// profile.
				if (extension != null)
				{
					if (ExtensionTransfer.getInstance().isSupportedType(transfer) && 
							dropObject instanceof Extension) {
						//Dragged an extension on the table.
						//Get the extension.
						Extension origExtension = (Extension)dropObject;
						
						// make sure the dragged extension is in the same profile with the drop extension
						if (origExtension.getProfile().getName().equals(extension.getProfile().getName())
								&& !extension.getExtension().equals(origExtension.getExtension()))
						{
							//Make an action event.
							origExtension.getProfile().originateInsideAction(
									origExtension.getExtension(), extension.getExtension(), false);						
						}
					}  
					else if (CallTransfer.getInstance().isSupportedType(transfer) && 
							dropObject instanceof Call){		
						//Dragged a call on the table.
						//Get the call
						Call call = (Call)dropObject;
						//Check to see if it came from the same profile.
						if (call.getExtension().getProfile().getName().equals(extension.getProfile().getName()) &&
								extension != call.getExtension())
							//Actually transfer the call.
							extension.getProfile().transferAction(call.getLinkedChannelId(), "extension", call.getExtension().getExtension(), "extension", extension.getExtension(), false);
					}
					else if(QueueCallTransfer.getInstance().isSupportedType(transfer) && 
							dropObject instanceof Queue.QueueChannel){
						// Dragged a queue channel on the table.
						//Get the queue channel.
						Queue.QueueChannel queueCall = (Queue.QueueChannel)dropObject;
										
						// A queued channel is moved from its queue, named by the queue's name, to
						// this extension.
						if (queueCall.queue.getProfile().getName().equals(extension.getProfile().getName())){
							extension.getProfile().transferAction(queueCall.id, "queue", queueCall.queue.getName(),
									"extension", extension.getExtension(), false);
						}
					}		
					else if (HeldCallTransfer.getInstance().isSupportedType(transfer) &&
							dropObject instanceof HeldCall) {
						//Dragged a held call on the table.

						HeldCall heldCall = (HeldCall)dropObject;

						if (heldCall.getProfile().getName().equals(extension.getProfile().getName())){
							// A held call is transferred by its id with an empty source name.
							extension.getProfile().transferAction(heldCall.getId(), "hold", "", 
									"extension", extension.getExtension(), false);
						}
					}
					else if (ParkedCallTransfer.getInstance().isSupportedType(transfer) &&
							dropObject instanceof ParkedCall) {
						//Dragged a parked call on the table.

						ParkedCall parkedCall = (ParkedCall)dropObject;

						if (parkedCall.getProfile().getName().equals(extension.getProfile().getName())){
							// A parked call is retrieved by its lot number into this extension,
							// not through a transfer.
							extension.getProfile().unparkCallAction(extension.getExtension(), parkedCall.getLotNumber());
						}						
					}	
					else if (MeetMeUserCallTransfer.getInstance().isSupportedType(transfer) &&
							dropObject instanceof MeetMeRoom.MeetMeUser) {
						
						MeetMeRoom.MeetMeUser user = (MeetMeRoom.MeetMeUser)dropObject;
						
						// A conference user is moved out of the room, identified by the room
						// number, to this extension.
						if (user.room.getProfile().getName().equals(extension.getProfile().getName())){
							//Transfer the user to this table.
							extension.getProfile().transferAction(user.channelId, "meetMeRoom", 
									user.room.getNumber(), "extension", extension.getExtension(), false);
						}
					}
					else if(VoiceMailTransfer.getInstance().isSupportedType(transfer) &&
							dropObject instanceof Profile.VoiceMailItem) {
						Profile.VoiceMailItem voiceMail = (Profile.VoiceMailItem)dropObject;
						
						// The voice mail is played through this extension.
						if (voiceMail.profile.getName().equals(extension.getProfile().getName())) {
							
							String folderId = null;
							// Each folder maps to the lowercase name passed to
							// listenToVoiceMailAction. A folder without a case leaves folderId
							// null.
							switch (voiceMail.folder) {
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

							extension.getProfile().listenToVoiceMailAction(extension.getExtension(), 
									voiceMail.extension, folderId, voiceMail.id);
						}
					}
				}
			}
		};

		//Define button event for a button in this table.
		//Button will allow the user to start/stop recording the selected call.
		CustomTableButton recordButton = new CustomTableButton() {
			public boolean isVisible(Object obj) {
				// Button visibility follows the profile setting, so the button appears on every
				// row or on none.
				return profile.isRecordExtensionButtonEnabled();
			}
			
			public Image getImage(Object obj) {
				Call call = (Call) obj;
				return ImageBank.getImage((call.isRecording() ? "recordOn" : "recordOff"));
			}

			public String getToolTip(Object obj) {
				return Messages.QueueView_record_tooltip;
			}			
		};
		//Define the selection adapter for the button.   
		recordButton.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				Call call = (Call)obj;
				
				// Button 1 toggles recording based on the call's current recording state.
				if (mouseButton == 1) {
					if (call.isRecording())
						//Stop recording.
						profile.stopMonitorCallAction(call.getId(), extension.getExtension());
					else
						//Start recording.
						profile.monitorCallAction(call.getId(), extension.getExtension());						
				}
			}	
		});

		//Define button event for a button in this table.
		//Button will allow the user to barge into the call.
		CustomTableButton bargeButton = new CustomTableButton() {
			public boolean isVisible(Object obj) {
				return profile.isBargeExtensionButtonEnabled();
			}
			
			public Image getImage(Object obj) {
				return ImageBank.getImage("barge");
			}

			public String getToolTip(Object obj) {
				return Messages.QueueView_barge_tooltip;
			}			
		};
		//Define the selection adapter for the button.   
		bargeButton.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				Call call = (Call)obj;
				Extension selectedOriginatingExtension = null;
				
				// Barging needs a selected originating extension. It barges from that extension
				// into this extension's call.
				if (mouseButton == 1 && 
						(selectedOriginatingExtension = profile.getSelectedOriginatingExtension()) != null )
					//Barge into the call.
					profile.bargeAction(selectedOriginatingExtension.getExtension(), extension.getExtension(), call.getId());
			}	
		});		
		
		//Define the call status column, icons for local call, outside call, in queue call,
		//ringing no call, ringing with pending call. 
		preferenceStore.setDefault(callStatusColumnWidthPrefKey, 30);
		// The stored width is used if the user has resized the column, otherwise the default
		// registered just above. Width defaults are registered here, not in configuerTable,
		// because each column is constructed with its width before configuerTable runs.
		int width = (preferenceStore.contains(callStatusColumnWidthPrefKey) ? 
				preferenceStore.getInt(callStatusColumnWidthPrefKey) :
					preferenceStore.getDefaultInt(callStatusColumnWidthPrefKey));
		callStatusColumn = new CustomTableImageColumn("", width, false, true, false) {
			public Image getImage(Object obj) {
				return getCallStatusImage(((Call)obj));
			}
			
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Call call1 = (Call)obj1;
				Call call2 = (Call)obj2;
				Integer callStatus1 = new Integer(getNumericalCallStatusValue(call1));
				Integer callStatus2 = new Integer(getNumericalCallStatusValue(call2));
				
				if (reverse)
					return callStatus2.compareTo(callStatus1);
				else
					return callStatus1.compareTo(callStatus2);		
			}
		};
		//Header selection cycles the sorting on this column. 
		callStatusColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				// Repeated header clicks cycle through three states: sorted ascending on this
				// column, then reversed, then unsorted. Clicking a different column always
				// restarts at ascending.
				if (table.getSortingColumn() == callStatusColumn && table.isSortReversed())
					//Unset the sorting column.
					setSortColumn(ColumnType.NONE);
				else if (table.getSortingColumn() == callStatusColumn && table.isSortReversed() != true)
					// Already the sorting column, now sort reversed.
					setSortReversed(true);
				else {
					// Set the new sorting column, not reversed.
					setSortColumn(ColumnType.CALL_STATUS);
					// The column is set before the direction, and both are written to the
					// preferences, so the stored sort state matches what is shown.
					setSortReversed(false);
				}
			}
		});
		//Define the column sizing event for this column.
		callStatusColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int widthPx) {
				preferenceStore.setValue(callStatusColumnWidthPrefKey, widthPx);
			}
		});
		// Allows items to be dragged on or off the column.
		callStatusColumn.setDropAdapter(dropAdapter);
		callStatusColumn.setDragAdapter(dragAdapter);

		
		//Define the name column, showing the name of the other party of the call.
		preferenceStore.setDefault(nameColumnWidthPrefKey, 100);
		width = (preferenceStore.contains(nameColumnWidthPrefKey) ? 
				preferenceStore.getInt(nameColumnWidthPrefKey) :
					preferenceStore.getDefaultInt(nameColumnWidthPrefKey));
		nameColumn = new CustomTableTextColumn(Messages.QueueView_caller_id_name_column_label, width, 
				true, true, false, 5, false) {
			public String getText(Object obj) {
				return ((Call)obj).getTalkingToName();
			}
			
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Call call1 = (Call)obj1;
				Call call2 = (Call)obj2;
				
				if (reverse)
					return call2.getTalkingToName().compareToIgnoreCase(call1.getTalkingToName());
				else
					return call1.getTalkingToName().compareToIgnoreCase(call2.getTalkingToName());
			}			
		};
		//Header selection cycles the sorting on this column.
		nameColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == nameColumn && table.isSortReversed())
					//Unset the sorting column.
					setSortColumn(ColumnType.NONE);
				else if (table.getSortingColumn() == nameColumn && table.isSortReversed() != true)
					// Already the sorting column, now sort reversed.
					setSortReversed(true);
				else {
					// Set the new sorting column, not reversed.
					setSortColumn(ColumnType.NAME);
					setSortReversed(false);
				}
			}
		});
		//Define the column sizing event for this column.
		nameColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int widthPx) {
				preferenceStore.setValue(nameColumnWidthPrefKey, widthPx);
			}
		});
		nameColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3)
					openTextCopyMenu(nameColumn, obj);
			}
		});
		// Allows items to be dragged on or off the column.
		nameColumn.setDropAdapter(dropAdapter);
		nameColumn.setDragAdapter(dragAdapter);
		
		
		//Define the number column, showing the number of the other party of the call.
		preferenceStore.setDefault(numberColumnWidthPrefKey, 100);
		width = (preferenceStore.contains(numberColumnWidthPrefKey) ? 
				preferenceStore.getInt(numberColumnWidthPrefKey) :
					preferenceStore.getDefaultInt(numberColumnWidthPrefKey));
		numberColumn = new CustomTableTextColumn(Messages.QueueView_caller_id_number_column_label, width, 
				true, true, false, 5, false) {
			public String getText(Object obj) {
				// The displayed number is masked, but sorting below uses the raw number. The order
				// therefore follows the unmasked value, and copying the cell copies the masked
				// text.
				return Utilities.maskPhoneNumber(((Call)obj).getTalkingToNumber());
			}
			
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Call call1 = (Call)obj1;
				Call call2 = (Call)obj2;
				
				if (reverse)
					return call2.getTalkingToNumber().compareToIgnoreCase(call1.getTalkingToNumber());
				else
					return call1.getTalkingToNumber().compareToIgnoreCase(call2.getTalkingToNumber());
			}			
		};
		//Header selection cycles the sorting on this column.
		numberColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == numberColumn && table.isSortReversed())
					//Unset the sorting column.
					setSortColumn(ColumnType.NONE);
				else if (table.getSortingColumn() == numberColumn && table.isSortReversed() != true)
					// Already the sorting column, now sort reversed.
					setSortReversed(true);
				else {
					// Set the new sorting column, not reversed.
					setSortColumn(ColumnType.NUMBER);
					setSortReversed(false);
				}
			}
		});
		//Define the column sizing event for this column.
		numberColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int widthPx) {
				preferenceStore.setValue(numberColumnWidthPrefKey, widthPx);
			}
		});
		numberColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3)
					openTextCopyMenu(numberColumn, obj);
			}
		});
		// Allows items to be dragged on or off the column.
		numberColumn.setDropAdapter(dropAdapter);
		numberColumn.setDragAdapter(dragAdapter);
		
		
		//Define the talk time column.  This is the length of time for each call.
		preferenceStore.setDefault(talkTimeColumnWidthPrefKey, 100);
		width = (preferenceStore.contains(talkTimeColumnWidthPrefKey) ? 
				preferenceStore.getInt(talkTimeColumnWidthPrefKey) :
					preferenceStore.getDefaultInt(talkTimeColumnWidthPrefKey));
		talkTimeColumn = new CustomTableTextColumn(Messages.QueueView_talk_time_column_label, width, 
				true, true, false, 5, false) {
			public String getText(Object obj) {
				// Talk time is whole seconds between the linked time and now, truncated by integer
				// division. For example, a call linked 90,700 ms ago shows 90 s. Math.abs keeps
				// the value positive if the linked time is later than the local clock.
				return Utilities.parseTime(Math.abs((((Call)obj).getLinkedTime() - (new Date()).getTime()) / 1000));
			}
			
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				Call call1 = (Call)obj1;
				Call call2 = (Call)obj2;
				
				// An earlier linked time means a longer talk time, so the ascending order lists
				// the longest calls first. For example, calls linked at 1000 ms and 5000 ms sort
				// as 1000 first. The default reversed sort lists the most recently linked call
				// first.
				if (reverse)
					return (new Long(call2.getLinkedTime())).compareTo((new Long(call1.getLinkedTime())));	
				else
					return (new Long(call1.getLinkedTime())).compareTo((new Long(call2.getLinkedTime())));	
			}			
		};
		//Header selection cycles the sorting on this column.
		talkTimeColumn.addHeaderSelectionAdapter(new CustomTableHeaderSelectionAdapter() {
			public void headerSelected() {
				if (table.getSortingColumn() == talkTimeColumn && table.isSortReversed())
					//Unset the sorting column.
					setSortColumn(ColumnType.NONE);
				else if (table.getSortingColumn() == talkTimeColumn && table.isSortReversed() != true)
					// Already the sorting column, now sort reversed.
					setSortReversed(true);
				else {
					// Set the new sorting column, not reversed.
					setSortColumn(ColumnType.TALK_TIME);
					setSortReversed(false);
				}
			}
		});
		//Define the column sizing event for this column.
		talkTimeColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {
			public void columnResized(int widthPx) {
				preferenceStore.setValue(talkTimeColumnWidthPrefKey, widthPx);
			}
		});
		talkTimeColumn.addSelectionAdapter(new CustomTableSelectionAdapter() {
			public void clicked(Object obj, int mouseButton) {
				if (mouseButton == 3)
					openTextCopyMenu(talkTimeColumn, obj);
			}
		});
		// Allows items to be dragged on or off the column.
		talkTimeColumn.setDropAdapter(dropAdapter);
		talkTimeColumn.setDragAdapter(dragAdapter);
		
		
		//Define the actions column.
		//Configure the actions column title.
		preferenceStore.setDefault(actionsColumnWidthPrefKey, 60);
		width = (preferenceStore.contains(actionsColumnWidthPrefKey) ? 
				preferenceStore.getInt(actionsColumnWidthPrefKey) :
					preferenceStore.getDefaultInt(actionsColumnWidthPrefKey));
		actionsColumn = new CustomTableButtonColumn(Messages.QueueView_actions_column_label, width, 
				false, true, false, new CustomTableButton[] {
				recordButton, bargeButton }, 5);
		actionsColumn.setButtonHoverOverlayImage(ImageBank.getImage("buttonHoverOverlay"));
		actionsColumn.setButtonPressedOverlayImage(ImageBank.getImage("buttonPushOverlay"));
			
		// Create the table.  On Mac OS the table allows multiple selection and selection is enabled.
		if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION |
					SWT.MULTI, contentProvider);
			table.setSelectionEnabled(true);
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		} else {
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION, contentProvider);
			table.setSelectionEnabled(false);
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		}
		
		table.addSelectionAdapter(selectionAdapter);
		table.addColumnReorderAdapter(columnReorderAdapter);
		// The drop types listed here must match the branches in dropAdapter. A type left out here
		// is never delivered there.
		table.setDropSupport(new Transfer[] {ExtensionTransfer.getInstance(),
				VoiceMailTransfer.getInstance(), HeldCallTransfer.getInstance(), CallTransfer.getInstance(),
				QueueCallTransfer.getInstance(), MeetMeUserCallTransfer.getInstance(), ParkedCallTransfer.getInstance()}, dropAdapter);
		// Only calls can be dragged out, matching the CallTransfer returned by getTransferType.
		table.setDragSupport(new Transfer[] {CallTransfer.getInstance()});
	}
	
	/**
	 * Configures the table's defaults.
	 */
	private void configuerTable() {
		// Setup the defaults.
		preferenceStore.setDefault(callStatusColumnIndexPrefKey, 0);
		preferenceStore.setDefault(nameColumnIndexPrefKey, 1);
		preferenceStore.setDefault(numberColumnIndexPrefKey, 2);
		preferenceStore.setDefault(talkTimeColumnIndexPrefKey, 3);
		preferenceStore.setDefault(actionsColumnIndexPrefKey, 4);
		preferenceStore.setDefault(callStatusColumnVisiblePrefKey, true);
		preferenceStore.setDefault(nameColumnVisiblePrefKey, true);
		preferenceStore.setDefault(numberColumnVisiblePrefKey, true);
		preferenceStore.setDefault(talkTimeColumnVisiblePrefKey, true);
		preferenceStore.setDefault(actionsColumnVisiblePrefKey, true);
		preferenceStore.setDefault(tableShowHeaderPrefKey, true);	
		preferenceStore.setDefault(tableShowLinesPrefKey, false);	
		// The alternate row colour is applied as ColorBank.ALT_LIST when this is true.
		preferenceStore.setDefault(tableAlternateRowBackgroundPrefKey, true);
		preferenceStore.setDefault(tableFitColumnsPrefKey, true);
		preferenceStore.setDefault(tableFontSizePrefKey, 8);
		preferenceStore.setDefault(tableRowHeightPrefKey, 20);
		// The default sort is talk time reversed, which puts the most recently linked call at the
		// top.
		preferenceStore.setDefault(sortColumnPrefKey, ColumnType.TALK_TIME.toString());
		preferenceStore.setDefault(sortDirectionPrefKey, true);

		// Create the ordered list of columns.
		CustomTableColumn[] orderdColumnSet = new CustomTableColumn[5];
		// Each stored index picks the array slot for its column, so the five index preferences
		// must together be a permutation of 0 to 4. A value outside that range throws
		// ArrayIndexOutOfBoundsException. Two columns sharing an index leave one slot null and
		// drop the other column. The reorder adapter in buildTable keeps this true by writing all
		// five positions on every reorder.
		orderdColumnSet[(preferenceStore.contains(callStatusColumnIndexPrefKey) ?
				preferenceStore.getInt(callStatusColumnIndexPrefKey) :
					preferenceStore.getDefaultInt(callStatusColumnIndexPrefKey))] = 
						callStatusColumn;
		
		orderdColumnSet[(preferenceStore.contains(nameColumnIndexPrefKey) ?
				preferenceStore.getInt(nameColumnIndexPrefKey) :
					preferenceStore.getDefaultInt(nameColumnIndexPrefKey))] = 
						nameColumn;
		
		orderdColumnSet[(preferenceStore.contains(numberColumnIndexPrefKey) ?
				preferenceStore.getInt(numberColumnIndexPrefKey) :
					preferenceStore.getDefaultInt(numberColumnIndexPrefKey))] = 
						numberColumn;
		
		orderdColumnSet[(preferenceStore.contains(talkTimeColumnIndexPrefKey) ?
				preferenceStore.getInt(talkTimeColumnIndexPrefKey) :
					preferenceStore.getDefaultInt(talkTimeColumnIndexPrefKey))] = 
						talkTimeColumn;		
		
		orderdColumnSet[(preferenceStore.contains(actionsColumnIndexPrefKey) ?
				preferenceStore.getInt(actionsColumnIndexPrefKey) :
					preferenceStore.getDefaultInt(actionsColumnIndexPrefKey))] = 
						actionsColumn;
		
		table.setColumns(orderdColumnSet);
		
		// Set the visibility of the columns.
		if (preferenceStore.contains(callStatusColumnVisiblePrefKey) ?
				!preferenceStore.getBoolean(callStatusColumnVisiblePrefKey) : 
				!preferenceStore.getDefaultBoolean(callStatusColumnVisiblePrefKey))
			setColumnVisible(ColumnType.CALL_STATUS, false);
		// Columns are only ever hidden here, so a column stays visible unless its stored or
		// default flag is false.
		if (preferenceStore.contains(nameColumnVisiblePrefKey) ?
				!preferenceStore.getBoolean(nameColumnVisiblePrefKey) : 
				!preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey))
			setColumnVisible(ColumnType.NAME, false);
		if (preferenceStore.contains(numberColumnVisiblePrefKey) ?
				!preferenceStore.getBoolean(numberColumnVisiblePrefKey) : 
				!preferenceStore.getDefaultBoolean(numberColumnVisiblePrefKey))
			setColumnVisible(ColumnType.NUMBER, false);
		if (preferenceStore.contains(talkTimeColumnVisiblePrefKey) ?
				!preferenceStore.getBoolean(talkTimeColumnVisiblePrefKey) : 
				!preferenceStore.getDefaultBoolean(talkTimeColumnVisiblePrefKey))
			setColumnVisible(ColumnType.TALK_TIME, false);
		if (preferenceStore.contains(actionsColumnVisiblePrefKey) ?
				!preferenceStore.getBoolean(actionsColumnVisiblePrefKey) : 
				!preferenceStore.getDefaultBoolean(actionsColumnVisiblePrefKey))
			setColumnVisible(ColumnType.ACTIONS, false);
		
		// Configure the sorting.
		setSortColumn(ColumnType.valueOf(preferenceStore.contains(sortColumnPrefKey) ?
				preferenceStore.getString(sortColumnPrefKey): 
					preferenceStore.getDefaultString(sortColumnPrefKey)));
		// The direction is applied after the sort column set just above, and both fall back to the
		// defaults registered at the top of this method.
		setSortReversed(preferenceStore.contains(sortDirectionPrefKey) ? 
				preferenceStore.getBoolean(sortDirectionPrefKey) :
					preferenceStore.getDefaultBoolean(sortDirectionPrefKey));

		// Setup the check options for the menu.
		setHeaderVisible(preferenceStore.contains(tableShowHeaderPrefKey) ?
				preferenceStore.getBoolean(tableShowHeaderPrefKey) :
					preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));	
		setLinesVisible(preferenceStore.contains(tableShowLinesPrefKey) ?
				preferenceStore.getBoolean(tableShowLinesPrefKey) :
					preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));	
		
		setAlternateRowBackgroundEnabled(preferenceStore.contains(tableAlternateRowBackgroundPrefKey) ?
				preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey) :
					preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey));
		setFitColumnsEnabled(preferenceStore.contains(tableFitColumnsPrefKey) ?
				preferenceStore.getBoolean(tableFitColumnsPrefKey) :
					preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey));
		setFontSize(preferenceStore.contains(tableFontSizePrefKey) ?
				preferenceStore.getInt(tableFontSizePrefKey) :
					preferenceStore.getDefaultInt(tableFontSizePrefKey));
		setRowHeight(preferenceStore.contains(tableRowHeightPrefKey) ?
				preferenceStore.getInt(tableRowHeightPrefKey) :
					preferenceStore.getDefaultInt(tableRowHeightPrefKey));	
	}
	
	/**
	 * Initializes all user preference keys, made unique by the profile, queue and member ids.
	 * This allows multiple queue tables to be open.
	 */
	private void initilizePrefrenceKeys() {
		// Keys are the setting name followed by profile, queue and member ids joined with dots,
		// for example AgentsCallsTableFontSize.p.q.m. Each member's table therefore keeps its own
		// settings.
		callStatusColumnIndexPrefKey = "AgentsCallsTableCallStatusColumnIndex." + profileId + '.' + queueId + '.' + memberId;
		nameColumnIndexPrefKey = "AgentsCallsTableNameColumnIndex." + profileId + '.' + queueId + '.' + memberId;
		numberColumnIndexPrefKey = "AgentsCallsTableNumberColumnIndex." + profileId + '.' + queueId + '.' + memberId;
		talkTimeColumnIndexPrefKey = "AgentsCallsTableTalkTimeColumnIndex." + profileId + '.' + queueId + '.' + memberId;
		actionsColumnIndexPrefKey = "AgentsCallsTableActionsColumnIndex." + profileId + '.' + queueId + '.' + memberId;
		callStatusColumnVisiblePrefKey = "AgentsCallsTableCallStatusColumnVisible." + profileId + '.' + queueId + '.' + memberId;
		nameColumnVisiblePrefKey = "AgentsCallsTableNameColumnVisible." + profileId + '.' + queueId + '.' + memberId;
		numberColumnVisiblePrefKey = "AgentsCallsTableNumberColumnVisible." + profileId + '.' + queueId + '.' + memberId;
		talkTimeColumnVisiblePrefKey = "AgentsCallsTableTalkTimeColumnVisible." + profileId + '.' + queueId + '.' + memberId;
		actionsColumnVisiblePrefKey = "AgentsCallsTableActionsColumnVisible." + profileId + '.' + queueId + '.' + memberId;
		callStatusColumnWidthPrefKey = "AgentsCallsTableCallStatusColumnWidth." + profileId + '.' + queueId + '.' + memberId;
		nameColumnWidthPrefKey = "AgentsCallsTableNameColumnWidth." + profileId + '.' + queueId + '.' + memberId;
		numberColumnWidthPrefKey = "AgentsCallsTableNumberColumnWidth." + profileId + '.' + queueId + '.' + memberId;
		talkTimeColumnWidthPrefKey = "AgentsCallsTableTalkTimeColumnWidth." + profileId + '.' + queueId + '.' + memberId;
		actionsColumnWidthPrefKey = "AgentsCallsTableActionsColumnWidth." + profileId + '.' + queueId + '.' + memberId;
		tableShowHeaderPrefKey = "AgentsCallsTableShowHeader." + profileId + '.' + queueId + '.' + memberId;
		tableShowLinesPrefKey = "AgentsCallsTableShowLines." + profileId + '.' + queueId + '.' + memberId;
		tableAlternateRowBackgroundPrefKey = "AgentsCallsTableAlternateRowBackground." + profileId + '.' + queueId + '.' + memberId;
		tableFitColumnsPrefKey = "AgentsCallsTableFitColumns." + profileId + '.' + queueId + '.' + memberId;
		tableFontSizePrefKey = "AgentsCallsTableFontSize." + profileId + '.' + queueId + '.' + memberId;
		tableRowHeightPrefKey = "AgentsCallsTableRowHeight." + profileId + '.' + queueId + '.' + memberId;
		sortColumnPrefKey = "AgentsCallsTableSortColumn." + profileId + '.' + queueId + '.' + memberId;
		sortDirectionPrefKey = "AgentsCallsTableSortReversed." + profileId + '.' + queueId + '.' + memberId;
	}
	
	/**
	 * Opens the cell/row text copy popup menu.
	 * @param column The column that was selected.
	 * @param obj The object that was selected from the column and is to be copied.
	 */
	private void openTextCopyMenu(final CustomTableTextColumn column, final Object obj) {
		Shell s = new Shell(table.getViewer().getTable().getDisplay());
		Menu m = new Menu(s, SWT.POP_UP);
		QueueView.disposeShellWhenHidden(m);
		
		// Setup the menu item to copy the cell.
		final MenuItem copyCell = new MenuItem(m, SWT.PUSH);
		copyCell.setText(Messages.QueueView_copy_cell_label);
		copyCell.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[]{column.getText(obj)}, new Transfer[]{textTransfer});		
			}
		});

		// Setup the menu item to copy the row.
		final MenuItem copyRow = new MenuItem(m, SWT.PUSH);
		copyRow.setText(Messages.QueueView_copy_row_label);
		copyRow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String text = "";
				
				CustomTableColumn[] columns = table.getColumns();
				for (int i = 0; i < columns.length; i++)
					if (columns[i] instanceof CustomTableTextColumn && table.isColumnVisible(columns[i])) {
						CustomTableTextColumn textColumn = (CustomTableTextColumn)columns[i];
						text += textColumn.getName() + ":" + textColumn.getText(obj) + " ";
					}
				
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[]{text.trim()}, new Transfer[]{textTransfer});		
			}
		});
		
		m.setVisible(true);
	}
	
	/**
	 * Returns the column reference for the specified column type.
	 * @param type The type of column the reference is needed for.
	 * @return Reference to the specified type of column.
	 */
	private CustomTableColumn getColumnByType(ColumnType type) {
		switch (type) {
		case CALL_STATUS:
			return callStatusColumn;
		case NAME:
			return nameColumn;
		case NUMBER:
			return numberColumn;
		case TALK_TIME:
			return talkTimeColumn;
		case ACTIONS:
			return actionsColumn;
		}
		
		// NONE, or any type without a case, maps to null. setSortColumn(ColumnType.NONE) relies on
		// this to pass null to setSortingColumn and so clear sorting.
		return null;
	}
	
	/**
	 * Gets the numeric value that corresponds to the status of a specified call.
	 * @param call The call to get the numeric value of.
	 * @return The numeric value that corresponds to the status of a specified call.
	 */
	private static int getNumericalCallStatusValue(Call call) {
		// The sort order is queue-linked 0, outside-linked 1, local-linked 2, ringing 3, pending
		// 4. Any other status gets -1 and sorts before all of them when not reversed.
		switch (call.getCallStatus()) {
		case LOCAL_LINKED:
			return 2;
		case OUTSIDE_LINKED:
			return 1;
		case QUEUE_LINKED:
			return 0;
		case RINGING:
			return 3;
		case PENDING:
			return 4;
		}
		
		return -1;
	}

	/**
	 * Gets the image that corresponds to the status of the specified call.
	 * @param call The call to get the image of.
	 * @return The image that corresponds to the status of the specified call.
	 */
	private Image getCallStatusImage(Call call) {
		// A status without a case shows no image.
		switch (call.getCallStatus()) {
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
		}
		
		return null;
	}
	
	/**
	 * Class that will refresh the item of a call every second.
	 */
	private class CallTimerTask extends TimerTask {
		private Call call = null;
		
		/**
		 * Creates the timer task.
		 * @param call The call to refresh the item of.
		 */
		public CallTimerTask(Call call) {
			this.call = call;
		}
		
		/**
		 * Refresh the call item.
		 */
		public void run() {
			// TimerTask.run executes on the timer's own thread, and SWT widgets may only be
			// touched from the UI thread, so the refresh is posted with asyncExec instead of being
			// done here.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A refresh already queued can still run after the timers are cancelled or the
					// widget is disposed, so the table is checked first. The field table is read
					// when the runnable executes, so after resetToDefault the running timers
					// refresh the rebuilt table.
					if (table.getViewer().getTable().isDisposed() != true)
						table.refreshItem(call);
				}
			});
		}
	}
}
