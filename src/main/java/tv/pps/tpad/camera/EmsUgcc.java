/*
 * Java binding to the native "emsugcc" library, exposed through one eagerly created singleton. The
 * nested classes carry data read or filled by native code by field name. Every call returns an int
 * from native code. ugccInit, ugccExit and ugccPostFile all take a database address.
 */
package tv.pps.tpad.camera;

public class EmsUgcc {
	
	// 字段名由native库按名称读取，不可更改
	public static class UgccInfo {
		long a;
		double b;
		long c;
		long d;
		int e;
	}

	// 字段名由native库按名称读取，不可更改
	public static class UgccFile {
		public String a;
		public String b;
		public int c;
		public String d;
		public int e;
		public String f;
		public String g;
		public String h;
		public String i;
		public String j;
	}
	
	private static EmsUgcc instance = new EmsUgcc();
	
	private EmsUgcc() {	
		
	}
	
	public static EmsUgcc getInstance() {
		return instance;
	}
	
	public native int ugccInit(long dataBaseAddress, String dataBasePath);
	
	public native int ugccExit(long dataBaseAddress);
	
	public native int ugccPostList();
	
	public native int ugccPostInfo(String name, UgccInfo info);
	
	public native int ugccPostFile(long dataBaseAddress, UgccFile[] ft, int len);
	
	public native int ugccPostCtrl(String cmd, int size);
	
	// 注册ugcc库的回调函数
	public native int ugccCallBackRegister();

	static{
		// Runs at class initialization, before getInstance can return, so native methods are bound
		// before any call.
		System.loadLibrary("emsugcc");
	}
}
