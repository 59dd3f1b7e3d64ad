/* Stand-in for the operator panel's drag and drop (not available): carries a dragged call of an extension (Call). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.Call;

public class CallTransfer extends ModelTransfer
{

    private static final CallTransfer INSTANCE = new CallTransfer();

    private CallTransfer()
    {
        super(Call.class);
    }

    public static CallTransfer getInstance()
    {
        return INSTANCE;
    }

}
