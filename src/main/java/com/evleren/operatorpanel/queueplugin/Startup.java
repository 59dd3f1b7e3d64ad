/*
 * At early startup, registers the "queueplugin.views.QueueView" view with the core as a profile
 * view, using the translated queues name and the "queue" image.
 */
package com.evleren.operatorpanel.queueplugin;

import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.themeplugin.model.ImageBank;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup
{

    public void earlyStartup()
    {
        CoreProxy.getCore().registerPluginProfileView("queueplugin.views.QueueView", Messages.Startup_queues_name,
                ImageBank.getImage("queue"));
    }

}
