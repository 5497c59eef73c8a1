package tv.pps.tpad.model;

/**
 * One filter ("sift") option of a channel page: its type (tp, rg, pt or lt), its value and
 * whether it is selected.
 */
public class ChannelSiftItem {
	private String type;
	private String value;
	private boolean selected;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The option's text, which is its value. */
	public String getName() {
		return value;
	}

}
