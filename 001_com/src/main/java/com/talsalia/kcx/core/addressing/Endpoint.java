package com.talsalia.kcx.core.addressing;

/**
 * A queue on a network, as bound in the addressing service.
 */
public class Endpoint
{
	private String queueName = null;
	private String networkName = null;

	/**
	 * The arguments are the queue, then the network, and are stored as given.
	 */
	public Endpoint(String queueName, String networkName)
	{
		this.queueName = queueName;
		this.networkName = networkName;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getNetworkName() {
		return networkName;
	}
}
