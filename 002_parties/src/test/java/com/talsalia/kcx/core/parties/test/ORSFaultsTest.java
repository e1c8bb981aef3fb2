/*
 * JUnit 3 tests of the duplicate and unknown-reference cases of OrganisationResolutionService, the
 * refusal of an unknown country, and one run of ORSExample with its output captured. Each test
 * uses its own reference names.
 */
package com.talsalia.kcx.core.parties.test;

import com.talsalia.kcx.core.parties.example.ORSExample;
import com.talsalia.kcx.core.parties.service.OrganisationResolutionService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The example, and the lookups and error paths that ORSTest does not reach.
 */
public class ORSFaultsTest extends TestCase {

    private OrganisationResolutionService ors = new OrganisationResolutionService();

    public void testCustomersOfATalsaliaReference() {
        ors.createTalsaliaRef("TALSALIA-RESOLVE");
        // A new Talsalia reference has no customers yet.
        assertTrue(ors.resolveCustomersFromTalsalia("TALSALIA-RESOLVE").isEmpty());
        assertTrue(ors.createAndBindCustomerRef("CUST-R1", "TALSALIA-RESOLVE"));
        assertTrue(ors.createAndBindCustomerRef("CUST-R2", "TALSALIA-RESOLVE"));
        // Customers come back in the order they were bound.
        assertEquals(Arrays.asList("CUST-R1", "CUST-R2"), ors.resolveCustomersFromTalsalia("TALSALIA-RESOLVE"));
        // a customer is bound once only
        assertFalse(ors.createAndBindCustomerRef("CUST-R1", "TALSALIA-RESOLVE"));
    }

    public void testUnbindingAnUnknownReference() {
        // Every unbind of an unknown reference returns false, whether or not it also deletes, and
        // whether the reference is a customer or a customs one.
        assertFalse(ors.unbindCustomerRef("CUST-UNKNOWN"));
        assertFalse(ors.unbindAndDeleteCustomerRef("CUST-UNKNOWN"));
        assertFalse(ors.unbindCustomsRef("UNKNOWN", "DE", "ZABIS"));
        assertFalse(ors.unbindAndDeleteCustomsRef("UNKNOWN", "DE", "ZABIS"));
    }

    public void testCreatingATalsaliaReferenceTwice() {
        assertNotNull(ors.createTalsaliaRef("TALSALIA-TWICE"));
        // A second create of the same reference yields null.
        assertNull(ors.createTalsaliaRef("TALSALIA-TWICE"));
    }

    public void testCustomsReferenceOfAnUnknownCountry() {
        ors.createTalsaliaRef("TALSALIA-XX");
        // The unknown country XX is refused, and the lookup afterwards finds nothing.
        assertFalse(ors.createAndBindCustomsRef("XX-REF", "XX", "ZABIS", "TALSALIA-XX"));
        assertNull(ors.resolveTalsaliaFromCustoms("XX-REF", "XX", "ZABIS"));
    }

    public void testExample() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer while main runs and restored in finally, so a failing
        // main cannot leave later output going into the buffer.
        System.setOut(new PrintStream(out));
        try {
            ORSExample.main(new String[] {"TALSALIA-EX", "CH", "ZABIS", "ZabisCH#1", "CUST-E1", "CUST-E2"});
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("resolveTalsaliaFromCustoms(ZabisCH#1, CH, ZABIS) = TALSALIA-EX"));
        assertTrue(printed, printed.contains("resolveCustomsFromTalsalia(TALSALIA-EX, CH, ZABIS) = ZabisCH#1"));
        // The customer list prints through List's toString, hence the brackets and the
        // comma-and-space separator.
        assertTrue(printed, printed.contains("resolveCustomersFromTalsalia(TALSALIA-EX) = [CUST-E1, CUST-E2]"));
    }
}
