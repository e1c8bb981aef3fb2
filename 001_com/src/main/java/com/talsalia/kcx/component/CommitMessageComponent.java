/*
 * Consumes the stored copy of the current message from the remote storage queue on each endpoint
 * resolved for that queue, using the configured routing strategy class. For each endpoint it
 * starts the ActiveMQ connector's connection, opens a session and waits for the one message whose
 * correlation id matches the audit id. It logs the outcome, and the message then passes on through
 * the transform.
 */
package com.talsalia.kcx.component;

import com.talsalia.kcx.core.addressing.Endpoint;
import com.talsalia.kcx.service.LogService;
import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.KCXProperties;
import com.talsalia.kcx.util.NRSUtils;

import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;
import org.mule.registry.MuleRegistryHelper;
import org.mule.transport.jms.activemq.ActiveMQJmsConnector;

public class CommitMessageComponent extends LogService implements Callable
{
	//setable
	private String routingStrategyClass = null;
	public CommitMessageComponent()
	{
		super();
	}
	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		// These are declared outside the try so the finally block can close whatever the last pass
		// opened. They stay null when the endpoint list is empty.
		Connection connection = null;
		Session session = null;
		MessageConsumer consumer = null;
		
		try
		{
			MuleRegistryHelper registry = new MuleRegistryHelper(eventContext.getMuleContext().getRegistry());
			// An empty list skips the loop, and the message is returned after the transform only.
			List<Endpoint> endpoints = NRSUtils.getEndpoints(registry, this.routingStrategyClass, KCXProperties.REMOTE_STORAGE_QUEUE);
			//in theory there will only be one primary endpoint, but in the interest of code resuse ...
			for(Endpoint ep : endpoints)
			{
				// the previous endpoint's consumer and session are closed before the next are made
				if(consumer != null)
				{
					consumer.close();
					session.close();
				}
				// The connector registered for this endpoint must be an ActiveMQ JMS connector, or
				// the cast throws. The finally block still closes any consumer and session that
				// are open.
				ActiveMQJmsConnector primary = (ActiveMQJmsConnector)NRSUtils.getConnector(registry, ep);
				connection = primary.getConnection();
				// The connection must be started for the consumer to deliver anything. Otherwise
				// receive would only wait out its timeout.
				connection.start();
				// The session is non-transacted with AUTO_ACKNOWLEDGE, so a message returned by
				// receive is acknowledged and removed from the queue without a separate commit.
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				Destination destination = session.createQueue(KCXProperties.REMOTE_STORAGE_QUEUE);
				//filter to pick out only the correct message
				String jmsSelector = "JMSCorrelationID='" + AuditUtils.getAuditId(eventContext.getMessage()) + "'";
				// The selector matches only a message whose JMSCorrelationID equals the audit id.
				// For example, audit id abc gives JMSCorrelationID='abc'.
				consumer = session.createConsumer(destination, jmsSelector);
				// 1*60*1000 = 60000 ms, so each endpoint waits at most one minute. A null result
				// means nothing matched in that time, and it leads only to the warning below.
				Message committed = consumer.receive(1*60*1000);
				if(committed != null)
				{
					this.logger.debug("Commited : " + committed.toString());
				}
				else
				{
					this.logger.warn("unable to remove message from store id : " + AuditUtils.getAuditId(eventContext.getMessage()));
				}
			}			
		}
		finally
		{
			// This closes the consumer and session of the last endpoint handled, since earlier
			// ones were closed inside the loop. Close failures are printed and swallowed so they
			// cannot replace an exception thrown in the try block.
			if(consumer != null)
			{
				try {consumer.close();} catch(JMSException e) {e.printStackTrace();};
			}
			if(session != null)
			{
				try {session.close();} catch(JMSException e) {e.printStackTrace();};
			}
		}
		return eventContext.transformMessage();
	}
	/**
	 * @return the routingStrategyClass
	 */
	public String getRoutingStrategyClass() {
		return routingStrategyClass;
	}
	/**
	 * @param routingStrategyClass the routingStrategyClass to set
	 */
	public void setRoutingStrategyClass(String routingStrategyClass) {
		this.routingStrategyClass = routingStrategyClass;
	}
	
}
