/*
 * Hosts the account-linking screens in one frame and swaps fragments as the user moves between OTP
 * entry, login, signup, verification, password reset and the success screen. onCreate picks the
 * first screen from Intent extras. Later screens come from the public show methods and the two
 * fragment callback interfaces. Each switch begins a new FragmentTransaction, because a committed
 * transaction cannot be committed again. A Localytics session is opened and uploaded on create,
 * resume and pause, and two transitions tag an analytics event.
 */
package com.talrivio.consumer.olalinking;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.R;

public class LinkingActivity extends Activity  implements OlaLoginFragment.ForgotPasswordListener, OtpVerificationFragment.OtpVerifiedListener
{
  private FragmentTransaction transaction;
  private FragmentManager fragmentManager;
  /**
   * Each field holds the last fragment instance shown of its type. olaAccountFragment holds an
   * OlaLoginFragment and accountFragment holds an OlaSignupFragment.
   */
  private LinkedSuccessFragment olaLinkedFragment;
  private ResetPasswordFragment otpVerifiedFragment;

  private OlaLoginFragment olaAccountFragment;
  private OlaSignupFragment accountFragment;
  private OtpVerificationFragment flowFragment;
  private AccountExistsFragment existsFragment;
  private LinkingFragment userExistsFragment;
  private OtpEntryFragment defaultFragment;


  private LocalyticsSession localyticsSession;
  private SharedPreferences preferences;
  private SharedPreferences.Editor preferencesEditor;

