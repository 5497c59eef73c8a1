/*
 * Walks the VIP screens from the left bar: a failed and a good login, the account and price view,
 * and logout. It also covers the field checks of the two register forms and a purchase that
 * reaches the payment plugin and ends with the server reporting the order unpaid. Network answers
 * arrive on background threads, so most steps wait with runUntil and then assert the same
 * condition; a timeout therefore shows up as a failed assertion listing the screen's texts.
 */
package tv.pps.tpad.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;
import tv.pps.tpad.Host;
import tv.pps.tpad.R;
import tv.pps.tpad.alipay.ui.AliOrderIqyPayActivity;

/** VIP log in, info and prices, log out; register; buy VIP (the order ends unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class VipTest {

	@Test
	public void logInShowsTheAccountAndPricesWithoutVipThenLogsOut() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_vip);
		// The price list shows before any login, so the test waits for it to arrive from the
		// server.
		runUntil(host, () -> host.texts().contains("1个月￥15.0"));
		assertTrue(host.texts().toString(), host.texts().contains("1个月￥15.0"));

		logIn(host, "tester@video.example", "wrong-password");
		runUntil(host, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(VipLoginFragment.class, host.content().getClass());

		logIn(host, "tester@video.example", "secret123");
		runUntil(host, () -> host.texts().contains("12个月￥140.0"));
		assertEquals(VipInfoFragment.class, host.content().getClass());
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("tester", "普通会员", "12个月￥140.0")));
		// The test account is logged in without VIP, so the session must not report VIP.
		assertFalse(UserSession.getInstance().isVip());

		// The token is read before the log out, so the recorded logout request is matched against
		// the value in use while logged in.
		String cookie = UserSession.getDeviceToken();
		host.click(R.id.vip_login_out);
		runUntil(host, () -> host.content() instanceof VipLoginFragment);
		assertEquals(VipLoginFragment.class, host.content().getClass());
		assertFalse(UserSession.getInstance().isLoggedIn());
		// the log out names the session it ends
		List<String> logouts = StubServer.recorded().stream().filter(l -> l.contains("logout.action")).collect(Collectors.toList());
		// The request must end with the cookie, so no other parameter may follow it.
		assertTrue(logouts.toString(), logouts.stream().anyMatch(l -> l.endsWith("authcookie=" + cookie)));
	}

	@Test
	public void registerFormsCheckTheirFields() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_vip).run(2000);
		host.click(R.id.vip_login_in).run(1000);
		assertEquals(VipRegisterFragment.class, host.content().getClass());
		EditText confirm = (EditText) host.current.findViewById(R.id.edittext_login_confirm_password);
		((EditText) host.current.findViewById(R.id.edittext_login_name)).setText("new@video.example");
		((EditText) host.current.findViewById(R.id.edittext_login_password)).setText("secret456");
		// The confirmation differs from the password by one character; the register click rejects
		// this at once with an error on the confirmation field, with no server answer waited for.
		confirm.setText("secret457");
		host.click(R.id.button_register);
		assertEquals("两次输入的密码不一致", confirm.getError().toString());
		host.click(R.id.vip_cancel);
		assertEquals(VipLoginFragment.class, host.content().getClass());

		// the upload list asks for a login first; its login screen offers the register screen
		host.click(R.id.left_imageview_homepage).run(2000);
		host.click(R.id.homepage_top_carmea);
		assertTrue(host.runUntilNextActivity(3000));
		host.click(R.id.camera_textview_list);
		// Two activity starts are awaited after the upload list is opened before the login screen
		// is the current one.
		assertTrue(host.runUntilNextActivity(3000));
		assertTrue(host.runUntilNextActivity(3000));
		assertEquals(LoginActivity.class, host.current.getClass());
		host.click(R.id.button_register);
		assertTrue(host.runUntilNextActivity(3000));
		assertEquals(RegisterActivity.class, host.current.getClass());
		EditText name = (EditText) host.current.findViewById(R.id.edittext_login_name);
		name.setText("no-mail-address");
		host.click(R.id.button_register);
		assertEquals("邮箱格式不正确", name.getError().toString());
	}

	@Test
	public void buyingVipMakesAnOrderThatEndsUnpaid() throws Exception {
		Host host = new Host().home();
		host.click(R.id.left_imageview_vip).run(2000);
		logIn(host, "tester@video.example", "secret123");
		runUntil(host, () -> host.content() instanceof VipInfoFragment);
		host.click(R.id.vip_hj_price_1);
		assertTrue(host.runUntilNextActivity(20000));
		assertEquals(AliOrderIqyPayActivity.class, host.current.getClass());
		// The second text on the order screen holds the chosen plan and its price.
		assertTrue(host.texts().toString(), host.texts().get(1).contains("白银会员1个月15.00元"));

		// no pay plugin on the device: paying asks to install it first
		host.click(R.id.dialog_button_confirm);
		assertTrue(host.texts().toString(), host.texts().contains("支付前需要先安装安全支付插件，是否现在安装？"));
		Host.dialog().dismiss();

		// once the plugin is installed the payer runs: its answer is not "paid", and the server confirms no payment
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		// The plugin is registered with the package manager and announced by the package-added
		// broadcast, so the program learns it is now present.
		shadowOf(host.current.getPackageManager()).installPackage(plugin);
		host.current.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alipay.android.app")));
		runUntil(host, () -> host.texts().contains("支付失败。交易状态码:4000"));
		// button1 is the dialog's positive button; pressing it leads on to the screen with the
		// order's status.
		Host.dialog().findViewById(android.R.id.button1).performClick();
		runUntil(host, () -> host.texts().contains("unpaid"));
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("支付结果", "unpaid", "立即支付")));
		assertFalse(UserSession.getInstance().isVip());
	}

	private static void logIn(Host host, String name, String password) throws Exception {
		((EditText) host.current.findViewById(R.id.edittext_login_name)).setText(name);
		((EditText) host.current.findViewById(R.id.edittext_login_password)).setText(password);
		host.click(R.id.button_login);
	}

	/** Runs the program until the condition holds (its network work runs on threads), at most 10 s. */
	private static void runUntil(Host host, Callable<Boolean> condition) throws Exception {
		// Checks the condition before each 100 ms step and stops once it holds or 30 s of
		// wall-clock time have passed, returning without failing either way; the extra 200 ms lets
		// work started by the last change settle.
		for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end;) {
			host.run(100);
		}
		host.run(200);
	}
}
