package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.QueueLog;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the calls of the extension of one queue member. Opened from the agents
 * table with the secondary id <profile>#$#<queue>#$#<member location>.
 */
public class MemberDetailView extends ViewPart implements IPropertyChangeListener
{

    private String profileId = null;
    private Profile profile = null;
    private String queueId = null;
    private Queue queue = null;
    private String memberId = null;
    private QueueMember member = null;
    private Extension extension = null;

    private AgentCallsTable callsTable = null;

    // The calls shown in the table, by call id
    private Hashtable<String, Call> callRegistry = new Hashtable<String, Call>();

    /**
     * The constructor.
     */
    public MemberDetailView()
    {
    }

    /**
     * This is a callback that will allow us to create the table and
     * initialize it.
     */
    public void createPartControl(Composite parent)
    {
        String[] splitId = getViewSite().getSecondaryId().split("(#\\$#)");
        profileId = splitId.length > 0 ? splitId[0] : "";
        queueId = splitId.length > 1 ? splitId[1] : "";
        memberId = splitId.length > 2 ? splitId[2] : "";

        setPartName(new StringBuilder(memberId).append(" (").append(queueId).append(")").toString());

        profile = CoreProxy.getCore().getProfile(profileId);

        if (profile == null)
        {
            QueueLog.logError("Could not find associated profile");
            return;
        }

        queue = profile.getQueue(queueId);

        if (queue == null)
        {
            QueueLog.logError("Could not find associated queue");
            return;
        }

        member = queue.getMembers().get(memberId);

        if (member == null)
        {
            QueueLog.logError("Could not find associated queue member");
            return;
        }

        parent.setLayout(new FillLayout());

        callsTable = new AgentCallsTable(parent, profileId, profile, queueId, memberId,
                Activator.getDefault().getPreferenceStore());

        queue.addQueueModificationListener(this);
        member.addQueueMemberModificationListener(this);
        setExtension(member.getExtension());
    }

    private void setExtension(Extension extension)
    {
        if (this.extension != null)
        {
            this.extension.removeExtensionModificationListener(this);
        }

        this.extension = extension;
        callRegistry = new Hashtable<String, Call>();

        if (extension != null)
        {
            Enumeration<Call> e = extension.getLinkedCalls().elements();
            while (e.hasMoreElements())
            {
                Call call = e.nextElement();
                callRegistry.put(call.getId(), call);
            }
            extension.addExtensionModificationListener(this);
        }

        callsTable.setExtension(extension);
    }

    private void updateCalls()
    {
        Hashtable<String, Call> linkedCalls = new Hashtable<String, Call>();

        if (extension != null)
        {
            Enumeration<Call> e = extension.getLinkedCalls().elements();
            while (e.hasMoreElements())
            {
                Call call = e.nextElement();
                linkedCalls.put(call.getId(), call);
                if (!callRegistry.containsKey(call.getId()))
                {
                    callsTable.addCall(call);
                }
            }
        }

        Enumeration<String> ids = callRegistry.keys();
        while (ids.hasMoreElements())
        {
            String id = ids.nextElement();
            if (!linkedCalls.containsKey(id))
            {
                callsTable.removeCall(id);
            }
        }

        callRegistry = linkedCalls;
        callsTable.refresh();
    }

    /**
     * Passing the focus request to the table.
     */
    public void setFocus()
    {
        if (callsTable != null && !callsTable.isDisposed())
        {
            callsTable.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose()
    {
        if (queue != null)
        {
            queue.removeQueueModificationListener(this);
        }
        if (member != null)
        {
            member.removeQueueMemberModificationListener(this);
        }
        if (extension != null)
        {
            extension.removeExtensionModificationListener(this);
        }

        super.dispose();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(final PropertyChangeEvent event)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                if (event.getProperty().equals("callAdded") || event.getProperty().equals("callRemoved"))
                {
                    updateCalls();
                }
                else if (event.getProperty().equals("queueMembersExtensionUpdated"))
                {
                    setExtension((Extension) event.getNewValue());
                }
                else if (event.getProperty().equals("queueMemberRemoved") && member != null
                        && memberId.equals((String) event.getNewValue()))
                {
                    member.removeQueueMemberModificationListener(MemberDetailView.this);
                    member = null;
                    setExtension(null);
                }
            }
        });
    }

}
