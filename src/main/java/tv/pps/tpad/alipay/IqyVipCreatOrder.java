/*
 * Requests a VIP order from the pay server for the selected price entry and, on success, opens the
 * payment activity with the returned order content. The constructor fills the query parameters,
 * including the session auth cookie, and starts the task at once, so constructing the object sends
 * the request. The background step parses the response into the shared result field, which the
 * UI-thread step then reads to launch payment or show a message.
 */
package tv.pps.tpad.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.Log;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.bean.IqyRequestOrderResult;
import tv.pps.tpad.alipay.ui.AliOrderIqyPayActivity;
import tv.pps.tpad.alipay.util.Utility;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.utils.OtherUtils;
import tv.pps.tpad.vip.AccountVerify;
import tv.pps.tpad.vip.utils.VipPrice;

/**
 * 爱奇艺会员创建订单
 */
public class IqyVipCreatOrder {
	private Activity mActivity;

	public IqyVipCreatOrder(final Activity activity, final List<VipPrice> list, final int price) {
		mActivity = activity;

		String[] url_params = new String[7];
		url_params[0] = "pid=a0226bd958843452";
		url_params[1] = "platform=93f6dddc570e33aa";
		url_params[2] = "cid=afbe8fd3d73448c9";
		url_params[3] = "payType=35";
		url_params[4] = "P00001=" + AccountVerify.getsAuthCookie();
		url_params[5] = "version=2.0.0";
		// price is used as an index into list, so it must be within 0..size-1; the same entry's
		// amount is kept for the payment screen.
		url_params[6] = "amount=" + list.get(price).getAmount();
		amount = list.get(price).getAmount();

		new IqyRequestOrder(url_params).execute();
	}

	private ProgressDialog mProgress = null;
	private IqyRequestOrderResult iqyRequestOrderResult;
	private int amount;

	// 请求爱奇艺生成订单
	class IqyRequestOrder extends AsyncTask<Void, Void, Boolean> {

		String[] url_params;

		public IqyRequestOrder(String[] url_params) {
			this.url_params = url_params;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed by closeProgress in onPostExecute.
			mProgress = BaseHelper.showProgress(mActivity, null,
					"正在请求生成订单", false, true);
		}

		protected Boolean doInBackground(Void... voids) {
			// A null or empty response skips parsing and returns false.
			String result = HttpUtil.get(
					Utility.generateIqyRequestOrderUrl(url_params,
							"https://serv.vip.payhost.example/pay/dopay.action?"), null);
			Log.i("vip", "========>爱奇艺result:" + result);
			if (null != result && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Only code "A00000" counts as success; any other code takes its error text
					// from "msg" rather than "message".
					if (null != code && "A00000".equals(code)) {

						String message = jsonObject.getString("message");
						Log.i("vip", "========>爱奇艺message:" + message);
						JSONObject data = jsonObject.getJSONObject("data");
						if (null != data) {
							iqyRequestOrderResult = new IqyRequestOrderResult();

							String content = data.getString("content");
							String orderCode = data.getString("orderCode");

							iqyRequestOrderResult.setContent(content);
							iqyRequestOrderResult.setOrderCode(orderCode);

						}
						iqyRequestOrderResult.setMessage(message);

						return true;
					} else {
						String message = jsonObject.getString("msg");
						iqyRequestOrderResult = new IqyRequestOrderResult();
						iqyRequestOrderResult.setMessage(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		protected void onPostExecute(Boolean answer) {
			super.onPostExecute(answer);
			closeProgress();
			// The amount goes as a string and the order content as "order_result"; request code 1
			// lets the caller match the returned result.
			if (answer) {

				Intent intent = new Intent(mActivity,
						AliOrderIqyPayActivity.class);
				intent.putExtra("isVip", true);
				intent.putExtra("isNewPay", true);
				intent.putExtra("amount", amount + "");
				intent.putExtra("order_result",
						iqyRequestOrderResult.getContent());
				mActivity.startActivityForResult(intent, 1);

			} else {
				if (null != iqyRequestOrderResult) {
					OtherUtils.AlertMessageInCenter(iqyRequestOrderResult
							.getMessage());
				} else {
					OtherUtils.AlertMessageInCenter(mActivity
							.getString(R.string.order_network_erorr));
				}

			}

		}

	}

	/**
	 * Nulling the field after dismissing makes a second call do nothing.
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
