/* Stand-in for the operator panel's connection core (not available): a call on an extension's call
 * stack: the extension's own channel (id) and the other party's channel (linked channel). */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class Call
{

    public enum CallStatus
    {
        LOCAL_LINKED, OUTSIDE_LINKED, QUEUE_LINKED, RINGING, PENDING
    }

    private final String id;
    private final Extension extension;
    private final String linkedChannelId;
    private final String talkingToName;
    private final String talkingToNumber;
    private final long linkedTime;
    private final CallStatus callStatus;
    boolean recording;
    private final List<IPropertyChangeListener> listeners = new CopyOnWriteArrayList<IPropertyChangeListener>();

    Call(String id, Extension extension, String linkedChannelId, String talkingToName, String talkingToNumber,
            long linkedTime, CallStatus callStatus)
    {
        this.id = id;
        this.extension = extension;
        this.linkedChannelId = linkedChannelId;
        this.talkingToName = talkingToName;
        this.talkingToNumber = talkingToNumber;
        this.linkedTime = linkedTime;
        this.callStatus = callStatus;
    }

    public String getId()
    {
        return id;
    }

    public Extension getExtension()
    {
        return extension;
    }

    public String getLinkedChannelId()
    {
        return linkedChannelId;
    }

    public String getTalkingToName()
    {
        return talkingToName;
    }

    public String getTalkingToNumber()
    {
        return talkingToNumber;
    }

    /** When the call started, in epoch milliseconds. */
    public long getLinkedTime()
    {
        return linkedTime;
    }

    public CallStatus getCallStatus()
    {
        return callStatus;
    }

    public boolean isRecording()
    {
        return recording;
    }

    public void addCallModificationListener(IPropertyChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeCallModificationListener(IPropertyChangeListener listener)
    {
        listeners.remove(listener);
    }

    void fire(String property, Object oldValue, Object newValue)
    {
        for ( IPropertyChangeListener listener : listeners )
        {
            listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

}
