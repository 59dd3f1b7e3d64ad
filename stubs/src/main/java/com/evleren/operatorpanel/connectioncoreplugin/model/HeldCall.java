/* Stand-in for a call on hold, made by the operator panel's held-calls panel (not available): only
 * what the queue plug-in reads when one is dropped on it. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class HeldCall
{

    private final Profile profile;
    private final String id;

    public HeldCall(Profile profile, String id)
    {
        this.profile = profile;
        this.id = id;
    }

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
