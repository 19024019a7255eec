/*
 * Drives BartenderActivity under Robolectric, covering the launcher tabs and ad banner, the EULA
 * dialog and its stored acceptance, the options menu targets, a one-time announcement from a local
 * DrinksService, and the md5 helper. Tests that need the activity start it through launch(), so
 * the manifest's launcher mapping is exercised each time. They read and write the default shared
 * preferences directly, so keys from BartenderHelper and BartenderPreferenceActivity decide which
 * dialogs appear on start.
 */
package com.android.bartender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import drinksservice.DrinksService;

@RunWith(RobolectricTestRunner.class)
public class BartenderActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Builds the activity from the package's launcher intent rather than from the bare class.
	 * setup() runs create, start and resume, so the tabs and the EULA dialog exist on return.
	 */
	private BartenderActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(BartenderActivity.class, intent).setup().get();
	}

	@Test
	public void launcherShowsTabsAndAd() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(BartenderActivity.class.getName(), intent.getComponent().getClassName());
		BartenderActivity activity = launch();
		ShadowTabHost host = shadowOf(activity.getTabHost());
		// Each row gives a tab tag, its indicator label, and the action its DrinksActivity intent
		// must carry. Both browse tabs share the drinks content URI and differ only by action.
		String[][] tabs = { { "tab1", "Browse", "view_all" }, { "tab2", "Favorites", "view_favorites" } };
		for (String[] tab : tabs) {
			TabHost.TabSpec spec = host.getSpecByTag(tab[0]);
			assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
			assertTrue(shadowOf(spec).getIndicatorIcon() != null);
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(tab[2], content.getAction());
			assertEquals(Bartender.Drinks.CONTENT_URI, content.getData());
			assertEquals(DrinksActivity.class.getName(), content.getComponent().getClassName());
		}
		// The search tab is checked on its own because it opens SearchActivity, and no action or
		// data is asserted for it.
		TabHost.TabSpec search = host.getSpecByTag("tab3");
		assertEquals("Search", shadowOf(search).getIndicatorLabel());
		assertEquals(SearchActivity.class.getName(), shadowOf(search).getContentAsIntent().getComponent().getClassName());
		View ad = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getBackground() != null);
	}

	@Test
	public void eulaAcceptedOnceThenNotShownAgain() {
		launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// The click only posts the dialog's work, so the main looper is idled before the
		// preference is read.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default of -1 separates a key that was never written from any stored value;
		// acceptance must store 1.
		assertEquals(1, prefs.getInt(BartenderHelper.PREF_EULA_CHECKED, -1));
		// A second launch with the flag stored must show no dialog at all, so its last shown
		// dialog id stays null.
		assertNull(shadowOf(launch()).getLastShownDialogId());
	}

	@Test
	public void eulaDeclineFinishes() {
		BartenderActivity activity = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Declining finishes the activity without writing the key, so the default -1 comes back.
		assertEquals(-1, prefs.getInt(BartenderHelper.PREF_EULA_CHECKED, -1));
	}

	@Test
	public void menuStartsAddDrinkSettingsAndHelp() {
		BartenderActivity activity = launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		String[] titles = { "Add Drink", "Settings", "Help" };
		Class<?>[] targets = { EditDrinkActivity.class, BartenderPreferenceActivity.class, HelpActivity.class };
		// Items are checked in order. onOptionsItemSelected must return true for each, and only
		// Add Drink carries ACTION_INSERT and the drinks URI; the other two start their activity
		// with no action or data.
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
			assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(targets[i].getName(), started.getComponent().getClassName());
			assertEquals(i == 0 ? Intent.ACTION_INSERT : null, started.getAction());
			assertEquals(i == 0 ? Bartender.Drinks.CONTENT_URI : null, started.getData());
		}
	}

	@Test
	public void newerAnnouncementShownOnce() throws Exception {
		DrinksService service = TestSupport.startService(0);
		// Both flags are preset so launch skips the EULA and treats the app as initialized, which
		// leaves the announcement as the only dialog expected.
		prefs.edit().putInt(BartenderHelper.PREF_EULA_CHECKED, 1).putInt(BartenderHelper.PREF_HAS_INITIALIZED, 1).commit();
		BartenderActivity activity = launch();
		// The announcement arrives asynchronously from the service, so the test polls until some
		// dialog has been shown.
		TestSupport.await(() -> shadowOf(activity).getLastShownDialogId() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Announcement", shadowOf(alert).getTitle().toString());
		assertEquals("A new version of Bartender is available.", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores the announcement's id, 2, under KEY_ALERT_ID; the relaunch below relies
		// on it to show nothing.
		assertEquals(2, prefs.getInt(BartenderPreferenceActivity.KEY_ALERT_ID, 0));
		// The positive button also opens a market search for this package.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://search?q=pname:com.android.bartender", market.getDataString());
		BartenderActivity again = launch();
		// This sleeps instead of awaiting because the expected outcome is an absence: the
		// background check needs time to finish before the looper is idled and the test asserts
		// that no dialog was shown.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getLastShownDialogId());
		service.stop();
	}

	@Test
	public void md5GivesHexDigest() {
		// These are the standard MD5 test vectors, so md5 must return the 32-character lowercase
		// hex digest, including for the empty string.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", BartenderActivity.md5(""));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6",
				BartenderActivity.md5("The quick brown fox jumps over the lazy dog"));
	}
}
