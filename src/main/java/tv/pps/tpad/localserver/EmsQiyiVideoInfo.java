/*
 * Holds the authorization result, the address lookup result, their retry counts and their spent
 * times for one video request, as returned by EmsServer's native getQiyiVideoInfo. A result counts
 * as passed only when it equals exactly 1. getVideoUrl releases the URL only when the address
 * result passed and returns null otherwise.
 */
package tv.pps.tpad.localserver;

public class EmsQiyiVideoInfo {
	private int authResult;		
	private int addrGetResult; 
	private int authRetryTimes;
	private int addrGetRetryTimes;
	private int authSpentTime;	
	private int addrGetSpentTime;
	private String videoUrl;
	
	EmsQiyiVideoInfo(){
		
	}
	public void init() {
		
	}
	
	public boolean isAuthPassed() {
		boolean passed = false;
		
		if( 1 ==  authResult) {
			passed = true;
		}
		return passed;
	}
	
	public boolean isGetaddrlPassed() {
		boolean passed = false;
		
		if( 1 ==  addrGetResult) {
			passed = true;
		}
		return passed;
	}
	
	public String getVideoUrl() {
		if(isGetaddrlPassed()){
			return videoUrl;
		}
		else{
			return null;
		}	
	}
	
	public int getAuthResult(){
		return authResult;
	}
	

	public int getAuthRetryTimes(){
		return authRetryTimes;
	}
	
	public int getAuthSpentTime(){
		return authSpentTime;
	}
	
	public int getAddrResult(){
		return addrGetResult;
	}
	

	public int getAddrRetryTimes(){
		return addrGetRetryTimes;
	}
	
	public int getAddrSpentTime(){
		return addrGetSpentTime;
	}
}
