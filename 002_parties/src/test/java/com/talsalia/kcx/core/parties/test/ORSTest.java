package com.talsalia.kcx.core.parties.test;

import com.talsalia.kcx.core.parties.service.OrganisationResolutionService;

import javax.sql.DataSource;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The Class ORSTest.
 */
public class ORSTest extends TestCase {

    /** The ors. */
    private OrganisationResolutionService ors = null;

    /** The jdbc template. */
    private JdbcTemplate jdbcTemplate;

    /** The Constant log. */
    protected final static Logger log = Logger.getLogger(ORSTest.class);

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        // The service loads its own bean factory, separate from the one built below; both read the
        // same configuration file for the data source.
        this.ors = new OrganisationResolutionService();

        ClassPathResource resource = new ClassPathResource("spring-config.xml");
        BeanFactory factory = new XmlBeanFactory(resource);
        DataSource ds = (DataSource) factory.getBean("dataSource");
        jdbcTemplate = new JdbcTemplate(ds);

        // Reference rows the customs tests depend on: country 'DE' and system 'ZABIS' must exist
        // before a customs reference can be created for them.
        String[] inserts = new String[] {"insert into COUNTRY(COUNTRY_CODE) values ('DE')",
                "insert into COUNTRY(COUNTRY_CODE) values ('CH')", "insert into SYSTEM(NAME) values ('ZABIS')"};
        for (String sql : inserts) {
            try {
                jdbcTemplate.execute(sql);
            } catch (DataAccessException sqle) {
                // An insert that fails, for example because the row remains from an earlier run, is
                // only logged, and the other inserts still run.
                log.info(sqle);
            }
        }
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        try {

            // Rows are deleted child tables first: bindings before the entities they point at, and
            // countries and systems last, so references never block a delete.
            String sql = "delete from CUSTOMS_ORG_BINDINGS where CUSTOMS_ID is not null";
            jdbcTemplate.execute(sql);
            sql = "delete from CUSTOMS_ORG_ENTITIES where ID is not null";
            jdbcTemplate.execute(sql);

            sql = "delete from CUSTOMER_ORG_BINDINGS where CUSTOMER_ID is not null";
            jdbcTemplate.execute(sql);
            sql = "delete from CUSTOMER_ORG_ENTITIES where ID is not null";
            jdbcTemplate.execute(sql);

            sql = "delete from TALSALIA_ORG_ENTITIES where ID is not null";
            jdbcTemplate.execute(sql);

            sql = "delete from COUNTRY where COUNTRY_CODE is not null";
            jdbcTemplate.execute(sql);

            sql = "delete from SYSTEM where NAME is not null";
            jdbcTemplate.execute(sql);
        } catch (DataAccessException sqle) {
            log.info(sqle);
        }
    }

    /**
     * Test ors.
     */
    public void testORS() {

        String talsaliaOrgRef = "TALSALIA12345";
        String customerOrgRef = "CUST-ABCD";
        String customsRef = "ZabisDE_organisation#9876";

        Long talsaliaId = null;

        // now, test basic methods for TalsaliaOrgRefs

        // check if it exists now,
        // as of the empty database, it should not.
        assertFalse(ors.talsaliaRefExists(talsaliaOrgRef));

        // now create a TalsaliaOrgRef entity
        talsaliaId = ors.createTalsaliaRef(talsaliaOrgRef);

        // check again, should now return true
        assertTrue(ors.talsaliaRefExists(talsaliaOrgRef));

        // get the id of the entity that has been created and check if it is an id at all
        assertTrue(talsaliaId != null);
        // createTalsaliaRef maps -1 to null, so this check can only catch a -1 that reaches the
        // caller some other way.
        assertTrue(talsaliaId.longValue() != -1);

        // delete it should return true
        assertTrue(ors.deleteTalsaliaRef(talsaliaOrgRef));

        // check again, it should now return false
        assertFalse(ors.talsaliaRefExists(talsaliaOrgRef));

        // re-create it (for further testing)
        talsaliaId = ors.createTalsaliaRef(talsaliaOrgRef);


        // now, test basic methods for customer org refs

        // does the reference exist now?
        assertFalse(ors.customerRefExists(customerOrgRef));

        // now create it!
        assertTrue(ors.createCustomerRef(customerOrgRef));

        // exists?
        assertTrue(ors.customerRefExists(customerOrgRef));

        // check if it is bound to an entity,
        // should be false as of a fresh customer!
        assertFalse(ors.customerIsBoundTo(customerOrgRef, talsaliaOrgRef));

        // now bind it
        assertTrue(ors.bindCustomerRef(customerOrgRef, talsaliaOrgRef));

        // verify
        assertTrue(ors.customerIsBoundTo(customerOrgRef, talsaliaOrgRef));

        // unbind
        assertTrue(ors.unbindCustomerRef(customerOrgRef));

        // verify
        assertFalse(ors.customerIsBoundTo(customerOrgRef, talsaliaOrgRef));

        // delete
        assertTrue(ors.deleteCustomerRef(customerOrgRef));

        // check
        assertFalse(ors.customerRefExists(customerOrgRef));


        // dual actions

        // create and bind
        assertTrue(ors.createAndBindCustomerRef(customerOrgRef, talsaliaOrgRef));

        // exists?
        assertTrue(ors.customerRefExists(customerOrgRef));

        // and bound?
        assertTrue(ors.customerIsBoundTo(customerOrgRef, talsaliaOrgRef));

        // now unbind and delete
        assertTrue(ors.unbindAndDeleteCustomerRef(customerOrgRef));

        // exists no longer
        assertFalse(ors.customerRefExists(customerOrgRef));


        // test basic methods for customs org refs
        String country = "DE";
        // Must match the values inserted in setUp, or creating the customs reference has no
        // country or system to refer to.
        String system = "ZABIS";

        // this one was previously not created, it should not exist now
        assertFalse(ors.customsRefExists(customsRef, country, system));

        // now create it
        assertTrue(ors.createCustomsRef(customsRef, country, system));

        // should now be bound to nothing
        assertFalse(ors.customsIsBoundTo(customsRef, country, system, talsaliaOrgRef));

        // now bind it
        assertTrue(ors.bindCustomsRef(customsRef, country, system, talsaliaOrgRef));

        // check
        assertTrue(ors.customsIsBoundTo(customsRef, country, system, talsaliaOrgRef));

        // unbind it
        assertTrue(ors.unbindCustomsRef(customsRef, country, system));

        // check
        assertFalse(ors.customsIsBoundTo(customsRef, country, system, talsaliaOrgRef));

        // delete it
        assertTrue(ors.deleteCustomsRef(customsRef, country, system));

        // should not exist now
        assertFalse(ors.customsRefExists(customsRef, country, system));

        // dual actions

        // create and bind
        assertTrue(ors.createAndBindCustomsRef(customsRef, country, system, talsaliaOrgRef));

        // should be bound now
        assertTrue(ors.customsIsBoundTo(customsRef, country, system, talsaliaOrgRef));

        // unbind and delete
        assertTrue(ors.unbindAndDeleteCustomsRef(customsRef, country, system));

        // shouldn't exist at all anymore!
        assertFalse(ors.customsIsBoundTo(customsRef, country, system, talsaliaOrgRef));
        // The final checks assume tearDown from the previous run emptied the tables; leftover rows
        // would make the initial existence checks fail.
        assertFalse(ors.customsRefExists(customsRef, country, system));
    }
}
