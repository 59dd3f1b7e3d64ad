package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageTextColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import java.util.Timer;
import java.util.TimerTask;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Table of queue agents. Its display settings are read from and written to
 * the preference store.
 */
public class AgentsTable extends Composite {

	private IWorkbenchPartSite viewSite = null;
	private CustomTable table = null;
	private Profile profile = null;
	private String profileId = null;
	private Queue queue = null;
	private String queueId = null;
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
	private Timer updateTimer = null;
	private IPreferenceStore preferenceStore = null;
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
	private String tableShowHeaderPrefKey = null;
	private String tableShowLinesPrefKey = null;
	private String tableAlternateRowBackgroundPrefKey = null;
	private String tableFitColumnsPrefKey = null;
	private String tableFontSizePrefKey = null;
	private String tableRowHeightPrefKey = null;
	private String sortColumnPrefKey = null;
	private String sortDirectionPrefKey = null;
	// Color and image resources

	private Clipboard clipboard = null;
	private static Color white = new Color(Display.getDefault(), 255, 255, 255);
	private static Color red = new Color(Display.getDefault(), 255, 0, 0);

	/**
	 * Create the composite
	 * 
	 * @param parent
	 */
	public AgentsTable(Composite parent, IWorkbenchPartSite viewSite,
			String profileId, Profile profile, String queueId,
			IPreferenceStore preferenceStore) {
		super(parent, SWT.BORDER);
		setBackground(white);
		setLayout(new FillLayout());
		this.profile = profile;
		this.profileId = profileId;
		this.queueId = queueId;
		this.viewSite = viewSite;
		this.preferenceStore = preferenceStore;
		clipboard = new Clipboard(parent.getDisplay());
		initilizePrefrenceKeys();
		buildTable();
		configuerTable();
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
		preferenceStore.setValue(sortColumnPrefKey,
				preferenceStore.getDefaultString(sortColumnPrefKey));
		preferenceStore.setValue(sortDirectionPrefKey,
				preferenceStore.getDefaultBoolean(sortDirectionPrefKey));

		table.dispose();
		buildTable();
		configuerTable();
		table.setInput(queue);
		this.layout(true);
	}

}
