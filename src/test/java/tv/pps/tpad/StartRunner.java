package tv.pps.tpad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the program run from its launcher activity as a tablet starts it, against the server stand-in
 * (README: mvn -B -ntp test -Dtest=StartRunner). Prints the visible texts of each screen and writes
 * target/screens/start.png; a second run, with the help pages already seen, writes target/screens/start-again.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		System.out.println("== first run");
		follow(host.launch(WelcomeActivity.class, null));
		screenshot(host.current, "start.png");
		System.out.println("== second run (help pages already seen)");
		follow(host.launch(WelcomeActivity.class, null));
		screenshot(host.current, "start-again.png");
	}

	/** Lets the program run, a user pressing through the help pages, and follows every activity it starts. */
	private static void follow(Host host) throws Exception {
		for (int i = 0; i < 30 && host.current instanceof WelcomeActivity; i++) {
			View jump = host.current.findViewById(R.id.help_jump);
			if (jump != null && jump.isShown()) {
				print(host);
				System.out.println("-- pressing the help page's button");
				jump.performClick();
			}
			View poster = host.current.findViewById(R.id.welcome_poster_layout);
			if (poster != null && poster.isShown()) {
				print(host);
			}
			if (host.runUntilNextActivity(2000)) {
				System.out.println("-- started " + host.current.getClass().getName());
			}
		}
		host.run(5000);
		print(host);
	}

	private static void print(Host host) {
		System.out.println("[" + host.current.getClass().getSimpleName() + (Host.dialog() != null ? " + dialog" : "") + "]");
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screens/" + name);
	}
}
