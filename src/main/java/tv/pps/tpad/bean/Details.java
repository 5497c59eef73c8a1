/*
 * Collects one item's descriptive fields, flags, episode and recommendation lists, a history entry
 * and a list of part entries, as mutable fields with getters and setters and no logic of their
 * own. Most values are strings, including counts such as play and video numbers, so any numeric
 * parsing is left to callers. The three list fields start as empty ArrayLists and are returned by
 * reference, so callers can fill them in place. The follow and point flags each have two accessor
 * pairs that read and write the same field.
 */
package tv.pps.tpad.bean;

import java.util.ArrayList;
import java.util.List;

public class Details {
	private String detailsName;
	private String detailsType;
	private String detailsDir;
	private String detailsActor;
	private String detailsRegion;
	private String detailsInfo;
	private String detailsVote;
	private String detailsBkId;
	private String detailsState;
	private String detailsImageUrl;
	/**
	 * Kept as a String, unlike the boolean flags below, so its values are whatever the producer
	 * stores.
	 */
	private String detailsIsVariety;
	private String detailsId;
	private String classId;
	private String className;
	private String subClassId;
	private String subClassName;
	private String adClassName;
	private String detailsTotalPage;
	private String detailsUserId;
	private String detailsVideoNum;
	private String detailsPlayNum;
	private String detailsSubsciberNum;
	/**
	 * Primitive flags default to false until a setter runs.
	 */
	private boolean detailsIsAuth;
	private boolean detailsIsHavePPS;
	/**
	 * Explicitly false, which matches the default; both getDetailsIsFollow/setDetailsIsFollow and
	 * isFollow/setFollow use this one field.
	 */
	private boolean isFollow=false;
	private boolean isPoint=false;
	private String detailsWl;
	private String detailsBl;
	private String detailsVip;
	private String detailsPopt;
	/**
	 * Starts empty rather than null, so the getter returns null only if a caller passes null to
	 * the setter.
	 */
	private List<Episode> detailsPlayEpisodeList=new ArrayList<Episode>();
	private List<MovieData> detailsRecommendList=new ArrayList<MovieData>();
	/**
	 * Starts null, unlike the lists, so callers must check it before use.
	 */
	private MovieData detailsHistoryData;
	private List<DetailsPartInfo> detailsThirdList=new ArrayList<DetailsPartInfo>();

	
	
	public String getDetailsRegion() {
		return detailsRegion;
	}

	public void setDetailsRegion(String detailsRegion) {
		this.detailsRegion = detailsRegion;
	}

	public String getDetailsName() {
		return detailsName;
	}

	public void setDetailsName(String detailsName) {
		this.detailsName = detailsName;
	}

	public String getDetailsInfo() {
		return detailsInfo;
	}

	public void setDetailsInfo(String detailsInfo) {
		this.detailsInfo = detailsInfo;
	}

	public String getDetailsType() {
		return detailsType;
	}

	public void setDetailsType(String detailsType) {
		this.detailsType = detailsType;
	}

	public String getDetailsDir() {
		return detailsDir;
	}

	public void setDetailsDir(String detailsDir) {
		this.detailsDir = detailsDir;
	}

	public String getDetailsActor() {
		return detailsActor;
	}

	public void setDetailsActor(String detailsActor) {
		this.detailsActor = detailsActor;
	}

	public String getDetailsVote() {
		return detailsVote;
	}

	public void setDetailsVote(String detailsVote) {
		this.detailsVote = detailsVote;
	}

	public String getDetailsBkId() {
		return detailsBkId;
	}

	public void setDetailsBkId(String detailsBkId) {
		this.detailsBkId = detailsBkId;
	}

	/**
	 * Returns the live list, not a copy; adding to it changes this object.
	 */
	public List<Episode> getDetailsPlayEpisodeList() {
		return detailsPlayEpisodeList;
	}

	/**
	 * Replaces the list reference; passing null makes the getter return null from then on.
	 */
	public void setDetailsPlayEpisodeList(List<Episode> detailsPlayEpisodeList) {
		this.detailsPlayEpisodeList = detailsPlayEpisodeList;
	}

	public List<MovieData> getDetailsRecommendList() {
		return detailsRecommendList;
	}

	public void setDetailsRecommendList(List<MovieData> detailsRecommendList) {
		this.detailsRecommendList = detailsRecommendList;
	}

	public MovieData getDetailsHistoryData() {
		return detailsHistoryData;
	}

	public void setDetailsHistoryData(MovieData detailsHistoryData) {
		this.detailsHistoryData = detailsHistoryData;
	}

