package com.evleren.operatorpanel.queueplugin.views;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.PauseReasonShell;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageTextColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class AgentsTable extends Composite {

	private Profile profile = null;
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

	public void openMemberMenu(final QueueMember member) {
		final Extension extension = member.getExtension();

		Shell shell = new Shell(Display.getDefault());
		Menu menu = new Menu(shell, SWT.POP_UP);

		if (member.isDynamic()
				|| ((extension != null) && (member.getLocation().toLowerCase()
						.startsWith("agent")))) {
			MenuItem logOffItem = new MenuItem(menu, SWT.PUSH);
			logOffItem.setText(Messages.QueueView_log_off_label);
			logOffItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if (member.isDynamic()) {
						profile.changeDynamicAgentLoginStatusAction(extension
								.getExtension(), queueId, -1);
					} else {
						profile.changeAgentLoginStatusAction(extension
								.getExtension(), member.getLocation()
								.toLowerCase().replace("agent/", ""));
					}
				}
			});
		}

		if (extension != null) {
			MenuItem pauseItem = new MenuItem(menu, SWT.CHECK);
			pauseItem.setText(Messages.QueueView_pause_label);
			pauseItem.setSelection(member.isPaused());
			pauseItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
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
					PenaltyShell penaltyShell = new PenaltyShell(member);
					penaltyShell.open();
				}
			});
		}
		menu.setVisible(true);
	}

	private static Call getQueueMembersTopCall(QueueMember member) {
		Extension extension = null;
		if ((extension = member.getExtension()) == null
				|| extension.getCallStack().isEmpty()) {
			return null;
		}
		return extension.getCallStack().get(0);
	}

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
			case OUT:
				return extension.getNote().equals("") ? ImageBank
						.getImage("userAway") : ImageBank
						.getImage("userAwayNote");
			}
		}

		return null;
	}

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

	public enum ColumnType {
		NAME, CALL_STATUS, EXTENSION, AGENT_NAME, TALKING_TO_NAME, TALKING_TO_NUMBER, TALK_TIME, AVAILABILITY, AGENT_STATUS, CALLS_TAKEN, LAST_CALL_TIME, IDLE_TIME, PAUSED_TIME, PAUSE_REASON, PENALTY, AGENT_LOCATION, TYPE, ACTIONS, NONE
	};
}
