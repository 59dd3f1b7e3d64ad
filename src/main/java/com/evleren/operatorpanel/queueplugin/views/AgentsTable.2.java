package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.customtable.CustomTable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public class AgentsTable extends Composite {
	
	private CustomTable table = null;
	private Queue queue = null;
	
	private IPreferenceStore preferenceStore = null;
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
			this.preferenceStore.setValue(prefKey, on);
	}
	
	public boolean isColumnVisible(ColumnType type) {
		return table.isColumnVisible(getColumnByType(type));
	}
	
	public void normalizeColumns() {
		this.table.normalizeColumns();
	}
	
	public void setQueue(Queue q) {
		this.queue = q;
		this.table.setInput(this.queue);
	}
	
	public void addMember(QueueMember member) {
		this.table.refresh();
	}
	
	public void removeMember(String memberId) {
		this.table.refresh();
	}
	
	public void updateMember(QueueMember member) {
		this.table.refreshItem(member);
	}
	
	public void refresh() {
		this.table.refresh();
	}
	
	public void setSortColumn(ColumnType type) {
		this.table.setSortingColumn(getColumnByType(type));
		this.preferenceStore.setValue(this.sortColumnPrefKey, type.toString());
	}
	
	public void setSortReversed(boolean flag) {
		this.table.setReverseSort(flag);
		this.preferenceStore.setValue(this.sortDirectionPrefKey, flag);
	}
}
