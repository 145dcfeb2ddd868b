package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.jmsHelper.ISMSConnectionPool;

import jakarta.annotation.Resource;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ISMSConnectionPool implementation holding a single shared JMS connection.
 */
@ApplicationScoped
public class SMSConnectionPool implements ISMSConnectionPool
{
    @Resource
    private ConnectionFactory connectionFactory;
    
    /**
     * Holds the single shared Connection
     */
    private AtomicReference<Connection> connectionRef = new  AtomicReference<Connection>();
    
    /**
     * Creates and starts a new connection from the injected ConnectionFactory.
     * 
     * Also sets an Exception Listener that clears the shared reference and closes the connection on failure.
     * 
     * @return created Connection, or null if it could not be created
     */
    private Connection createNewConnection()
    {
        Connection connection = null;
        
        try
        {
            Connection newConnection = connectionFactory.createConnection();
            
            newConnection.setExceptionListener(new ExceptionListener()
            {
                @Override
                public void onException(JMSException exception) 
                {
                    System.out.println("Got a connection exception : "+exception.getMessage());  
                    exception.printStackTrace();
                    
                    // Clears the shared reference only if it still holds this connection, so a
                    // newer connection is never discarded by an old one's failure.
                    boolean isResetSuccessful = connectionRef.compareAndSet(newConnection, null);
                    
                    System.out.println("SMSConnectionPool: Tried setting value of connectionRef to null; isResetSuccessful = " +isResetSuccessful);
                    
                    try
                    {
                        newConnection.close();
                    }
                    catch (JMSException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            
            // The listener is registered before start so that failures during startup are also
            // caught.
            newConnection.start();
            
            connection = newConnection;
           
        }
        catch (JMSException e)
        {
            e.printStackTrace();
        }
        
        return connection;
    }
    
    /**
     * Gets existing connection, if connection already exists, returns the present connection
     * 
     * Returns newly created connection if no connection exists
     */
    @Override
    public Optional<Connection> getConnection()
    {
        Connection connection = connectionRef.get();
        
        if(connection == null)
        {
            // Creation is serialised so that only one connection is created and stored at a time.
            synchronized (this)
            {
                connection = connectionRef.updateAndGet(
                        inputConnection -> inputConnection == null 
                            ? (null != (inputConnection = createNewConnection()) 
                                ? inputConnection 
                                : null
                            ) 
                            : inputConnection
                        );
            }
           
            return Optional.ofNullable(connection); 
        }
        else
            return Optional.ofNullable(connection);
    }
    
    @Override
    public boolean resetConnection(Connection connection)
    {
        // Only the caller that still sees the current connection clears and closes it. A stale
        // connection gives false and is left open.
        boolean isResetSuccessful = connectionRef.compareAndSet(connection, null);
        
        if(isResetSuccessful)
        {
            try
            {
                connection.close();
            }
            catch (JMSException e)
            {                    
                e.printStackTrace();
            }
        }
        
        return isResetSuccessful;
    }
}
