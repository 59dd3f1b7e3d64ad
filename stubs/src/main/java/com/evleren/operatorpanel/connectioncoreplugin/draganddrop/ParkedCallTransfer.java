/* Stand-in for the operator panel's drag and drop (not available): carries a dragged parked call (ParkedCall). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.ParkedCall;

public class ParkedCallTransfer extends ModelTransfer
{

    private static final ParkedCallTransfer INSTANCE = new ParkedCallTransfer();

    private ParkedCallTransfer()
    {
        super(ParkedCall.class);
    }

    public static ParkedCallTransfer getInstance()
    {
        return INSTANCE;
    }

}
