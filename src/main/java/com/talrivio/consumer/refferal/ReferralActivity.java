/*
 * Referral screen showing the user's referral code, a list of share targets and a summary of
 * referral credits. onCreate binds views and prefs, then builds the share text and send intent. It
 * then shows the stored code or fetches one, and queues the credit-status request. Last, it fills
 * the share list with a fixed first row, matching installed send targets and a fixed last
 * clipboard row. The request and UI listeners in this package hold the activity and read or write
 * its package-visible fields directly. summaryExpanded records whether the share list is collapsed
 * and steers the slide methods.
 */
package com.talrivio.consumer.refferal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.moengage.MoEngageTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends Activity implements DialogInterface.OnCancelListener {

    private final static String TAG = ReferralActivity.class.getSimpleName();
    /**
     * Created in fetchCreditStatus during onCreate, before any reply can be delivered on the main
     * thread. Both the credit and referral-code listeners dismiss this same dialog.
     */
    Dialog progressDialog;

    private List<ResolveInfo> resolveInfos;
    RelativeLayout summaryLayout;
    LinearLayout shareLayout;
    ListView summaryListView;
    TextView referralTotalView;

    /**
     * One ACTION_SEND text intent reused for every share. buildShareText refreshes its EXTRA_TEXT,
     * and ShareItemClickListener sets its target class on each tap.
     */
    Intent shareIntent;
    String shareText = "";
    /**
     * Row order matters: ShareItemClickListener treats index 0 as the Facebook dialog and the last
     * index as clipboard copy.
     */
    ArrayList<ShareApp> shareApps;
    private ListView shareListView;
    TextView referralCodeView;
    private TextView shareTextView;
    /**
     * Filled by CreditStatusListener and shown through ReferralHistoryAdapter, which holds this
     * same list rather than a copy.
     */
    ArrayList<ReferralEntry> referralEntries;
    /**
     * Private prefs holding REFERRAL_AMOUNT, REFERRAL_MESSAGE and new_referral_code. The editor is
     * used by ReferralCodeListener to store a fetched code.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private MoEngageTracker tracker;

    /**
     * True once the share list has been collapsed. slideToggleShare uses it to choose between
     * collapsing and expanding.
     */
    private boolean  summaryExpanded = false;
    private String prefName= "TFSCustomerApp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        shareListView = (ListView)findViewById(R.id.shareinfo_lv);
        summaryListView=(ListView)findViewById(R.id.referral_summary);
        referralCodeView=(TextView)findViewById(R.id.referralcode_tv);

        summaryLayout=(RelativeLayout)findViewById(R.id.refsummary_rl);
        shareLayout=(LinearLayout)findViewById(R.id.shareapp_ll);
        referralTotalView=(TextView)findViewById(R.id.referraltotal);
        shareTextView=(TextView)findViewById(R.id.share_tv);

        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        editor = prefs.edit();

        shareTextView.setText("Refer Friends,\nGet \u20B9"+prefs.getString("REFERRAL_AMOUNT", "")+" on their First Ride");
        summaryLayout.setOnTouchListener(new SummaryTouchListener(ReferralActivity.this));

        referralEntries =  new ArrayList<ReferralEntry>();
        shareApps=new ArrayList<ShareApp>();

        // The intent must exist before buildShareText, which puts the text on it, and before the
        // query below, which lists the activities that accept it.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        buildShareText();

        // Lists every installed activity that can take a plain-text send; the loops below pick
        // share targets from this list.
        resolveInfos= getPackageManager().queryIntentActivities(shareIntent, 0);

        // A stored code is shown at once. Otherwise the code is fetched, and ReferralCodeListener
        // shows it, stores it and rebuilds the share text.
        if(prefs.getString("new_referral_code","").isEmpty())
        fetchReferralCode();
        else
        referralCodeView.setText(prefs.getString("new_referral_code",""));

        fetchCreditStatus();
        // Added first, so it always sits at index 0, where the click listener opens the share
        // dialog. It needs no package or activity name.
        ShareApp facebookApp=new ShareApp();
        facebookApp.setIcon(getResources().getDrawable(R.drawable.facebook_share));
        facebookApp.setLabel("Facebook");
        facebookApp.setCategory("APP");
        shareApps.add(facebookApp);

        // Each loop scans every resolved activity for one kind of target, so the order of the
        // loops fixes the order of the rows. Every match adds a row, so a package with several
        // matching send activities adds several rows.
        for(ResolveInfo rInfo:resolveInfos)
        {
            if (rInfo.activityInfo.packageName.contains("whatsapp")) {

                try {
                    ShareApp wsApp=new ShareApp();
                    wsApp.setIcon(getResources().getDrawable(R.drawable.whats_share));
                    // The label is the installed app's own name. If the lookup throws, this row is
                    // skipped and the message is logged.
                    String appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(rInfo.activityInfo.packageName, 0)).toString();
                    wsApp.setLabel(appName);
                    wsApp.setActivityName(rInfo.activityInfo.name);
                    wsApp.setPackageName(rInfo.activityInfo.packageName);
                    wsApp.setCategory("APP");
                    shareApps.add(wsApp);

                } catch (Exception e) {
                    AppLogger.d(TAG,e.getMessage());
                }
            }

        }

        for(ResolveInfo rInfo:resolveInfos)
        {
            // Both the package and the activity name must match, which narrows this to the
            // composer activity.
            if ((rInfo.activityInfo.packageName.contains("twitter")) && (rInfo.activityInfo.name.contains("composer"))) {

                try {
                    AppLogger.e(TAG,"Twitter package: "+rInfo.activityInfo.packageName+", activity: "+rInfo.activityInfo.name);
                    ShareApp twApp=new ShareApp();
                    twApp.setIcon(getResources().getDrawable(R.drawable.tweet_share));
                    String appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(rInfo.activityInfo.packageName, 0)).toString();
                    twApp.setLabel(appName);
                    twApp.setActivityName(rInfo.activityInfo.name);
                    twApp.setPackageName(rInfo.activityInfo.packageName);
                    twApp.setCategory("APP");
                    shareApps.add(twApp);

                } catch (Exception e) {
                }
            }

        }

        for(ResolveInfo rInfo:resolveInfos)
        {
            if (rInfo.activityInfo.packageName.contains("com.google.android.talk")) {
                try {
                    ShareApp hangoutsApp=new ShareApp();
                    // This row uses a fixed SMS icon and label instead of the app's own label.
                    hangoutsApp.setIcon(getResources().getDrawable(R.drawable.sms_share));
                    hangoutsApp.setLabel("Send SMS");
                    hangoutsApp.setActivityName(rInfo.activityInfo.name);
                    hangoutsApp.setPackageName(rInfo.activityInfo.packageName);
                    hangoutsApp.setCategory("APP");
                    shareApps.add(hangoutsApp);

                } catch (Exception e) {
                }
            }
        }

        for(ResolveInfo rInfo:resolveInfos)
        {
            if (rInfo.activityInfo.packageName.contains("com.google.android.gm")) {
                try {
                    ShareApp gmailApp=new ShareApp();
                    gmailApp.setIcon(getResources().getDrawable(R.drawable.mail_share));
                    String appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(rInfo.activityInfo.packageName, 0)).toString();
                    gmailApp.setLabel(appName);
                    gmailApp.setActivityName(rInfo.activityInfo.name);
                    gmailApp.setPackageName(rInfo.activityInfo.packageName);
                    gmailApp.setCategory("APP");
                    shareApps.add(gmailApp);

                } catch (Exception e) {

                }
            }
        }

        // Added last, so it is always the final row, which the click listener treats as
        // copy-to-clipboard.
        ShareApp clipBoard=new ShareApp();
        clipBoard.setIcon(getResources().getDrawable(R.drawable.clipboard ));
        clipBoard.setLabel("Copy To ClipBoard");
        clipBoard.setCategory("APP");
        shareApps.add(clipBoard);

        ShareAppsAdapter shareAppsAdapter=new ShareAppsAdapter(ReferralActivity.this,shareApps);

        this.shareListView.setAdapter(shareAppsAdapter);
        this.shareListView.setOnItemClickListener(new ShareItemClickListener(ReferralActivity.this));
        // A long press on the code copies only the code, while the last share row copies the full
        // share text.
        referralCodeView.setOnLongClickListener(new CopyCodeLongClickListener(ReferralActivity.this));
        tracker = new MoEngageTracker(ReferralActivity.this);
    }

    /**
     * Builds the message from what prefs hold at this point; ReferralCodeListener builds it again
     * once the code arrives. String.replace matches literal text, not a regex, so the "$" signs
     * need no escaping. An empty stored code leaves nothing where "$TFSXXXXX$" stood.
     */
    void buildShareText() {
        shareText=prefs.getString("REFERRAL_MESSAGE","Hey, Download the ExampleCabs App on examplecabs.example/app and get ₹ rfAmnt in your wallet, FREE. Use my Referral Code $TFSXXXXX$ while registering.");
        shareText=shareText.replace("rfAmnt",prefs.getString("REFERRAL_AMOUNT", ""));
        shareText=shareText.replace("$TFSXXXXX$",prefs.getString("new_referral_code", ""));

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    }

    /**
     * Queues a request for the user's referral code. The session query is appended to the URL, so
     * the checksum header covers it. No progress dialog is created here; its error listener
     * dismisses the one made by fetchCreditStatus.
     */
    private void fetchReferralCode() {

        String url  = ApiClient.appendSessionQuery(this, AppConfig.tertiaryUrl + "/api/consumer-app/get-referral-code/", false);

        AppLogger.log(url);
        ReferralCodeRequest request = new ReferralCodeRequest(ReferralActivity.this, url, null,
                new ReferralCodeListener(ReferralActivity.this), new ReferralCodeErrorListener(ReferralActivity.this), url);

        ConsumerApp.getInstance().addToRequestQueue(request);

    }

    /**
     * Shows the progress dialog, then queues the credit-status request. The success and error
     * listeners both dismiss the dialog when the reply arrives.
     */
    private void fetchCreditStatus() {

        String url  = ApiClient.appendSessionQuery(this, AppConfig.tertiaryUrl + "/api/consumer-app/get-referrer-credit-status/", false);
        progressDialog=ProgressHud.createProgressDialog(this, "", true, false, this);
        ProgressHud.setMessage("Please Wait...");
        AppLogger.log(url);
        CreditStatusRequest request = new CreditStatusRequest(ReferralActivity.this, url, null,
                new CreditStatusListener(ReferralActivity.this), new CreditStatusErrorListener(ReferralActivity.this), url);

        ConsumerApp.getInstance().addToRequestQueue(request);

    }
    /**
     * Only ever collapses: when the list is already collapsed this does nothing.
     */
    public void showSummary(View view)
    {
        if(!summaryExpanded)
        {
            collapseShareList();
        }

    }

    public void goToHomePage(View view)
    {
        finish();
    }

    /** Collapses the share list, or slides it back into view if it is already collapsed. */
    public void slideToggleShare(View view) {

        if(!summaryExpanded) {

            collapseShareList();


        } else {
            // Starts one list height above and slides back to rest. shareLayout is made visible
            // first because the collapse hid it when it ended. The same animation runs on the
            // summary panel so both move together.
            TranslateAnimation slide = new TranslateAnimation(0, 0, -shareListView.getHeight(), 0);
            slide.setDuration(500);
            slide.setFillAfter(true);
            shareLayout.setVisibility(View.VISIBLE);
            shareListView.startAnimation(slide);
            summaryLayout.startAnimation(slide);
            summaryExpanded = false;
        }

    }

    public void collapseShareList() {


        // The flag is set before animating, so showSummary and slideToggleShare treat the list as
        // collapsed at once.
        summaryExpanded = true;

        // Moves the list up by its own height over 500 ms, and fillAfter holds it there. A 400 px
        // list ends 400 px above its place.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -shareListView.getHeight());
        slide.setDuration(500);
        slide.setFillAfter(true);
        shareListView.startAnimation(slide);
        // Set right after startAnimation but before the next frame runs the animation, so the end
        // callback still fires and hides shareLayout.
        slide.setAnimationListener(new HideAnimationListener(ReferralActivity.this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_referral, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only dismisses the dialog. The queued request stays queued, and its listener
        // still runs and dismisses the dialog again.
        progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle step from here on is forwarded to the tracker created at the end of
        // onCreate.
        tracker.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this screen view, by its local class name, each time the activity resumes.
        com.evtelin.inapp.InAppTracker.trackInAppViewName(ReferralActivity.this, getLocalClassName(), null, null, null);
        tracker.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker.onStop();
    }
}
