/*
 * Sends log messages as JMS text messages to a destination found through JNDI. Options given to
 * setOption set names, credentials and delivery settings, and any other option becomes a JNDI
 * environment property. activate must then be called to look up the factory and destination and
 * open a connection, session, producer and one reusable TextMessage. Each append overwrites that
 * message and sends it, and destroy closes the resources in reverse order of creation.
 */
package com.ralnoro.jms.logging;

import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

class JMSAppender {
    
    Hashtable environment;
    String factoryName;
    String destinationName;
    String username;
    String sasPassword;
    
    int persistence;
    int priority;
    boolean prioritize;
    long timeToLive;

    Context context;
    ConnectionFactory factory;
    Destination destination;   
    Connection connection; 
    Session session;
    MessageProducer producer;
    TextMessage textMsg;

    public JMSAppender() {
        environment = new Hashtable();
        factoryName = null;
        destinationName = null;
        username = null;
        sasPassword = null;
        persistence = DeliveryMode.PERSISTENT;
        // A negative value means no explicit priority, so append falls back to prioritize or the
        // producer's default.
        priority = -1;
        prioritize = false;
        timeToLive = Message.DEFAULT_TIME_TO_LIVE;

        context = null;
        factory = null;
        destination = null;
        connection = null;
        session = null;
        producer = null;
        textMsg = null;
    }	

    /**
     * Names match case-insensitively, and the first matching branch wins.
     */
    public void setOption(String name, Object value)
        throws SasPasswordEncodingException {

        // Connection factory
        if (name.equalsIgnoreCase("factory")) {
           factoryName = value.toString();
        } 
        // Destination
        else if(name.equalsIgnoreCase("queue") ||
                name.equalsIgnoreCase("destination")) {
           destinationName = value.toString();
        } 
        // Persistence
        else if(name.equalsIgnoreCase("persistent") &&
                value.toString().equalsIgnoreCase("false")) {
           // Only the value "false" reaches here; any other value for "persistent", or a
           // "prioritize" value other than "true", falls through to the environment map.
           persistence = DeliveryMode.NON_PERSISTENT;
        } 
        // Use the log level as the JMS priority
        else if(name.equalsIgnoreCase("prioritize") &&
                value.toString().equalsIgnoreCase("true")) {
           prioritize = true;
        }
        // Explicit JMS priority (priority) 
        else if(name.equalsIgnoreCase("priority")) {
           // A non-numeric value throws NumberFormatException.
           priority = Integer.parseInt(value.toString());
        } 
        // JMS user (optional)
        else if(name.equalsIgnoreCase("username")) {
           username = value.toString();
        }
        // JMS password (encoded)
        else if(name.equalsIgnoreCase("SasEncodedPassword")) {
            // The decoded password is stored, so it is passed to createConnection as is.
            sasPassword = SasPasswordString.decode( value.toString());
        }
        // Time to live
        // -- default is 0 (never expires) (Message.DEFAULT_TIME_TO_LIVE)
        else if(name.equalsIgnoreCase("timetolive")) {
           timeToLive = Long.parseLong(value.toString());
        }
        // All values not otherwise handled are treated as environment
        // properties. (Jndi)
        else { environment.put(name, value); }
    }

    /**
     * The environment is read only when the InitialContext is built here, so options set after
     * this call have no effect on the lookups.
     */
    public void activate() throws NamingException, JMSException {
        context = new InitialContext(environment);

        factory = (ConnectionFactory) context.lookup(factoryName);
        destination = (Destination) context.lookup(destinationName);

        if (null == username){
           // With no username option, the JVM's user.name system property is used as the JMS user.
           username = System.getProperty("user.name");
        }
        
        connection = factory.createConnection(username, sasPassword);
        // The session is non-transacted with auto-acknowledge, so each send needs no commit.
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(destination);
        textMsg = session.createTextMessage();
    }

    /**
     * activate must run first, because textMsg and producer are only created there.
     */
    public void append(int level, String logger, String msg) throws JMSException {
        textMsg.setText(msg);

        // The level is carried as JMS priority and as the Level property,
        // the logger name as the Logger property
        textMsg.setJMSPriority(level);

        textMsg.setLongProperty("Level", level);
        textMsg.setStringProperty("Logger", logger);
        
        // An explicit priority wins, then the level if prioritize is set, else the producer
        // default. With priority -1, prioritize true and level 6, the message is sent at 6.
        int actualPriority = producer.getPriority();
        if (priority >= 0) {
           actualPriority = priority;
        }else if (prioritize){
           actualPriority=level;
        }

        // The send passes priority, delivery mode and time to live for each message.
        producer.send(textMsg, persistence, actualPriority, timeToLive);
    }

    /**
     * The null checks let this run after a partial activate, but an exception from one close skips
     * the closes after it.
     */
    public void destroy() throws JMSException, NamingException {
        if (producer != null){
            producer.close();
        }
        
        if (session != null) {
          session.close();
        }

        if (connection != null) {
          connection.close();
        }

        if (context != null) {
          context.close();
        }
    }	
}
