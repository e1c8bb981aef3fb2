/*
 * Implements the data access facade with Spring JdbcTemplate over three entity tables (customer,
 * customs, Talsalia) and two binding tables, each pairing a customer or customs row id with a
 * Talsalia row id. Reference-based bind and unbind methods turn the reference into a row id and
 * delegate to the id-based methods, and the id-based bind methods look up the Talsalia id before
 * inserting. Resolver queries join an entity table, its binding table and the Talsalia table. One
 * JdbcTemplate, built in the constructor, serves every method; only the three create methods are
 * synchronized.
 */
package com.talsalia.kcx.core.parties.dataaccess.jdbc;

import com.talsalia.kcx.core.parties.dataaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Most methods log DataAccessException at info level and return 0, false or null instead of
 * throwing; getTalsaliaRef and the *Exists methods let the exception through, and getCustomerRef
 * and getCustomsRef give -1 for an unknown reference.
 */
public class JDBCDataAccessImpl implements DataAccessFacade {
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
	DataSource dataSource = null;
	/**
	 * Built once in the constructor from the data source; a configured JdbcTemplate is
	 * thread-safe, so this single instance serves concurrent calls.
	 */
	JdbcTemplate jdbcTemplate = null;
	
	public JDBCDataAccessImpl(DataSource dataSource) {
		this.dataSource = dataSource; 
		jdbcTemplate = new JdbcTemplate(this.dataSource);
	}
	
