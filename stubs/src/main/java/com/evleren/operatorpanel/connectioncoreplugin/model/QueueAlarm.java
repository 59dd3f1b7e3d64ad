/* Stand-in for the operator panel's connection core (not available): a queue alarm, which colours a
 * statistic once its value reaches the threshold. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class QueueAlarm
{

    public enum Type
    {
        QUEUE_CALLS, QUEUE_AGENTS, QUEUE_ON_CALL, QUEUE_COMPLEATED, QUEUE_ABANDON, QUEUE_AVERAGE_HOLD_TIME,
        HIGHEST_CURRENT_HOLD_TIME, CALL_HOLD_TIME, AGENT_TALK_TIME, AGENT_CALLS_TAKEN, AGENT_IDLE_TIME
    }

    final Type type;
    private final String name;
    private final String color;
    private final long threshold;

    QueueAlarm(Type type, String name, String color, long threshold)
    {
        this.type = type;
        this.name = name;
        this.color = color;
        this.threshold = threshold;
    }

    public String getName()
    {
        return name;
    }

    public String getColor()
    {
        return color;
    }

    public boolean isAlarmValue(long value)
    {
        return value >= threshold;
    }

}
