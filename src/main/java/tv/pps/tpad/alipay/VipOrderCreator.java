/*
 * Requests a VIP payment order from the pay server and, on success, opens AliOrderIqyPayActivity
 * with the returned order content. The constructor takes the price for the chosen tier, builds the
 * query parameters and immediately starts OrderRequestTask. The task shows a progress dialog on
 * the main thread and performs the HTTP GET and JSON parsing in the background. It then dismisses
 * the dialog and either starts the payment activity for a result or shows a toast with the server
 * message or a network error. The outer object's activity, amount, orderResult and progressDialog
 * are shared with the task.
 */
package tv.pps.tpad.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.bean.IqyRequestOrderResult;
import tv.pps.tpad.alipay.sign.SignUtils;
import tv.pps.tpad.alipay.ui.AliOrderIqyPayActivity;
import tv.pps.tpad.util.AppHelper;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.vip.VipAccountHelper;
import tv.pps.tpad.vip.util.IntTriple;

/**
 * @desc 订单生成
 */
public class VipOrderCreator {
    /**
     * Created in onPreExecute and cleared by dismissProgress from onPostExecute, so it is only
     * touched on the main thread.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Written by the background task and read in onPostExecute; if the server gave no usable reply
     * it stays null, which selects the network error toast.
     */
    private IqyRequestOrderResult orderResult;

    private Activity activity;
    // 相应档位的价格
    private int amount;

    /**
     * Nulls the field after dismissing, so a second call does nothing; dismiss failures are only
     * logged.
     */
    private void dismissProgress() {
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * payMode indexes integerTripleList, and the first value of that triple is the amount; an
     * out-of-range payMode throws here before any request starts.
     */
    public VipOrderCreator(final Activity activity, final List<IntTriple> integerTripleList, final int payMode) {
        this.activity = activity;
        String[] str = new String[]{"pid=YOUR_PID", "platform=YOUR_PLATFORM_ID", "cid=YOUR_CID",
                "payType=35",
                "P00001=" + VipAccountHelper.getAuthCookie(),
                "version=2.0.0", "amount=" + integerTripleList.get(payMode).getFirst()};
        amount = integerTripleList.get(payMode).getFirst();
        new OrderRequestTask(str).execute();
    }

    class OrderRequestTask extends AsyncTask<Void, Void, Boolean> {
        String[] params;

        public OrderRequestTask(String[] tmpParas) {
            super();
            params = tmpParas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.showProgressDialog(activity, null,
                    "正在请求生成订单", false, true);
        }

        @Override
        protected Boolean doInBackground(Void... httpReq) {
            String url = SignUtils.buildUnsignedUrl(params, "http://pay.example/pay/dopay.action?");
            String result = HttpUtil.doGet(url, null);
            PpsLog.info("vip", "========>Acme result:" + result);
            // A null or empty reply returns false with orderResult still null.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = "";
                    // Only code A00000 counts as success; its data object supplies the order
                    // content and the order code.
                    if (code != null && "A00000".equals(code)) {
                        msg = jsonObject.getString("message");
                        PpsLog.info("vip", "========>Acme message:" + msg);
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            orderResult = new IqyRequestOrderResult();
                            String content = data.getString("content");
                            String orderCode = data.getString("orderCode");
                            orderResult.setContent(content);
                            orderResult.setOrderCode(orderCode);
                        }
                        orderResult.setMessage(msg);
                        return true;//Succ
                    } else {
                        // For any other code, the server message is kept so that onPostExecute can
                        // show it as a toast.
                        msg = jsonObject.getString("msg");
                        orderResult = new IqyRequestOrderResult();
                        orderResult.setMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean requestOK) {
            super.onPostExecute(requestOK);
            dismissProgress();
            // Request code 1 lets the calling activity match the payment screen's result; the
            // amount is passed as a string.
            if (requestOK) {
                Intent intent = new Intent(activity, AliOrderIqyPayActivity.class);
                intent.putExtra("isVip", true);
                intent.putExtra("isNewPay", true);
                intent.putExtra("amount", "" + amount);
                intent.putExtra("order_result", orderResult.getContent());
                activity.startActivityForResult(intent, 1);
            } else {
                if (orderResult != null) {
                    AppHelper.showToast(orderResult.getMessage());
                } else {
                    AppHelper.showToast(activity.getString(R.string.order_network_erorr));
                }
            }
        }
    }
}
