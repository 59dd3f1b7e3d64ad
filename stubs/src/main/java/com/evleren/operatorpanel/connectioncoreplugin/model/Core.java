/* Stand-in for the operator panel's connection core (not available): the profiles (PBX connections),
 * read from a state file in java.util.Properties form (see sample-state.properties for the keys),
 * and the opening of the plug-ins' profile views. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class Core extends ModelObject
{

    private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

    /** The profile, or null when there is none of this name. */
    public Profile getProfile(String profileName)
    {
        return profiles.get(profileName);
    }

    public void addCoreModificationListener(IPropertyChangeListener listener)
    {
        addListenerObject(listener);
    }

    public void removeCoreModificationListener(IPropertyChangeListener listener)
    {
        removeListenerObject(listener);
    }

    /**
     * Opens the view once per profile, with the profile's name as secondary id. The panel would also list
     * the label and icon in its menus.
     */
    public void registerPluginProfileView(String viewId, String label, Image icon)
    {
        for ( Profile profile : profiles.values() )
        {
            Display.getDefault().asyncExec(() -> {
                try
                {
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId,
                            profile.getName(), IWorkbenchPage.VIEW_ACTIVATE);
                }
                catch ( PartInitException e )
                {
                    Platform.getLog(Core.class).log(new Status(IStatus.ERROR, Profile.PLUGIN_ID,
                            "Could not open " + viewId + " for " + profile.getName(), e));
                }
            });
        }
    }

    /** Reads a state file; a missing key or a malformed value fails with an IOException naming the key. */
    public static Core read(InputStream in) throws IOException
    {
        State state = new State(in);
        long now = System.currentTimeMillis();
        Core core = new Core();
        for ( String name : State.items(state.text("profiles")) )
        {
            Profile profile = new Profile(name);
            String p = name + ".";
            for ( String id : state.list(p + "statuses") )
            {
                String k = p + "status." + id + ".";
                UserAvailabilityStatus status = new UserAvailabilityStatus(state.text(k + "name"),
                        state.constant(UserAvailabilityStatus.Type.class, k + "type"));
                profile.statuses.put(status.getName(), status);
            }
            profile.pauseReasons.addAll(state.list(p + "pauseReasons"));
            profile.buttons.addAll(state.list(p + "buttons"));
            for ( String number : state.list(p + "extensions") )
            {
                profile.extensions.put(number, readExtension(state, profile, number, now));
            }
            if ( !state.text(p + "operator", "").isEmpty() )
            {
                profile.operator = state.lookup(profile.extensions, p + "operator");
            }
            Map<String, QueueAlarm> alarms = new HashMap<String, QueueAlarm>();
            for ( String id : state.list(p + "alarms") )
            {
                String k = p + "alarm." + id + ".";
                alarms.put(id, new QueueAlarm(state.constant(QueueAlarm.Type.class, k + "type"), state.text(k + "name"),
                        state.text(k + "color"), state.number(k + "threshold")));
            }
            for ( String queueName : state.list(p + "queues") )
            {
                profile.queues.put(queueName, readQueue(state, profile, queueName, alarms, now));
            }
            core.profiles.put(name, profile);
        }
        return core;
    }

    private static Extension readExtension(State state, Profile profile, String number, long now) throws IOException
    {
        String k = profile.getName() + ".extension." + number + ".";
        Extension extension = new Extension(profile, number, state.text(k + "name", ""));
        extension.registered = state.flag(k + "registered", true);
        extension.doNotDisturb = state.flag(k + "dnd", false);
        extension.userAvailabilityStatus = state.lookup(profile.statuses, k + "status");
        extension.note = state.text(k + "note", "");
        long returnIn = state.number(k + "returnIn", 0);
        extension.returnTime = returnIn == 0 ? 0 : now + returnIn * 1000;
        extension.cellPhone = state.text(k + "cellPhone", "");
        extension.email = state.text(k + "email", "");
        extension.jabberStatus = new Extension.JabberStatus(
                state.constant(Extension.JabberPresence.class, k + "jabber", Extension.JabberPresence.UNAVAILABLE),
                state.text(k + "jabberNote", ""));
        for ( String id : state.list(k + "calls") )
        {
            String c = k + "call." + id + ".";
            Call.CallStatus status = state.constant(Call.CallStatus.class, c + "status");
            String other = state.text(c + "number", "");
            Call call = new Call(profile.newChannel("SIP/" + number), extension,
                    profile.newChannel(status == Call.CallStatus.LOCAL_LINKED ? "SIP/" + other : "SIP/trunk"),
                    state.text(c + "name", ""), other, now - state.number(c + "since") * 1000, status);
            call.recording = state.flag(c + "recording", false);
            extension.callStack.add(call);
        }
        return extension;
    }

    private static Queue readQueue(State state, Profile profile, String name, Map<String, QueueAlarm> alarms, long now)
            throws IOException
    {
        String k = profile.getName() + ".queue." + name + ".";
        Queue queue = new Queue(profile, name, state.text(k + "extension"));
        queue.display = state.flag(k + "display", true);
        queue.max = (int) state.number(k + "max");
        queue.weight = (int) state.number(k + "weight");
        queue.serviceLevel = (int) state.number(k + "serviceLevel");
        queue.completedCallNum = (int) state.number(k + "completed");
        queue.abandonedCallNum = (int) state.number(k + "abandoned");
        queue.averageHoldTime = (int) state.number(k + "holdTime");
        queue.serviceLevelPerf = state.decimal(k + "serviceLevelPerf");
        for ( String id : state.list(k + "alarms") )
        {
            QueueAlarm alarm = alarms.get(id);
            if ( alarm == null )
            {
                throw new IOException("Unknown alarm " + id + " at key " + k + "alarms");
            }
            queue.alarms.computeIfAbsent(alarm.type, type -> new Vector<QueueAlarm>()).add(alarm);
        }
        for ( String location : state.list(k + "members") )
        {
            String m = k + "member." + location + ".";
            Extension extension = state.text(m + "extension", "").isEmpty() ? null
                    : state.lookup(profile.extensions, m + "extension");
            QueueMember member = new QueueMember(queue, location, extension);
            member.agentName = state.text(m + "agentName", "");
            member.dynamic = state.flag(m + "dynamic", false);
            member.paused = state.flag(m + "paused", false);
            if ( member.paused )
            {
                member.pauseReason = state.text(m + "pauseReason", "");
                member.pausedTime = now - state.number(m + "pausedSince") * 1000;
            }
            member.penalty = (int) state.number(m + "penalty");
            member.callsTaken = (int) state.number(m + "callsTaken");
            long lastCall = state.number(m + "lastCall");
            member.lastCallTime = lastCall < 0 ? 0 : now / 1000 - lastCall;
            member.status = state.constant(QueueMember.QueueMemberStatus.class, m + "status");
            queue.members.put(location, member);
        }
        for ( String id : state.list(k + "callers") )
        {
            String c = k + "caller." + id + ".";
            Queue.QueueChannel channel = new Queue.QueueChannel(profile.newChannel("SIP/trunk"), queue,
                    now - state.number(c + "waited") * 1000, queue.channels.size() + 1, state.text(c + "name", ""),
                    state.text(c + "number", ""));
            queue.channels.put(channel.id, channel);
        }
        return queue;
    }

    /** The state file's keys, read with the key named in every error. */
    private static class State
    {

        private final Properties properties = new Properties();

        State(InputStream in) throws IOException
        {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }

        String text(String key) throws IOException
        {
            String value = properties.getProperty(key);
            if ( value == null )
            {
                throw new IOException("Missing key " + key);
            }
            return value.trim();
        }

        String text(String key, String otherwise)
        {
            return properties.getProperty(key, otherwise).trim();
        }

        boolean flag(String key, boolean otherwise)
        {
            return Boolean.parseBoolean(text(key, String.valueOf(otherwise)));
        }

        long number(String key) throws IOException
        {
            String value = text(key);
            try
            {
                return Long.parseLong(value);
            }
            catch ( NumberFormatException e )
            {
                throw new IOException("Not a whole number at key " + key + ": " + value);
            }
        }

        long number(String key, long otherwise) throws IOException
        {
            return properties.containsKey(key) ? number(key) : otherwise;
        }

        double decimal(String key) throws IOException
        {
            String value = text(key);
            try
            {
                return Double.parseDouble(value);
            }
            catch ( NumberFormatException e )
            {
                throw new IOException("Not a number at key " + key + ": " + value);
            }
        }

        <E extends Enum<E>> E constant(Class<E> type, String key) throws IOException
        {
            String value = text(key);
            try
            {
                return Enum.valueOf(type, value);
            }
            catch ( IllegalArgumentException e )
            {
                throw new IOException("Not a " + type.getSimpleName() + " at key " + key + ": " + value);
            }
        }

        <E extends Enum<E>> E constant(Class<E> type, String key, E otherwise) throws IOException
        {
            return properties.containsKey(key) ? constant(type, key) : otherwise;
        }

        /** The entry of the map named by the key's value. */
        <T> T lookup(Map<String, T> map, String key) throws IOException
        {
            T entry = map.get(text(key));
            if ( entry == null )
            {
                throw new IOException("Unknown " + text(key) + " at key " + key);
            }
            return entry;
        }

        /** A comma-separated list; none when the key is missing. */
        List<String> list(String key)
        {
            return items(text(key, ""));
        }

        /** The items of a comma-separated list. */
        static List<String> items(String list)
        {
            List<String> items = new ArrayList<String>();
            for ( String item : list.split(",") )
            {
                if ( !item.isBlank() )
                {
                    items.add(item.trim());
                }
            }
            return items;
        }

    }

}
