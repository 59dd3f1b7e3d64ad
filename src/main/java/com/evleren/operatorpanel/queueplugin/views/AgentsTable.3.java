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
import com.evleren.operatorpanel.themeplugin.model.ColorBank;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

public class AgentsTable extends Composite {

	// View site to open Member Detail View
	private IWorkbenchPartSite viewSite = null;
	
	//The table
	private CustomTable table = null;
	
	// The table profile
	private Profile profile = null;
	
	// The queue
	private Queue queue = null;
	
	//The columns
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
	
	// Preference Store
	private IPreferenceStore preferenceStore = null;
	
	// Preference Store Location Keys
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
	
	// Preference Store Width Keys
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
	
	private static Color red = new Color(Display.getDefault(), 255, 0, 0);
	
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
	 * Build the table and all its headers
	 */
	private void buildTable() {
		
		// Content provider
		IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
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
					final QueueMember member = (QueueMember)obj;
					
					try {
						viewSite.getWorkbenchWindow().getActivePage()
						.showView("queueplugin.views.MemberDetailView", 
								profile.getName() + "#$#" + member.getQueue().getName() + "#$#" + member.getLocation(), 
								IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						QueueLog.logError("Error occured while opening plugin view", e);
					}
				}
			}
		
		};
		
		// Column reorder listener, used to adapt preference store values
		CustomTableColumnReorderAdapter columnReorderAdapter = new CustomTableColumnReorderAdapter() {

			@Override
			public void columnsReorderd(CustomTableColumn[] newColumnOrder) {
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
								
									String transferType = Activator.getDefault()
											.getPreferenceStore()
											.getString("transferType");
									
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
										
										// Blind transfer item
										MenuItem blindTransferItem = new MenuItem(m, SWT.PUSH);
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
				if(getQueueMembersTopCall((QueueMember)obj) != null) {
					return true;
				}
				return false;
			}

			@Override
			public Object getDragObject(Object obj) {
				return getQueueMembersTopCall((QueueMember)obj);	
			}

			@Override
			public Image getDragImage(Object obj) {
				return table.getRowImage(obj);
			}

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
				return CallTransfer.getInstance();
			}
			
		};
		
		// Record button
		CustomTableButton recordButton = new CustomTableButton() {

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
					return ImageBank.getImage((topCall.isRecording() ? "recordOn" : "recordOff"));
				}
				
				return null;
			}

			@Override
			public String getToolTip(Object obj) {
				return Messages.QueueView_record_tooltip;
			}
			
		};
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
					cellPhone = extension.getCellPhone();
				}
				
				// Build tool tip
				return Messages.QueueView_cell_phone_tooltip 
						+ ((cellPhone.isEmpty()) ? "" : " (" + cellPhone + ")");
			}
		
		};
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
					
					String note = extension.getjabberStatus().note;
					
					if(note != null && !note.equals("")) {
						return note;
					} 
					
					return Messages.QueueView_chat_tooltip;

				}
				
				return null;
			}
		
		};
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
					email = extension.getEmail();
				}
				
				// Build tool tip
				return Messages.QueueView_email_tooltip 
						+ ((email.isEmpty()) ? "" : " (" + email + ")");
			}
		
		};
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
				
				Integer statusValue1 = new Integer((extension1 != null ? getNumericalCallStatusValue(extension1) : -1));
				Integer statusValue2 = new Integer((extension2 != null ? getNumericalCallStatusValue(extension2) : -1));
				
				if(reverse) {
					return statusValue2.compareTo(statusValue1);
				}
				return statusValue1.compareTo(statusValue2);
			}
			
		};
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
		callStatusColumn.addResizeAdapter(new CustomTableColumnResizeAdapter() {

			@Override
			public void columnResized(int width) {
				preferenceStore.setValue(callStatusColumnWidthPrefKey, width);
			}
			
		});
		callStatusColumn.setDropAdapter(dropAdapter);
		callStatusColumn.setDragAdapter(dragAdapter);		
		
		// The columns width
		width = (preferenceStore.contains(nameColumnWidthPrefKey) ? 
				preferenceStore.getInt(nameColumnWidthPrefKey) : preferenceStore.getDefaultInt(nameColumnWidthPrefKey));	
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
					return Utilities.parseTime(Math.abs((topCall.getLinkedTime() - (new Date()).getTime())/1000));
				}
				
				return "";
			}
			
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
					
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMaximumFractionDigits(1);
					percent = percentFormat.format((new Double(callsTakenNum))/(new Double(completedNum)));
				}
				
				return String.valueOf(callsTakenNum + "/" + completedNum + " (" + percent + ")");
			}
			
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
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The integers
				Integer int1 = new Integer(member1.getCallsTaken());
				Integer int2 = new Integer(member2.getCallsTaken());
				
				// Reverse or not
				if(reverse) {
					return int2.compareTo(int1);
				}
				return int1.compareTo(int2);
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
					
					return Utilities.parseTime(timeDiff);
				}
				
				return "";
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
				
				if(member.getPausedTime() != -1) {
					long timeDiff = (System.currentTimeMillis() - member.getPausedTime())/1000;
					timeString = Utilities.parseTime(timeDiff);
				}
				
				return timeString;
			}
			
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
			
			@Override
			public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse) {
				
				// Member objects
				QueueMember member1 = (QueueMember) obj1;
				QueueMember member2 = (QueueMember) obj2;
				
				// The penalties
				Integer int1 = new Integer(member1.getPenalty());
				Integer int2 = new Integer(member2.getPenalty());
				
				// Reverse or not
				if(reverse) {
					return int2.compareTo(int1);
				}
				return int1.compareTo(int2);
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
		actionsColumn = new CustomTableButtonColumn(Messages.QueueView_actions_column_label, width, false, true, false, new CustomTableButton[] {
				recordButton, bargeButton, cellPhoneButton,
				voiceMailButton, agentButton, doNotDisturbButton,
				chatButton, emailButton}, 5);
		actionsColumn.setButtonHoverOverlayImage(ImageBank.getImage("buttonHoverOverlay"));
		actionsColumn.setButtonPressedOverlayImage(ImageBank.getImage("buttonPushOverlay"));
		
		// Build the table
		if(System.getProperty("os.name").toLowerCase().contains("mac")) {	
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION | SWT.MULTI, contentProvider);
			table.setSelectionEnabled(true);		
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		} else {
			table = new CustomTable(this, SWT.NONE, SWT.FULL_SELECTION, contentProvider);
			table.setSelectionEnabled(false);		
			table.setHighlightColor(ColorBank.HIGHLIGHT_LIST);
		}
	
		
		table.addSelectionAdapter(selectionAdapter);
		table.addColumnReorderAdapter(columnReorderAdapter);
		
		// Set the drop support
		table.setDropSupport(new Transfer[] { HeldCallTransfer.getInstance(), 
				CallTransfer.getInstance(), ParkedCallTransfer.getInstance(), 
				QueueCallTransfer.getInstance(), MeetMeUserCallTransfer.getInstance(),
				VoiceMailTransfer.getInstance()}, new CustomTableDropAdapter());
		table.setDragSupport(new Transfer[] { CallTransfer.getInstance() });

	}
}
