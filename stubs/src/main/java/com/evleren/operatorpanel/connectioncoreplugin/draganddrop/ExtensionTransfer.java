/* Stand-in for the operator panel's drag and drop (not available): carries a dragged extension (Extension). */
package com.evleren.operatorpanel.connectioncoreplugin.draganddrop;

import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;

public class ExtensionTransfer extends ModelTransfer
{

    private static final ExtensionTransfer INSTANCE = new ExtensionTransfer();

    private ExtensionTransfer()
    {
        super(Extension.class);
    }

    public static ExtensionTransfer getInstance()
    {
        return INSTANCE;
    }

}
