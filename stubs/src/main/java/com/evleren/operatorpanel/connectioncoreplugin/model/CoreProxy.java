/* Stand-in for the operator panel's connection core (not available): the access point to the core
 * that the panel installs at start. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class CoreProxy
{

    private static volatile Core core;

    public static Core getCore()
    {
        return core;
    }

    public static void setCore(Core core)
    {
        CoreProxy.core = core;
    }

}
