/*
 * Plain holder for one sort option's name, value and id strings. getName reads the same field as
 * getSortName, and getId is the only reader of the id.
 */
package tv.pps.tpad.model;

public class SortInfo {
	private String sortName;
	private String sortValue;
	private String sortId;
	
	public String getSortName() {
		return sortName;
	}
	
	public void setSortName(String name) {
		this.sortName = name; 
	}
	
	public String getSortValue() {
		return sortValue;
	}
	
	public void setSortValue(String value) {
		this.sortValue = value;
	}

	public void setSortId(String id) {
		this.sortId = id;
	}

	/** The id given by setSortId. */
	public String getId() {
		return sortId;
	}

	/** The name given by setSortName. */
	public String getName() {
		return sortName;
	}
}
