/*
 * Bundles tuning values for EmsServer's native setEmsServerStatege: upper and lower bounds, a
 * speed ratio and its delay, a connect switch, a default rate, a socket timeout and a reconnect
 * count. The class carries no logic. Fields are set through the full constructor or through
 * setters and read through getters. Each of the eight fields has two setters, one short and one
 * m-prefixed, and both write the same field. The no-argument constructor leaves every value at
 * zero.
 */
package tv.pps.tpad.localserver;

public class EmsSvStratege {
	private int mUpperBound;
	private int mLowerBound;
	private double	mSpeedRatio; 
	private int	mSpeedRatioDelay;
	private int mConnectSwith;
	private int mDefaultRate;
	private int mSocketTimeout;
	private int mReConnectTimes;
	
	public  EmsSvStratege(){
		
	}
	
	/**
	 * Arguments follow the field order above. speedRatio is the only double, so swapping two of
	 * the int arguments still compiles without warning.
	 */
	public EmsSvStratege(int upperbound,int lowerbound,double speedRatio, int speedRatioDelay,int connectswith,
			int defaultRate,int socketTimeout,int reconnectTimes){
		this.mUpperBound=upperbound;
		this.mLowerBound=lowerbound;
		this.mSpeedRatio=speedRatio;
		this.mSpeedRatioDelay=speedRatioDelay;
		this.mConnectSwith=connectswith;
		this.mDefaultRate=defaultRate;
		this.mSocketTimeout=socketTimeout;
	    this.mReConnectTimes=reconnectTimes;		
	}
	
	public void setUpperBound(int upperbound){
		this.mUpperBound=upperbound;
		
	}
	public void setLowerBound(int lowerbound){
		this.mLowerBound=lowerbound;
		
	}
	public void setSpeddRatio(double speedRatio){
		this.mSpeedRatio=speedRatio;
		
	}
	/**
	 * Writes mSpeedRatioDelay, the same field that setmSpeedRatioDelay writes.
	 */
	public void setSpeedRatioThold(int speedRatioDelay){
		this.mSpeedRatioDelay=speedRatioDelay;
		
	}
	public void setConnectSwith(int connectswith){
		this.mConnectSwith=connectswith;
		
	}
	
	public void setDefaultRate(int defaultRate){
		this.mDefaultRate=defaultRate;
		
	}
	public void setSocketTimeout(int socketTimeout){
		this.mSocketTimeout=socketTimeout;		
	}
	public void setReConnectTimes(int reconnectTimes){
		this.mReConnectTimes=reconnectTimes;	
	}
	
	/**
	 * Getters exist only in the m-prefixed form, one for each field.
	 */
	public int getmUpperBound() {
		return mUpperBound;
	}

	public void setmUpperBound(int mUpperBound) {
		this.mUpperBound = mUpperBound;
	}

	public int getmLowerBound() {
		return mLowerBound;
	}

	public void setmLowerBound(int mLowerBound) {
		this.mLowerBound = mLowerBound;
	}

	public double getmSpeedRatio() {
		return mSpeedRatio;
	}

	public void setmSpeedRatio(double mSpeedRatio) {
		this.mSpeedRatio = mSpeedRatio;
	}

	public int getmSpeedRatioDelay() {
		return mSpeedRatioDelay;
	}


	public void setmSpeedRatioDelay(int mSpeedRatioDelay) {
		this.mSpeedRatioDelay = mSpeedRatioDelay;
	}

	public int getmConnectSwith() {
		return mConnectSwith;
	}

	public void setmConnectSwith(int mConnectSwith) {
		this.mConnectSwith = mConnectSwith;
	}



	public int getmDefaultRate() {
		return mDefaultRate;
	}

	public void setmDefaultRate(int mDefaultRate) {
		this.mDefaultRate = mDefaultRate;
	}


	public int getmSocketTimeout() {
		return mSocketTimeout;
	}

	public void setmSocketTimeout(int mSocketTimeout) {
		this.mSocketTimeout = mSocketTimeout;
	}

	public int getmReConnectTimes() {
		return mReConnectTimes;
	}

	public void setmReConnectTimes(int mReConnectTimes) {
		this.mReConnectTimes = mReConnectTimes;
	}



}
