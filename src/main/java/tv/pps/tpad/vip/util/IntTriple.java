/*
 * Holds three mutable int values with plain getters and setters; each stays zero until its setter
 * is called.
 */
package tv.pps.tpad.vip.util;

public class IntTriple {

	private int first;

	private int second;

	private int third;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getThird() {
		return third;
	}

	public void setThird(int third) {
		this.third = third;
	}

}
