/*
 * Shows one call queue of one connection profile as an Eclipse view with three panels: queue
 * statistics, the calls waiting in the queue, and the queue's agents. The view's secondary id
 * supplies the profile and queue ids, and setQueue binds the panels to the matching Queue object
 * or blanks them when it is null. The view registers itself as a property listener on the core,
 * the profile, the queue, each member and each member's extension, top call and availability
 * status. Each event is run on the UI thread and dispatched by property name to a table refresh, a
 * statistics recount or a listener rewiring. A queue whose display flag is false is not bound; a
 * separate listener waits for that flag to turn true.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.connectioncoreplugin.model.UserAvailabilityStatus;
import com.evleren.operatorpanel.connectioncoreplugin.model.Utilities;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

public class QueueDetailView extends ViewPart implements IPropertyChangeListener {

	/**
	 * Watches a queue that exists but has its display flag off, so the view can bind to it once
	 * the flag turns on. Only a displayUpdated event with the flag now true has any effect; a
	 * display-false update is ignored here.
	 */
	private class QueueDisplayListener implements IPropertyChangeListener {
		
		public void propertyChange(final PropertyChangeEvent event) {
			
			// SWT widgets may only be touched from the UI thread and model events may arrive on
			// other threads, so the work is handed to the display; syncExec blocks the notifying
			// thread until the UI update has finished.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {

					if(event.getProperty().equals("displayUpdated")) {
						Queue queue = (Queue) event.getSource();

						if(queue.getDisplay()) {
							
							setQueue(queue);
							// Detaching after binding stops further display toggles from rebinding
							// the view through this path, and clearing the field keeps
							// cleanAllListeners from trying to remove it again.
							queue.removeQueueModificationListener(queueDisplayListener);
							displayListenerQueue = null;
						}
					}
					
				}
			});
		}

	};
	
	private Composite parent = null;
	/**
	 * Taken from the view's secondary id and used in the part name, in the preference key and to
	 * build the tables.
	 */
	private String profileId = null;
	private Profile profile = null;
	/**
	 * Matched against queue names in queueAdded and queueRemoved events; replaced when a
	 * queueNameUpdated event arrives.
	 */
	private String queueId = null;
	/**
	 * The queue the panels currently show, or null when the profile is disconnected, the queue was
	 * removed or its display flag is off.
	 */
	private Queue queue = null;

	// Subviews
	private QueueCallsTable callsTable = null;
	private AgentsTable agentsTable = null;
	
	// Statistics composite
	private Label statisticsLabel = null;
	private Label completedLabel = null;
	private Label completedValue = null;
	private Label abandonedLabel = null;
	private Label abandonedValue = null;
	private Label serviceLevelLabel = null;
	private Label serviceLevelValue = null;

	private Label callsLabel = null;
	private Label callsValue = null;
	private Label averageHoldTimeLabel = null;
	private Label averageHoldTimeValue = null;

	private Label agentsLabel = null;
	private Label agentsValue = null;
	private Label onCallLabel = null;
	private Label onCallValue = null;
	
	// Layout
	private SashForm mainForm = null;
	private SashForm subForm = null;
	
	private Composite mainStatisticsComposite = null;
	private Composite statisticsComposite = null;
	private Composite callsComposite = null;
	private Composite agentsComposite = null;

	/**
	 * Current statistics-panel font size in points; the font menu uses it to tick the matching
	 * radio item.
	 */
	private int statisticsTableFontSize = 8;
	/**
	 * The statistics font menu offers sizes from this lower limit to the upper limit in steps of
	 * 2, so 8, 10, 12, 14 and 16.
	 */
	private static int statisticsTableFontSizeLowerLimit = 8;
	private static int statisticsTableFontSizeUpperLimit = 16;
	
	// Registries
	private Hashtable<String, QueueMember> memberRegisrty = new Hashtable<String, QueueMember>();
	/**
	 * Like the member registry above it, each registry maps a member location to the object this
	 * view is currently registered on for that member; the entries exist so each listener can be
	 * removed again when a member, its extension or its top call changes, or when the queue is
	 * unbound.
	 */
	private Hashtable<String, Extension> memberExtensionRegisrty = new Hashtable<String, Extension>();
	private Hashtable<String, UserAvailabilityStatus> memberUserAvailabilityRegisrty = new Hashtable<String, UserAvailabilityStatus>();
	private Hashtable<String, Call> memberTopCallRegisrty = new Hashtable<String, Call>();
	
	// Button states
	private boolean statisticsTableSettingsButtonMousedOver = false, statisticsTableSettingsButtonPushed = false;
	/**
	 * Hover and pushed flags for each panel's settings button; the canvas paint listeners read
	 * them to pick the hover or pushed overlay.
	 */
	private boolean callsTableSettingsButtonMousedOver = false, callsTableSettingsButtonPushed = false;
	private boolean agentsTableSettingsButtonMousedOver = false, agentsTableSettingsButtonPushed = false;

	/**
	 * Per profile and queue preference key, for example "StatisticsTableFontSize.main.sales" for
	 * profile main and queue sales.
	 */
	private String statisticsTableFontSizePrefKey = null;
	private IPreferenceStore preferenceStore = null;
	
	/**
	 * The gradient images currently set as panel backgrounds; each resize replaces one, and
	 * dispose releases whatever is left.
	 */
	private Image callsCompositeBackgroundImage = null;
	private Image agentsCompositeBackgroundImage = null;
	private Image statisticsCompositeBackgroundImage = null;
	
	private QueueDisplayListener queueDisplayListener = new QueueDisplayListener();
	/**
	 * The queue queueDisplayListener is registered on, kept so cleanAllListeners can detach it;
	 * null when none is being watched.
	 */
	private Queue displayListenerQueue = null;
	
	/**
	 * The constructor.
	 */
	public QueueDetailView() { ; }

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		preferenceStore = Activator.getDefault().getPreferenceStore();

		// The regex matches the literal three-character separator #$#, so a secondary id of
		// "main#$#sales" gives profile "main" and queue "sales"; a missing part becomes an empty
		// string.
		String[] splitId = getViewSite().getSecondaryId().split("(#\\$#)");
		profileId = splitId.length > 0 ? splitId[0] : "";
		queueId = splitId.length > 1 ? splitId[1] : "";

		// Provisional title without the queue extension; updateQueueNameDisplay replaces it once
		// setQueue runs.
		setPartName(new StringBuilder(queueId).append(" ").append(Messages.QueueView_queue_label).append("(").append(profileId).append(")").toString());

		profile = CoreProxy.getCore().getProfile(profileId);
		
		// Without a profile the method returns before any widget, table or listener is created, so
		// the table fields stay null and dispose skips the profile.
		if(profile == null) {
			QueueLog.logError("Could not find associated profile");
			return;
		}
		
		parent.setLayout(new FillLayout());

		// Built before the panels because configuerTables reads and writes the statistics font
		// size under this key.
		statisticsTableFontSizePrefKey = new StringBuilder("StatisticsTableFontSize.").append(profileId).append(".").append(queueId).toString();

		// Sash forms come first because the panels are their children: statistics and calls go
		// into subForm in that order, and agents into mainForm below subForm.
		buildSashForms();

		buildStatisticsComposite();
		
		buildCallsComposite();
		
		buildAgentsComposite();
		
		// Must follow the build steps because it reads the font sizes held by the two tables and
		// resizes labels they own.
		configuerTables(); // sets all fonts and correct layout
		// Binding happens after all widgets exist, since setQueue writes every statistics label
		// and hands the queue to both tables.
		setQueue(profile.getQueue(queueId));
		
		// Registered last so no profile or core event can reach propertyChange before the widgets
		// it updates have been created.
		profile.addProfileModificationListener(this);
		CoreProxy.getCore().addCoreModificationListener(this);
	}

	/**
	 * Rebinds the whole view: every listener from the previous binding is dropped first, so
	 * switching queues never leaves this view registered on old objects. With a queue, each member
	 * is wired up through addMemberListener and the view then listens to the queue itself; with
	 * null only the blank statistics and empty tables remain.
	 */
	private void setQueue(Queue queue) {
		
		cleanAllListeners();

		this.queue = queue;

		if(queue != null) {

			// Add listeners
			Enumeration<QueueMember> e = queue.getMembers().elements();
			while(e.hasMoreElements()) addMemberListener(e.nextElement());
			queue.addQueueModificationListener(this);			
		}
		
		// Refresh the statistics labels and the part name
		updateQueueStatistics();
		// For queue "sales", extension "600" and profile "main" this gives "sales <queue
		// label>[600] (main)"; without a queue the brackets are empty.
		updateQueueNameDisplay();
		
		callsTable.setQueue(queue);
		agentsTable.setQueue(queue);
	}

	
	private void updateQueueNameDisplay() {
		String extension = queue != null ? queue.getExtension() : "";
		setPartName(new StringBuilder(queueId).append(" ").append(Messages.QueueView_queue_label).append("[").append(extension).append("] (").append(profileId).append(")").toString());
	}
	
	/**
	 * Recomputes every statistics label from the bound queue, or shows zeros when none is bound.
	 * Each percentage guards its divisor against zero and keeps the "0%" default instead. The
	 * number format is locale-dependent and keeps at most one fractional digit.
	 */
	private void updateQueueStatistics() {
		if(queue != null) {
			
			// With a queue bound, the label texts read as follows: 3 completed and 1 abandoned
			// give "3 (75%)" and "1 (25%)", and 4 of 5 members logged in give "4/5 (80%)".
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(1);

			// get service level
			String serviceLevelPercent = percentFormat.format(queue.getServiceLevelPerf() / 100.0);

			// get completed/abandond calls
			int completedNum = queue.getCompletedCallNum();
			int abandondNum = queue.getAbandonedCallNum();
			String completedPercent = "0%";
			String abandondPercent = "0%";
			// Both shares use the same total, so with 3 completed and 1 abandoned they come out as
			// 75% and 25%.
			if(completedNum + abandondNum != 0) {
				completedPercent = percentFormat.format(new Double(completedNum).doubleValue() / new Double(completedNum + abandondNum).doubleValue());
				abandondPercent = percentFormat.format(new Double(abandondNum).doubleValue() / new Double(completedNum + abandondNum).doubleValue());
			}
			
			// get current calls
			int callsNum = queue.getChannels().size();
			int maxCallsNum = queue.getMax();
			String callsPercent = "0%";
			if(maxCallsNum != 0)
				callsPercent = percentFormat.format(new Double(callsNum).doubleValue() / new Double(maxCallsNum).doubleValue());
			
			// get the logged in agent count
			int loggedInAgentNum = queue.getLoggedInMemberNumber();
			int agentNum = queue.getMembers().size();
			String agentPercent = "0%";
			if(agentNum != 0)
				agentPercent = percentFormat.format(new Double(loggedInAgentNum).doubleValue() / new Double(agentNum).doubleValue());
			
			// get the agents on call
			int onCallNum = queue.getNumberOfMembersOnCall();
			String onCallPercent = "0%";
			// The on-call share is taken over logged-in agents rather than all members, so 1 on
			// call with 4 logged in shows "1/4 (25%)".
			if(loggedInAgentNum != 0)
				onCallPercent = percentFormat.format(new Double(onCallNum).doubleValue() / new Double(loggedInAgentNum).doubleValue());

			completedValue.setText(new StringBuilder().append(completedNum).append(" (").append(completedPercent).append(")").toString());
			abandonedValue.setText(new StringBuilder().append(abandondNum).append(" (").append(abandondPercent).append(")").toString());
			serviceLevelValue.setText(new StringBuilder().append(queue.getServiceLevel()).append(" (").append(serviceLevelPercent).append(")").toString());
			
			callsValue.setText(new StringBuilder().append(callsNum).append("/").
					append(maxCallsNum != 0 ? new StringBuilder().append(maxCallsNum).append(" (").append(callsPercent).append(")").toString() : "*").toString());
			averageHoldTimeValue.setText(Utilities.parseTime(Long.valueOf(queue.getAverageHoldTime())));
			
			agentsValue.setText(new StringBuilder().append(loggedInAgentNum).append("/").append(agentNum).append(" (").append(agentPercent).append(")").toString());
			onCallValue.setText(new StringBuilder().append(onCallNum).append("/").append(loggedInAgentNum).append(" (").append(onCallPercent).append(")").toString());
		}
		else {
			completedValue.setText("0 (0%)");
			abandonedValue.setText("0 (0%)");
			serviceLevelValue.setText("0 (0%)");
			
			callsValue.setText("0/0 (0%)");
			agentsValue.setText("0/0 (0%)");
			averageHoldTimeValue.setText("00:00:00");
			onCallValue.setText("0/0 (0%)");
		}
			
		// New texts can be wider than the old ones, so all three panels are laid out again to
		// resize their labels.
		statisticsComposite.layout();
		callsComposite.layout();
		agentsComposite.layout();
	}

	/**
	 * Entries are keyed by the member's location string, which is also the key
	 * removeMemberListener and the queueMemberRemoved event use. The member's extension, top call
	 * and availability status are wired up in the same step.
	 */
	private void addMemberListener(QueueMember member) {
		member.addQueueMemberModificationListener(this);
		memberRegisrty.put(member.getLocation(), member);
		
		setMemberExtensionListener(member.getLocation(), member.getExtension());
	}

	/**
	 * Detaches the extension first, which also drops that member's top-call and availability
	 * listeners; an unknown location leaves the member registry as it was.
	 */
	private void removeMemberListener(String member) {
		setMemberExtensionListener(member, null);
		
		QueueMember m = null;
		
		if((m = memberRegisrty.get(member)) != null) {
			m.removeQueueMemberModificationListener(this);
			memberRegisrty.remove(member);
		}
	}

	/**
	 * Swaps the extension watched for a member, with its dependent listeners. The old extension,
	 * if any, is removed along with its top call and availability status. A non-null new extension
	 * is then registered, with the first call of its call stack as top call when the stack is not
	 * empty, and with its availability status. Passing null only detaches.
	 */
	private void setMemberExtensionListener(String member, Extension extension) {
		Extension oldExtension = null;
		
		if((oldExtension = memberExtensionRegisrty.get(member)) != null) {
			
			memberExtensionRegisrty.remove(member);
			oldExtension.removeExtensionModificationListener(this);
			
			// If there are listeners on the calls/availability state, remove them...
			setMemberTopCallListener(member, null);
			setMemberUserAvailabilityStatusListener(member, null);
		}
		
		if(extension != null) {
			memberExtensionRegisrty.put(member, extension);
			extension.addExtensionModificationListener(this);
			
			if(!extension.getCallStack().isEmpty()) setMemberTopCallListener(member, extension.getCallStack().get(0));			
			
			setMemberUserAvailabilityStatusListener(member, extension.getUserAvailabilityStatus());
		}
	}
	
	/**
	 * Replaces the call watched for a member: the previous call loses this listener, and a
	 * non-null new call is registered. Passing null just detaches.
	 */
	private void setMemberTopCallListener(String member, Call topCall) {
		Call oldTopCall = null;
		
		if((oldTopCall = memberTopCallRegisrty.get(member)) != null) {
			memberTopCallRegisrty.remove(member);
			oldTopCall.removeCallModificationListener(this);
		}
		
		if(topCall != null) {
			memberTopCallRegisrty.put(member, topCall);
			topCall.addCallModificationListener(this);
		}
	}
	
	/**
	 * Same replace pattern as the top-call method, for the member's availability status object.
	 */
	private void setMemberUserAvailabilityStatusListener(String member, UserAvailabilityStatus status) {
		UserAvailabilityStatus oldStatus = null;
		
		if((oldStatus = memberUserAvailabilityRegisrty.get(member)) != null) {
			memberUserAvailabilityRegisrty.remove(member);
			oldStatus.removeUserAvailabilityStatusModificationListener(this);
		}
		
		if(status != null) {
			memberUserAvailabilityRegisrty.put(member, status);
			status.addUserAvailabilityStatusModificationListener(this);
		}
	}

	/**
	 * Removes this view, and the display listener, from every object registered by the current
	 * binding. The four registries are then replaced by new empty tables, so the next binding
	 * starts with no entries.
	 */
	private void cleanAllListeners() {
		
		if(queue != null)
			queue.removeQueueModificationListener(this);
		
		if(displayListenerQueue != null)
			displayListenerQueue.removeQueueModificationListener(queueDisplayListener);
		
		Enumeration<QueueMember> e = memberRegisrty.elements();

		while(e.hasMoreElements()) {
			e.nextElement().removeQueueMemberModificationListener(this);
		}

		Enumeration<Call> e1 = memberTopCallRegisrty.elements();

		while(e1.hasMoreElements()) {
			e1.nextElement().removeCallModificationListener(this);
		}

		Enumeration<UserAvailabilityStatus> e2 = memberUserAvailabilityRegisrty.elements();

		while(e2.hasMoreElements()) {
			e2.nextElement().removeUserAvailabilityStatusModificationListener(this);
		}

		Enumeration<Extension> e3 = memberExtensionRegisrty.elements();

		while(e3.hasMoreElements()) {
			e3.nextElement().removeExtensionModificationListener(this);
		}

		memberRegisrty = new Hashtable<String, QueueMember>();
		memberTopCallRegisrty = new Hashtable<String, Call>();
		memberUserAvailabilityRegisrty = new Hashtable<String, UserAvailabilityStatus>();
		memberExtensionRegisrty = new Hashtable<String, Extension>();
	}
	
	/**
	 * Stores the size in the field for the font menu and in the preference store so it is kept for
	 * this profile and queue, then resizes only the labels of the statistics panel.
	 */
	private void setStatisticsTableFontSize(int fontSize) {
		statisticsTableFontSize = fontSize;
		preferenceStore.setValue(statisticsTableFontSizePrefKey, fontSize);
		
		setLabelFontSize(statisticsLabel, fontSize); 
		setLabelFontSize(completedLabel, fontSize); 
		setLabelFontSize(completedValue, fontSize); 
		setLabelFontSize(abandonedLabel, fontSize); 
		setLabelFontSize(abandonedValue, fontSize); 
		setLabelFontSize(serviceLevelLabel, fontSize); 
		setLabelFontSize(serviceLevelValue, fontSize);

		mainStatisticsComposite.layout();
		statisticsComposite.layout();
	}

	/**
	 * The calls table gets the size first; the header labels then take the same size so the panel
	 * stays uniform. Nothing is written to the preference store here.
	 */
	private void setCallsTableFontSize(int fontSize) {
		callsTable.setFontSize(fontSize);

		setLabelFontSize(callsLabel, fontSize); 
		setLabelFontSize(callsValue, fontSize); 
		setLabelFontSize(averageHoldTimeLabel, fontSize); 
		setLabelFontSize(averageHoldTimeValue, fontSize);

		callsComposite.layout();
	}

	private void setAgentsTableFontSize(int fontSize) {
		agentsTable.setFontSize(fontSize);
		
		setLabelFontSize(agentsLabel, fontSize); 
		setLabelFontSize(agentsValue, fontSize); 
		setLabelFontSize(onCallLabel, fontSize); 
		setLabelFontSize(onCallValue, fontSize);

		agentsComposite.layout();
	}

	/**
	 * The table decides its own default size, so the labels read that size back from the table
	 * after the reset.
	 */
	private void resetCallsTableToDefault() {
		callsTable.resetToDefault();
		
		setLabelFontSize(callsLabel, callsTable.getFontSize()); 
		setLabelFontSize(callsValue, callsTable.getFontSize()); 
		setLabelFontSize(averageHoldTimeLabel, callsTable.getFontSize()); 
		setLabelFontSize(averageHoldTimeValue, callsTable.getFontSize());
		
		callsComposite.layout();
	}

	private void resetAgentsTableToDefault() {
		agentsTable.resetToDefault();
		
		setLabelFontSize(agentsLabel, agentsTable.getFontSize()); 
		setLabelFontSize(agentsValue, agentsTable.getFontSize()); 
		setLabelFontSize(onCallLabel, agentsTable.getFontSize()); 
		setLabelFontSize(onCallValue, agentsTable.getFontSize());

		agentsComposite.layout();
	}

	/**
	 * The statistics size falls back to a default of 8 points when no value is stored. The calls
	 * and agents tables already hold their own sizes, and re-applying them brings the header
	 * labels of each panel to match.
	 */
	private void configuerTables() {
		
		preferenceStore.setDefault(statisticsTableFontSizePrefKey, 8);
		setStatisticsTableFontSize(preferenceStore.contains(statisticsTableFontSizePrefKey) ? preferenceStore.getInt(statisticsTableFontSizePrefKey) : preferenceStore.getDefaultInt(statisticsTableFontSizePrefKey));
		setCallsTableFontSize(callsTable.getFontSize());
		setAgentsTableFontSize(agentsTable.getFontSize());
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// callsTable is null when createPartControl returned early for a missing profile, hence
		// the null check.
		if(callsTable != null && !callsTable.isDisposed()) callsTable.setFocus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		
		// Unregisters from the core and profile, then from everything the current binding touched,
		// and finally frees the three gradient images this view created.
		CoreProxy.getCore().removeCoreModificationListener(this);
		if(profile != null) profile.removeProfileModificationListener(this);

		cleanAllListeners();

		if(callsCompositeBackgroundImage != null) callsCompositeBackgroundImage.dispose();
		if(agentsCompositeBackgroundImage != null) agentsCompositeBackgroundImage.dispose();
		if(statisticsCompositeBackgroundImage != null) statisticsCompositeBackgroundImage.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				// Either the profile disconnected or the queue this view is named after was
				// removed; both leave the view unbound and blank.
				if(event.getProperty().equals("connectionStatusChange") &&
						(Profile.ConnectionStatus) event.getNewValue() == Profile.ConnectionStatus.DISCONNECTED ||
						event.getProperty().equals("queueRemoved") && queueId.equals(event.getNewValue())) {
					
					setQueue(null);
				}
				else if(event.getProperty().equals("queueAdded") && queue == null && ((Queue) event.getNewValue()).getName().equals(queueId)) {

					// Reached only while no queue is bound and the added queue has this view's
					// name. A queue with its display flag off is not shown; the view blanks and
					// waits for the flag through queueDisplayListener.
					Queue queue = (Queue) event.getNewValue();

					if(queue.getDisplay()) {
						setQueue(queue);
						queue.removeQueueModificationListener(queueDisplayListener);
						displayListenerQueue = null;
					}
					else {
						setQueue(null);
						// setQueue(null) runs before the display listener is added because
						// cleanAllListeners, called by setQueue, removes the listener from the
						// queue held in displayListenerQueue at that time.
						queue.addQueueModificationListener(queueDisplayListener);
						displayListenerQueue = queue;
					}
				}
				else if(event.getProperty().equals("setCellPhoneExtensionButtonEnabled") ||
						event.getProperty().equals("setVoiceMailExtensionButtonEnabled") ||
						event.getProperty().equals("setAgentExtensionButtonEnabled") ||
						event.getProperty().equals("setChatExtensionButtonEnabled") ||
						event.getProperty().equals("setBargeExtensionButtonEnabled") ||
						event.getProperty().equals("setRecordExtensionButtonEnabled") ||
						event.getProperty().equals("setEmailExtensionButtonEnabled") ||
						event.getProperty().equals("extensionStatusColorChange")) {
					
					// These settings change only how agent rows are drawn, so a refresh of the
					// agents table is enough.
					agentsTable.refresh();
				}
				else if(event.getProperty().equals("queueStatisticsUpdated")) {
					updateQueueStatistics();
					agentsTable.refresh();

				}
				else if(event.getProperty().equals("queueNameUpdated")) {
					// The new name replaces queueId so later queueAdded and queueRemoved events
					// are matched against it, and the title shows it.
					queueId = (String) event.getNewValue();
					updateQueueNameDisplay();
				}
				else if(event.getProperty().equals("queueExtensionUpdated")) {
					updateQueueNameDisplay();
				}
				else if(event.getProperty().equals("channelCallerIdUpdated")) {
					callsTable.refresh();
				}
				else if(event.getProperty().equals("channelRemoved")) {
					// For channelRemoved the new value is the channel's identifier string, while
					// channelAdded carries the QueueChannel itself; both change the call count in
					// the statistics.
					callsTable.removeCall((String) event.getNewValue());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("channelAdded")) {
					callsTable.addCall((Queue.QueueChannel) event.getNewValue());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("queueMemberAdded")) {
					// The table row is added before the listeners, and the statistics are
					// recomputed because the member count changed.
					agentsTable.addMember((QueueMember) event.getNewValue());
					addMemberListener((QueueMember) event.getNewValue());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("queueMemberRemoved")) {
					// The new value is the member's location, the same key the member registry
					// uses.
					agentsTable.removeMember((String) event.getNewValue());
					removeMemberListener((String) event.getNewValue());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("displayUpdated")) {
					// Arrives from the bound queue, since the view listens to it. Turning display
					// off blanks the view but keeps watching that queue, so turning it back on
					// rebinds it.
					Queue queue = (Queue) event.getSource();

					if(queue.getDisplay()) {
						setQueue(queue);
						queue.removeQueueModificationListener(queueDisplayListener);
						displayListenerQueue = null;
					}
					else {
						setQueue(null);
						queue.addQueueModificationListener(queueDisplayListener);
						displayListenerQueue = queue;
					}
				}
				else if(event.getProperty().equals("alarmsUpdated")) {
					callsTable.refresh();
					agentsTable.refresh();
				}
				else if(event.getProperty().equals("queueMembersExtensionUpdated")) {
					// The source is the member whose extension changed; its listener chain moves
					// to the new extension before the row is redrawn.
					setMemberExtensionListener(((QueueMember) event.getSource()).getLocation(), (Extension) event.getNewValue());
					agentsTable.updateMember((QueueMember) event.getSource());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("queueMemberStatisticsUpdated") ||
						event.getProperty().equals("queueMemberPausedStatusUpdated") ||
						event.getProperty().equals("queueMemberPausedTimeUpdated") ||
						event.getProperty().equals("queueMemberPausedReasonUpdated")) {
					// These member-level changes affect the member's row and the paused and
					// on-call counts, so the row and the statistics are both updated.
					agentsTable.updateMember((QueueMember) event.getSource());
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("extensionUpdated") ||
						event.getProperty().equals("nameChanged") ||
						event.getProperty().equals("extensionStatusUpdated") ||
						event.getProperty().equals("noteUpdated") ||
						event.getProperty().equals("returnTimeUpdated") ||
						event.getProperty().equals("jabberUserListUpdated")) {
					
					// The source is an Extension; it is mapped back to the queue member that holds
					// it, and events for extensions of no member of this queue are ignored.
					QueueMember member = null;
					if((member = getMemberFromExtension((Extension) event.getSource())) != null)
						agentsTable.updateMember(member);
				}
				else if(event.getProperty().equals("callAdded") || event.getProperty().equals("callRemoved")) {
					QueueMember member = null;
					Extension extension = (Extension) event.getSource();
					if((member = getMemberFromExtension(extension)) != null) {
						// The top call is the first entry of the extension's call stack, or none
						// when the stack is empty; the listener moves to it so call-level events
						// keep reaching this view.
						setMemberTopCallListener(member.getLocation(), extension.getCallStack().isEmpty() ? null : extension.getCallStack().get(0));
						agentsTable.updateMember(member);
					}
					
					updateQueueStatistics();
				}
				else if(event.getProperty().equals("userAvailabilityStatusUpdated")) {
					QueueMember member = null;
					Extension extension = (Extension) event.getSource();
					if((member = getMemberFromExtension(extension)) != null) {
						// The extension may now hold a different availability status object, so
						// the status listener is re-pointed before the row is redrawn.
						setMemberUserAvailabilityStatusListener(member.getLocation(), extension.getUserAvailabilityStatus());
						agentsTable.updateMember(member);
					}
				}
				else if(event.getProperty().equals("callerIdUpdated") || event.getProperty().equals("recordingStatusUpdated")) {
					QueueMember member = null;
					// The source is a Call; the member is found through the linked calls of its
					// extension.
					if((member = getMemberFromCall((Call) event.getSource())) != null) agentsTable.updateMember(member);
				}
				else if(event.getProperty().equals("userAvailabilityStatusNameUpdated") ||
						event.getProperty().equals("userAvailabilityStatusTypeUpdated")) {
					
					agentsTable.refresh();
				}
			}
		});
	}
	
	/**
	 * Builds the statistics panel as a three-column header (icon, title, font-size button) above a
	 * scrolled area spanning all three columns. The scrolled area holds a two-column grid of
	 * caption and bold value labels.
	 */
	private void buildStatisticsComposite() {
		
		GridLayout mainStatisticsCompositeLayout = new GridLayout();
		mainStatisticsCompositeLayout.numColumns = 3;

		GridLayout statisticsCompositeLayout = new GridLayout();
		statisticsCompositeLayout.numColumns = 2;

		GridData iconCanvasData = new GridData();
		iconCanvasData.heightHint = 16;
		iconCanvasData.widthHint = 16;

		GridData statisticsLabelData = new GridData();
		statisticsLabelData.grabExcessHorizontalSpace = true;
		statisticsLabelData.horizontalAlignment = GridData.FILL;

		GridData fontSettingsCanvasData = new GridData();
		fontSettingsCanvasData.heightHint = 20;
		fontSettingsCanvasData.widthHint = 20;

		GridData statisticsScrolledCompositeData = new GridData();
		statisticsScrolledCompositeData.horizontalSpan = 3;
		statisticsScrolledCompositeData.grabExcessHorizontalSpace = true;
		statisticsScrolledCompositeData.grabExcessVerticalSpace = true; 
		statisticsScrolledCompositeData.horizontalAlignment = GridData.FILL;
		statisticsScrolledCompositeData.verticalAlignment = GridData.FILL;

		GridData completedLabelData = new GridData();
		completedLabelData.grabExcessVerticalSpace = true; 
		completedLabelData.verticalAlignment = GridData.FILL;

		GridData completedValueData = new GridData();
		completedValueData.grabExcessVerticalSpace = true; 
		completedValueData.verticalAlignment = GridData.FILL;

		GridData abandonedLabelData = new GridData();
		abandonedLabelData.grabExcessVerticalSpace = true; 
		abandonedLabelData.verticalAlignment = GridData.FILL;

		GridData abandonedValueData = new GridData();
		abandonedValueData.grabExcessVerticalSpace = true; 
		abandonedValueData.verticalAlignment = GridData.FILL;

		GridData serviceLevelLabelData = new GridData();
		serviceLevelLabelData.grabExcessVerticalSpace = true; 
		serviceLevelLabelData.verticalAlignment = GridData.FILL;

		GridData serviceLevelValueData = new GridData();
		serviceLevelValueData.grabExcessVerticalSpace = true; 
		serviceLevelValueData.verticalAlignment = GridData.FILL;

		GridData weightLabelData = new GridData();
		weightLabelData.grabExcessVerticalSpace = true; 
		weightLabelData.verticalAlignment = GridData.FILL;

		GridData weightValueData = new GridData();
		weightValueData.grabExcessVerticalSpace = true; 
		weightValueData.verticalAlignment = GridData.FILL;

		
		mainStatisticsComposite = new Composite(subForm, SWT.BORDER);
		mainStatisticsComposite.setLayout(mainStatisticsCompositeLayout);
		// INHERIT_FORCE makes every child draw the panel's gradient background instead of its own.
		mainStatisticsComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		mainStatisticsComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {

				// Each resize builds a new image one pixel wide and as tall as the client area,
				// with a vertical gradient from HIGHLIGHT_LIST to LIST over its top 35 pixels. SWT
				// tiles a background image, so the one-pixel column covers the full width.
				Rectangle rect = mainStatisticsComposite.getClientArea();

				// SWT rejects an image with zero height, so a collapsed panel still gets an image
				// one pixel tall.
				Image newImage = new Image(Display.getCurrent(), 1, Math.max(1, rect.height));
				GC gc = new GC(newImage);

				gc.setForeground(ColorBank.HIGHLIGHT_LIST);
				gc.setBackground(ColorBank.LIST);

				gc.fillGradientRectangle(rect.x, rect.y, 1, 35, true);

				gc.dispose();

				mainStatisticsComposite.setBackgroundImage(newImage);
				
				// The old image is disposed only after the composite has been given the new one,
				// so the composite never holds a disposed image.
				if(statisticsCompositeBackgroundImage != null) statisticsCompositeBackgroundImage.dispose();
				
				statisticsCompositeBackgroundImage = newImage;
			}
		});

		Canvas iconCanvas = new Canvas(mainStatisticsComposite, SWT.NONE);
		iconCanvas.setLayoutData(iconCanvasData);
		iconCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				event.gc.drawImage(ImageBank.getImage("pieChart"), 0, 0);
			}
		});

		statisticsLabel = new Label(mainStatisticsComposite, SWT.NONE);
		statisticsLabel.setLayoutData(statisticsLabelData);
		statisticsLabel.setText(Messages.QueueView_statistics_label);
		
		
		// A 20-pixel canvas acting as a button: the hover or pushed overlay is painted at the
		// origin and the font icon at a 2-pixel inset.
		Canvas fontSettingsCanvas = new Canvas(mainStatisticsComposite, SWT.NONE);
		fontSettingsCanvas.setLayoutData(fontSettingsCanvasData);
		fontSettingsCanvas.addPaintListener(new PaintListener() {
		
			public void paintControl(PaintEvent event) {
				if(statisticsTableSettingsButtonMousedOver)
					event.gc.drawImage(statisticsTableSettingsButtonPushed ? ImageBank.getImage("buttonPushOverlay") : ImageBank.getImage("buttonHoverOverlay"), 0, 0);
				event.gc.drawImage(ImageBank.getImage("font"), 2, 2);
			}
		});
		fontSettingsCanvas.addMouseListener(new MouseAdapter() {
			// The pushed state is set and painted before the menu opens, so the button shows as
			// pressed while the menu is up.
			public void mouseDown(MouseEvent event) {
				statisticsTableSettingsButtonPushed = true;
				fontSettingsCanvas.redraw();
				openStatisticsTableFontSizeMenu();
			}

			public void mouseUp(MouseEvent event) {
				statisticsTableSettingsButtonPushed = false;
				fontSettingsCanvas.redraw();
			}
		});
		fontSettingsCanvas.addMouseTrackListener(new MouseTrackAdapter() {
			
			public void mouseEnter(MouseEvent event) {
				statisticsTableSettingsButtonMousedOver = true;
				fontSettingsCanvas.redraw();
			}
		
			// Leaving the button also clears the pushed flag, so a release outside the canvas does
			// not leave the button drawn as pressed.
			public void mouseExit(MouseEvent event) {
				statisticsTableSettingsButtonPushed = false;
				statisticsTableSettingsButtonMousedOver = false;
				fontSettingsCanvas.redraw();
			}
		});
		
		final ScrolledComposite statisticsScrolledComposite= new ScrolledComposite(mainStatisticsComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		statisticsScrolledComposite.setLayoutData(statisticsScrolledCompositeData);
		statisticsScrolledComposite.setExpandHorizontal(true);
		statisticsScrolledComposite.setExpandVertical(true);

		statisticsComposite = new Composite(statisticsScrolledComposite, SWT.NONE);
		statisticsComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		statisticsComposite.setLayout(statisticsCompositeLayout);
		
		statisticsScrolledComposite.setContent(statisticsComposite);

		statisticsScrolledComposite.addControlListener(new ControlAdapter() {
			// The minimum size is the content's preferred size, so scroll bars appear once the
			// panel is smaller than its labels.
			public void controlResized(ControlEvent e) {
				statisticsScrolledComposite.setMinSize(statisticsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		
		completedLabel = new Label(statisticsComposite, SWT.NONE);
		completedLabel.setLayoutData(completedLabelData);
		completedLabel.setText(new StringBuilder(Messages.QueueView_completed_column_label).append(":").toString());
		
		completedValue = new Label(statisticsComposite, SWT.NONE);
		completedValue.setLayoutData(completedValueData);
		completedValue.setText("0 (0%)");
		
		// Each value label gets a bold font with its current name and height.
		FontData labelFontData = completedValue.getFont().getFontData()[0];
		completedValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));
		
		abandonedLabel = new Label(statisticsComposite, SWT.NONE);
		abandonedLabel.setLayoutData(abandonedLabelData);
		abandonedLabel.setText(new StringBuilder(Messages.QueueView_abandoned_column_label).append(":").toString());
		
		abandonedValue = new Label(statisticsComposite, SWT.NONE);
		abandonedValue.setLayoutData(abandonedValueData);
		abandonedValue.setText("0 (0%)");

		labelFontData = abandonedValue.getFont().getFontData()[0];
		abandonedValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));

		serviceLevelLabel = new Label(statisticsComposite, SWT.NONE);
		serviceLevelLabel.setLayoutData(serviceLevelLabelData);
		serviceLevelLabel.setText(new StringBuilder(Messages.QueueView_service_level_column_label).append(":").toString());
		
		serviceLevelValue = new Label(statisticsComposite, SWT.NONE);
		serviceLevelValue.setLayoutData(serviceLevelValueData);
		serviceLevelValue.setText("0 (0%)");

		labelFontData = serviceLevelValue.getFont().getFontData()[0];
		serviceLevelValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));
	}

	/**
	 * Builds the calls panel: one row with icon, calls caption and value, hold-time caption and
	 * value and a settings button, then the calls table spanning all six columns. The two value
	 * labels grab the spare width so the button stays at the right edge.
	 */
	private void buildCallsComposite() {
		
		GridLayout callsCompositeLayout = new GridLayout();
		callsCompositeLayout.numColumns = 6;
		
		GridData iconCanvasData = new GridData();
		iconCanvasData.heightHint = 16;
		iconCanvasData.widthHint = 16;
		
		GridData callsLabelData = new GridData();

		GridData callsValueData = new GridData();
		callsValueData.grabExcessHorizontalSpace = true;
		callsValueData.horizontalAlignment = GridData.FILL;
		
		GridData averageHoldTimeLabelData = new GridData();
		
		GridData averageHoldTimeValueData = new GridData();
		averageHoldTimeValueData.grabExcessHorizontalSpace = true;
		averageHoldTimeValueData.horizontalAlignment = GridData.FILL;

		GridData tableSettingsCanvasData = new GridData();
		tableSettingsCanvasData.heightHint = 20;
		tableSettingsCanvasData.widthHint = 20;

		GridData callsTableData = new GridData();
		callsTableData.horizontalSpan = 6;
		callsTableData.grabExcessHorizontalSpace = true;
		callsTableData.grabExcessVerticalSpace = true; 
		callsTableData.horizontalAlignment = GridData.FILL;
		callsTableData.verticalAlignment = GridData.FILL;

		callsComposite = new Composite(subForm, SWT.BORDER);
		callsComposite.setLayout(callsCompositeLayout);
		// INHERIT_DEFAULT passes the gradient only to children that use the default background,
		// unlike the statistics panel's forced mode.
		callsComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		callsComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {

				Rectangle rect = callsComposite.getClientArea();

				Image newImage = new Image(Display.getCurrent(), 1, Math.max(1, rect.height));
				GC gc = new GC(newImage);

				gc.setForeground(ColorBank.HIGHLIGHT_LIST);
				gc.setBackground(ColorBank.LIST);

				gc.fillGradientRectangle(rect.x, rect.y, 1, 35, true);

				gc.dispose();

				callsComposite.setBackgroundImage(newImage);
				
				if(callsCompositeBackgroundImage != null) callsCompositeBackgroundImage.dispose();
				
				callsCompositeBackgroundImage = newImage;
			}
		});

		Canvas iconCanvas = new Canvas(callsComposite, SWT.NONE);
		iconCanvas.setLayoutData(iconCanvasData);
		iconCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				event.gc.drawImage(ImageBank.getImage("call"), 0, 0);
			}
		});
		
		callsLabel = new Label(callsComposite, SWT.NONE);
		callsLabel.setLayoutData(callsLabelData);
		callsLabel.setText(Messages.QueueView_calls_column_label);
		
		callsValue = new Label(callsComposite, SWT.NONE);
		callsValue.setLayoutData(callsValueData);
		callsValue.setText("0/0 (0%)");
		
		FontData labelFontData = callsValue.getFont().getFontData()[0];
		callsValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));
		
		averageHoldTimeLabel = new Label(callsComposite, SWT.NONE);
		averageHoldTimeLabel.setLayoutData(averageHoldTimeLabelData);
		averageHoldTimeLabel.setText(new StringBuilder(Messages.QueueView_average_hold_time_column_label).append(":").toString());
		
		averageHoldTimeValue = new Label(callsComposite, SWT.NONE);
		averageHoldTimeValue.setLayoutData(averageHoldTimeValueData);
		averageHoldTimeValue.setText("00:00:00");

		labelFontData = averageHoldTimeValue.getFont().getFontData()[0];
		averageHoldTimeValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));
		
		Canvas tableSettingsCanvas = new Canvas(callsComposite, SWT.NONE);
		tableSettingsCanvas.setLayoutData(tableSettingsCanvasData);
		tableSettingsCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				if(callsTableSettingsButtonMousedOver)
					event.gc.drawImage(callsTableSettingsButtonPushed ? ImageBank.getImage("buttonPushOverlay") : ImageBank.getImage("buttonHoverOverlay"), 0, 0);
				event.gc.drawImage(ImageBank.getImage("tableSettings"), 2, 2);
			}
		});
		tableSettingsCanvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				callsTableSettingsButtonPushed = true;
				tableSettingsCanvas.redraw();
				openCallsTableSettingsMenu();
			}

			public void mouseUp(MouseEvent event) {
				callsTableSettingsButtonPushed = false;
				tableSettingsCanvas.redraw();
			}
		});

		tableSettingsCanvas.addMouseTrackListener(new MouseTrackAdapter() {
			
			public void mouseEnter(MouseEvent event) {
				callsTableSettingsButtonMousedOver = true;
				tableSettingsCanvas.redraw();
			}
		
			public void mouseExit(MouseEvent event) {
				callsTableSettingsButtonPushed = false;
				callsTableSettingsButtonMousedOver = false;
				tableSettingsCanvas.redraw();
			}
		});
		
		// Created last so it lands in the second grid row below the header controls.
		callsTable = new QueueCallsTable(callsComposite, profileId, profile, queueId, preferenceStore);
		callsTable.setLayoutData(callsTableData);
	}

	/**
	 * Builds the agents panel with the same six-column pattern as the calls panel. Its parent is
	 * mainForm rather than subForm, which places it below the statistics and calls panels.
	 */
	private void buildAgentsComposite() {
		
		GridLayout agentsCompositeLayout = new GridLayout();
		agentsCompositeLayout.numColumns = 6;

		GridData iconCanvasData = new GridData();
		iconCanvasData.heightHint = 16;
		iconCanvasData.widthHint = 16;
		
		GridData agentsLabelData = new GridData();

		GridData agentsValueData = new GridData();
		agentsValueData.grabExcessHorizontalSpace = true;
		agentsValueData.horizontalAlignment = GridData.FILL;
		
		GridData onCallLabelData = new GridData();
		
		GridData onCallValueData = new GridData();
		onCallValueData.grabExcessHorizontalSpace = true;
		onCallValueData.horizontalAlignment = GridData.FILL;
		
		GridData tableSettingsCanvasData = new GridData();
		tableSettingsCanvasData.heightHint = 20;
		tableSettingsCanvasData.widthHint = 20;
		
		GridData agentsTableData = new GridData();
		agentsTableData.horizontalSpan = 6;
		agentsTableData.grabExcessHorizontalSpace = true;
		agentsTableData.grabExcessVerticalSpace = true; 
		agentsTableData.horizontalAlignment = GridData.FILL;
		agentsTableData.verticalAlignment = GridData.FILL;

		agentsComposite = new Composite(mainForm, SWT.BORDER);
		agentsComposite.setLayout(agentsCompositeLayout);
		agentsComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

		agentsComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {

				Rectangle rect = agentsComposite.getClientArea();

				Image newImage = new Image(Display.getCurrent(), 1, Math.max(1, rect.height));
				GC gc = new GC(newImage);

				gc.setForeground(ColorBank.HIGHLIGHT_LIST);
				gc.setBackground(ColorBank.LIST);

				gc.fillGradientRectangle(rect.x, rect.y, 1, 35, true);

				gc.dispose();

				agentsComposite.setBackgroundImage(newImage);
				
				if(agentsCompositeBackgroundImage != null) agentsCompositeBackgroundImage.dispose();
				agentsCompositeBackgroundImage = newImage;
			}
		});

		Canvas iconCanvas = new Canvas(agentsComposite, SWT.NONE);
		iconCanvas.setLayoutData(iconCanvasData);
		iconCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				event.gc.drawImage(ImageBank.getImage("agentOn"), 0, 0);
			}
		});
		
		agentsLabel = new Label(agentsComposite, SWT.NONE);
		agentsLabel.setLayoutData(agentsLabelData);
		agentsLabel.setText(Messages.QueueView_members_column_label);

		agentsValue = new Label(agentsComposite, SWT.NONE);
		agentsValue.setLayoutData(agentsValueData);
		agentsValue.setText("0/0 (0%)");

		FontData labelFontData = agentsValue.getFont().getFontData()[0];
		agentsValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));

		onCallLabel = new Label(agentsComposite, SWT.NONE);
		onCallLabel.setLayoutData(onCallLabelData);
		onCallLabel.setText(new StringBuilder(Messages.QueueView_agents_on_call_column_label).append(":").toString());

		onCallValue = new Label(agentsComposite, SWT.NONE);
		onCallValue.setLayoutData(onCallValueData);
		onCallValue.setText("0/0 (0%)");
		
		labelFontData = onCallValue.getFont().getFontData()[0];
		onCallValue.setFont(new Font(Display.getDefault(), labelFontData.getName(), labelFontData.getHeight(), SWT.BOLD));

		
		Canvas tableSettingsCanvas = new Canvas(agentsComposite, SWT.NONE);
		tableSettingsCanvas.setLayoutData(tableSettingsCanvasData);
		tableSettingsCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent event) {
				if(agentsTableSettingsButtonMousedOver)
					event.gc.drawImage(agentsTableSettingsButtonPushed ? ImageBank.getImage("buttonPushOverlay") : ImageBank.getImage("buttonHoverOverlay"), 0, 0);
				event.gc.drawImage(ImageBank.getImage("tableSettings"), 2, 2);
			}
		});
		tableSettingsCanvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				agentsTableSettingsButtonPushed = true;
				tableSettingsCanvas.redraw();
				openAgentsTableSettingsMenu();
			}

			public void mouseUp(MouseEvent event) {
				agentsTableSettingsButtonPushed = false;
				tableSettingsCanvas.redraw();
			}
		});

		tableSettingsCanvas.addMouseTrackListener(new MouseTrackAdapter() {
			
			public void mouseEnter(MouseEvent event) {
				agentsTableSettingsButtonMousedOver = true;
				tableSettingsCanvas.redraw();
			}
		
			public void mouseExit(MouseEvent event) {
				agentsTableSettingsButtonPushed = false;
				agentsTableSettingsButtonMousedOver = false;
				tableSettingsCanvas.redraw();
			}
		});
		
		agentsTable = new AgentsTable(agentsComposite, getSite(), profileId, profile, queueId, preferenceStore);
		agentsTable.setLayoutData(agentsTableData);
	}
	
	/**
	 * mainForm stacks its children vertically (subForm, then the agents panel), and subForm lays
	 * out statistics and calls side by side.
	 */
	private void buildSashForms() {

		mainForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		subForm = new SashForm(mainForm, SWT.HORIZONTAL | SWT.SMOOTH);
	}
	
	/**
	 * Opens a pop-up menu of radio items from 8 to 16 points in steps of 2, with the current size
	 * selected. Choosing one both applies the size and stores it. The menu is parented to a new
	 * hidden shell that is handed to QueueView.disposeShellWhenHidden.
	 */
	private void openStatisticsTableFontSizeMenu() {
		final Shell s = new Shell(Display.getDefault());
		Menu m = new Menu(s, SWT.POP_UP);
		QueueView.disposeShellWhenHidden(m);
		
		for(int i = statisticsTableFontSizeLowerLimit; i <= statisticsTableFontSizeUpperLimit; i += 2) {
			
			// Copied into a final local because the anonymous listener can only capture final
			// variables, and it must keep this item's size.
			final int fi = i;
			
			MenuItem fontSizeItem = new MenuItem(m, SWT.RADIO);
			fontSizeItem.setText(new StringBuilder(Integer.toString(i)).append("pt").toString());
			fontSizeItem.setSelection(statisticsTableFontSize == i);
			fontSizeItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					setStatisticsTableFontSize(fi);
				}
			});
		}
		
		m.setVisible(true);
	}
	
	/**
	 * Opens the calls table's settings menu: column visibility, font size, row height, header,
	 * lines, alternate row background, column fitting, column normalising and a reset. Each check
	 * item toggles by reading the table's current state rather than the menu item's selection.
	 */
	private void openCallsTableSettingsMenu() {
		final Shell s = new Shell(Display.getDefault());
		Menu m = new Menu(s, SWT.POP_UP);
		QueueView.disposeShellWhenHidden(m);

		MenuItem columns = new MenuItem(m, SWT.CASCADE);
		columns.setText(Messages.QueueView_columns_label);
		
		Menu columnsMenu = new Menu(m);
		columns.setMenu(columnsMenu);

		// columnTypes and columnLabels are parallel arrays read with the same index, so they must
		// keep equal length and the same order.
		QueueCallsTable.ColumnType[] columnTypes = {
				QueueCallsTable.ColumnType.POSITION,
				QueueCallsTable.ColumnType.NAME,
				QueueCallsTable.ColumnType.NUMBER,
				QueueCallsTable.ColumnType.HOLD_TIME,
		};
		String[] columnLabels = {
				Messages.QueueView_position_column_label,
				Messages.QueueView_caller_id_name_column_label,
				Messages.QueueView_caller_id_number_column_label,
				Messages.QueueView_hold_time_column_label,
		};
		
		for(int i = 0; i < columnTypes.length; i++) {
			
			final int fi = i;
			
			MenuItem columnMenuItem = new MenuItem(columnsMenu, SWT.CHECK);
			columnMenuItem.setText(columnLabels[i]);
			columnMenuItem.setSelection(callsTable.isColumnVisible(columnTypes[i]));
			columnMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					callsTable.setColumnVisible(columnTypes[fi], !callsTable.isColumnVisible(columnTypes[fi]));
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem fontSize = new MenuItem(m, SWT.CASCADE);
		fontSize.setText(Messages.QueueView_font_size_label);
		
		Menu fontSizeMenu = new Menu(m);
		fontSize.setMenu(fontSizeMenu);
		
		// Font sizes come from the table's own limits in steps of 2, and the calls panel handler
		// applies each to the header labels as well.
		for(int i = callsTable.getFontSizeLowerLimit(); i <= callsTable.getFontSizeUpperLimit(); i += 2) {
			
			final int fi = i;
			
			MenuItem fontSizeItem = new MenuItem(fontSizeMenu, SWT.RADIO);
			fontSizeItem.setText(new StringBuilder(Integer.toString(i)).append("pt").toString());
			fontSizeItem.setSelection(callsTable.getFontSize() == i);
			fontSizeItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					setCallsTableFontSize(fi);
				}
			});
		}
		
		MenuItem rowHeight = new MenuItem(m, SWT.CASCADE);
		rowHeight.setText(Messages.QueueView_row_height_label);
		
		Menu rowHeightMenu = new Menu(m);
		rowHeight.setMenu(rowHeightMenu);
		
		// Row heights run from 10 to 50 pixels in steps of 5, giving nine radio items.
		for(int i = 10; i <= 50; i += 5) {
			
			final int fi = i;

			MenuItem rowHeightItem = new MenuItem(rowHeightMenu, SWT.RADIO);
			rowHeightItem.setText(new StringBuilder(Integer.toString(i)).append("px").toString());
			rowHeightItem.setSelection(callsTable.getRowHeight() == i);
			rowHeightItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					callsTable.setRowHeight(fi);
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem showHeader = new MenuItem(m, SWT.CHECK);
		showHeader.setText(Messages.QueueView_show_header_label);
		showHeader.setSelection(callsTable.isHeaderVisible());
		showHeader.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				callsTable.setHeaderVisible(!callsTable.isHeaderVisible());
			}
		});
		
		MenuItem showLines = new MenuItem(m, SWT.CHECK);
		showLines.setText(Messages.QueueView_show_lines_label);
		showLines.setSelection(callsTable.areLinesVisible());
		showLines.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				callsTable.setLinesVisible(!callsTable.areLinesVisible());
			}
		});

		MenuItem alternateRowBackground = new MenuItem(m, SWT.CHECK);
		alternateRowBackground.setText(Messages.QueueView_alternate_row_background_label);
		alternateRowBackground.setSelection(callsTable.isAlternateRowBackgroundEnabled());
		alternateRowBackground.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				callsTable.setAlternateRowBackgroundEnabled(!callsTable.isAlternateRowBackgroundEnabled());
			}
		});
		
		MenuItem fitColumns = new MenuItem(m, SWT.CHECK);
		fitColumns.setText(Messages.QueueView_expand_columns_to_fit_table_label);
		fitColumns.setSelection(callsTable.isFitColumnsEnabled());
		fitColumns.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				callsTable.setFitColumnsEnabled(!callsTable.isFitColumnsEnabled());
			}
		});
		
		new MenuItem(m, SWT.SEPARATOR);

		MenuItem normalizeColumns = new MenuItem(m, SWT.PUSH);
		normalizeColumns.setText(Messages.QueueView_normalize_columns_label);
		normalizeColumns.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				callsTable.normalizeColumns();
			}
		});
		
		MenuItem resetToDefaultItem = new MenuItem(m, SWT.PUSH);
		resetToDefaultItem.setText(Messages.QueueView_reset_to_default_label);
		resetToDefaultItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Routed through resetCallsTableToDefault rather than the table alone, so the
				// header labels follow the table's default font size.
				resetCallsTableToDefault();
			}
		});
		
		m.setVisible(true);
	}
	
	/**
	 * Same menu structure as the calls settings menu, applied to the agents table and its header
	 * labels.
	 */
	private void openAgentsTableSettingsMenu() {
		final Shell s = new Shell(Display.getDefault());
		Menu m = new Menu(s, SWT.POP_UP);
		QueueView.disposeShellWhenHidden(m);

		MenuItem columns = new MenuItem(m, SWT.CASCADE);
		columns.setText(Messages.QueueView_columns_label);
		
		Menu columnsMenu = new Menu(m);
		columns.setMenu(columnsMenu);

		// Eighteen column types paired by index with the eighteen labels below; adding a column
		// means adding to both arrays at the same position.
		AgentsTable.ColumnType[] columnTypes = {
				AgentsTable.ColumnType.NAME,
				AgentsTable.ColumnType.CALL_STATUS,
				AgentsTable.ColumnType.EXTENSION,
				AgentsTable.ColumnType.AGENT_NAME,
				AgentsTable.ColumnType.TALKING_TO_NAME,
				AgentsTable.ColumnType.TALKING_TO_NUMBER,
				AgentsTable.ColumnType.TALK_TIME,
				AgentsTable.ColumnType.AVAILABILITY,
				AgentsTable.ColumnType.AGENT_STATUS,
				AgentsTable.ColumnType.CALLS_TAKEN,
				AgentsTable.ColumnType.LAST_CALL_TIME,
				AgentsTable.ColumnType.IDLE_TIME,
				AgentsTable.ColumnType.PAUSED_TIME,
				AgentsTable.ColumnType.PAUSE_REASON,
				AgentsTable.ColumnType.PENALTY,
				AgentsTable.ColumnType.AGENT_LOCATION,
				AgentsTable.ColumnType.TYPE,
				AgentsTable.ColumnType.ACTIONS
		};
		String[] columnLabels = {
				Messages.QueueView_name_column_label,
				Messages.QueueView_extension_status_column_label,
				Messages.QueueView_extension_column_label,
				Messages.QueueView_agent_name_column_label,
				Messages.QueueView_talking_to_name_column_label,
				Messages.QueueView_talking_to_number_column_label,
				Messages.QueueView_talk_time_column_label,
				Messages.QueueView_availability_column_label,
				Messages.QueueView_agent_status_column_label,
				Messages.QueueView_calls_taken_column_label,
				Messages.QueueView_last_call_time_column_label,
				Messages.QueueView_idle_time_column_label,
				Messages.QueueView_paused_time_column_label,
				Messages.QueueView_pause_reason_column_label,
				Messages.QueueView_penalty_column_label,
				Messages.QueueView_location_column_label,
				Messages.QueueView_type_column_label,
				Messages.QueueView_actions_column_label
		};
		
		for(int i = 0; i < columnTypes.length; i++) {
			
			final int fi = i;
			
			MenuItem columnMenuItem = new MenuItem(columnsMenu, SWT.CHECK);
			columnMenuItem.setText(columnLabels[i]);
			columnMenuItem.setSelection(agentsTable.isColumnVisible(columnTypes[i]));
			columnMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					agentsTable.setColumnVisible(columnTypes[fi], !agentsTable.isColumnVisible(columnTypes[fi]));
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);

		MenuItem fontSize = new MenuItem(m, SWT.CASCADE);
		fontSize.setText(Messages.QueueView_font_size_label);
		
		Menu fontSizeMenu = new Menu(m);
		fontSize.setMenu(fontSizeMenu);
		
		for(int i = agentsTable.getFontSizeLowerLimit(); i <= agentsTable.getFontSizeUpperLimit(); i += 2) {
			
			final int fi = i;
			
			MenuItem fontSizeItem = new MenuItem(fontSizeMenu, SWT.RADIO);
			fontSizeItem.setText(new StringBuilder(Integer.toString(i)).append("pt").toString());
			fontSizeItem.setSelection(agentsTable.getFontSize() == i);
			fontSizeItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					setAgentsTableFontSize(fi);
				}
			});
		}
		
		MenuItem rowHeight = new MenuItem(m, SWT.CASCADE);
		rowHeight.setText(Messages.QueueView_row_height_label);
		
		Menu rowHeightMenu = new Menu(m);
		rowHeight.setMenu(rowHeightMenu);
		
		for(int i = 10; i <= 50; i += 5) {
			
			final int fi = i;

			MenuItem rowHeightItem = new MenuItem(rowHeightMenu, SWT.RADIO);
			rowHeightItem.setText(new StringBuilder(Integer.toString(i)).append("px").toString());
			rowHeightItem.setSelection(agentsTable.getRowHeight() == i);
			rowHeightItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					agentsTable.setRowHeight(fi);
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem showHeader = new MenuItem(m, SWT.CHECK);
		showHeader.setText(Messages.QueueView_show_header_label);
		showHeader.setSelection(agentsTable.isHeaderVisible());
		showHeader.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				agentsTable.setHeaderVisible(!agentsTable.isHeaderVisible());
			}
		});
		
		MenuItem showLines = new MenuItem(m, SWT.CHECK);
		showLines.setText(Messages.QueueView_show_lines_label);
		showLines.setSelection(agentsTable.areLinesVisible());
		showLines.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				agentsTable.setLinesVisible(!agentsTable.areLinesVisible());
			}
		});

		MenuItem alternateRowBackground = new MenuItem(m, SWT.CHECK);
		alternateRowBackground.setText(Messages.QueueView_alternate_row_background_label);
		alternateRowBackground.setSelection(agentsTable.isAlternateRowBackgroundEnabled());
		alternateRowBackground.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				agentsTable.setAlternateRowBackgroundEnabled(!agentsTable.isAlternateRowBackgroundEnabled());
			}
		});
		
		MenuItem fitColumns = new MenuItem(m, SWT.CHECK);
		fitColumns.setText(Messages.QueueView_expand_columns_to_fit_table_label);
		fitColumns.setSelection(agentsTable.isFitColumnsEnabled());
		fitColumns.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				agentsTable.setFitColumnsEnabled(!agentsTable.isFitColumnsEnabled());
			}
		});
		
		new MenuItem(m, SWT.SEPARATOR);

		MenuItem normalizeColumns = new MenuItem(m, SWT.PUSH);
		normalizeColumns.setText(Messages.QueueView_normalize_columns_label);
		normalizeColumns.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				agentsTable.normalizeColumns();
			}
		});
		
		MenuItem resetToDefaultItem = new MenuItem(m, SWT.PUSH);
		resetToDefaultItem.setText(Messages.QueueView_reset_to_default_label);
		resetToDefaultItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				resetAgentsTableToDefault();
			}
		});
		
		m.setVisible(true);
	}
	
	/**
	 * Replaces the label's font with one of the same name and style at the given size, so a bold
	 * 8-point value label becomes bold 12-point. Only the first FontData entry of the old font is
	 * used.
	 */
	private static void setLabelFontSize(Label label, int fontSize) {
		Font oldFont = label.getFont();
		FontData labelFontData = oldFont.getFontData()[0];
		label.setFont(new Font(Display.getDefault(), labelFontData.getName(), fontSize, labelFontData.getStyle()));		
		// The replaced font is this view's unless it is the system font; the label's last font goes with the label
		if(!oldFont.equals(Display.getDefault().getSystemFont())) oldFont.dispose();
		// The isListening check adds the dispose listener only once, however many times the size
		// is changed.
		if(!label.isListening(SWT.Dispose)) label.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				((Label) event.widget).getFont().dispose();
			}
		});
	}
	
	/**
	 * Linear scan of the queue's members comparing extensions by identity; it returns the first
	 * match, or null when no queue is bound or no member holds this extension.
	 */
	private QueueMember getMemberFromExtension(Extension extension) {
		if(queue != null) {
			Enumeration<QueueMember> e = queue.getMembers().elements();
			QueueMember member = null;
			while(e.hasMoreElements()) {
				if((member = e.nextElement()).getExtension() == extension) return member;
			}
		}

		return null;
	}

	/**
	 * For each member with an extension, scans that extension's linked calls for this exact Call
	 * object. It returns the first member found, or null when no queue is bound or no member
	 * matches.
	 */
	private QueueMember getMemberFromCall(Call call) {
		if(queue != null) {
			Enumeration<QueueMember> e = queue.getMembers().elements();
			QueueMember member = null;
			Extension extension = null;
			
			while(e.hasMoreElements()) {
				member = e.nextElement();
				if((extension = member.getExtension()) != null) {
					Enumeration<Call> e2 = extension.getLinkedCalls().elements();
					while(e2.hasMoreElements()) if(e2.nextElement() == call) return member;
				}
			}
		}

		return null;
	}
}
