package com.talsalia.kcx.routing.outbound;

import com.talsalia.kcx.core.addressing.AddressingService;
import com.talsalia.kcx.core.addressing.Endpoint;
import com.talsalia.kcx.util.KCXProperties;

import java.util.ArrayList;
import java.util.List;

import org.mule.MuleServer;
import org.mule.api.MuleMessage;
import org.mule.registry.MuleRegistryHelper;
import org.mule.routing.outbound.AbstractRecipientList;

/**
 * JMSRecipientList - a recipient list that makes the assumption that we have a  reference to a queue and the recipient
 * of the message.
 *
 * This router will select the JMSTransport for an an endpoint. If non resolved then choose JMSTransport (no choice at this moment).
 */
public class JmsRecipientList extends AbstractRecipientList {

    /**
     * if set to true the connectors are generated with a &synchronous=true parameter affixed.
     */
    private boolean synchronousResolvedEndpoints = false;
    /**
     * names to resolve through the addressing service.
     */
    private List<String> resolveEndpoints = null;
    /**
     * we are able to set a list of static endpoints
     */
    private List<String> staticEndpoints = null;

    @Override
    protected List<?> getRecipients(MuleMessage message) {

        // Blocks the routing thread, polling every two seconds, until the Mule context reports
        // started; an interrupt ends the wait and stays set on the thread.
        while (!MuleServer.getMuleContext().isStarted()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }

        MuleRegistryHelper registryHelper = new MuleRegistryHelper(MuleServer.getMuleContext().getRegistry());

        List<String> endPoints = new ArrayList<String>();
        List<Endpoint> potentialEndpoints = new ArrayList<Endpoint>();

        // first add those that get resolved.
        if (resolveEndpoints != null) {
            // Looked up only when names are configured to resolve, so a list of static endpoints
            // alone needs no addressing service.
            AddressingService addressingService = (AddressingService) registryHelper.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);
            for (String queueName : resolveEndpoints) {
                // Each name may yield several endpoints; all of them are kept, with no strategy
                // choosing among them.
                potentialEndpoints.addAll(addressingService.resolve(queueName));
            }
        }

        // second read any resolved endpoints in the message, if present that is.
        Object objectEndPoints = message.getProperty(KCXProperties.RESOLVED_ENDPOINTS);
        // Endpoints resolved earlier in the flow and carried on the message are added after the
        // configured ones; a value that is not a List is ignored.
        if (objectEndPoints instanceof List<?>) {
            potentialEndpoints.addAll((List<Endpoint>) objectEndPoints);
        }

        // add those that are static
        if (staticEndpoints != null) {
            // Static endpoints are used as given, with no JMS prefix or synchronous flag added.
            endPoints.addAll(staticEndpoints);
        }

        // convert potentialEndpoints into actual mule endpoints
        for (Endpoint endpoint : potentialEndpoints) {
            // Each endpoint becomes transport prefix + queue name + connector parameter + network
            // name, with the synchronous flag appended only to resolved endpoints.
            endPoints.add(KCXProperties.JMS_TRANSPORT + endpoint.getQueueName() + KCXProperties.JMS_CONNECTOR + endpoint.getNetworkName() + (synchronousResolvedEndpoints ? "&synchronous=true" : ""));           
        }

        // this is essential as we don't want the endpoints in the message
        message.removeProperty(KCXProperties.RESOLVED_ENDPOINTS);
        
        // Order is static endpoints first, then configured resolutions, then those from the
        // message; an empty list is possible.
        return endPoints;
    }

    public boolean isSynchronousResolvedEndpoints() {
        return synchronousResolvedEndpoints;
    }

    public void setSynchronousResolvedEndpoints(boolean synchronousResolvedEndpoints) {
        this.synchronousResolvedEndpoints = synchronousResolvedEndpoints;
    }

    public List<String> getStaticEndpoints() {
        return staticEndpoints;
    }

    public void setStaticEndpoints(List<String> staticEndpoints) {
        this.staticEndpoints = staticEndpoints;
    }

    public void setResolveEndpoints(List<String> resolveEndpoints) {
        this.resolveEndpoints = resolveEndpoints;
    }

    public List<String> getResolveEndpoints() {
        return resolveEndpoints;
    }
}
