/* Stand-in for the operator panel's drag and drop (not available): carries a dragged conference room user
 * (MeetMeRoom.MeetMeUser). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.MeetMeRoom;

public class MeetMeUserCallTransfer extends ModelTransfer
{

    private static final MeetMeUserCallTransfer INSTANCE = new MeetMeUserCallTransfer();

    private MeetMeUserCallTransfer()
    {
        super(MeetMeRoom.MeetMeUser.class);
    }

    public static MeetMeUserCallTransfer getInstance()
    {
        return INSTANCE;
    }

}
