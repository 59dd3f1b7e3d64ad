/* Stand-in for the operator panel's connection core (not available): a profile is one PBX (Asterisk)
 * connection with its extensions and queues. Each action changes the in-memory state at once, as the
 * PBX would, and fires the events the PBX's answer would bring. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Image;

public class Profile extends ModelObject
{

    /** The stand-in is always connected: it never fires connectionStatusChange. */
    public enum ConnectionStatus
    {
        DISCONNECTED
    }

    public enum VoiceMailFolder
    {
        INBOX, OLD, WORK, FAMILY, FRIENDS
    }

    /** A voice mail message, made by the panel's voice mail panel (not available). */
    public static class VoiceMailItem
    {
        public Profile profile;
        public VoiceMailFolder folder;
        public String extension;
        public String id;
    }

    static final String PLUGIN_ID = "com.evleren.operatorpanel.host";

    private final String name;
    final Hashtable<String, Queue> queues = new Hashtable<String, Queue>();
    final Hashtable<String, Extension> extensions = new Hashtable<String, Extension>();
    final Hashtable<String, UserAvailabilityStatus> statuses = new Hashtable<String, UserAvailabilityStatus>();
    final Vector<String> pauseReasons = new Vector<String>();
    final Set<String> buttons = new HashSet<String>();
    Extension operator;
    private int channelCount;

    Profile(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Hashtable<String, Queue> getQueues()
    {
        return queues;
    }

    public Queue getQueue(String queueName)
    {
        return queues.get(queueName);
    }

    /** The operator's own extension, or null. */
    public Extension getSelectedOriginatingExtension()
    {
        return operator;
    }

    public Hashtable<String, Extension> getLocalExtensions()
    {
        return extensions;
    }

    public Hashtable<String, UserAvailabilityStatus> getUserAvailabilityStatuss()
    {
        return statuses;
    }

    public Vector<String> getPauseReasons()
    {
        return pauseReasons;
    }

    public void addProfileModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeProfileModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

    public boolean isRecordExtensionButtonEnabled()
    {
        return buttons.contains("record");
    }

    public boolean isBargeExtensionButtonEnabled()
    {
        return buttons.contains("barge");
    }

    public boolean isCellPhoneExtensionButtonEnabled()
    {
        return buttons.contains("cellPhone");
    }

    public boolean isVoiceMailExtensionButtonEnabled()
    {
        return buttons.contains("voiceMail");
    }

    public boolean isAgentExtensionButtonEnabled()
    {
        return buttons.contains("agent");
    }

    public boolean isDoNotDisturbExtensionButtonEnabled()
    {
        return buttons.contains("doNotDisturb");
    }

    public boolean isChatExtensionButtonEnabled()
    {
        return buttons.contains("chat");
    }

    public boolean isEmailExtensionButtonEnabled()
    {
        return buttons.contains("email");
    }

    public Image getLocalLinkedImage()
    {
        return ImageBank.getImage("localLinked");
    }

    public Image getOutsideLinkedImage()
    {
        return ImageBank.getImage("outsideLinked");
    }

    public Image getQueueLinkedImage()
    {
        return ImageBank.getImage("queueLinked");
    }

    public Image getRingingImage()
    {
        return ImageBank.getImage("ringing");
    }

    public Image getPendingImage()
    {
        return ImageBank.getImage("pending");
    }

    public Image getUnregisteredImage()
    {
        return ImageBank.getImage("unregistered");
    }

    public Image getRegisteredImage()
    {
        return ImageBank.getImage("registered");
    }

    /**
     * Redirects a caller's channel. fromType is "extension" (channelId = the call's linked channel),
     * "queue" (a waiting caller), "hold" or "meetMeRoom"; toType is "extension", "queue", "cellphone" or
     * "voicemail". The PBX redirects a channel by its name alone, so a waiting caller is looked for in
     * every queue. An assisted transfer ends as a blind one here: the stand-in skips the consultation.
     */
    public void transferAction(String channelId, String fromType, String from, String toType, String to,
            boolean assisted)
    {
        String callerIdName = "";
        String callerIdNumber = "";
        Call.CallStatus status = Call.CallStatus.OUTSIDE_LINKED;
        if ( fromType.equals("queue") )
        {
            Queue.QueueChannel channel = findChannel(channelId);
            if ( channel == null )
            {
                return;
            }
            removeChannel(channel);
            callerIdName = channel.callerIdName;
            callerIdNumber = channel.callerIdNumber;
            status = Call.CallStatus.QUEUE_LINKED;
        }
        else if ( fromType.equals("extension") )
        {
            Call call = findCall(extensions.get(from), channelId);
            if ( call == null )
            {
                return;
            }
            removeCall(call);
            callerIdName = call.getTalkingToName();
            callerIdNumber = call.getTalkingToNumber();
            status = call.getCallStatus();
        }
        // Held callers and conference users belong to panels outside the stand-in: their caller id is unknown.
        if ( toType.equals("extension") )
        {
            addCall(extensions.get(to), channelId, callerIdName, callerIdNumber, status);
        }
        else if ( toType.equals("queue") )
        {
            Queue queue = queues.get(to);
            Queue.QueueChannel channel = new Queue.QueueChannel(channelId, queue, System.currentTimeMillis(),
                    queue.channels.size() + 1, callerIdName, callerIdNumber);
            queue.channels.put(channelId, channel);
            queue.fire("channelAdded", null, channel);
        }
        // To a cell phone or a voice mail box the caller just leaves the exchange's extensions and queues.
    }

    public void originateInsideAction(String fromExt, String toExt, boolean unused)
    {
        addCall(extensions.get(fromExt), newChannel("SIP/" + toExt), extensions.get(toExt).getName(), toExt,
                Call.CallStatus.LOCAL_LINKED);
    }

    public void originateToCellphoneAction(String fromExt, String targetExt)
    {
        Extension target = extensions.get(targetExt);
        addCall(extensions.get(fromExt), newChannel("SIP/trunk"), target.getName(), target.getCellPhone(),
                Call.CallStatus.OUTSIDE_LINKED);
    }

    public void originateToVoicemailAction(String fromExt, String targetExt)
    {
        addCall(extensions.get(fromExt), newChannel("Local/voicemail"), "Voicemail", targetExt,
                Call.CallStatus.LOCAL_LINKED);
    }

    public void unparkCallAction(String ext, String lotNumber)
    {
        addCall(extensions.get(ext), newChannel("Local/parked"), "Parked call", lotNumber,
                Call.CallStatus.OUTSIDE_LINKED);
    }

    public void listenToVoiceMailAction(String ext, String mailbox, String folderId, String msgId)
    {
        addCall(extensions.get(ext), newChannel("Local/voicemail"), "Voicemail", mailbox, Call.CallStatus.LOCAL_LINKED);
    }

    /** The stand-in keeps no mail boxes: it only logs the request. */
    public void forwardVoiceMailAction(String fromMailbox, String toExt, String folderId, String msgId)
    {
        log("Forward voice mail " + fromMailbox + "/" + folderId + "/" + msgId + " to " + toExt);
    }

    public void monitorCallAction(String callId, String ext)
    {
        setRecording(callId, ext, true);
    }

    public void stopMonitorCallAction(String callId, String ext)
    {
        setRecording(callId, ext, false);
    }

    /** The operator's extension joins the target's call. */
    public void bargeAction(String fromExt, String targetExt, String callId)
    {
        addCall(extensions.get(fromExt), callId, extensions.get(targetExt).getName(), targetExt,
                Call.CallStatus.LOCAL_LINKED);
    }

    public void toggleDoNotDisturbAction(String ext)
    {
        Extension extension = extensions.get(ext);
        extension.doNotDisturb = !extension.doNotDisturb;
        extension.fire("extensionStatusUpdated", !extension.doNotDisturb, extension.doNotDisturb);
    }

    /** The stand-in has no chat: it only logs the request. */
    public void chatAction(String ext)
    {
        log("Chat with " + ext);
    }

    /** The stand-in sends no mail: it only logs the request. */
    public void emailAction(String ext)
    {
        log("E-mail to " + ext + " <" + extensions.get(ext).getEmail() + ">");
    }

    public void setExtensionUserAvailabilityStatusAction(String ext, String statusName)
    {
        Extension extension = extensions.get(ext);
        UserAvailabilityStatus old = extension.userAvailabilityStatus;
        extension.userAvailabilityStatus = statuses.get(statusName);
        extension.fire("userAvailabilityStatusUpdated", old, extension.userAvailabilityStatus);
    }

    /** -1 logs the dynamic agent off the queue; the plug-in never logs one on. */
    public void changeDynamicAgentLoginStatusAction(String ext, String queueName, int penalty)
    {
        if ( penalty == -1 )
        {
            removeMember(findMember(queues.get(queueName), ext));
        }
    }

    /** Logs the agent ("2001" for Agent/2001) off: it leaves every queue. */
    public void changeAgentLoginStatusAction(String ext, String agent)
    {
        for ( Queue queue : queues.values() )
        {
            for ( QueueMember member : queue.members.values().toArray(new QueueMember[0]) )
            {
                if ( member.getLocation().equalsIgnoreCase("Agent/" + agent) )
                {
                    removeMember(member);
                }
            }
        }
    }

    /** Pauses the member with the reason, or unpauses a paused one. */
    public void pauseUnpauseQueueMemberAction(String queueName, String location, String ext, String reason)
    {
        QueueMember member = queues.get(queueName).members.get(location);
        pause(member, !member.paused, reason);
    }

    public void setAgentPenaltyAction(String ext, String queueName, int penalty)
    {
        QueueMember member = findMember(queues.get(queueName), ext);
        int old = member.penalty;
        member.penalty = penalty;
        member.fire("queueMemberStatisticsUpdated", old, penalty);
    }

    /** Also used by PauseReasonShell to change only the reason of a paused member. */
    void pause(QueueMember member, boolean paused, String reason)
    {
        if ( member.paused != paused )
        {
            member.paused = paused;
            member.pausedTime = paused ? System.currentTimeMillis() : -1;
            member.fire("queueMemberPausedStatusUpdated", !paused, paused);
            member.fire("queueMemberPausedTimeUpdated", null, member.pausedTime);
        }
        String old = member.pauseReason;
        member.pauseReason = paused ? reason : "";
        member.fire("queueMemberPausedReasonUpdated", old, member.pauseReason);
    }

    /** A new channel name of the device, e.g. "SIP/101-0000000a". */
    String newChannel(String device)
    {
        return String.format("%s-%08x", device, ++channelCount);
    }

    private Queue.QueueChannel findChannel(String channelId)
    {
        for ( Queue queue : queues.values() )
        {
            if ( queue.channels.containsKey(channelId) )
            {
                return queue.channels.get(channelId);
            }
        }
        return null;
    }

    /** The extension's call whose other party is this channel. */
    private static Call findCall(Extension extension, String channelId)
    {
        for ( Call call : extension.callStack )
        {
            if ( channelId.equals(call.getLinkedChannelId()) )
            {
                return call;
            }
        }
        return null;
    }

    private static QueueMember findMember(Queue queue, String ext)
    {
        for ( QueueMember member : queue.members.values() )
        {
            if ( member.getExtension() != null && member.getExtension().getExtension().equals(ext) )
            {
                return member;
            }
        }
        return null;
    }

    /** The caller leaves the queue; the callers behind move up. */
    private static void removeChannel(Queue.QueueChannel channel)
    {
        channel.queue.channels.remove(channel.id);
        for ( Queue.QueueChannel other : channel.queue.channels.values() )
        {
            if ( other.position > channel.position )
            {
                other.position--;
            }
        }
        channel.queue.fire("channelRemoved", null, channel.id);
    }

    private static void removeMember(QueueMember member)
    {
        member.getQueue().members.remove(member.getLocation());
        member.getQueue().fire("queueMemberRemoved", null, member.getLocation());
    }

    private void addCall(Extension extension, String linkedChannelId, String talkingToName, String talkingToNumber,
            Call.CallStatus status)
    {
        Call call = new Call(newChannel("SIP/" + extension.getExtension()), extension, linkedChannelId, talkingToName,
                talkingToNumber, System.currentTimeMillis(), status);
        extension.callStack.add(call);
        extension.fire("callAdded", null, call);
        callsChanged(extension);
    }

    private void removeCall(Call call)
    {
        call.getExtension().callStack.remove(call);
        call.getExtension().fire("callRemoved", null, call.getId());
        callsChanged(call.getExtension());
    }

    /** The extension's queue members follow its device state, and their queues count who is on a call. */
    private void callsChanged(Extension extension)
    {
        for ( Queue queue : queues.values() )
        {
            boolean changed = false;
            for ( QueueMember member : queue.members.values() )
            {
                if ( member.getExtension() == extension )
                {
                    changed = true;
                    QueueMember.QueueMemberStatus old = member.status;
                    if ( extension.registered )
                    {
                        member.status = extension.callStack.isEmpty()
                                ? QueueMember.QueueMemberStatus.AST_DEVICE_NOT_INUSE
                                : QueueMember.QueueMemberStatus.AST_DEVICE_INUSE;
                    }
                    if ( member.status != old )
                    {
                        member.fire("queueMemberStatisticsUpdated", old, member.status);
                    }
                }
            }
            if ( changed )
            {
                queue.fire("queueStatisticsUpdated", null, null);
            }
        }
    }

    private void setRecording(String callId, String ext, boolean recording)
    {
        for ( Call call : extensions.get(ext).callStack )
        {
            if ( call.getId().equals(callId) )
            {
                call.recording = recording;
                call.fire("recordingStatusUpdated", !recording, recording);
            }
        }
    }

    private static void log(String message)
    {
        Platform.getLog(Profile.class).log(new Status(IStatus.INFO, PLUGIN_ID, message));
    }

}
