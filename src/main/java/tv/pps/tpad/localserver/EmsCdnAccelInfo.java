/*
 * Carries an average speed and a data size returned by EmsServer's native getEmsCdnAccelInfo. Each
 * getter logs its value before returning it.
 */
package tv.pps.tpad.localserver;

import tv.pps.modules.PpsLog;

public class EmsCdnAccelInfo {
	
	private int avg_speed=0;
	private int get_data_size=0;
	EmsCdnAccelInfo(){
	
	}
	
	public void init() {
		
	}
	
	public int getAvgSpeed() {
		PpsLog.debug("EmsCdnAccelInfo", "--avg_speed="+avg_speed);
		return avg_speed;
	}
	
	public int getDataSize() {
		PpsLog.debug("EmsCdnAccelInfo", "--get_data_size="+get_data_size);
		return get_data_size;
	}

}
