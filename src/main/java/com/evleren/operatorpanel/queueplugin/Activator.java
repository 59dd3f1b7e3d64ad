/*
 * Keeps the running plug-in instance in a static field, set once the superclass has started and
 * cleared before it stops. It also resolves image descriptors for paths inside this plug-in.
 */
package com.evleren.operatorpanel.queueplugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin
{

    public static final String PLUGIN_ID = "com.evleren.operatorpanel.queueplugin";

    private static Activator plugin;

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault()
    {
        // Null before start and after stop.
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

}
