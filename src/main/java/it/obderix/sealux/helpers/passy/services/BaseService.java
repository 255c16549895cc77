/*
 * Abstract base for per-object services that stores the object id given at construction and
 * returns it from buildOID.
 */
package it.obderix.sealux.helpers.passy.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseService {
	private static Logger Log = LoggerFactory.getLogger(BaseService.class.getSimpleName());
	
	private static void DEBUG(String log){
		Log.debug(log);
	}
	private static void ERROR(String log){
		Log.error(log);
	}
	private static void ERROR(String log, Throwable e){
		Log.error(log, e);
	}
	
	private int counter;
	protected Thread thread = null;
	protected long oid;
	
	/**
	 * Get the object id of the service
	 * @return object id
	 */
	protected long buildOID(){
		return oid;
	}
	
	/**
	 * The constructor is package-private, so subclasses must live in this package.
	 */
	BaseService(long oid){
		this.oid = oid;
	}
}
