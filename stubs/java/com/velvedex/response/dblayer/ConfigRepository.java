// Stand-in for the event server's class of the same name: its settings are read from system properties.
package com.velvedex.response.dblayer;

public class ConfigRepository {
    public static boolean getBooleanProperty(String propsFile, String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
