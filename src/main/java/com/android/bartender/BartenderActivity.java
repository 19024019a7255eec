/*
 * Builds the app's main tabbed screen: two drink-list tabs and a search tab, plus a banner ad. On
 * each resume it shows a licence dialog until its accepted version is stored in shared
 * preferences. Once the app has been initialized, a background thread fetches an announcement, and
 * a newer one is shown on the UI thread. The parsed announcement fields are shared between that
 * thread and the dialog code, and the alert id is only saved when the user taps Download. The
 * class also offers a menu with help, settings and add-drink entries, and a static MD5-to-hex
 * helper.
 */
package com.android.bartender;

import static com.android.bartender.BartenderHelper.PREF_EULA_CHECKED;
import static com.android.bartender.BartenderHelper.PREF_HAS_INITIALIZED;
import static com.android.bartender.BartenderHelper.PREF_IS_INSTALLING;
import static com.android.bartender.BartenderHelper.URL_ALERT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.android.bartender.Bartender.Drinks;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BartenderActivity extends TabActivity {
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Before Honeycomb the title bar is hidden, and the platform requires that request to come
		// before setContentView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bartender_activity);
		
		// fall back to the drinks URI when the intent carries no data
		Intent intent = getIntent();
		if (intent.getData() == null) intent.setData(Drinks.CONTENT_URI);
		
		// This must follow setContentView, because prepareAds looks up the ad view in the inflated
		// layout.
		prepareAds();

		TabHost tabHost = getTabHost();
		// Both drink tabs open DrinksActivity with the same data URI and differ only in the action
		// string, so the fallback URI above must be set before these intents are built.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator("Browse", getResources().getDrawable(R.drawable.ic_tab_browse))
				.setContent(new Intent("view_all", getIntent().getData(), this, DrinksActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator("Favorites", getResources().getDrawable(R.drawable.ic_tab_starred))
				.setContent(new Intent("view_favorites", getIntent().getData(), this, DrinksActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab3")
				.setIndicator("Search", getResources().getDrawable(R.drawable.ic_tab_search))
				.setContent(new Intent(this, SearchActivity.class)));
		tabHost.setCurrentTab(0);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The announcement check runs only when the stored flag is exactly 1, so a first launch
		// never contacts the alert service.
		boolean hasInitialized = prefs.getInt(PREF_HAS_INITIALIZED, 0) == 1;
		
		if (hasInitialized) {
			// check for updates/announcements
			new Thread(new Runnable() {
				public void run() {
					try {
						// response format: alertId|packageName|message
						String response = HttpHelper.httpPostNoContent(URL_ALERT);

						// For a response such as "5|pkg|Hello", idx is 1 and idx2 is 5, giving id
						// 5, package "pkg" and message "Hello". A response with no second bar
						// makes idx2 -1, so the substring call throws and the catch below absorbs
						// it.
						int idx = response.indexOf("|");
						int idx2 = response.indexOf("|", idx+1);

						if (idx == -1) throw new Exception();

						int oldAlertId = prefs.getInt(BartenderPreferenceActivity.KEY_ALERT_ID, 0);
						mAlertId = Integer.parseInt(response.substring(0,idx));

						// The alert id is stored only when Download is tapped, so an announcement
						// dismissed with Cancel appears again on the next launch.
						if (mAlertId > oldAlertId) {
							mPackageString = response.substring(idx+1, idx2);
							mMessageString = response.substring(idx2+1, response.length());

							// showDialog touches the UI, so it is posted from the worker thread to
							// the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(DIALOG_ALERT);
								}
							});
						}
					}
					catch(Exception e) { e.printStackTrace(); }
				}
			}).start();
		}
	}

	private void prepareAds() {
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		
		adBuilder.setRequestAgent("android_studio:ad_template");
		
		adView.loadAd(adBuilder.build());
	}

	@Override
	public void onDestroy() {
		// adView stays null if onCreate failed before prepareAds, hence the check. The ad is
		// destroyed before the superclass tears the activity down.
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}

	/**
	 * These fields are written by the announcement thread and read when the alert dialog is built
	 * and clicked.
	 */
	private int mAlertId = 0; 
	private String mPackageString = "";
	private String mMessageString = "";

	@Override
	public void onResume() {
		super.onResume();
		maybeShowEula();
	}

	/**
	 * Runs on every resume. With no stored value, -1 is below version 1, so the dialog appears. A
	 * stored 1 skips it. A stored 2 is rewritten to 1 and also skips it.
	 */
	private void maybeShowEula() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		int eulaVersionChecked = prefs.getInt(PREF_EULA_CHECKED, -1);
		final int eulaVersionCurrent = 1;
		boolean needToCheckEula = eulaVersionChecked >= eulaVersionCurrent;
		
		if (eulaVersionChecked > eulaVersionCurrent) {
			final SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
			prefEdit.putInt(PREF_EULA_CHECKED, eulaVersionCurrent);
			prefEdit.commit();
		}

		if (!needToCheckEula) {
			showDialog(DIALOG_EULA);
		}
	}

	private static final int HELP_ID = 0;
	private static final int SETTINGS_ID = 1;
	private static final int ADD_DRINK_ID = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ADD_DRINK_ID, 1, "Add Drink").setIcon(R.drawable.ic_menu_add);
		menu.add(0, SETTINGS_ID, 1, "Settings").setIcon(R.drawable.ic_menu_preferences);
		menu.add(0, HELP_ID, 1, "Help").setIcon(R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case HELP_ID:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			return true;
		case SETTINGS_ID:
			Intent prefIntent = new Intent(this, BartenderPreferenceActivity.class);
			startActivity(prefIntent);
			return true;
		case ADD_DRINK_ID:
			// start the EditDrinkActivity corresponding to a new drink
			Intent intent = new Intent(Intent.ACTION_INSERT, getIntent().getData(), this, EditDrinkActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private static final int DIALOG_EULA = 0;
	private static final int DIALOG_ALERT = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater;
		AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_EULA:
			inflater = this.getLayoutInflater();

			View eulaView = inflater.inflate(R.layout.eula, null);
			// Because the dialog is not cancelable, Back cannot dismiss it, and the user must
			// accept or decline.
			dialog = new AlertDialog.Builder(this)
					.setTitle("Bartender Application")
					.setIcon(R.drawable.ic_dialog_info)
					.setView(eulaView)
					.setCancelable(false)
					.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Mark this version as read.
							final SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(BartenderActivity.this).edit();
							int eulaVersionCurrent = 1;
							prefEdit.putInt(PREF_EULA_CHECKED, eulaVersionCurrent);
							prefEdit.commit();
						}
					}) 
					.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BartenderActivity.this);
							// When the installing flag is 1, declining only sends the task to the
							// background instead of finishing the activity.
							boolean needInstallHelp = prefs.getInt(PREF_IS_INSTALLING, 0) == 1;

							if (needInstallHelp) moveTaskToBack(false);
							else BartenderActivity.this.finish();
						}
					})
					.create();
			break;
		case DIALOG_ALERT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Announcement")
			.setIcon(R.drawable.ic_dialog_info)
			.setMessage(mMessageString)
			.setPositiveButton("Download", new DialogInterface. OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BartenderActivity.this);
					final SharedPreferences.Editor prefsEdit = prefs.edit();
					prefsEdit.putInt(BartenderPreferenceActivity.KEY_ALERT_ID, mAlertId);
					prefsEdit.commit();

					// Opens a market: search for the package name taken from the announcement
					// response.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + mPackageString));
					startActivity(intent);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DIALOG_ALERT);
				}
			});
			dialog = builder.create();
			break;
		default:
			// Do nothing.
			break;
		}

		return dialog;
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. If MD5 is
	 * unavailable, it returns the initial empty value.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		String hashword = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and the loop
				// pads one-digit results, so 0x0A becomes "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hashword = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hashword;
	}
}
