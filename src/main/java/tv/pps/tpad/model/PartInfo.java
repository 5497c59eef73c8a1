package tv.pps.tpad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One part (source) of a title: the built-in episodes or a third-party platform, with its
 * episode lists grouped by line tag.
 */
public class PartInfo {
	private String partType;
	private String partTitle;
	private String partImage;
	private String url;
	private boolean hasSource;
	private boolean playable;
	private List<String> codeList = new ArrayList<String>();
	private List<Episode> episodeList = new ArrayList<Episode>();
	private List<List<Episode>> episodeGroups = new ArrayList<List<Episode>>();
	private List<Integer> scrollPositions = new ArrayList<Integer>();

	public String getPartType() {
		return partType;
	}

	public void setPartType(String partType) {
		this.partType = partType;
	}

	public void setPartTitle(String partTitle) {
		this.partTitle = partTitle;
	}

	public void setPartImage(String partImage) {
		this.partImage = partImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHasSource(boolean hasSource) {
		this.hasSource = hasSource;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	public List<String> getCodeList() {
		return codeList;
	}

	public List<Episode> getEpisodeList() {
		return episodeList;
	}

	public List<List<Episode>> getEpisodeGroups() {
		return episodeGroups;
	}

	public List<Integer> getScrollPositions() {
		return scrollPositions;
	}

	/** The part's platform type (partType); empty for the built-in source. */
	public String getSourceId() {
		return partType;
	}

	/** The part's title (partTitle). */
	public String getName() {
		return partTitle;
	}

	/** The part's image (partImage). */
	public String getIconUrl() {
		return partImage;
	}

}
