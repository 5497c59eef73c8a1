/*
 * Holds one part entry: title, type, image and play-type strings, the part's episodes both as one
 * flat list and as a list of sublists, plus a list of strings and a list of integers. All four
 * lists start as empty ArrayLists and are handed out by reference, so callers fill them in place.
 * Nothing here keeps the flat and grouped episode lists consistent with each other.
 */
package tv.pps.tpad.bean;

import java.util.ArrayList;
import java.util.List;

public class DetailsPartInfo {
	private String detailsPartTitle;
	private String detailsPartType;
	private String detailsPartImage;
	private String detailsPartPlayType;
	private List<Episode> detailsAllEpisodeList=new ArrayList<Episode>();
	/**
	 * Each inner list is a separate group of Episode objects; no code here ties these groups to
	 * detailsAllEpisodeList, so whoever fills one must keep the other in step.
	 */
	private List<List<Episode>> detailsEpisodeList=new ArrayList<List<Episode>>();
	private List<String> detailsLanguageCoderateList = new ArrayList<String>();
	/**
	 * Holds boxed Integers, so a null element can be stored, and unboxing it into an int would
	 * throw.
	 */
	private List<Integer> detailsSeqStateList = new ArrayList<Integer>();
	/**
	 * Defaults to false until set.
	 */
	private boolean detailsPartIspps;
	
	
	public String getDetailsPartType() {
		return detailsPartType;
	}
	public void setDetailsPartType(String detailsPartType) {
		this.detailsPartType = detailsPartType;
	}
	public String getDetailsPartTitle() {
		return detailsPartTitle;
	}
	public void setDetailsPartTitle(String detailsPartTitle) {
		this.detailsPartTitle = detailsPartTitle;
	}
	public String getDetailsPartImage() {
		return detailsPartImage;
	}
	public void setDetailsPartImage(String detailsPartImage) {
		this.detailsPartImage = detailsPartImage;
	}
	public String getDetailsPartPlayType() {
		return detailsPartPlayType;
	}
	public void setDetailsPartPlayType(String detailsPartPlayType) {
		this.detailsPartPlayType = detailsPartPlayType;
	}
	public List<Episode> getDetailsAllEpisodeList() {
		return detailsAllEpisodeList;
	}
	public void setDetailsAllEpisodeList(List<Episode> detailsAllEpisodeList) {
		this.detailsAllEpisodeList = detailsAllEpisodeList;
	}
	public List<List<Episode>> getDetailsEpisodeList() {
		return detailsEpisodeList;
	}
	/**
	 * Replaces the outer list reference; the inner lists of the old value are not copied or
	 * cleared.
	 */
	public void setDetailsEpisodeList(List<List<Episode>> detailsEpisodeList) {
		this.detailsEpisodeList = detailsEpisodeList;
	}
	
	
	
	public List<String> getDetailsLanguageCoderateList() {
		return detailsLanguageCoderateList;
	}
	public void setDetailsLanguageCoderateList(
			List<String> detailsLanguageCoderateList) {
		this.detailsLanguageCoderateList = detailsLanguageCoderateList;
	}
	public List<Integer> getDetailsSeqStateList() {
		return detailsSeqStateList;
	}
	public void setDetailsSeqStateList(List<Integer> detailsSeqStateList) {
		this.detailsSeqStateList = detailsSeqStateList;
	}
	public boolean isDetailsPartIspps() {
		return detailsPartIspps;
	}
	public void setDetailsPartIspps(boolean detailsPartIspps) {
		this.detailsPartIspps = detailsPartIspps;
	}
	
	
	
	
	
	
}
