/* Stand-in for a parked call, made by the operator panel's parking panel (not available): only what
 * the queue plug-in reads when one is dropped on it. */
package com.evleren.operatorpanel.connectioncoreplugin.model;

public class ParkedCall
{

    private Profile profile;
    private String lotNumber;

    public Profile getProfile()
    {
        return profile;
    }

    public String getLotNumber()
    {
        return lotNumber;
    }

}
