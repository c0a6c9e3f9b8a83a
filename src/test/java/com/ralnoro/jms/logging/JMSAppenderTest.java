/*
 * Tests the JMS appender against an in-memory ActiveMQ broker. Each test builds an appender
 * through activated(), sends events with append, and then reads the results from the app.log queue
 * through the consumer. That consumer is opened before each test and closed after it. The checks
 * cover the message body, the Level and Logger properties, and the priority, delivery mode and
 * expiry that options set.
 */
package com.ralnoro.jms.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralnoro.util.SasPasswordEncodingException;

import jakarta.jms.Connection;
import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.io.ByteArrayInputStream;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs on ActiveMQ's embedded broker; the consumer's connection keeps it alive. */
public class JMSAppenderTest {

    /**
     * broker.persistent=false keeps the embedded broker's messages in memory only, so nothing is
     * stored on disk between runs.
     */
    static final String URL = "vm://localhost?broker.persistent=false";

    Connection consumerConnection;
    MessageConsumer consumer;

    @Before
    public void connectConsumer() throws JMSException {
        consumerConnection = new ActiveMQConnectionFactory(URL).createConnection();
        // Until start is called, the connection delivers no messages and every receive would time
        // out.
        consumerConnection.start();
        Session session = consumerConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The physical queue name app.log is the one that the queue.Log JNDI entry set in
        // activated() points at.
        consumer = session.createConsumer(session.createQueue("app.log"));
    }

    @After
    public void closeConsumer() throws JMSException {
        consumerConnection.close();
    }

    JMSAppender activated(String... options) throws Exception {
        JMSAppender appender = new JMSAppender();
        appender.setOption("java.naming.factory.initial",
            "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        appender.setOption("java.naming.provider.url", URL);
        appender.setOption("queue.Log", "app.log");
        appender.setOption("factory", "ConnectionFactory");
        appender.setOption("queue", "Log");
        // Extra options come as name, value pairs and are set after the fixed ones; an odd count
        // fails on options[i + 1].
        for (int i = 0; i < options.length; i += 2) {
            appender.setOption(options[i], options[i + 1]);
        }
        appender.activate();
        return appender;
    }

    TextMessage receive() throws JMSException {
        // Waits up to ten seconds; on timeout receive returns null, and the caller's getText then
        // throws NullPointerException.
        return (TextMessage) consumer.receive(10000);
    }

    @Test
    public void exampleSendsOneMessagePerLine() throws Exception {
        // Each line splits at its first two spaces, so "6 app.Db connection lost" gives level 6,
        // logger app.Db and message "connection lost".
        System.setIn(new ByteArrayInputStream("3 app.Main started\n6 app.Db connection lost\n".getBytes()));
        JMSAppenderExample.main(new String[] {"example.properties"});
        assertEquals("started", receive().getText());
        TextMessage second = receive();
        assertEquals("connection lost", second.getText());
        assertEquals("app.Db", second.getStringProperty("Logger"));
    }

    @Test
    public void appendCarriesEventAndOptions() throws Exception {
        JMSAppender appender = activated("prioritize", "true", "persistent", "false", "timetolive", "60000");
        appender.append(6, "app.Db", "connection lost");
        appender.destroy();
        TextMessage message = receive();
        assertEquals("connection lost", message.getText());
        assertEquals(6L, message.getLongProperty("Level"));
        assertEquals("app.Db", message.getStringProperty("Logger"));
        // With prioritize on and no priority option, the test expects level 6 to become the JMS
        // priority.
        assertEquals(6, message.getJMSPriority());
        assertEquals(DeliveryMode.NON_PERSISTENT, message.getJMSDeliveryMode());
        assertTrue(message.getJMSExpiration() > 0);
    }

    @Test
    public void explicitPriorityWinsElseProducerDefault() throws Exception {
        JMSAppender explicit = activated("priority", "7", "prioritize", "true");
        explicit.append(2, "app.Main", "explicit");
        explicit.destroy();
        assertEquals(7, receive().getJMSPriority());

        JMSAppender plain = activated();
        plain.append(2, "app.Main", "plain");
        plain.destroy();
        TextMessage message = receive();
        // 4 is the JMS default priority, and an expiration of 0 means the message never expires.
        assertEquals(4, message.getJMSPriority());
        assertEquals(DeliveryMode.PERSISTENT, message.getJMSDeliveryMode());
        assertEquals(0, message.getJMSExpiration());
    }

    @Test
    public void destroyIsSafeBeforeActivateAndEndsAppends() throws Exception {
        new JMSAppender().destroy();
        JMSAppender appender = activated();
        appender.destroy();
        assertThrows(JMSException.class, () -> appender.append(3, "app.Main", "late"));
    }

    @Test
    public void setOptionRejectsBadValues() {
        JMSAppender appender = new JMSAppender();
        // Values are checked when they are set, before activate: a non-numeric priority and an
        // untagged password both fail here.
        assertThrows(NumberFormatException.class, () -> appender.setOption("priority", "high"));
        assertThrows(SasPasswordEncodingException.class,
            () -> appender.setOption("SasEncodedPassword", "s3cret"));
    }
}
