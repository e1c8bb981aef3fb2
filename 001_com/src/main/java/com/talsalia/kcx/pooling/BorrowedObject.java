package com.talsalia.kcx.pooling;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.mule.MuleServer;
import org.mule.api.MuleContext;
import org.mule.api.registry.Registry;
import org.mule.util.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Borrows an object from a named pool in the Mule registry, runs doWork with it
 * and returns it to the pool.
 *
 * @param <A> type of the pooled object
 * @param <B> type of the context passed to doWork
 */
public abstract class BorrowedObject<A, B> {

	/*
	 * create a logger
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	// the actual object being pulled from the bean pool
	protected A borrowedObject;

	/*
	 * anything you want to return to the main flow do here.
	 */
	private Object result = null;

	/**
	 * @param beanPoolName - The name of the configured pool without quotes
	 * @param context - a context object you may want to pass to your class
	 */
	public BorrowedObject(String beanPoolName, B context) {

		// All work happens in the constructor; any failure is logged and swallowed, so the caller
		// gets an object whose result may still be null.
		try {
			// get our context
			MuleContext muleContext = MuleServer.getMuleContext();
			
			// get our registry
			Registry registry = muleContext.getRegistry();
			
			// A missing pool name becomes an exception here and ends in the log, not at the
			// caller.
			Object pool = registry.lookupObject(beanPoolName);	
			if(pool == null) {
				throw new Exception ("unable to find pool in registry");
			}
			
			// The registered object must be a commons-pool GenericObjectPool; any other type fails
			// this cast and is only logged.
			GenericObjectPool genericObjectPool = (GenericObjectPool)pool;
			
			// borrow the object from the pool
			this.borrowedObject = (A)genericObjectPool.borrowObject();

			// do the work with the borrowed object
			try {
				doWork(context);
			} finally {
				// return the bean to the pool, also when doWork throws
				genericObjectPool.returnObject(this.borrowedObject);
			}
		} catch (Exception e) {
			logger.error("unable to borrow object : " + e.getMessage() + " : " + ExceptionUtils.getFullStackTrace(e));
		}
	}	
	
	/**
	 * This is the main abstract method you want to implement in the class extending this base
	 * @param context
	 * @throws Exception
	 */
	public abstract void doWork(B context) throws Exception;

	/**
	 * Return an object 
	 * @return the result
	 */
	public Object getResult() {
		// Null unless doWork or another caller set it.
		return result;
	}
	
	/**
	 * Passing this variable could allow an external entity to change the result of the 
	 * result.
	 * @param result
	 */
	public void setResult(Object result) {
		// Meant to be called from doWork to pass a value back out of the constructor.
		this.result = result;
	}
}
