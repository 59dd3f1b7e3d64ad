/* Stand-in for a conference room, made by the operator panel's MeetMe panel (not available): only
 * what the queue plug-in reads when a room's user is dropped on it. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class MeetMeRoom
{

    public static class MeetMeUser
    {
        public MeetMeRoom room;
        public String channelId;
    }

    private Profile profile;
    private String number;

    public Profile getProfile()
    {
        return profile;
    }

    public String getNumber()
    {
        return number;
    }

}
