package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageTextColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class AgentsTable extends Composite{
	private CustomTable table = null;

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
	private String tableShowHeaderPrefKey = null;
	private String tableShowLinesPrefKey = null;
	private String tableAlternateRowBackgroundPrefKey = null;
	private String tableFitColumnsPrefKey = null;
	private String tableFontSizePrefKey = null;
	private String tableRowHeightPrefKey = null;
	private String sortColumnPrefKey = null;
	private String sortDirectionPrefKey = null;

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


	private void configuerTable(){
		//Register the default values
		preferenceStore.setDefault(nameColumnIndexPrefKey, 0);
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
		table.setColumns(orderdColumnSet);

		// Hide the columns that are switched off in the preferences.
		if(!(preferenceStore.contains(nameColumnVisiblePrefKey) ? preferenceStore.getBoolean(nameColumnVisiblePrefKey) : preferenceStore.getDefaultBoolean(nameColumnVisiblePrefKey) )){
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
		setSortReversed(preferenceStore.contains(sortDirectionPrefKey) ? preferenceStore.getBoolean(sortDirectionPrefKey) : preferenceStore.getDefaultBoolean(sortDirectionPrefKey));
		setHeaderVisible(preferenceStore.contains(tableShowHeaderPrefKey) ? preferenceStore.getBoolean(tableShowHeaderPrefKey) : preferenceStore.getDefaultBoolean(tableShowHeaderPrefKey));
		setLinesVisible(preferenceStore.contains(tableShowLinesPrefKey) ? preferenceStore.getBoolean(tableShowLinesPrefKey) : preferenceStore.getDefaultBoolean(tableShowLinesPrefKey));
		setAlternateRowBackgroundEnabled(preferenceStore.contains(tableAlternateRowBackgroundPrefKey) ? preferenceStore.getBoolean(tableAlternateRowBackgroundPrefKey) : preferenceStore.getDefaultBoolean(tableAlternateRowBackgroundPrefKey) );
		setFitColumnsEnabled(preferenceStore.contains(tableFitColumnsPrefKey) ? preferenceStore.getBoolean(tableFitColumnsPrefKey) : preferenceStore.getDefaultBoolean(tableFitColumnsPrefKey) );
		setFontSize(preferenceStore.contains(tableFontSizePrefKey) ? preferenceStore.getInt(tableFontSizePrefKey) : preferenceStore.getDefaultInt(tableFontSizePrefKey));
		setRowHeight(preferenceStore.contains(tableRowHeightPrefKey) ? preferenceStore.getInt(tableRowHeightPrefKey) : preferenceStore.getDefaultInt(tableRowHeightPrefKey));
	}
}
