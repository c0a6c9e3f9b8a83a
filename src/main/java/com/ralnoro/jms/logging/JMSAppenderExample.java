package com.ralnoro.jms.logging;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the logging facility that hosts the appender: options from the properties file
 * args[0], then one event per line of standard input, "LEVEL LOGGER MESSAGE".
 */
public class JMSAppenderExample {

    public static void main(String[] args) throws Exception {
        Properties options = new Properties();
        try (FileReader reader = new FileReader(args[0])) {
            options.load(reader);
        }
        JMSAppender appender = new JMSAppender();
        try {
            for (String name : options.stringPropertyNames()) {
                appender.setOption(name, options.getProperty(name));
            }
            appender.activate();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String[] event = line.split(" ", 3);
                appender.append(Integer.parseInt(event[0]), event[1], event[2]);
            }
        } finally {
            appender.destroy();
        }
    }
}
