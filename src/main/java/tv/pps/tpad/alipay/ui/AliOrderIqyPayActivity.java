/*
 * Screen that shows one payment order and runs its payment. onCreate reads the order string and
 * context from the Intent, and initViews parses the order number and price out of it. A button
 * click calls startPay, which gives the order string to AlipayPayer; the payer's result comes back
 * on payHandler, which reads the status code from it. Messages on resultHandler run
 * CheckOrderTask, which asks a server whether the order was paid and retries a limited number of
 * times, then shows the server's message. The confirmed, paySuccess and buttonEnabled fields
 * decide whether the button pays or closes the screen.
 */
package tv.pps.tpad.alipay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.AlipayEnvChecker;
import tv.pps.tpad.alipay.AlipayPayer;
import tv.pps.tpad.alipay.DialogHelper;
import tv.pps.tpad.alipay.PayResultCallback;
import tv.pps.tpad.alipay.bean.PayConfig;
import tv.pps.tpad.util.HttpUtil;
import tv.pps.tpad.vip.UserSession;

public class AliOrderIqyPayActivity extends Activity {
    static String logTag = "AlixPay";
    private TextView payMessageView;
    private TextView messageView;
    private TextView titleView;
    private Button confirmButton;
    /**
     * Decides whether closing the screen reports to the listener, and whether productType is set
     * on the shared config.
     */
    private boolean isVip;
    /**
     * Order string from the Intent, split on "&". Entries 2 and 5 are parsed in initViews, and the
     * whole string goes to the payer unchanged.
     */
    private String orderResult;
    private String orderNo;
    private String price;
    private String subject;
    private String productDescription;
    private String amount;
    /**
     * Looked up in the application's extras map under listenerKey; it is null when nothing is
     * stored there.
     */
    private PayResultCallback listener;
    private String listenerKey;
    /**
     * Not assigned anywhere in this class, so the listener receives the int default of 0.
     */
    private int resultCode;
    private ProgressDialog progressDialog = null;
    private boolean paySuccess = false;
    private boolean confirmed = false;
    /**
     * Raw result string from the payer, sent as the "content" parameter when the server is asked
     * about the order.
     */
    private String payResultContent;//第三方服务器返回的交易信息
    private PayConfig payConfig;
    private boolean paid = false;
    /**
     * Set only when the server returns nothing. It is the one condition that schedules another
     * check.
     */
    private boolean needRecheck = false;
    /**
     * Becomes true when a check message arrives with ischeck true; the final server message is
     * shown only in that case.
     */
    private boolean dialogShown = false;
    /**
     * Blocks a second payment start while one is running. It is set back to true when the
     * environment check fails, when startPay throws, or when a server check finishes.
     */
    private boolean buttonEnabled = true;
    /**
     * Number of check attempts since the last reset; the retry rule in onPostExecute compares it
     * with 2.
     */
    private int checkCount = 0;
    private String serverMessage;
    /**
     * Starts as "1", becomes "0" on trade status 9000 or "alipay-<code>" on any other status, and
     * is copied to the shared PayConfig.
     */
    private String payStatusCode = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent != null) {
            isVip = intent.getBooleanExtra("isVip", false);
            listenerKey = intent.getStringExtra("key");
            orderResult = intent.getStringExtra("order_result");
            subject = intent.getStringExtra("subject");
            productDescription = intent.getStringExtra("body");
            amount = intent.getStringExtra("amount");

            // The cast throws ClassCastException if the stored object is not a PayResultCallback.
            listener = (PayResultCallback) (PPStvApp.getInstance().getExtras().get(listenerKey));
            Log.i("vip", "================get listener:" + listener);
        }

        // PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter needs this scheme or
        // it matches nothing. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // The layout has to be set before initViews, because findViewById needs it; initViews also
        // needs orderResult to be non-null.
        this.setContentView(R.layout.vip_pay_ali_order_activity_layout);
        initViews();
        setListeners();
    }

    public void initViews() {
        confirmButton = (Button) findViewById(R.id.dialog_button_confirm);
        messageView = (TextView) findViewById(R.id.dialog_message);
        payMessageView = (TextView) findViewById(R.id.pay_message);
        titleView = (TextView) findViewById(R.id.dialog_title);

        // Needs at least six "&" entries, or an ArrayIndexOutOfBoundsException is thrown. Each
        // value is taken from two characters after "=" up to the last character but one; for
        // example, k="ABC" gives start 3 and end 6, which yields ABC.
        String[] resultStr = orderResult.split("&");
        orderNo = resultStr[2].substring(resultStr[2].indexOf("=") + 2, resultStr[2].length() - 1);
        price = resultStr[5].substring(resultStr[5].indexOf("=") + 2, resultStr[5].length() - 1);
        // The subject and body from the Intent are replaced here. With amount "3" and price "30",
        // the description becomes subject + "3个月30元".
        subject = getString(R.string.vip_level_silver);
        productDescription = subject + amount + "个月" + price + "元";

        // Concatenation turns the Spanned result into text, so the &nbsp; entities become
        // non-breaking spaces and the rest is plain text.
        messageView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;订单号：")
                + orderNo + "\n" + "商品名称：" + subject + "\n" + "商品描述：" + productDescription + "\n");

        // Writes to the process-wide config object. For non-VIP orders productType is left at
        // whatever value an earlier caller set.
        payConfig = PayConfig.getInstance();
        payConfig.pluginName = "plugin";
        payConfig.payChannel = "alipay";
        if (isVip)
            payConfig.productType = "vip";
    }

    public void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once confirmed, any click closes the screen, and for a successful non-VIP
                // payment the listener is also called. Before confirmation, a click starts payment
                // only if the button is enabled and disables it first; clicks while disabled do
                // nothing.
                if (confirmed) {
                    if (paySuccess) {
                        if (isVip) {
                            finish();
                        } else {
                            Log.i("vip", "=======非vip");
                            finish();
                            if (listener != null) {
                                listener.onResult(resultCode);
                            }
                        }
                    } else {
                        finish();
                    }
                } else if (buttonEnabled) {
                    buttonEnabled = false;
                    payMessageView.setText("");
                    startPay();
                }
            }
        });
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts payment again as soon as that exact package is installed. startPay is called
            // directly here, so buttonEnabled is not checked on this path.
            if (TextUtils.equals(intent.getDataString(), "package:com.alipay.android.app")) {
                startPay();
            }
        }
    };

    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows a result text in payMessageView and changes the title. The button label
                // changes only when the order has been confirmed as paid.
                case 33288:
                    titleView.setText(getString(R.string.order_result));
                    if (confirmed) {
                        confirmButton.setText(getString(R.string.i_know));
                    }
                    String message = msg.getData().getString("info");
                    payMessageView.setText(message);

                    break;

                // Starts one server check. ischeck true opens a progress dialog if none exists;
                // retries send false and reuse the current state. Trace from checkCount 0: this
                // sets it to 1, an empty reply retries because 1 < 2, the retry sets it to 2, and
                // after another empty reply checking stops, so at most two attempts run.
                case 1101010:
                    Log.i("vip", "==========>与Nimbus后台重新尝试检查订单");
                    boolean isCheck = msg.getData().getBoolean("ischeck");
                    checkCount++;
                    if (isCheck) {
                        dialogShown = true;
                        if (progressDialog == null) {
                            Log.i("vip", "==========>mProgress");
                            String title = null;
                            String message1 = "正在和Nimbus服务器确认订单状态";
                            progressDialog = DialogHelper.showProgress(AliOrderIqyPayActivity.this, title, message1, false, true);
                        }
                    }

                    new CheckOrderTask().execute();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private class CheckOrderTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs on a worker thread; needRecheck and serverMessage are written here and read
            // later in onPostExecute on the main thread.
            String result = HttpUtil.request(
                    "http://serv.vip.orbit.example/payconfirm/securepay.action", buildRequestParams());
            Log.i("vip_pay", "result--->" + result);
            //无返回数据时需要重新检查
            if (result == null || result.equals("")) {
                needRecheck = true;
                return false;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(result);
                Log.i("vip", "========>Orbitmessage:" + serverMessage);
                String code = json.getString("code");
                // If "code" or "message" is missing, a JSONException is thrown and serverMessage
                // keeps its earlier value.
                serverMessage = json.getString("message");
                // Success requires code "A00000" and data.status 1. Any other status falls through
                // to the final return false.
                if (code != null && "A00000".equals(code)) {
                    JSONObject dataObject = json.getJSONObject("data");
                    int status = dataObject.getInt("status");
                    if (status == 1) {
                        // 会员订单支付成功
                        return true;
                    } else if (status == 0) {
                        // 会员订单没有支付
                        return false;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);
            dismissProgress();
            // confirmed is set to true and then reset on failure, so only a confirmed payment
            // leaves it true; the button is enabled again in both cases.
            confirmed = true;
            buttonEnabled = true;
            if (v) {// 会员订单支付成功
                paySuccess = true;
                needRecheck = false;
            } else {
                confirmed = false;
                paySuccess = false;
            }

            if (needRecheck) {
                Log.i("vip", "==========>与Nimbus后台尝试" + checkCount + "次检查订单");
                if (checkCount < 2) {
                    Message message = new Message();
                    message.what = 1101010;
                    Bundle data = new Bundle();
                    data.putBoolean("ischeck", false);
                    message.setData(data);
                    // The retry runs 500 ms later through resultHandler with ischeck false, so no
                    // new progress dialog opens.
                    resultHandler.sendMessageDelayed(message, 500);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        Log.i("vip", "==========>与Nimbus后台尝试" + checkCount + "次检查订单,关闭提示框");
                        dismissProgress();
                    }
                    needRecheck = false;
                    // checkCount is reset only when the result is shown. If no check ever had
                    // ischeck true, the count keeps growing and later empty replies are not
                    // retried.
                    if (dialogShown) {
                        checkCount = 0;
                        Message message = new Message();
                        message.what = 33288;
                        Bundle data = new Bundle();
                        data.putString("info", serverMessage);
                        message.setData(data);
                        resultHandler.sendMessage(message);
                    }

                }
            } else {
                // Reached after success, after a non-empty failure, or after any check with no
                // retry pending; the server message is shown only if dialogShown is set.
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismissProgress();
                }
                if (dialogShown) {
                    checkCount = 0;
                    Message message = new Message();
                    message.what = 33288;
                    Bundle data = new Bundle();
                    data.putString("info", serverMessage);
                    message.setData(data);
                    resultHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 支付结果通知
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String ret = (String) msg.obj;
                Log.e(logTag, ret);
                Log.i("vip", "====>支付结果：" + ret);
                switch (msg.what) {
                    // Only what 1 is handled, the value startPay passes to payer.pay; other codes
                    // are ignored.
                    case 1: {
                        dismissProgress();
                        payResultContent = ret;
                        DialogHelper.log(logTag, ret);
                        try {
                            // Example: for ret "resultStatus={9000};memo={...}", the start moves
                            // past the 14-character marker and the end stops at "};memo=", which
                            // yields "9000". If "};memo=" is absent, the end is -1, substring
                            // throws, and the catch shows the raw ret instead.
                            String tradeStatus = "resultStatus={";
                            int imemoStart = ret.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = ret.indexOf("};memo=");
                            tradeStatus = ret.substring(imemoStart, imemoEnd);//交易状态代码
                            // Only "9000" is treated as success; every other code is reported as a
                            // failure with its own code.
                            if (tradeStatus.equals("9000")) {//交易成功
                                DialogHelper.showAlert(AliOrderIqyPayActivity.this, "支付宝提示", "支付成功。交易状态码：" + tradeStatus, R.drawable.infoicon,
                                        resultHandler);
                                paid = true;
                                payStatusCode = "0";
                            } else {
                                DialogHelper.showAlert(AliOrderIqyPayActivity.this, "支付宝提示", "支付失败。交易状态码:" + tradeStatus, R.drawable.infoicon,
                                        resultHandler);
                                payStatusCode = "alipay-"+tradeStatus;
                                paid = false;
                            }
                            payConfig.payStatus = payStatusCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogHelper.showAlert(AliOrderIqyPayActivity.this, "支付宝提示", ret,
                                    R.drawable.infoicon, resultHandler);
                        }
                    }
                    break;
                }
                // The outer catch swallows any error from handling, including a failed cast of
                // msg.obj.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void startPay() {
        AlipayEnvChecker checker = new AlipayEnvChecker(AliOrderIqyPayActivity.this);
        // If the environment check fails, the button is enabled again so the user can retry.
        if (!checker.check()) {
            buttonEnabled = true;
            return;
        }

        try {
            String strRet = orderResult;
            Log.v("orderInfo:", orderResult);
            AlipayPayer payer = new AlipayPayer();

            // 发起支付，结果通过payHandler回调
            boolean bRet = payer.pay(strRet, payHandler, 1, AliOrderIqyPayActivity.this);
            // Any previous dialog is dismissed first, so the field only refers to the "正在支付"
            // dialog shown next.
            if (bRet) {
                dismissProgress();
                String title = null;
                String message = "正在支付";
                progressDialog = DialogHelper.showProgress(this, title, message, false, true);
            }

        } catch (Exception ex) {
            buttonEnabled = true;
            Toast.makeText(AliOrderIqyPayActivity.this,
                    R.string.remote_call_failed, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Setting the field to null lets the check in resultHandler create a new progress dialog
     * later.
     */
    void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to onBackPressed and consumes the event, so the default key handling
        // is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.i("vip", "============click back key");
        if (isVip) {
            if (paySuccess) {
                finish();
            } else {
                // An unfinished VIP payment puts the shared status back to "1" before leaving.
                payConfig.payStatus = "1";
                finish();
            }
        } else {
            Log.i("vip", "=======非vip");
            // Non-VIP orders always report to the listener on back, even when payment did not
            // succeed.
            finish();
            if (listener != null) {
                listener.onResult(resultCode);
            }
        }
        super.onBackPressed();

    }

    /**
     * content is the raw payer result and is null if no result has arrived yet. P00001 carries the
     * device token from UserSession.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", payResultContent);
        params.put("P00001", UserSession.getDeviceToken());
        params.put("version", "2.0.0");
        return params;

    }
}
