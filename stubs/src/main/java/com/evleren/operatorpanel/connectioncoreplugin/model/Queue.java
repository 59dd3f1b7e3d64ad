/* Stand-in for the operator panel's connection core (not available): a PBX call queue with its
 * statistics, members, waiting callers (channels) and alarms. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.util.IPropertyChangeListener;

public class Queue extends ModelObject
{

    /** A caller waiting in the queue; position 1 is next. */
    public static class QueueChannel
    {
        public final String id;
        public final Queue queue;
        /** When the caller entered the queue, in epoch milliseconds. */
        public final long eventTime;
        public int position;
        public final String callerIdName;
        public final String callerIdNumber;

        QueueChannel(String id, Queue queue, long eventTime, int position, String callerIdName, String callerIdNumber)
        {
            this.id = id;
            this.queue = queue;
            this.eventTime = eventTime;
            this.position = position;
            this.callerIdName = callerIdName;
            this.callerIdNumber = callerIdNumber;
        }
    }

    private final Profile profile;
    private final String name;
    private final String extension;
    boolean display;
    int max;
    int weight;
    int serviceLevel;
    int completedCallNum;
    int abandonedCallNum;
    int averageHoldTime;
    double serviceLevelPerf;
    final Hashtable<String, QueueMember> members = new Hashtable<String, QueueMember>();
    final Hashtable<String, QueueChannel> channels = new Hashtable<String, QueueChannel>();
    final Map<QueueAlarm.Type, Vector<QueueAlarm>> alarms = new EnumMap<QueueAlarm.Type, Vector<QueueAlarm>>(
            QueueAlarm.Type.class);

    Queue(Profile profile, String name, String extension)
    {
        this.profile = profile;
        this.name = name;
        this.extension = extension;
    }

    public String getName()
    {
        return name;
    }

    public String getExtension()
    {
        return extension;
    }

    public Profile getProfile()
    {
        return profile;
    }

    /** Whether the operator shows this queue. */
    public boolean getDisplay()
    {
        return display;
    }

    public boolean hasAlarms()
    {
        return !alarms.isEmpty();
    }

    /** The alarms of this type, or null when the queue has none. */
    public Vector<QueueAlarm> getAlarms(QueueAlarm.Type type)
    {
        return alarms.get(type);
    }

    /** By location. */
    public Hashtable<String, QueueMember> getMembers()
    {
        return members;
    }

    /** The waiting callers by channel id. */
    public Hashtable<String, QueueChannel> getChannels()
    {
        return channels;
    }

    /** The most callers the queue takes; 0 = no limit. */
    public int getMax()
    {
        return max;
    }

    /** Members that can take calls (neither unavailable nor invalid). */
    public int getLoggedInMemberNumber()
    {
        return (int) members.values().stream()
                .filter(member -> member.status != QueueMember.QueueMemberStatus.AST_DEVICE_UNAVAILABLE
                        && member.status != QueueMember.QueueMemberStatus.AST_DEVICE_INVALID)
                .count();
    }

    /** Members whose extension is talking. */
    public int getNumberOfMembersOnCall()
    {
        return (int) members.values().stream().filter(member -> member.getExtension() != null
                && switch ( member.getExtension().getExtensionStatus() )
                {
                    case LOCAL_LINKED, OUTSIDE_LINKED, QUEUE_LINKED -> true;
                    default -> false;
                }).count();
    }

    public int getCompletedCallNum()
    {
        return completedCallNum;
    }

    public int getAbandonedCallNum()
    {
        return abandonedCallNum;
    }

    /** In seconds. */
    public int getAverageHoldTime()
    {
        return averageHoldTime;
    }

    /** In seconds. */
    public int getServiceLevel()
    {
        return serviceLevel;
    }

    /** Percentage (0-100) of calls answered within the service level. */
    public double getServiceLevelPerf()
    {
        return serviceLevelPerf;
    }

    public int getWeight()
    {
        return weight;
    }

    public void addQueueModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeQueueModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

}
