/* Stand-in for the operator panel's launcher (not available): starts Equinox with every bundle jar of
 * the folders and jars named before the first option, passes the options on (-application, -data,
 * -state ...) and exits with the application's exit code. */
package com.evleren.operatorpanel.host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Launcher
{

    private static final List<String> STARTED = Arrays.asList("org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.event", "org.eclipse.core.runtime");

    public static void main(String[] args) throws Exception
    {
        List<String> bundles = new ArrayList<String>();
        int i = 0;
        for ( ; i < args.length && !args[i].startsWith("-"); i++ )
        {
            File file = new File(args[i]);
            File[] jars = file.isDirectory() ? file.listFiles((dir, name) -> name.endsWith(".jar")) : new File[] { file };
            for ( File jar : jars )
            {
                String name = jar.getName().replaceFirst("(-[0-9][^-]*)?\\.jar$", "");
                if ( !name.equals("org.eclipse.osgi") )
                {
                    int index = STARTED.indexOf(name);
                    bundles.add("reference:file:" + jar.getAbsolutePath()
                            + (index < 0 ? "" : index < 3 ? "@2:start" : "@start"));
                }
            }
        }
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("osgi.bundles", String.join(",", bundles));
        properties.put("osgi.bundles.defaultStartLevel", "4");
        properties.put("osgi.configuration.area", Files.createTempDirectory("operatorpanel").toUri().toString());
        properties.put("osgi.install.area", new File(".").getAbsoluteFile().toURI().toString());
        properties.put("eclipse.ignoreApp", "false");
        EclipseStarter.setInitialProperties(properties);
        Object result = EclipseStarter.run(Arrays.copyOfRange(args, i, args.length), null);
        System.exit(result instanceof Integer ? (Integer) result : 1);
    }

}
