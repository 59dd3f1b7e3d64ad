/* Stand-in for the operator panel's drag and drop (not available): carries a dragged voice mail message
 * (Profile.VoiceMailItem). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;

public class VoiceMailTransfer extends ModelTransfer
{

    private static final VoiceMailTransfer INSTANCE = new VoiceMailTransfer();

    private VoiceMailTransfer()
    {
        super(Profile.VoiceMailItem.class);
    }

    public static VoiceMailTransfer getInstance()
    {
        return INSTANCE;
    }

}
