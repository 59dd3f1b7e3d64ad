/*
 * start loads the state and runs the workbench loop, and that call blocks until the workbench
 * closes. After startup, a queued runnable finds and runs the tests, then closes the workbench.
 * start then turns the stored result into the exit code.
 */
package com.evleren.operatorpanel.queueplugin.tests;

import com.evleren.operatorpanel.host.PanelApplication;
import com.evleren.operatorpanel.host.PanelWorkbenchAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the panel's workbench on the sample PBX state, as the panel does, then runs every *Test class
 * of this fragment on the UI thread, prints "N passed, N failed" and closes the workbench.
 */
public class TestApplication implements IApplication
{

    /**
     * Set by runTests on the UI thread and read after the loop ends; stays null if no tests ran.
     */
    private Result result;

    public Object start(IApplicationContext context) throws Exception
    {
        PanelApplication.loadState((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
        Display display = PlatformUI.createDisplay();
        PlatformUI.createAndRunWorkbench(display, new PanelWorkbenchAdvisor()
        {
            public void postStartup()
            {
                super.postStartup();
                // Queued so that the tests run inside the event loop; the finally closes the
                // workbench even if loading a class throws, so start returns.
                display.asyncExec(() -> {
                    try
                    {
                        runTests();
                    }
                    finally
                    {
                        PlatformUI.getWorkbench().close();
                    }
                });
            }
        });
        display.dispose();
        // Exit code 1 unless a run finished with every test passing.
        return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
    }

    private void runTests()
    {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        Enumeration<URL> entries = Platform.getBundle("com.evleren.operatorpanel.queueplugin.tests").findEntries("/",
                "*Test.class", true);
        try
        {
            while ( entries.hasMoreElements() )
            {
                String path = entries.nextElement().getPath();
                // For example, /a/b/FooTest.class loses its leading slash and ".class", giving
                // a.b.FooTest.
                classes.add(getClass().getClassLoader().loadClass(
                        path.substring(1, path.length() - ".class".length()).replace('/', '.')));
            }
        }
        catch ( ClassNotFoundException e )
        {
            throw new IllegalStateException(e);
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        result = junit.run(classes.toArray(new Class<?>[0]));
        System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount()
                + " failed");
    }

    public void stop()
    {
    }

}
