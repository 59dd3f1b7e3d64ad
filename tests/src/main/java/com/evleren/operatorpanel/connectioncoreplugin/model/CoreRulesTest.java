package com.evleren.operatorpanel.connectioncoreplugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The rules of the stand-in core, each on its own small state (the installed core is not touched). */
public class CoreRulesTest
{

    private static final String STATE = """
            profiles=P
            P.statuses=a
            P.status.a.name=Available
            P.status.a.type=AVAILABLE
            P.extensions=100,101
            P.extension.100.status=Available
            P.extension.101.status=Available
            P.extension.101.calls=c
            P.extension.101.call.c.name=Outside Caller
            P.extension.101.call.c.number=5550100
            P.extension.101.call.c.status=OUTSIDE_LINKED
            P.extension.101.call.c.since=10
            P.alarms=hold
            P.alarm.hold.type=CALL_HOLD_TIME
            P.alarm.hold.name=Long wait
            P.alarm.hold.color=#ff0000
            P.alarm.hold.threshold=60
            P.queues=q,r
            P.queue.q.alarms=hold
            P.queue.q.members=SIP/100
            P.queue.q.member.SIP/100.extension=100
            P.queue.q.member.SIP/100.penalty=0
            P.queue.q.member.SIP/100.callsTaken=0
            P.queue.q.member.SIP/100.lastCall=-1
            P.queue.q.member.SIP/100.status=AST_DEVICE_NOT_INUSE
            P.queue.q.callers=a,b,c
            P.queue.q.caller.a.name=First
            P.queue.q.caller.a.waited=90
            P.queue.q.caller.b.name=Second
            P.queue.q.caller.b.waited=60
            P.queue.q.caller.c.name=Third
            P.queue.q.caller.c.waited=30
            """ + numbers("q") + numbers("r");

    private static String numbers(String queue)
    {
        return Stream.of("extension", "max", "weight", "serviceLevel", "completed", "abandoned", "holdTime",
                "serviceLevelPerf").map(key -> "P.queue." + queue + "." + key + "=0\n").collect(Collectors.joining());
    }

    private static Profile profile(String state) throws IOException
    {
        return Core.read(new ByteArrayInputStream(state.getBytes(StandardCharsets.UTF_8))).getProfile("P");
    }