	public String getDetailsImageUrl() {
		return detailsImageUrl;
	}

	public void setDetailsImageUrl(String detailsImageUrl) {
		this.detailsImageUrl = detailsImageUrl;
	}

	public String getDetailsState() {
		return detailsState;
	}

	public void setDetailsState(String detailsState) {
		this.detailsState = detailsState;
	}

	public String getDetailsIsVariety() {
		return detailsIsVariety;
	}

	public void setDetailsIsVariety(String detailsIsVariety) {
		this.detailsIsVariety = detailsIsVariety;
	}

	public boolean isDetailsIsAuth() {
		return detailsIsAuth;
	}

	public void setDetailsIsAuth(boolean detailsIsAuth) {
		this.detailsIsAuth = detailsIsAuth;
	}

	public String getDetailsId() {
		return detailsId;
	}

	public void setDetailsId(String detailsId) {
		this.detailsId = detailsId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSubClassId() {
		return subClassId;
	}

	public void setSubClassId(String subClassId) {
		this.subClassId = subClassId;
	}

	public String getSubClassName() {
		return subClassName;
	}

	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}

	public String getAdClassName() {
		return adClassName;
	}

	public void setAdClassName(String adClassName) {
		this.adClassName = adClassName;
	}

	public String getDetailsTotalPage() {
		return detailsTotalPage;
	}

	public void setDetailsTotalPage(String detailsTotalPage) {
		this.detailsTotalPage = detailsTotalPage;
	}

	public String getDetailsUserId() {
		return detailsUserId;
	}

	public void setDetailsUserId(String detailsUserId) {
		this.detailsUserId = detailsUserId;
	}

	public String getDetailsVideoNum() {
		return detailsVideoNum;
	}

	public void setDetailsVideoNum(String detailsVideoNum) {
		this.detailsVideoNum = detailsVideoNum;
	}

	public String getDetailsPlayNum() {
		return detailsPlayNum;
	}

	public void setDetailsPlayNum(String detailsPlayNum) {
		this.detailsPlayNum = detailsPlayNum;
	}

	public String getDetailsSubsciberNum() {
		return detailsSubsciberNum;
	}

	public void setDetailsSubsciberNum(String detailsSubsciberNum) {
		this.detailsSubsciberNum = detailsSubsciberNum;
	}

	/**
	 * Reads the same field as isFollow(), so the two getters always agree.
	 */
	public boolean getDetailsIsFollow() {
		return isFollow;
	}

	/**
	 * Writes the same field as setFollow, so whichever setter runs last wins.
	 */
	public void setDetailsIsFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	/**
	 * Reads the same field as isPoint(), so the two getters always agree.
	 */
	public boolean getDetailsIsPoint() {
		return isPoint;
	}

	/**
	 * Writes the same field as setPoint, so whichever setter runs last wins.
	 */
	public void setDetailsIsPoint(boolean isPoint) {
		this.isPoint = isPoint;
	}

	public boolean isDetailsIsHavePPS() {
		return detailsIsHavePPS;
	}

	public void setDetailsIsHavePPS(boolean detailsIsHavePPS) {
		this.detailsIsHavePPS = detailsIsHavePPS;
	}
	
	/**
	 * Returns the live list of DetailsPartInfo entries, each carrying its own episode lists.
	 */
	public List<DetailsPartInfo> getDetailsThirdList() {
		return detailsThirdList;
	}
	public void setDetailsThirdList(List<DetailsPartInfo> detailsThirdList) {
		this.detailsThirdList = detailsThirdList;
	}

	public String getDetailsWl() {
		return detailsWl;
	}

	public void setDetailsWl(String detailsWl) {
		this.detailsWl = detailsWl;
	}

	public String getDetailsBl() {
		return detailsBl;
	}

	public void setDetailsBl(String detailsBl) {
		this.detailsBl = detailsBl;
	}

	public String getDetailsVip() {
		return detailsVip;
	}

	public void setDetailsVip(String detailsVip) {
		this.detailsVip = detailsVip;
	}

	public String getDetailsPopt() {
		return detailsPopt;
	}

	public void setDetailsPopt(String detailsPopt) {
		this.detailsPopt = detailsPopt;
	}

	/**
	 * Second accessor for the follow flag; it shares its field with getDetailsIsFollow.
	 */
	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	/**
	 * Second accessor for the point flag; it shares its field with getDetailsIsPoint.
	 */
	public boolean isPoint() {
		return isPoint;
	}

	public void setPoint(boolean isPoint) {
		this.isPoint = isPoint;
	}
	
}
