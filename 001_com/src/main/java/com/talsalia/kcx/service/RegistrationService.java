/*
 * Registers and removes the routes listed in an XML registration file as Mule starts and stops
 * this service. Each of doBind and doUnbind re-reads the file, builds a Route for every route
 * element and looks up the addressing service in the Mule registry under the addressing pool name.
 * On start, inbound routes get a JMS Mule service created in the configured model and outbound
 * routes have their connector fetched through NRSUtils; on stop, inbound services are destroyed.
 * Routes marked for binding are bound on start and unbound on stop with the same arguments, so
 * unbind matches the earlier bind only if the file is unchanged in between.
 */
package com.talsalia.kcx.service;

import com.talsalia.kcx.core.addressing.AddressingService;
import com.talsalia.kcx.util.KCXProperties;
import com.talsalia.kcx.util.MuleUtils;
import com.talsalia.kcx.util.NRSUtils;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.mule.MuleServer;
import org.mule.api.DefaultMuleException;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.lifecycle.Stoppable;
import org.mule.registry.MuleRegistryHelper;
import org.xml.sax.SAXException;

public class RegistrationService implements Startable, Stoppable {

    /**
     * Model that inbound services are created in and destroyed from; setModelName must be called
     * before start for a different model to take effect.
     */
    private String modelName = KCXProperties.DEFAULT_INBOUND_CONNECTIONS_MODEL;

    public RegistrationService() {
    }

    public void start() throws MuleException {
        doBind();
    }

    public void stop() throws MuleException {
        doUnbind();
    }

    public void doBind() throws MuleException {
        MuleRegistryHelper registryHelper = new MuleRegistryHelper(MuleServer.getMuleContext().getRegistry());

        final AddressingService addressingService = (AddressingService) registryHelper.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);

        Document registerList = null;

        try {
            registerList = getRegistrationConfigurationFile();
        } catch (DocumentException e) {
            // A parse failure stops the start, with its cause.
            throw new DefaultMuleException(e);
        }

        // Only route elements directly under a register root are read; selectNodes gives a raw
        // list, so each item is checked to be a Node before use.
        List nodes = registerList.selectNodes("register/route");

        for (Object node : nodes) {            
            if (node instanceof Node) {
                // The two-argument constructor also asks the addressing service for the network
                // logical name when the route has a network virtual name.
                Route route = new Route((Node) node, addressingService);

                // only bind the model if the route is inbound.
                if (route.isInbound()) {

                    MuleUtils.createInboundJMSMuleService(MuleServer.getMuleContext(), modelName, route.getServiceName(), route);
                    
                } else {
                    // outbound model
                    NRSUtils.getConnector(registryHelper, route.getNetworkVirtualName());
                }                
                
                // Binding does not depend on direction, so an outbound route is bound too unless
                // it sets bind to false. The register name falls back to the external queue name:
                // with no externalRegisterName and externalQueueName "orders", the route is bound
                // under "orders".
                if (route.isBind()) {
                	
                    addressingService.bind(
                    		route.getPrimary(),
                            route.getSecondary(),
                            route.getTertiary(),
                            route.getNetworkVirtualName(),
                            route.getExternalRegisterName() != null ? route.getExternalRegisterName() : route.getExternalQueueName());
                }
            }
        }
    }

    /**
     * Mirrors doBind, except that outbound routes have nothing torn down here and only inbound
     * services are destroyed.
     */
    public void doUnbind() throws MuleException {
        MuleRegistryHelper registryHelper = new MuleRegistryHelper(MuleServer.getMuleContext().getRegistry());

        final AddressingService addressingService = (AddressingService) registryHelper.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);

        Document registerList = null;

        try {
            registerList = getRegistrationConfigurationFile();
        } catch (DocumentException e) {
            throw new DefaultMuleException(e);
        }

        List nodes = registerList.selectNodes("register/route");

        for (Object node : nodes) {
            if (node instanceof Node) {

                Route route = new Route((Node) node, addressingService);
                
                if(route.isInbound()){
                	MuleUtils.destroySimpleJMSPassThroughMuleService(MuleServer.getMuleContext(), modelName, route.getServiceName(), route);
                }
                
                if (route.isBind()) {
                    // Unbinds under the name that doBind bound.
                    addressingService.unbind(
                    		route.getPrimary(),
                            route.getSecondary(),
                            route.getTertiary(),
                            route.getNetworkVirtualName(),
                            route.getExternalRegisterName() != null ? route.getExternalRegisterName() : route.getExternalQueueName());
                }

            }
        }
    }

    /**
     * Parses the file again on every call, from a resource found by the system class loader under
     * the registration file name, so start and stop each see the contents present at that moment.
     */
    private Document getRegistrationConfigurationFile() throws DocumentException {
        SAXReader reader = new SAXReader();
        // do not resolve external entities
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // Wrapping the SAXException keeps a single checked type for callers, which doBind and
            // doUnbind then turn into a DefaultMuleException.
            throw new DocumentException(e);
        }
        Document document = reader.read(ClassLoader.getSystemResourceAsStream(KCXProperties.PROPERTY_REGISTRATION_FILE_NAME));

        return document;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