    private static PropertyChangeEvent event(List<PropertyChangeEvent> events, String property)
    {
        return events.stream().filter(event -> event.getProperty().equals(property)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + property + " event in " + events));
    }

    private static Map<String, Integer> positions(Queue queue)
    {
        return queue.getChannels().values().stream()
                .collect(Collectors.toMap(channel -> channel.callerIdName, channel -> channel.position));
    }

    @Test
    public void waitingCallerSentToAnExtensionLeavesTheQueueAndBecomesItsCall() throws IOException
    {
        Profile profile = profile(STATE);
        Queue queue = profile.getQueue("q");
        Extension extension = profile.getLocalExtensions().get("100");
        List<PropertyChangeEvent> queueEvents = new ArrayList<PropertyChangeEvent>();
        List<PropertyChangeEvent> extensionEvents = new ArrayList<PropertyChangeEvent>();
        queue.addQueueModificationListener(queueEvents::add);
        extension.addExtensionModificationListener(extensionEvents::add);
        Queue.QueueChannel first = queue.getChannels().values().stream().filter(channel -> channel.position == 1)
                .findFirst().get();

        profile.transferAction(first.id, "queue", "q", "extension", "100", false);

        assertFalse(queue.getChannels().containsKey(first.id));
        assertEquals(Map.of("Second", 1, "Third", 2), positions(queue));
        assertEquals(first.id, event(queueEvents, "channelRemoved").getNewValue());
        Call call = extension.getCallStack().get(0);
        assertEquals(first.id, call.getLinkedChannelId());
        assertEquals("First", call.getTalkingToName());
        assertEquals(Call.CallStatus.QUEUE_LINKED, call.getCallStatus());
        assertEquals(extension, event(extensionEvents, "callAdded").getSource());
        event(queueEvents, "queueStatisticsUpdated");
        assertEquals(1, queue.getNumberOfMembersOnCall());
    }

    @Test
    public void callSentToAQueueLeavesTheExtensionAndWaitsLast() throws IOException
    {
        Profile profile = profile(STATE);
        Queue queue = profile.getQueue("q");
        Extension extension = profile.getLocalExtensions().get("101");
        List<PropertyChangeEvent> queueEvents = new ArrayList<PropertyChangeEvent>();
        List<PropertyChangeEvent> extensionEvents = new ArrayList<PropertyChangeEvent>();
        queue.addQueueModificationListener(queueEvents::add);
        extension.addExtensionModificationListener(extensionEvents::add);
        Call call = extension.getCallStack().get(0);

        profile.transferAction(call.getLinkedChannelId(), "extension", "101", "queue", "q", false);

        assertTrue(extension.getCallStack().isEmpty());
        assertEquals(call.getId(), event(extensionEvents, "callRemoved").getNewValue());
        Queue.QueueChannel channel = queue.getChannels().get(call.getLinkedChannelId());
        assertEquals(4, channel.position);
        assertEquals("Outside Caller", channel.callerIdName);
        assertEquals("5550100", channel.callerIdNumber);
        assertEquals(channel, event(queueEvents, "channelAdded").getNewValue());
    }

    @Test
    public void pauseTogglesWithReasonAndTime() throws IOException
    {
        Profile profile = profile(STATE);
        QueueMember member = profile.getQueue("q").getMembers().get("SIP/100");
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        member.addQueueMemberModificationListener(events::add);
        long before = System.currentTimeMillis();

        profile.pauseUnpauseQueueMemberAction("q", "SIP/100", "100", "Lunch");

        assertTrue(member.isPaused());
        assertEquals("Lunch", member.getPauseReason());
        assertTrue(member.getPausedTime() >= before && member.getPausedTime() <= System.currentTimeMillis());
        assertEquals(List.of("queueMemberPausedStatusUpdated", "queueMemberPausedTimeUpdated",
                "queueMemberPausedReasonUpdated"), events.stream().map(PropertyChangeEvent::getProperty).toList());
        assertTrue(events.stream().allMatch(event -> event.getSource() == member));

        profile.pauseUnpauseQueueMemberAction("q", "SIP/100", "100", "");

        assertFalse(member.isPaused());
        assertEquals("", member.getPauseReason());
        assertEquals(-1, member.getPausedTime());
    }

    @Test
    public void penaltyIsSetOnTheExtensionsMember() throws IOException
    {
        Profile profile = profile(STATE);
        QueueMember member = profile.getQueue("q").getMembers().get("SIP/100");
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        member.addQueueMemberModificationListener(events::add);

        profile.setAgentPenaltyAction("100", "q", 5);

        assertEquals(5, member.getPenalty());
        assertEquals(member, event(events, "queueMemberStatisticsUpdated").getSource());
    }

    @Test
    public void alarmIsOnFromItsThresholdAndMissingTypesGiveNull() throws IOException
    {
        Profile profile = profile(STATE);
        QueueAlarm alarm = profile.getQueue("q").getAlarms(QueueAlarm.Type.CALL_HOLD_TIME).get(0);

        assertFalse(alarm.isAlarmValue(59));
        assertTrue(alarm.isAlarmValue(60));
        assertNull(profile.getQueue("q").getAlarms(QueueAlarm.Type.QUEUE_ABANDON));
        assertFalse(profile.getQueue("r").hasAlarms());
    }

    @Test
    public void parseTimeGivesHoursMinutesSeconds()
    {
        assertEquals("01:02:05", Utilities.parseTime(3725));
    }

    @Test
    public void parseColorGivesANewColourAndRejectsMalformedOnes() throws ParseException
    {
        Color first = Utilities.parseColor("#ff8000", Display.getDefault());
        Color second = Utilities.parseColor("#ff8000", Display.getDefault());
        try
        {
            assertEquals(255, first.getRed());
            assertEquals(128, first.getGreen());
            assertEquals(0, first.getBlue());
            assertNotSame(first, second);
        }
        finally
        {
            first.dispose();
            second.dispose();
        }
        try
        {
            Utilities.parseColor("red", Display.getDefault());
            fail("red was taken as a colour");
        }
        catch ( ParseException expected )
        {
        }
    }

    @Test
    public void malformedStateFailsNamingTheKey()
    {
        String[][] cases = { { "P.queue.r.max=0", "P.queue.r.max=ten" },
                { "P.queue.q.member.SIP/100.penalty=0\n", "" } };
        for ( String[] change : cases )
        {
            String key = change[0].substring(0, change[0].indexOf('='));
            try
            {
                profile(STATE.replace(change[0], change[1]));
                fail("loaded without " + change[0]);
            }
            catch ( IOException e )
            {
                assertTrue(e.getMessage(), e.getMessage().contains(key));
            }
        }
    }

}
