package com.ixvera.launchersub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test of a job: starts the server stand-in, launches on a fresh
 * install with its storage mounted (as the tests do, so nothing is written into the project) the
 * MAIN/LAUNCHER activity the manifest names, lets the main looper run what the app posts, and for
 * each screen it reaches (the guide pages, the speech engine offer, then the home pages after the
 * elder mode is chosen and the offer accepted) writes target/start/NN-name.png and prints the texts
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class StartApp {
	private final File dir = new File("target/start");
	private int shots;

	@Test
	public void start() throws Exception {
		TestSupport.server();
		TestSupport.freshApp(0);
		dir.mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		Activity guide = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.loading_vp);
		shot("guide-page" + (pages.getCurrentItem() + 1), guide.getWindow().getDecorView());
		// the guide turns its page every 5 s; each shot is taken half a second after a turn
		for (int i = 0; i < 2; i++) {
			run(i == 0 ? 5500 : 5000);
			shot("guide-page" + (pages.getCurrentItem() + 1), guide.getWindow().getDecorView());
		}
		pages.setCurrentItem(2);
		run(500);
		guide.findViewById(R.id.old_pattern).performClick();
		shot("guide-elder-chosen", guide.getWindow().getDecorView());
		guide.findViewById(R.id.guide_start_btn).performClick();
		run(0);
		Dialog offer = ShadowDialog.getLatestDialog();
		if (offer instanceof AlertDialog && offer.isShowing()) {
			shot("speech-engine-offer", offer.getWindow().getDecorView());
			((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			run(0);
		}
		Activity home = follow();
		if (home == null) {
			return;
		}
		run(3000);
		shot("home-main", home.getWindow().getDecorView());
		((ViewPager) home.findViewById(R.id.home_tab_pager)).setCurrentItem(0);
		run(1000);
		shot("home-quick-contacts", home.getWindow().getDecorView());
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("== start " + intent.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(0);
		return activity;
	}

	/** Starts, as Android would, the app's own activities it asked for; returns the last one. */
	private Activity follow() throws ClassNotFoundException {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent intent = TestSupport.nextStarted(); intent != null; intent = TestSupport.nextStarted()) {
			started.add(0, intent);
		}
		Activity last = null;
		for (Intent intent : started) {
			if (intent.getComponent() != null && RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName())) {
				last = launch(intent);
			} else {
				System.out.println("== outside the app: " + intent);
			}
		}
		return last;
	}

	private void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void shot(String name, View view) throws Exception {
		// a scrolling view (a pager turning its page) moves on while drawn: drawn until it rests
		Bitmap bitmap = null;
		for (int i = 0; i < 40; i++) {
			Bitmap previous = bitmap;
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			if (previous != null && previous.sameAs(bitmap)) {
				break;
			}
		}
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("== " + file + "\n" + TestSupport.texts(view));
	}
}
