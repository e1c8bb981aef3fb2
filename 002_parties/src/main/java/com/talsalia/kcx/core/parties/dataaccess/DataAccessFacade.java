/*
 * Declares the storage operations behind the customer and customs mappings: create, delete, look
 * up and test customer, customs and Talsalia references, bind and unbind them, and resolve in
 * either direction. Create and get methods return a numeric row id, and each bind or unbind comes
 * in a reference form and an id form.
 */
package com.talsalia.kcx.core.parties.dataaccess;

import java.util.List;

public interface DataAccessFacade {

	// API Functions: Core
	long createCustomerOrgRef(String customerRef);
	boolean deleteCustomerOrgRef(String customerRef);
	long getCustomerRef(String customerRef);
	boolean customerRefExists(String customerRef);

	long createCustomsOrgRef(String customsRef, String country, String system);
	boolean deleteCustomsOrgRef(String customsRef, String country, String system);
	long getCustomsRef(String customsRef, String country, String system);
	boolean customsRefExists(String customsRef, String country, String system);

	long createTalsaliaOrgRef(String talsaliaRef);
	boolean deleteTalsaliaOrgRef(String talsaliaRef);
	long getTalsaliaRef(String talsaliaRef);
	boolean talsaliaRefExists(String talsaliaRef);

	boolean bindCustomerOrgRef(String customerRef, String talsaliaRef);
	boolean unbindCustomerOrgRef(String customerRef);

	/**
	 * In the JDBC implementation the reference-based bind and unbind methods resolve the row id
	 * and then call these id forms; the Talsalia side is still looked up by its string.
	 */
	boolean bindCustomerId(long customerId, String talsaliaRef);
	boolean unbindCustomerId(long customerId);

	boolean bindCustomsOrgRef(String customsRef, String country, String system, String talsaliaRef);
	boolean unbindCustomsOrgRef(String customsRef, String country, String system);

	boolean bindCustomsId(long customsId, String talsaliaRef);
	boolean unbindCustomsId(long customsId);

	// API Functions: Resolver
	String getTalsaliaRefForCustomerRef(String customerRef);
	List<String> getCustomerRefsForTalsaliaRef(String talsaliaRef);

	String getCustomsRefForTalsaliaRef(String talsaliaRef, String country, String system);
	String getTalsaliaRefForCustomsRef(String customsRef, String country, String system);
	
}
