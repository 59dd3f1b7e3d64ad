/* Stand-in for a conference room, made by the operator panel's MeetMe panel (not available): only
 * what the queue plug-in reads when a room's user is dropped on it. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class MeetMeRoom
{

    public static class MeetMeUser
    {
        public final MeetMeRoom room;
        public final String channelId;

        public MeetMeUser(MeetMeRoom room, String channelId)
        {
            this.room = room;
            this.channelId = channelId;
        }
    }

    private final Profile profile;
    private final String number;

    public MeetMeRoom(Profile profile, String number)
    {
        this.profile = profile;
        this.number = number;
    }

    public Profile getProfile()
    {
        return profile;
    }

    public String getNumber()
    {
        return number;
    }

}
