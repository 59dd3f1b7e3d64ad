/* Stand-in for the operator panel's connection core (not available): a member (agent) of a queue,
 * known by its location, e.g. "SIP/101" or "Agent/2001". */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import org.eclipse.jface.util.IPropertyChangeListener;

public class QueueMember extends ModelObject
{

    public enum QueueMemberStatus
    {
        AST_DEVICE_NOT_INUSE, AST_DEVICE_INUSE, AST_DEVICE_BUSY, AST_DEVICE_INVALID, AST_DEVICE_UNAVAILABLE
    }

    private final Queue queue;
    private final String location;
    private final Extension extension;
    String agentName = "";
    boolean dynamic;
    boolean paused;
    String pauseReason = "";
    long pausedTime = -1;
    int penalty;
    int callsTaken;
    long lastCallTime;
    QueueMemberStatus status;

    QueueMember(Queue queue, String location, Extension extension)
    {
        this.queue = queue;
        this.location = location;
        this.extension = extension;
    }

    public Queue getQueue()
    {
        return queue;
    }

    public String getLocation()
    {
        return location;
    }

    /** The member's extension, or null when none is known. */
    public Extension getExtension()
    {
        return extension;
    }

    public String getAgentName()
    {
        return agentName;
    }

    public boolean isDynamic()
    {
        return dynamic;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public String getPauseReason()
    {
        return pauseReason;
    }

    /** When the member was paused, in epoch milliseconds; -1 = not paused. */
    public long getPausedTime()
    {
        return pausedTime;
    }

    public int getPenalty()
    {
        return penalty;
    }

    public int getCallsTaken()
    {
        return callsTaken;
    }

    /** When the member's last queue call ended, in epoch seconds; 0 = never. */
    public long getLastCallTime()
    {
        return lastCallTime;
    }

    public QueueMemberStatus getStatus()
    {
        return status;
    }

    public void addQueueMemberModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeQueueMemberModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

}
