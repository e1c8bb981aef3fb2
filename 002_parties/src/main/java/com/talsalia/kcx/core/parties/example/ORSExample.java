/*
 * Command-line walk-through of OrganisationResolutionService. It creates a Talsalia reference,
 * then binds to it one customs reference for the given country and system and one or more customer
 * references. It then prints the lookups back in both directions. Each call is printed with its
 * arguments and its result, so a refused create or bind shows as null or false in the output. A
 * new service instance is created for the run.
 */
package com.talsalia.kcx.core.parties.example;

import com.talsalia.kcx.core.parties.service.OrganisationResolutionService;

/**
 * Example use of the ORS: creates a Talsalia reference, creates and binds a customs reference and
 * customer references to it, and prints the resolutions both ways.
 *
 * Arguments: talsaliaRef country system customsRef customerRef [customerRef ...]
 */
public class ORSExample {

    public static void main(String[] args) {
        // At least five arguments are needed: four fixed ones and one customer reference. With
        // fewer, it prints the usage line and exits with status 1.
        if (args.length < 5) {
            System.err.println("usage: ORSExample talsaliaRef country system customsRef customerRef [customerRef ...]");
            System.exit(1);
        }
        String talsaliaRef = args[0];
        String country = args[1];
        String system = args[2];
        String customsRef = args[3];

        OrganisationResolutionService ors = new OrganisationResolutionService();

        System.out.println("createTalsaliaRef(" + talsaliaRef + ") = " + ors.createTalsaliaRef(talsaliaRef));
        System.out.println("createAndBindCustomsRef(" + customsRef + ", " + country + ", " + system + ") = "
                + ors.createAndBindCustomsRef(customsRef, country, system, talsaliaRef));
        // Customer references run from index 4 to the end of the arguments.
        for (int i = 4; i < args.length; i++) {
            System.out.println("createAndBindCustomerRef(" + args[i] + ") = " + ors.createAndBindCustomerRef(args[i], talsaliaRef));
        }

        System.out.println("resolveTalsaliaFromCustoms(" + customsRef + ", " + country + ", " + system + ") = "
                + ors.resolveTalsaliaFromCustoms(customsRef, country, system));
        System.out.println("resolveCustomsFromTalsalia(" + talsaliaRef + ", " + country + ", " + system + ") = "
                + ors.resolveCustomsFromTalsalia(talsaliaRef, country, system));
        // Each customer is resolved back separately, then the whole list for the Talsalia
        // reference is resolved at once.
        for (int i = 4; i < args.length; i++) {
            System.out.println("resolveTalsaliaFromCustomer(" + args[i] + ") = " + ors.resolveTalsaliaFromCustomer(args[i]));
        }
        System.out.println("resolveCustomersFromTalsalia(" + talsaliaRef + ") = " + ors.resolveCustomersFromTalsalia(talsaliaRef));
    }
}
