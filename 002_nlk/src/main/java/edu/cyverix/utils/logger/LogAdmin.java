package edu.cyverix.utils.logger;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * The program's log: a message is printed when its level is at most the
 * log level, which a config file may set with "log.level" (1 by default).
 */
public class LogAdmin {

    public static synchronized LogAdmin getLogAdmin(String configFile) {
        if (_instance == null) {
            _instance = new LogAdmin();
        }
        Properties props = new Properties();
        try {
            try (FileInputStream in = new FileInputStream(configFile)) {
                props.load(in);
            }
            _level = Integer.parseInt(props.getProperty("log.level", String.valueOf(_level)).trim());
        } catch (Exception e) {
            System.out.println("LogAdmin: " + configFile + " not read (" + e + "), log level " + _level);
        }
        return _instance;
    }

    public static void println(String message, int level) {
        if (level <= _level) {
            System.out.println(message);
        }
    }

    private static LogAdmin _instance;
    private static int _level = 1;
}
