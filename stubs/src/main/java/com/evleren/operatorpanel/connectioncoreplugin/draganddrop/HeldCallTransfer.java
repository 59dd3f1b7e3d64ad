/* Stand-in for the operator panel's drag and drop (not available): carries a dragged call on hold (HeldCall). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.HeldCall;

public class HeldCallTransfer extends ModelTransfer
{

    private static final HeldCallTransfer INSTANCE = new HeldCallTransfer();

    private HeldCallTransfer()
    {
        super(HeldCall.class);
    }

    public static HeldCallTransfer getInstance()
    {
        return INSTANCE;
    }

}