  /**
   * Set to registration or changepassword and passed to OtpVerificationFragment under the flow
   * key.
   */
  private String flow;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_linking);

    localyticsSession = new LocalyticsSession(this);
    localyticsSession.open();
    localyticsSession.upload();

    preferences = getSharedPreferences("TFSCustomerApp", MODE_PRIVATE);
    preferencesEditor = preferences.edit();
    Intent intent = getIntent();

    fragmentManager = getFragmentManager ();
    transaction = fragmentManager.beginTransaction();

    // The extras choose the first screen in this order: is_user_exists wins, then is_email_exists,
    // otherwise OTP entry. Missing extras count as false. add is used here because the frame
    // starts empty; later switches use replace.
    if(intent.getBooleanExtra("is_user_exists", false))
    {
      userExistsFragment = LinkingFragment.newInstance(new Bundle());
      transaction.add(R.id.linking_frame, userExistsFragment);
    }
    else if(intent.getBooleanExtra("is_email_exists", false))
    {
      Bundle bundle = new Bundle();
      // This branch runs only when is_user_exists is false or absent, so that flag is always
      // copied as false.
      bundle.putBoolean("is_user_exists", intent.getBooleanExtra("is_user_exists", false));
      bundle.putBoolean("is_email_exists", intent.getBooleanExtra("is_email_exists", false));
      bundle.putBoolean("is_mobile_exists", intent.getBooleanExtra("is_mobile_exists", false));
      existsFragment = AccountExistsFragment.newInstance(bundle);
      transaction.add(R.id.linking_frame, existsFragment);
    }
    else
    {
      defaultFragment = OtpEntryFragment.newInstance(new Bundle());
      transaction.add(R.id.linking_frame, defaultFragment);
    }
    transaction.commit();
  }

  @Override
  protected void onResume ()
  {
    super.onResume();
    localyticsSession.open();
    localyticsSession.upload();
  }

  @Override
  protected void onPause ()
  {
    super.onPause();
    localyticsSession.open();
    localyticsSession.upload();
  }

  /**
   * Shows the same success screen as showOlaCreated but tags ola_account_linked instead.
   */
  @Override
  public void onOtpVerified()
  {
    tagEvent("ola_account_linked");
    transaction = fragmentManager.beginTransaction();
    olaLinkedFragment = LinkedSuccessFragment.newInstance(new Bundle());
    transaction.replace(R.id.linking_frame, olaLinkedFragment);
    transaction.commit();
  }

  @Override
  public void onOtpVerifiedWithToken(String token, String mobileNumber)
  {
    showOtpVerified(token, mobileNumber);
  }

  /**
   * Only onForgotPasswordRequested adds to the back stack, so Back first pops the reset screen.
   * Otherwise the default Activity handling runs, which finishes the activity.
   */
  @Override
  public void onBackPressed()
  {
    if (fragmentManager.getBackStackEntryCount() > 0)
    {
      fragmentManager.popBackStack();
    }
    else
      super.onBackPressed();
  }

  /**
   * Opens OTP verification with no flow argument, unlike the registration and change-password
   * variants.
   */
  public void showLoginFragment()
  {
    transaction = fragmentManager.beginTransaction();
    flowFragment = OtpVerificationFragment.newInstance(new Bundle());
    transaction.replace(R.id.linking_frame, flowFragment);
    transaction.commit();
  }

  public void showRegistrationFlow()
  {
    flow = "registration";
    Bundle bundle = new Bundle();
    bundle.putString("flow", flow);
    transaction = fragmentManager.beginTransaction();
    flowFragment = OtpVerificationFragment.newInstance(bundle);
    transaction.replace(R.id.linking_frame, flowFragment);
    transaction.commit();
  }

  public void showOlaAccountFragment()
  {
    Bundle bundle = new Bundle();
    transaction = fragmentManager.beginTransaction();
    olaAccountFragment = OlaLoginFragment.newInstance(new Bundle());
    transaction.replace(R.id.linking_frame, olaAccountFragment);
    transaction.commit();
  }

  public void showOlaCreated()
  {
    tagEvent("ola_account_created");
    transaction = fragmentManager.beginTransaction();
    olaLinkedFragment = LinkedSuccessFragment.newInstance(new Bundle());
    transaction.replace(R.id.linking_frame, olaLinkedFragment);
    transaction.commit();
  }

  /**
   * The reset screen gets otpverified true plus the token and number. showChangePasswordFlow
   * passes its token under the verificationId key instead.
   */
  public void showOtpVerified(String token, String mobileNumber)
  {
    Bundle bundle = new Bundle();
    bundle.putBoolean("otpverified", true);
    bundle.putString("token" , token);
    bundle.putString("mobileNumber", mobileNumber );
    transaction = fragmentManager.beginTransaction();
    otpVerifiedFragment = ResetPasswordFragment.newInstance(bundle);
    transaction.replace(R.id.linking_frame, otpVerifiedFragment);
    transaction.commit();
  }

  public void showAccountFragment()
  {
    transaction = fragmentManager.beginTransaction();
    accountFragment = OlaSignupFragment.newInstance(new Bundle());
    transaction.replace(R.id.linking_frame, accountFragment);
    transaction.commit();
  }

  public void showChangePasswordFlow(String phoneNumber, String token)
  {
    flow = "changepassword";
    Bundle bundle = new Bundle();
    bundle.putString("flow", flow);
    bundle.putString("mobileNumber", phoneNumber);
    bundle.putString("verificationId", token);
    transaction = fragmentManager.beginTransaction();
    flowFragment = OtpVerificationFragment.newInstance(bundle);
    transaction.replace(R.id.linking_frame, flowFragment);
    transaction.commit();
  }

  /**
   * Opens the reset screen with a null arguments bundle and puts it on the back stack, so Back
   * returns to the screen shown before it.
   */
  @Override
  public void onForgotPasswordRequested (String contact)
  {
    transaction = fragmentManager.beginTransaction();
    otpVerifiedFragment = ResetPasswordFragment.newInstance(null);
    transaction.replace(R.id.linking_frame, otpVerifiedFragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Records a named event in the Localytics session opened in onCreate, so it must not be called
   * before onCreate.
   */
  public void tagEvent(String event)
  {
    localyticsSession.tagEvent(event);
  }
}
