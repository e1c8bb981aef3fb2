package com.talsalia.kcx.core.parties.customer;

import java.util.List;

/**
 * Maps customer references to Talsalia references; each customer reference resolves to at most one
 * Talsalia reference, while one Talsalia reference can have many customers.
 */
public interface CustomerAPI {
	
	boolean createCustomerRef(String customerRef);
	boolean deleteCustomerRef(String customerRef);
	boolean customerRefExists(String customerRef);
	
    boolean bindCustomerRef(String customerRef, String talsaliaRef);
    boolean unbindCustomerRef(String customerRef);
    boolean customerIsBoundTo(String customerRef, String talsaliaRef);

    boolean createAndBindCustomerRef(String customerRef, String talsaliaRef);
    boolean unbindAndDeleteCustomerRef(String customerRef);

    List<String> resolveCustomersFromTalsalia(String talsaliaRef);
    String resolveTalsaliaFromCustomer(String customerRef);
}
