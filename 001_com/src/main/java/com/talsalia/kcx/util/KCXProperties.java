package com.talsalia.kcx.util;

public class KCXProperties 
{
	public static String JMS_TRANSPORT = "jms://";
	public static String VM_TRANSPORT = "vm://";
	public static String JMS_CONNECTOR = "?connector=";
	public static String LOCAL_COMMIT_QUEUE = "commit.queue";
	public static String STORAGE_QUEUE = "storage.queue";
	public static String DEPARTURE_QUEUE = "departure.queue";
	public static String ERROR_EMAIL_QUEUE = "error.email.queue";
	public static String ERROR_FAILOVER_QUEUE = "error.failover.queue";
	public static String TOPIC = "topic";
	public static String REMOTE_STORAGE_QUEUE = "STORAGE.QUEUE";
	
	public static String SYNTHETIC = "Synthetic";
	public static String SYNTACTICALLY_CORRECT = "SyntacticallyCorrect";	
	public static String RESOLVED_ENDPOINTS = "ResolvedEndpoints";
	public static String SOURCE = "Source";
	public static String JMSX_GROUP_ID = "JMSXGroupID";
	public static String ORIGINATING_SERVICE = "OriginatingService";
	public static String ORIGINATING_ENDPOINT = "OriginatingEndpoint";
	
	public static String KCX_ROOT = "KCX";
	
	/**
	 * Local names of the routing elements that KCXUtils.setRoutingFromKCXHeader reads as direct
	 * children of the root and copies into message properties of the same names.
	 */
	public static String PRIMARY = "Primary";
	public static String SECONDARY = "Secondary";
	public static String TERTIARY = "Tertiary";
	
	public static String CONTENT = "Content";
	
	/**
	 * Registry key under which NRSUtils looks up the AddressingService.
	 */
	public static String ADDRESSING_POOL_NAME = "addressingService";
	
	public static String RECEIPT_POOL_NAME = "receiptServiceClientPool";
 
	public static String PROPERTY_REGISTRATION_FILE_NAME = "register.xml";
	public static String PROPERTY_LOCATION_FILE_NAME = "location.properties";
	public static String PROPERTY_LOCATION_FILE_INPUT_THROTTLE = "file.input.throttle";
	public static String PROPERTY_APPEND_DOMAIN = "appendDomain";
	
	public static String DEFAULT_INBOUND_CONNECTIONS_MODEL = "inboundConnectionsModel";
}
