/*
 * Holds the settings of one route element, read once from its XML attributes in the constructor.
 * Apart from inbound and externalRegisterName, no field has a setter, so the rest stays as parsed.
 * The constructor that takes an addressing service also fills in the network logical name from the
 * virtual name.
 */
package com.talsalia.kcx.service;

import com.talsalia.kcx.core.addressing.AddressingService;
import com.talsalia.kcx.util.XMLUtils;

import org.dom4j.Node;

/**
 * A class that encapsulates the properties a route, this is used by the RegistrationService
 * to bind and unbind to NRS. It is also used to configure a model based on the properties.
 */
public class Route {
   
	/**
	 * inbound and bind default to true when their attribute is absent, unlike the two topic flags,
	 * which default to false.
	 */
	private boolean inbound = true;
	private boolean bind = true;
    private String primary = null;
    private String secondary = null;
    private String tertiary = null;
    private boolean externalTopic = false;
    private String externalQueueName= null;
    private String externalRegisterName = null;
    private String networkVirtualName = null;
    private String networkLogicalName = null;
	private boolean internalTopic = false;
    private String internalQueueName = null;
   
    public Route(Node node){
    	
    	String temp = XMLUtils.getNodeStringSafely(node.selectSingleNode("@inbound"));
    	// A missing attribute keeps inbound true, while any present value other than a
    	// case-insensitive "true", such as "yes", makes it false.
    	if(temp == null){
    		setInbound(true);
    	}else{
    		setInbound(Boolean.parseBoolean(temp));
    	}
    	
    	temp = XMLUtils.getNodeStringSafely(node.selectSingleNode("@bind"));
    	if(temp == null)
    		bind = true;
    	else
    		bind = Boolean.parseBoolean(temp);
    	
        primary = XMLUtils.getNodeStringSafely(node.selectSingleNode("@primary"));
        secondary = XMLUtils.getNodeStringSafely(node.selectSingleNode("@secondary"));
        tertiary = XMLUtils.getNodeStringSafely(node.selectSingleNode("@tertiary"));
        // parseBoolean reads a null from a missing attribute as false, so the topic flags are set
        // only by an explicit true.
        externalTopic = Boolean.parseBoolean(XMLUtils.getNodeStringSafely(node.selectSingleNode("@externalTopic")));
        externalQueueName = XMLUtils.getNodeStringSafely(node.selectSingleNode("@externalQueueName"));
        // only required for binding when the external queue name is not the same as register name
        externalRegisterName = XMLUtils.getNodeStringSafely(node.selectSingleNode("@externalRegisterName"));
        
        networkVirtualName = XMLUtils.getNodeStringSafely(node.selectSingleNode("@networkVirtualName"));
               
        internalTopic = Boolean.parseBoolean(XMLUtils.getNodeStringSafely(node.selectSingleNode("@internalTopic")));
        internalQueueName = XMLUtils.getNodeStringSafely(node.selectSingleNode("@internalQueueName"));
    }
    
    public Route(Node node, AddressingService addressingService){
    	this(node);
    	// Without a network virtual name the logical name stays null and the addressing service is
    	// never asked.
    	if(networkVirtualName != null){
    		networkLogicalName = addressingService.resolveNetworkLogicalName(this.networkVirtualName);
    	}
    }

    /**
     * Joins both names into the Mule service name: networkVirtualName "netA" and externalQueueName
     * "orders" give "netA.ordersService", and a missing part shows up as "null" through string
     * concatenation.
     */
    public String getServiceName(){
    	return networkVirtualName + "." + externalQueueName + "Service";
    }

	public String getPrimary() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public String getNetworkVirtualName() {
		return networkVirtualName;
	}
   
	public String getNetworkLogicalName() {
		return networkLogicalName;
	}

	public String getExternalQueueName() {
		return externalQueueName;
	}

	public boolean isInternalTopic() {
		return internalTopic;
	}

	public String getInternalQueueName() {
		return internalQueueName;
	}

	public boolean isExternalTopic() {
		return externalTopic;
	}

	public boolean isBind() {
		return bind;
	}

	public void setExternalRegisterName(String externalRegisterName) {
		this.externalRegisterName = externalRegisterName;
	}
	
	public String getExternalRegisterName() {
		return externalRegisterName;
	}

	public void setInbound(boolean inbound) {
		this.inbound = inbound;
	}

	public boolean isInbound() {
		return inbound;
	}
}