	/**
	 * Returns 0 whenever the select throws, and queryForLong throws for no matching row as well as
	 * for more than one. The exception is logged and swallowed, so callers test for a value above
	 * 0; for example, an unknown reference gives 0 and bindCustomerId skips its insert.
	 */
	private long getTalsaliaId(String talsaliaRef) {
		long talsaliaId = 0;
		try {
			String sql = "select ID from TALSALIA_ORG_ENTITIES where TALSALIA_ORG_REF=?";
			Object[] args = new Object[] {talsaliaRef};
			talsaliaId = jdbcTemplate.queryForLong(sql, args);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return talsaliaId;
	}
	
	public boolean bindCustomerId(long customerId, String talsaliaRef) {
		boolean success = false;
		long talsaliaId = getTalsaliaId(talsaliaRef);
		// Without a Talsalia row there is nothing to bind to, so no insert is attempted and false is
		// returned.
		if (talsaliaId > 0) {
			try {
				String sql = "insert into CUSTOMER_ORG_BINDINGS (CUSTOMER_ID,TALSALIA_ID) values (?,?)";
				Object[] args = new Object[] {new Long(customerId), new Long(talsaliaId)};
				// A failing insert is logged and reported as false; success needs at least one
				// affected row. The customer id itself is not checked against the customer table
				// here.
				int rowsAffected = jdbcTemplate.update(sql, args);
				success = (rowsAffected > 0);
			} catch (DataAccessException sqle) {
				logger.info(sqle.getMessage());
			}
		}
		return success;
	}
	
	/**
	 * Looks up the customer id with its own query rather than through getCustomerRef. An unknown
	 * reference therefore ends as a logged exception that leaves custId at 0, and the guard below
	 * skips the bind.
	 */
	public boolean bindCustomerOrgRef(String customerRef, String talsaliaRef) {
		boolean success = false;
		long custId = 0;
		try {
			String sql = "select ID from CUSTOMER_ORG_ENTITIES where CUSTOMER_ORG_REF=?";
			Object[] args = new Object[] {customerRef};
			custId = jdbcTemplate.queryForLong(sql, args);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		if (custId > 0) {
			success = bindCustomerId(custId,talsaliaRef);
		}
		return success;
	}

	/**
	 * Same flow as bindCustomerId, writing to the customs binding table: without a Talsalia row
	 * there is no insert and the result is false.
	 */
	public boolean bindCustomsId(long customsId, String talsaliaRef) {
		boolean success = false;
		long talsaliaId = getTalsaliaId(talsaliaRef);
		if (talsaliaId > 0) {
			try {
				String sql = "insert into CUSTOMS_ORG_BINDINGS (CUSTOMS_ID,TALSALIA_ID) values (?,?)";
				Object[] args = new Object[] {new Long(customsId), new Long(talsaliaId)};
				int rowsAffected = jdbcTemplate.update(sql, args);
				success = (rowsAffected > 0);
			} catch (DataAccessException sqle) {
				logger.info(sqle.getMessage());
			}
		}
		return success;
	}
	
	public boolean bindCustomsOrgRef(String customsRef, String country, String system, String talsaliaRef) {
		boolean success = false;
		long customsId = 0;
		try {
			String sql = "select ID from CUSTOMS_ORG_ENTITIES where COUNTRY_CODE=? and SYSTEM_NAME=? and CUSTOMS_ORG_REF=?";
			// The argument order (country, system, reference) follows this where clause; the other
			// customs queries put the reference first, so the two orders must not be mixed.
			Object[] args = new Object[] {country,system,customsRef};
			customsId = jdbcTemplate.queryForLong(sql, args);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		if (customsId > 0) {
			success = bindCustomsId(customsId,talsaliaRef);
		}
		return success;
	}
	
	/**
	 * Inserts the reference, then reads its id back by the same reference, reusing the one-element
	 * args array for the select. Returns 0 if the insert affects no rows or any step throws.
	 */
	public synchronized long createCustomerOrgRef(String customerRef) {
		long customerId = 0;
		try {
			String sql = "insert into CUSTOMER_ORG_ENTITIES (CUSTOMER_ORG_REF) values (?)";
			Object[] args = new Object[] {customerRef};
			int rowsAffected = jdbcTemplate.update(sql, args);
			if (rowsAffected > 0) {
				sql = "select ID from CUSTOMER_ORG_ENTITIES where CUSTOMER_ORG_REF=?";
				customerId = jdbcTemplate.queryForLong(sql, args);
			}
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return customerId;
	}

	public synchronized long createCustomsOrgRef(String customsRef, String country, String system) {
		long customsId = 0;
		try {
			String sql = "insert into CUSTOMS_ORG_ENTITIES (CUSTOMS_ORG_REF,COUNTRY_CODE,SYSTEM_NAME) values (?,?,?)";
			// One array serves both statements because the insert columns and the select's where
			// clause both list reference, country, system in that order.
			Object[] args = new Object[] {customsRef,country,system};
			int rowsAffected = jdbcTemplate.update(sql, args);
			if (rowsAffected > 0) {
				sql = "select ID from CUSTOMS_ORG_ENTITIES where CUSTOMS_ORG_REF=? and COUNTRY_CODE=? and SYSTEM_NAME=?";
				customsId = jdbcTemplate.queryForLong(sql, args);
			}
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return customsId;
	}

	public synchronized long createTalsaliaOrgRef(String talsaliaRef) {
		long talsaliaId = 0;
		try {
			String sql = "insert into TALSALIA_ORG_ENTITIES (TALSALIA_ORG_REF) values (?)";
			Object[] args = new Object[] {talsaliaRef};
			int rowsAffected = jdbcTemplate.update(sql, args);
			if (rowsAffected > 0) {
				// Unlike the other two create methods, the id comes from the current value of
				// TALSALIA_ORG_SEQUENCE rather than from re-selecting the reference. currval only
				// has a value in a database session that has already drawn nextval from that
				// sequence, so this read expects the insert to have drawn the id from it in the
				// same session.
				sql = "select TALSALIA_ORG_SEQUENCE.currval from dual";
				talsaliaId = jdbcTemplate.queryForLong(sql);
			}
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return talsaliaId;
	}

	/**
	 * Returns true when at least one row was deleted, and false for an unknown reference or a
	 * logged failure. Binding rows are not deleted here.
	 */
	public boolean deleteCustomerOrgRef(String customerRef) {
		boolean success = false;
		try {
			String sql = "delete from CUSTOMER_ORG_ENTITIES where CUSTOMER_ORG_REF=?";
			Object[] args = new Object[] {customerRef};
			int rowsAffected = jdbcTemplate.update(sql, args);
			success = (rowsAffected > 0);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return success;
	}
	
	/**
	 * Only the row that matches all three of reference, country and system is removed; binding
	 * rows are left alone.
	 */
	public boolean deleteCustomsOrgRef(String customsRef, String country, String system) {
		boolean success = false;
		try {
			String sql = "delete from CUSTOMS_ORG_ENTITIES where CUSTOMS_ORG_REF=? and COUNTRY_CODE=? and SYSTEM_NAME=?";
			Object[] args = new Object[] {customsRef,country,system};
			int rowsAffected = jdbcTemplate.update(sql, args);
			success = (rowsAffected > 0);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return success;
	}

	/**
	 * Binding rows that point at this Talsalia row are not removed here.
	 */
	public boolean deleteTalsaliaOrgRef(String talsaliaRef) {
		boolean success = false;
		try {
			String sql = "delete from TALSALIA_ORG_ENTITIES where TALSALIA_ORG_REF=?";
			Object[] args = new Object[] {talsaliaRef};
			int rowsAffected = jdbcTemplate.update(sql, args);
			success = (rowsAffected > 0);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return success;
	}

	/**
	 * Returns the bound customer references ordered by customer row id. When nothing matches, or
	 * when the query fails, the result is an empty list, so the two cases differ only in the log.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getCustomerRefsForTalsaliaRef(String talsaliaRef) {
		List<String> customerRefs = new ArrayList<String>();
		try {
			String sql = "select C.CUSTOMER_ORG_REF from CUSTOMER_ORG_ENTITIES C, TALSALIA_ORG_ENTITIES K, CUSTOMER_ORG_BINDINGS B where K.TALSALIA_ORG_REF=? and K.ID=B.TALSALIA_ID and B.CUSTOMER_ID=C.ID order by C.ID";
			Object[] args = new Object[] {talsaliaRef};
			customerRefs = jdbcTemplate.queryForList(sql, args, String.class);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return customerRefs;
	}

	/**
	 * queryForObject expects exactly one row, so no binding for that country and system, or more
	 * than one binding, throws; either way the exception is logged and null is returned. Unlike
	 * the two getTalsaliaRefFor methods, the empty case is logged here too.
	 */
	public String getCustomsRefForTalsaliaRef(String talsaliaRef, String country, String system) {
		String customsRef = null;
		try {
			String sql = "select C.CUSTOMS_ORG_REF from CUSTOMS_ORG_ENTITIES C, TALSALIA_ORG_ENTITIES K, CUSTOMS_ORG_BINDINGS B where K.TALSALIA_ORG_REF=? and K.ID=B.TALSALIA_ID and B.CUSTOMS_ID=C.ID and C.COUNTRY_CODE=? and C.SYSTEM_NAME=?";
			Object[] args = new Object[] {talsaliaRef,country,system};
			customsRef = (String) jdbcTemplate.queryForObject(sql, args, String.class);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return customsRef;
	}

	/**
	 * A null result means no binding or a logged failure. The empty-result subclass is caught
	 * before its parent DataAccessException, which keeps the expected no-binding case out of the
	 * log; Java rejects the reverse order of catch blocks.
	 */
	public String getTalsaliaRefForCustomerRef(String customerRef) {
		String talsaliaRef = null;
		try {
			String sql = "select K.TALSALIA_ORG_REF from TALSALIA_ORG_ENTITIES K,CUSTOMER_ORG_ENTITIES C, CUSTOMER_ORG_BINDINGS B where K.ID = B.TALSALIA_ID and B.CUSTOMER_ID = C.ID and C.CUSTOMER_ORG_REF=?";
			Object[] args = new Object[] {customerRef};
			talsaliaRef = (String) jdbcTemplate.queryForObject(sql, args, String.class);
		} catch (EmptyResultDataAccessException e) {
			// no results is actually ok in this context
		}  catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return talsaliaRef;
	}

	/**
	 * Works like getTalsaliaRefForCustomerRef, except that the customs row must match reference,
	 * country and system.
	 */
	public String getTalsaliaRefForCustomsRef(String customsRef, String country, String system) {
		String talsaliaRef = null;
		try {
			String sql = "select K.TALSALIA_ORG_REF from TALSALIA_ORG_ENTITIES K,CUSTOMS_ORG_ENTITIES C, CUSTOMS_ORG_BINDINGS B where K.ID = B.TALSALIA_ID and B.CUSTOMS_ID = C.ID and C.CUSTOMS_ORG_REF=? and C.COUNTRY_CODE=? and C.SYSTEM_NAME=?";
			Object[] args = new Object[] {customsRef,country,system};
			talsaliaRef = (String) jdbcTemplate.queryForObject(sql, args, String.class);
		} catch (EmptyResultDataAccessException e) {
			// no results is actually ok in this context
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return talsaliaRef;
	}

	/**
	 * Deletes every binding row for that customer id; returns false both when none existed and
	 * when the delete failed.
	 */
	public boolean unbindCustomerId(long customerId) {
		boolean success = false;
		try {
			String sql = "delete from CUSTOMER_ORG_BINDINGS where CUSTOMER_ID=?";
			Object[] args = new Object[] {new Long(customerId)};
			int rowsAffected = jdbcTemplate.update(sql, args);
			success = (rowsAffected > 0);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return success;
	}
	
	public boolean unbindCustomerOrgRef(String customerRef) {
		boolean success = false;
		// getCustomerRef lets exceptions other than the empty result through, so a database
		// failure here throws rather than returning false.
		long id = getCustomerRef(customerRef);
		// An unknown reference gives -1.
		if (id != -1) {
			success = unbindCustomerId(id);
		}
		return success;
	}

	/**
	 * Same as unbindCustomerId for the customs binding table.
	 */
	public boolean unbindCustomsId(long customsId) {
		boolean success = false;
		try {
			String sql = "delete from CUSTOMS_ORG_BINDINGS where CUSTOMS_ID=?";
			Object[] args = new Object[] {new Long(customsId)};
			int rowsAffected = jdbcTemplate.update(sql, args);
			success = (rowsAffected > 0);
		} catch (DataAccessException sqle) {
			logger.info(sqle.getMessage());
		}
		return success;
	}

	public boolean unbindCustomsOrgRef(String customsRef, String country, String system) {
		boolean success = false;
		long id = getCustomsRef(customsRef,country,system);
		// As with customers, an unknown triple gives -1.
		if (id != -1) {
			success = unbindCustomsId(id);
		}
		return success;
	}

	/**
	 * Nothing is caught here, so an unknown reference makes queryForLong throw
	 * EmptyResultDataAccessException, and the initial -1 is never returned.
	 */
	public long getTalsaliaRef(String talsaliaRef) {
		long id = -1;
		String sql = "select ID from TALSALIA_ORG_ENTITIES where TALSALIA_ORG_REF=?";
		Object[] args = new Object[] {talsaliaRef};
		id = jdbcTemplate.queryForLong(sql, args);
		return id;
	}

	/**
	 * Only the empty result gives -1; any other DataAccessException, such as more than one
	 * matching row, reaches the caller.
	 */
	public long getCustomerRef(String customerRef) {
		long id = -1;
		String sql = "select ID from CUSTOMER_ORG_ENTITIES where CUSTOMER_ORG_REF=?";
		Object[] args = new Object[] {customerRef};
		try {
			id = jdbcTemplate.queryForLong(sql, args);
		} catch (EmptyResultDataAccessException e) {
			// no such reference: -1
		}
		return id;
	}

	public long getCustomsRef(String customsRef, String country, String system) {
		long id = -1;
		String sql = "select ID from CUSTOMS_ORG_ENTITIES where CUSTOMS_ORG_REF=? and COUNTRY_CODE=? and SYSTEM_NAME=?";
		Object[] args = new Object[] {customsRef,country,system};
		try {
			id = jdbcTemplate.queryForLong(sql, args);
		} catch (EmptyResultDataAccessException e) {
			// no such reference: -1
		}
		return id;
	}

	public boolean customerRefExists(String customerRef) {
		String sql = "select count(*) from CUSTOMER_ORG_ENTITIES where CUSTOMER_ORG_REF=?";
		Object[] args = new Object[] {customerRef};
		// Only a count of exactly one counts as existing; a count of 0, or a duplicate count such
		// as 2, returns false.
		int rc = jdbcTemplate.queryForInt(sql, args);
		if (rc == 1)
			return true;
		else
			return false;
	}

	public boolean customsRefExists(String customsRef, String country, String system) {
		String sql = "select count(*) from CUSTOMS_ORG_ENTITIES where CUSTOMS_ORG_REF=? and COUNTRY_CODE=? and SYSTEM_NAME=?";
		Object[] args = new Object[] {customsRef,country,system};
		// Same exactly-one rule, counting rows that match reference, country and system together.
		int rc = jdbcTemplate.queryForInt(sql, args);
		if (rc == 1)
			return true;
		else
			return false;
	}

	public boolean talsaliaRefExists(String talsaliaRef) {
		String sql = "select count(*) from TALSALIA_ORG_ENTITIES where TALSALIA_ORG_REF=?";
		Object[] args = new Object[] {talsaliaRef};
		// Same exactly-one rule for Talsalia references.
		int rc = jdbcTemplate.queryForInt(sql, args);
		if (rc == 1)
			return true;
		else
			return false;
	}
}
