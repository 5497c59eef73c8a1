package tv.pps.tpad.common;

import android.os.Bundle;
import android.view.View;

/**
 * activity需要实现的接口类
 * 
 */
public interface DefineView {
	/**
	 * 配置view
	 * 
	 * @param view
	 */
	public void setViewId(View view);

	/**
	 * 添加相对view数据
	 * 
	 * @param view
	 */
	public void setViewListener(View view);

	/**
	 * 获取界面显示数据
	 */
	public void getPageData();

	/**
	 * 获取数据出错,网络请求出错
	 */
	public void getDataError();

	/**
	 * 获取数据正常时处理页面
	 */
	public void getDataOk();

	/**
	 * 刷新界面
	 */
	public void getDataRefresh();

	/**
	 * 根据保存的状态配置界面
	 * 
	 * @param savedInstanceState
	 */
	public void configurationView(Bundle savedInstanceState);
}
