/* Stand-in for the operator panel's application (not available): loads the PBX state (the file given
 * with -state, else the sample shipped in this bundle) into the stand-in core, then runs the real
 * Eclipse workbench, in which the queue plug-in's IStartup registers its view. */
package com.evleren.operatorpanel.host;

import com.evleren.operatorpanel.connectioncoreplugin.model.Core;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PanelApplication implements IApplication
{

    public Object start(IApplicationContext context) throws Exception
    {
        loadState((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
        Display display = PlatformUI.createDisplay();
        try
        {
            return PlatformUI.createAndRunWorkbench(display, new PanelWorkbenchAdvisor()) == PlatformUI.RETURN_RESTART
                    ? EXIT_RESTART : EXIT_OK;
        }
        finally
        {
            display.dispose();
        }
    }

    public static void loadState(String[] args) throws Exception
    {
        List<String> arguments = Arrays.asList(args);
        int index = arguments.indexOf("-state");
        try (InputStream in = index >= 0 ? new FileInputStream(arguments.get(index + 1))
                : Platform.getBundle("com.evleren.operatorpanel.host").getEntry("sample-state.properties").openStream())
        {
            CoreProxy.setCore(Core.read(in));
        }
    }

    public void stop()
    {
        if ( PlatformUI.isWorkbenchRunning() )
        {
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

}
