/* Stand-in for a call on hold, made by the operator panel's held-calls panel (not available): only
 * what the queue plug-in reads when one is dropped on it. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class HeldCall
{

    private Profile profile;
    private String id;

    public Profile getProfile()
    {
        return profile;
    }

    /** The held caller's channel. */
    public String getId()
    {
        return id;
    }

}
