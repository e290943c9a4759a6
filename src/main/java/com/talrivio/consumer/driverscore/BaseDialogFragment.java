/*
 * Base for no-title dialog fragments whose layout holds a title view and two buttons with fixed
 * ids. Subclasses supply the title and button texts through the abstract getters, and
 * onViewCreated applies whichever are non-null. Buttons take clicks only between onResume and
 * onPause, and onClick routes each one to the listener given by setListener. The attached flag is
 * true between onAttach and onDetach.
 */
package com.talrivio.consumer.driverscore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivio.consumer.R;

public abstract class BaseDialogFragment extends  DialogFragment implements View.OnClickListener {

	public static final String TAG = BaseDialogFragment.class.getSimpleName();
	OnDialogButtonClickListener listener;
	private Button leftButton;
	private Button rightButton;
	private boolean attached;

	public boolean isAttached() {
		return attached;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, such as the listener and any subclass state, when
		// the activity is recreated on a configuration change.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Remove default Dialog Title... NOTE: (requestFeature needs to be called before setContentView)
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setListener(OnDialogButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Dialog title
		if (getTitle() != null) {
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
			tvTitle.setText(getTitle());
		}

		//Buttons
		leftButton = (Button) view.findViewById(R.id.dialog_button_left);
		rightButton = (Button) view.findViewById(R.id.dialog_button_right);

		// A null text leaves the label the layout gives the button.
		if (getRightButtonText() != null) {
			rightButton.setText(getRightButtonText());
		}

		if (getLeftButtonText() != null) {
			leftButton.setText(getLeftButtonText());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clicks are wired only while resumed, so a tap during pause or teardown reaches no
		// listener.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		leftButton.setOnClickListener(null);
		rightButton.setOnClickListener(null);
	}

	public abstract String getTitle();

	public abstract String getLeftButtonText();

	public abstract String getRightButtonText();


	public void hideLeftButton() {
		leftButton.setVisibility(View.GONE);
	}

	// Hide Keyboard, call when needed
	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a check, so it must be set before the buttons are
		// clickable; FeedbackDialog sets itself in onStart, which runs before onResume.
		switch (v.getId()) {
			case R.id.dialog_button_left:
				AppLogger.log("::Left button clicked::");
				listener.onLeftButtonClick();
				break;
			case R.id.dialog_button_right:
				AppLogger.log("::Right button clicked::");
				listener.onRightButtonClick();
				break;
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;

	}

	/**
	 * Receives the two button clicks that onClick matches by view id.
	 */
	public interface OnDialogButtonClickListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}

}
