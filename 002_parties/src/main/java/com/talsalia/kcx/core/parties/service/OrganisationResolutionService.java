/*
 * Maps Talsalia organisation references to customer references and to customs references, where
 * customs references are keyed by country and system. Every operation goes through a
 * DataAccessFacade that the constructor takes from a Spring bean file, so no method works until
 * construction succeeds. Create calls count only a positive facade id as success and return either
 * a boolean or a Long. Combined methods run create then bind, or unbind then delete, and both
 * steps run each time. The bound-to checks resolve the current Talsalia reference and compare it
 * with the expected one.
 */
package com.talsalia.kcx.core.parties.service;

import com.talsalia.kcx.core.parties.customer.CustomerAPI;
import com.talsalia.kcx.core.parties.customs.CustomsAPI;
import com.talsalia.kcx.core.parties.dataaccess.DataAccessFacade;
import com.talsalia.kcx.core.parties.talsalia.TalsaliaAPI;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * The Class OrganisationResolutionService.
 */
public class OrganisationResolutionService implements CustomerAPI, CustomsAPI, TalsaliaAPI {

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.talsalia.TalsaliaAPI#createTalsaliaRef(java.lang.String)
     */
    public Long createTalsaliaRef(final String id) {
        Long result = null;
        // Only a positive id counts as created; the facade's 0 on failure is mapped to null here
        // so callers test for null rather than a sentinel.
        long oid = dataAccessFacade.createTalsaliaOrgRef(id);
        // Worked example: an id of 42 becomes Long 42, while 0 or -1 leaves result null.
        if (oid > 0) {
            result = new Long(oid);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.talsalia.TalsaliaAPI#deleteTalsaliaRef(java.lang.String)
     */
    public boolean deleteTalsaliaRef(final String id) {
        // The facade's boolean is returned unchanged, so any meaning of false comes from the
        // facade.
        return dataAccessFacade.deleteTalsaliaOrgRef(id);
    }

    /**
     * The data access facade.
     */
    private DataAccessFacade dataAccessFacade = null;

    /**
     * Instantiates a new organisation resolution service.
     */
    public OrganisationResolutionService() {
        // Each new service reads spring-config.xml from the classpath and builds its own bean
        // factory, so a missing file or bean makes the constructor throw.
        ClassPathResource resource = new ClassPathResource("spring-config.xml");
        BeanFactory factory = new XmlBeanFactory(resource);
        // The cast throws ClassCastException if the bean has another type; this field is set only
        // here, and every public method reads it.
        dataAccessFacade = (DataAccessFacade) factory.getBean("ORSDataAccessFacade");
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customer.CustomerAPI#bindCustomerRef(java.lang.String, java.lang.String)
     */
    public boolean bindCustomerRef(final String custOrg, final String talsaliaOrg) {
        // Binds by reference string; createAndBindCustomerRef binds by the numeric id instead.
        return dataAccessFacade.bindCustomerOrgRef(custOrg, talsaliaOrg);
    }

    public boolean createAndBindCustomerRef(final String custOrg, final String talsaliaOrg) {
        // The new id goes straight to bindCustomerId, so the result of this method depends only on
        // the bind step.
        long custId = createCustomerRefInternal(custOrg);
        return dataAccessFacade.bindCustomerId(custId, talsaliaOrg);
    }

    private long createCustomerRefInternal(final String custOrg) {
        // The raw facade id is returned so each caller can apply its own success test.
        return dataAccessFacade.createCustomerOrgRef(custOrg);
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customer.CustomerAPI#createCustomerRef(java.lang.String)
     */
    public boolean createCustomerRef(final String custOrg) {
        long n = createCustomerRefInternal(custOrg);
        // Only a positive id counts as created; for example 0 or -1 returns false.
        if (n > 0) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customer.CustomerAPI#deleteCustomerRef(java.lang.String)
     */
    public boolean deleteCustomerRef(final String custOrg) {
        return dataAccessFacade.deleteCustomerOrgRef(custOrg);
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customer.CustomerAPI#resolveCustomerToTalsaliaOrg(java.lang.String)
     */
    public String resolveCustomerToTalsaliaOrg(final String custOrg) {
        // Same lookup as resolveTalsaliaFromCustomer; both delegate to one facade call, so their
        // results cannot differ.
        return dataAccessFacade.getTalsaliaRefForCustomerRef(custOrg);
    }

    public boolean unbindAndDeleteCustomerRef(final String custOrg) {
        // Unbind runs before delete, so the binding is removed before its customer entity goes.
        boolean success = unbindCustomerRef(custOrg);
        // The non-short-circuit &= still calls deleteCustomerRef when unbind failed; the result is
        // true only if both steps return true.
        success &= deleteCustomerRef(custOrg);
        return success;
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customer.CustomerAPI#unbindCustomerRef(java.lang.String)
     */
    public boolean unbindCustomerRef(final String custOrg) {
        return dataAccessFacade.unbindCustomerOrgRef(custOrg);
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customs.CustomsAPI#bindCustomsRef(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean bindCustomsRef(final String custOrg, final String country, final String system,
            final String talsaliaOrg) {
        return dataAccessFacade.bindCustomsOrgRef(custOrg, country, system, talsaliaOrg);
    }

    public boolean createAndBindCustomsRef(final String custOrg, final String country, final String system,
            final String talsaliaOrg) {
        boolean success = false;
        // The facade returns an id, and success starts as whether that id is positive.
        long customsId = createCustomsRefInternal(custOrg, country, system);
        success = customsId > 0;
        // The bind still runs after a failed create, because &= does not short-circuit. For
        // example, an id of 0 gives false, the bind with 0 still runs, and the result stays false
        // whatever the bind returns.
        success &= dataAccessFacade.bindCustomsId(customsId, talsaliaOrg);
        return success;
    }

    private long createCustomsRefInternal(final String custOrg, final String country, final String system) {
        return dataAccessFacade.createCustomsOrgRef(custOrg, country, system);
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customs.CustomsAPI#createCustomsRef(java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean createCustomsRef(final String custOrg, final String country, final String system) {
        // As with customers, the id from the facade is reduced to a positive check.
        long n = createCustomsRefInternal(custOrg, country, system);
        if (n > 0) {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customs.CustomsAPI#deleteCustomsRef(java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean deleteCustomsRef(final String custOrg, final String country, final String system) {
        return dataAccessFacade.deleteCustomsOrgRef(custOrg, country, system);
    }

    public List<String> resolveCustomersFromTalsalia(final String talsaliaOrg) {
        // One Talsalia reference can map to several customer references, so the facade's list is
        // returned as it comes.
        return dataAccessFacade.getCustomerRefsForTalsaliaRef(talsaliaOrg);
    }

    public String resolveTalsaliaFromCustomer(final String custOrg) {
        return dataAccessFacade.getTalsaliaRefForCustomerRef(custOrg);
    }

    public String resolveCustomsFromTalsalia(final String talsaliaOrg, final String country, final String system) {
        // A customs reference is found by the Talsalia reference together with its country and
        // system.
        return dataAccessFacade.getCustomsRefForTalsaliaRef(talsaliaOrg, country, system);
    }

    public String resolveTalsaliaFromCustoms(final String customsOrg, final String country, final String system) {
        // This reverse lookup is what customsIsBoundTo compares against.
        return dataAccessFacade.getTalsaliaRefForCustomsRef(customsOrg, country, system);
    }

    public boolean unbindAndDeleteCustomsRef(final String custOrg, final String country, final String system) {
        // The same order and &= rules as unbindAndDeleteCustomerRef apply, with the country and
        // system passed to both steps.
        boolean success = unbindCustomsRef(custOrg, country, system);
        success &= deleteCustomsRef(custOrg, country, system);
        return success;
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.customs.CustomsAPI#unbindCustomsRef(java.lang.String, java.lang.String,
     * java.lang.String)
     */
    public boolean unbindCustomsRef(final String custOrg, final String country, final String system) {
        return dataAccessFacade.unbindCustomsOrgRef(custOrg, country, system);
    }

    /* (non-Javadoc)
     * @see com.talsalia.kcx.core.parties.talsalia.TalsaliaAPI#talsaliaRefExists(java.lang.String)
     */
    public boolean talsaliaRefExists(final String id) {
        // Existence checks only report on the entity; they do not look at any binding.
        return dataAccessFacade.talsaliaRefExists(id);
    }

    /**
     * This asks for a binding to one particular Talsalia reference, so a customer bound elsewhere
     * also gives false.
     */
    public boolean customerIsBoundTo(final String customerRef, final String talsaliaRef) {
        // Comparing from the known argument keeps a null resolution (unbound customer) as false; a
        // null talsaliaRef throws NullPointerException.
        return talsaliaRef.equals(resolveTalsaliaFromCustomer(customerRef));
    }

    public boolean customerRefExists(final String id) {
        return dataAccessFacade.customerRefExists(id);
    }

    public boolean customsIsBoundTo(final String customsRef, final String country,
            final String system, final String talsaliaRef) {
        // The binding is resolved by the full key of customs reference, country and system.
        String bindingResult =
            resolveTalsaliaFromCustoms(customsRef, country, system);
        // A missing binding resolves to null and yields false; a null talsaliaRef throws
        // NullPointerException.
        return talsaliaRef.equals(bindingResult);
    }

    public boolean customsRefExists(final String customsRef, final String country,
            final String system) {
        // This uses the same three-part key as create and delete, so a reference that exists under
        // another country or system returns false.
        return dataAccessFacade.customsRefExists(customsRef, country, system);
    }
}
