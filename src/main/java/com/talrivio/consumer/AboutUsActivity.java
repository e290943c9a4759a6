/*
 * Screen that shows the installed app version, opens the privacy policy and terms pages through a
 * view intent, and shows a dialog of open-source license notices. onCreate reads the Google Play
 * Services license text once into licenseInfo. showLicenses later puts that text into the first
 * notice, so the dialog relies on onCreate having run first. The public methods that take a View
 * have the click-handler signature and only log, finish or start something. onResume reports the
 * screen to two tracking libraries each time it returns to the foreground.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;

import de.psdev.licensesdialog.LicensesDialogFragment;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class AboutUsActivity extends FragmentActivity {

	TextView versionView;
	String licenseInfo = "";
  	private String licenseStyle = "p.license {background:grey;"
 			+ "body {font-family: sans-serif;}"
 			+ "pre {background-color: #eeeeee;padding: 1em;white-space: pre-wrap;}";

 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		versionView = (TextView) findViewById(R.id.tv_version);
 		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
 			// append keeps whatever text the layout gave the label and adds the version name after
 			// it.
 			versionView.append(versionName);
 		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
 		}
 		// Read here once rather than each time the dialog opens, and logged only when debug
 		// logging is on.
 		licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
		if(AppConfig.debugLogging) {
			AppLogger.logVerbose("consumerApp", "Result: " + licenseInfo);
		}
 	}

	public void finishActivity(View v) {
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports activation to Facebook app events with the app id from resources. It then
		// records this screen by its class name, passing no extra values.
		com.facebook.appevents.AppEventsLogger.activateApp(this,  getString(R.string.fb_app_id));
		com.evtelin.inapp.InAppTracker.trackInAppViewName(this, getLocalClassName(), null, null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void privacy_policy(View v) {

		if (AppConfig.debugLogging) {
			AppLogger.logVerbose("consumerApp", "" + "Privacy policy");
		}
		// Hands the fixed URL to whichever app handles ACTION_VIEW for http links. This screen
		// stays on the back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.cabservice.example/m/privacy-policy/"));
		startActivity(intent);
	}

	public void termsofuse(View v) {

		if (AppConfig.debugLogging) {
			AppLogger.logVerbose("consumerApp", "" + "Terms of use ");
		}
		// Same pattern as privacy_policy, with the terms page URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.cabservice.example/m/terms-of-service/"));
		startActivity(intent);

	}

	public void LegalNotice(View v)
	{
		// Only delegates; all dialog content is built in showLicenses.
		showLicenses();
		
	}

	private void showLicenses() {

		// For example, license text "X" becomes "©2015 Google" plus a newline plus "X".
		String googlePlay = "©2015 Google \n"+licenseInfo;

		// One license instance is shared as the license of every notice below.
		final de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20 styler = new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20();

		final Notice playServices = new Notice("Google Play Services",
				"https://developer.android.com/google/play-services", googlePlay,
				styler);

		final Notice licensesDialog = new Notice("LicensesDialog",
				"http://dialog-author.example", "Copyright 2013 Alex Morgan <admin@dialog-author.example>",
				styler);
		final Notice nineOldAndroids = new Notice("Nine Old Androids",
				"http://nineoldandroids.com", "Copyright (C) 2010 The Android Open Source Project",
				styler);
		final Notice android_Asyn_Http_Client = new Notice("Android Asynchronous Http Client",
				"http://async-author.example/android-async-http/", "Jordan Lee, British entrepreneur and developer based in San Francisco.",
				styler);
		final Notice gsonGoogle = new Notice("google-gson",
				"https://code.google.com/p/google-gson", "Copyright (c) 2008-2009 Google Inc.",
				styler);
		final Notice picasso = new Notice("Picasso",
				"http://square.github.io/picasso/", "Copyright 2013 Square, Inc.",
				styler);
		final Notice slidingMenu = new Notice("SlidingMenu",
				"https://github.com/example-dev1/SlidingMenu", "Copyright 2012-2014 Casey Brooks",
				styler);
		final Notice otto = new Notice("Otto",
				"http://square.github.io/otto/", "Copyright 2013 Square, Inc.",
				styler);
		final Notice listViewAnimation = new Notice("ListViewAnimations",
				"https://github.com/example-dev2/ListViewAnimations", "Copyright 2014 Robin Hayes",
				styler);
		final Notice pullToRefresh = new Notice("Android-PullToRefresh",
				"https://github.com/example-dev3/Android-PullToRefresh", "Copyright 2011, 2012 Drew Parker",
				styler);

		// Notices are added in this order, so Play Services comes first and LicensesDialog last.
		// The constructors above are not in the same order.
		final Notices notices = new Notices();
		notices.addNotice(playServices);
		notices.addNotice(slidingMenu);
		notices.addNotice(pullToRefresh);
		notices.addNotice(listViewAnimation);
		notices.addNotice(otto);
		notices.addNotice(picasso);
		notices.addNotice(android_Asyn_Http_Client);
		notices.addNotice(nineOldAndroids);
		notices.addNotice(gsonGoogle);
		notices.addNotice(licensesDialog);

		// Shows the dialog through the support fragment manager with a null tag, so no tag is
		// available to look it up later.
		LicensesDialogFragment.newInstance(notices,false,false).show(getSupportFragmentManager(),
				null);
	}

}
