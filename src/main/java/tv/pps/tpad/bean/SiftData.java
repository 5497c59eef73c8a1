/*
 * Holds one selection made on the left side: a key, its value text and a flag saying whether the
 * selection is valid.
 */
package tv.pps.tpad.bean;

public class SiftData {
	private String leftSelectedKey;
	private String leftSelectedValues;
	/**
	 * Starts false, so a new selection counts as not valid until setLeftSelectedIsValid(true) is
	 * called.
	 */
	private boolean leftSelectedIsValid;

	public String getLeftSelectedKey() {
		return leftSelectedKey;
	}

	public void setLeftSelectedKey(String leftSelectedKey) {
		this.leftSelectedKey = leftSelectedKey;
	}

	public String getLeftSelectedValues() {
		return leftSelectedValues;
	}

	public void setLeftSelectedValues(String leftSelectedValues) {
		this.leftSelectedValues = leftSelectedValues;
	}

	public boolean isLeftSelectedIsValid() {
		return leftSelectedIsValid;
	}

	public void setLeftSelectedIsValid(boolean leftSelectedIsValid) {
		this.leftSelectedIsValid = leftSelectedIsValid;
	}

}
