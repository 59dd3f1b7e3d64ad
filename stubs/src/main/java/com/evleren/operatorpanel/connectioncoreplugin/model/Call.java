/* Stand-in for the operator panel's connection core (not available): a call on an extension's call
 * stack: the extension's own channel (id) and the other party's channel (linked channel). */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import org.eclipse.jface.util.IPropertyChangeListener;

public class Call extends ModelObject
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
        addListenerObject(listener);
    }

    public void removeCallModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

}
