/*
 * Holds the plugin's translated strings as static fields, which Eclipse NLS fills from the
 * messages bundle when the class first loads.
 */
package com.evleren.operatorpanel.queueplugin;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

    private static final String BUNDLE_NAME = "com.evleren.operatorpanel.queueplugin.messages"; //$NON-NLS-1$

    public static String QueueLog_unexpected_exception;

    public static String Startup_queues_name;
    
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }

}
