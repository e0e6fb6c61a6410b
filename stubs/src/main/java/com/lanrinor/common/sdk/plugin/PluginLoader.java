// Stand-in for the device-management platform's class of the same name: loads a start-up resource from
// the class path that lists plug-in classes (one per line, '#' for comments) and instantiates each.
package com.lanrinor.common.sdk.plugin;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PluginLoader {

    private static final Log logger = LogFactory.getLog(PluginLoader.class);

    /** A null resource names nothing to load, so nothing happens. */
    public static void load(String resource) throws Exception {
        if (resource == null) {
            return;
        }
        ClassLoader loader = PluginLoader.class.getClassLoader();
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException("Plug-in resource not found on the class path: " + resource);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                loader.loadClass(line).newInstance();
                logger.info("Loaded plug-in " + line + " from " + resource);
            }
        }
    }
}
