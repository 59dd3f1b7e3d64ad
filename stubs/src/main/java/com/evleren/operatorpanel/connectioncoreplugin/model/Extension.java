/* Stand-in for the operator panel's connection core (not available): a phone extension of the PBX
 * with its user's details and its call stack (element 0 is the top call). */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.util.IPropertyChangeListener;

public class Extension extends ModelObject
{

    /** REGISTERED (idle or dialing) is the stand-in's own: the plug-in names only the others. */
    public enum ExtensionStatus
    {
        LOCAL_LINKED, OUTSIDE_LINKED, QUEUE_LINKED, RINGING, UNREGISTERD, REGISTERED
    }

    public enum JabberPresence
    {
        AVAILABLE, UNAVAILABLE, AWAY, EXTENDED_AWAY, DND
    }

    public static class JabberStatus
    {
        public String note;
        public JabberPresence status;

        JabberStatus(JabberPresence status, String note)
        {
            this.status = status;
            this.note = note;
        }
    }

    private final Profile profile;
    private final String extension;
    private final String name;
    boolean registered;
    boolean doNotDisturb;
    UserAvailabilityStatus userAvailabilityStatus;
    String note = "";
    long returnTime;
    String cellPhone = "";
    String email = "";
    JabberStatus jabberStatus;
    final Vector<Call> callStack = new Vector<Call>();

    Extension(Profile profile, String extension, String name)
    {
        this.profile = profile;
        this.extension = extension;
        this.name = name;
    }

    public String getExtension()
    {
        return extension;
    }

    public String getName()
    {
        return name;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public Vector<Call> getCallStack()
    {
        return callStack;
    }

    /** The calls of the call stack by id. */
    public Hashtable<String, Call> getLinkedCalls()
    {
        Hashtable<String, Call> calls = new Hashtable<String, Call>();
        for ( Call call : callStack )
        {
            calls.put(call.getId(), call);
        }
        return calls;
    }

    public UserAvailabilityStatus getUserAvailabilityStatus()
    {
        return userAvailabilityStatus;
    }

    public String getCellPhone()
    {
        return cellPhone;
    }

    public String getEmail()
    {
        return email;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        String old = this.note;
        this.note = note;
        fire("noteUpdated", old, note);
    }

    /** When the user is back, in epoch milliseconds; 0 = not set. */
    public long getReturnTime()
    {
        return returnTime;
    }

    public boolean isDoNotDisturb()
    {
        return doNotDisturb;
    }

    public boolean isRegisterd()
    {
        return registered;
    }

    public boolean isRinging()
    {
        return callStack.stream().anyMatch(call -> call.getCallStatus() == Call.CallStatus.RINGING);
    }

    /** Follows the registration and the top call. */
    public ExtensionStatus getExtensionStatus()
    {
        if ( !registered )
        {
            return ExtensionStatus.UNREGISTERD;
        }
        if ( callStack.isEmpty() )
        {
            return ExtensionStatus.REGISTERED;
        }
        return switch ( callStack.get(0).getCallStatus() )
        {
            case LOCAL_LINKED -> ExtensionStatus.LOCAL_LINKED;
            case OUTSIDE_LINKED -> ExtensionStatus.OUTSIDE_LINKED;
            case QUEUE_LINKED -> ExtensionStatus.QUEUE_LINKED;
            case RINGING -> ExtensionStatus.RINGING;
            case PENDING -> ExtensionStatus.REGISTERED;
        };
    }

    public JabberStatus getjabberStatus()
    {
        return jabberStatus;
    }

    public void addExtensionModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeExtensionModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

}
