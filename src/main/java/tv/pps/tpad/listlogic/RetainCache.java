/*
 * Holds one process-wide object slot, through a single eagerly built instance, so a list can be
 * handed between components and read back later.
 */
package tv.pps.tpad.listlogic;

public class RetainCache {
	private static final RetainCache retainCache = new RetainCache();
	
	private Object listObject;

	private RetainCache() {}
	
	public static RetainCache getInstance() {
		return retainCache;
	}
	
	public Object getListObject() {
		return listObject;
	}

	public void setListObject(Object listObject) {
		this.listObject = listObject;
	}
}
