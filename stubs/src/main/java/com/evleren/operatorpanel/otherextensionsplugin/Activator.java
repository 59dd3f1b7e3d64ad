/* Stand-in for the operator panel's other-extensions plug-in (not available): only its preference
 * store, the real Eclipse instance-scope store of "com.evleren.operatorpanel.otherextensionsplugin",
 * which holds "transferType" ("assisted", "ask", anything else = blind). */
package com.evleren.operatorpanel.otherextensionsplugin;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class Activator
{

    private static final Activator plugin = new Activator();

    private final IPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE,
            "com.evleren.operatorpanel.otherextensionsplugin");

    public static Activator getDefault()
    {
        return plugin;
    }

    public IPreferenceStore getPreferenceStore()
    {
        return preferenceStore;
    }

}
