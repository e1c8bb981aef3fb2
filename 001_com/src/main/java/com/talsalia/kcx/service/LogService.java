/*
 * Holds only a logger, named after the runtime class, for subclasses to use.
 */
package com.talsalia.kcx.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogService {

	/*
	 * create a logger
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());
}
