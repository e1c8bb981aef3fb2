/*
 * Declares the customs side of the party mapping. Every operation names a customs reference
 * together with a country and a system, so one reference string can stand separately under each
 * country and system pair. Operations cover creating, deleting, binding to a Talsalia reference
 * and resolving in both directions.
 */
package com.talsalia.kcx.core.parties.customs;

public interface CustomsAPI {
	
	boolean createCustomsRef(String customsRef, String country, String system);
	boolean deleteCustomsRef(String customsRef, String country, String system);
	boolean customsRefExists(String customsRef, String country, String system);
	
    boolean bindCustomsRef(String customsRef, String country, String system, String talsaliaRef);
    boolean unbindCustomsRef(String customsRef, String country, String system);
    boolean customsIsBoundTo(String customsRef, String country, String system, String talsaliaRef);

    boolean createAndBindCustomsRef(String customsRef, String country, String system, String talsaliaRef);
    boolean unbindAndDeleteCustomsRef(String customsRef, String country, String system);

    /**
     * Unlike the customer side, a Talsalia reference resolves to a single customs reference per
     * country and system.
     */
    String resolveCustomsFromTalsalia(String talsaliaRef, String country, String system);
    String resolveTalsaliaFromCustoms(String customsRef, String country, String system);
}
