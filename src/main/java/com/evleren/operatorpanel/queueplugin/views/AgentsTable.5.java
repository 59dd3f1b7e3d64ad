package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.connectioncoreplugin.model.UserAvailabilityStatus;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.queueplugin.QueueLog;
import com.evleren.operatorpanel.statusutilities.view.StatusNoteWindow;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;

public class AgentsTable extends Composite
    { 
    private IWorkbenchPartSite viewSite = null;
    
    private CustomTable table = null;
    
    private Profile profile = null;
    
    private String profileId = null;
        
    private String queueId = null;
    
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
    
    // column visible preference keys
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
    
    // column width preference keys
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
    
    // table preference keys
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
     * preference keys
     */
    private void initilizePrefrenceKeys()
        {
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

    private void openTextCopyMenu(final CustomTableTextColumn column, final Object obj)
        {                
        Shell s = new Shell(table.getViewer().getTable().getDisplay());  
        
        Menu m = new Menu(s, SWT.POP_UP);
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
            Vector<UserAvailabilityStatus> statuses = new Vector<UserAvailabilityStatus>(profile.getUserAvailabilityStatuss().values());
            Collections.sort(statuses);
            Enumeration<UserAvailabilityStatus> e = statuses.elements();
            while(e.hasMoreElements())
                {
                status = e.nextElement();
                
                final UserAvailabilityStatus finalStatus = status;
                
                MenuItem temp = new MenuItem(subMenu, SWT.PUSH);               
                
                // set image
                switch(status.getType())
                    {
                    case AVAILABLE:
                        {
                        temp.setImage(ImageBank.getImage("userAvailable"));
                        break;
                        }
                    case UNAVAILABLE:
                        {
                        temp.setImage(ImageBank.getImage("userUnavailable"));
                        break;
                        }
                    case AWAY:
                        {
                        temp.setImage(ImageBank.getImage("userAway"));
                        break;
                        }
                    default:
                        break;
                    }
                
                // set label; the built-in "Available" status shows the localized label
                final String statusName = status.getName().equals("Available") ? Messages.QueueView_available_label : status.getName();
                temp.setText(statusName);          

                temp.addListener(SWT.Selection, new Listener()
                    {
                    public void handleEvent(Event event)
                        {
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
                CustomTableColumn[] columns = table.getColumns();
                CustomTableTextColumn temp;
                for(int i = 0; i < columns.length; i++)
                    {
                    if(columns[i] instanceof CustomTableTextColumn && table.isColumnVisible(columns[i]))
                        {
                        temp = (CustomTableTextColumn)columns[i];
                        text += temp.getName() + ":" + temp.getText(obj) + " ";
                        }
                    }
                text = text.trim();
                TextTransfer textTransfer = TextTransfer.getInstance();                                            
                clipboard.setContents(new Object[]{text}, new Transfer[]{textTransfer});
                }
            });
        m.setVisible(true);
        }
    
    
    }
