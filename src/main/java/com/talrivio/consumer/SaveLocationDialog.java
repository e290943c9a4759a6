/*
 * Dialog fragment for choosing where to save a favourite place: home, office, hangout, or a typed
 * other label, numbered 1 to 4. Callers set the title, button texts and a preselected type before
 * showing it. onCreateDialog then builds the view, marks the preselected radio and attaches the
 * row and button listeners. The row listeners keep selectedOption and the radio images in step
 * through selectOption. The button listeners report the outcome to the SaveLocationListener found
 * in onAttach. The address, coordinate and id fields are only stored and returned here.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.talrivio.utils.ValidationUtils;

public class SaveLocationDialog extends SherlockDialogFragment {

	public final static String TAG = SaveLocationDialog.class.getSimpleName();

	/**
	 * Implemented by the host activity or the parent fragment. onLocationSaved receives the
	 * other-address text and the option number; onCancelled2 receives the dialog.
	 */
	public interface SaveLocationListener {
		void onLocationSaved(Dialog dialog, String otherAddress, int selectedType);

		void onCancelled2(Dialog dialog);
	}

	SaveLocationListener listener;

	public String hangoutAddress;
	public String officeAddress;
	public String homeAddress;
	public String otherAddress;
    public String selectedAddress;
	/**
	 * 1 home, 2 office, 3 hangout, 4 other. selectOption relies on this value naming the radio
	 * currently drawn as checked.
	 */
	int selectedOption = 1;
	TextView titleView;
    public double latitude,longitude;
    public int favouriteId;
    EditText otherAddressInput;
	private RelativeLayout homeLayout;
	private RelativeLayout officeLayout;
	private RelativeLayout hangoutLayout;
	private RelativeLayout otherLayout;
	private ImageView homeRadio;
	private ImageView officeRadio;
	private ImageView hangoutRadio;
	private ImageView otherRadio;
	private String title;
	private String positiveText;
	private String negativeText;
	/**
	 * Empty or null means HOME. Any value other than HOME, OFFICE or HANGOUT (case ignored) is
	 * treated as a custom label for the other option.
	 */
	private String selectedType = "";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.save_location, null);
		builder.setView(view);
		// The title is set on the builder and also in the custom layout's own title view.
		builder.setTitleText(title);
		titleView = (TextView) view.findViewById(R.id.tv_fav_title);
		titleView.setText(title);
		homeRadio = (ImageView) view.findViewById(R.id.iv1);
		officeRadio = (ImageView) view.findViewById(R.id.iv2);
		hangoutRadio = (ImageView) view.findViewById(R.id.iv3);
		otherRadio = (ImageView) view.findViewById(R.id.iv4);
		otherAddressInput = (EditText) view.findViewById(R.id.et_otherFav);
		otherAddressInput.setText("");
		otherAddressInput.setEnabled(false);
		homeLayout = (RelativeLayout) view.findViewById(R.id.rl_enableHome);
		officeLayout = (RelativeLayout) view.findViewById(R.id.rl_enableOffice);
		hangoutLayout = (RelativeLayout) view.findViewById(R.id.rl_enableHangout);
		otherLayout = (RelativeLayout) view.findViewById(R.id.rl_enableOther);
		// updateRadios uses the radio views and the input found above, so it must run after those
		// lookups.
		updateRadios();
        
		homeLayout.setOnClickListener(new HomeClickListener(this));
		officeLayout.setOnClickListener(new OfficeClickListener(this));
		hangoutLayout.setOnClickListener(new HangoutClickListener(this));
		otherLayout.setOnClickListener(new OtherClickListener(this));

		// The button listeners read otherAddressInput and selectedOption when clicked, so they
		// report the state at click time, not at build time.
		builder.setPositiveButton(positiveText, new PositiveButtonListener(this));
		builder.setNegativeButton(negativeText, new NegativeButtonListener(this));
        
        // Below API 11 the title gets the same color as the divider; from API 11 on, it gets a
        // different one.
        if(Build.VERSION.SDK_INT < 11){
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		}else{
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
        
		
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is checked before the parent fragment, so if both implement the listener,
		// the activity is used. With neither, attaching throws, so the dialog cannot run without a
		// listener.
		if (activity instanceof SaveLocationListener) {
			listener = (SaveLocationListener) activity;
		} else if(getParentFragment() instanceof SaveLocationListener) {
			listener = (SaveLocationListener) getParentFragment();
		} else {
			throw new NullPointerException("Parent should implement " + SaveLocationListener.class.getSimpleName());
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}

	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}

	public void setSelectedType(String selectedType) {
		this.selectedType = selectedType;
	}

	/**
	 * Works in two steps: it first redraws the current selection's radio as open, then closes the
	 * radio for the new option and stores it. For example, going from 1 with selectOption(3) opens
	 * home and closes hangout. A value outside 1 to 4 opens the current radio but leaves
	 * selectedOption unchanged, so no radio looks selected.
	 */
	public void selectOption(int selectedOption) {
		if (this.selectedOption == 1) {
			homeRadio.setImageResource(R.drawable.radio_open);
		} else if (this.selectedOption == 2) {
			officeRadio.setImageResource(R.drawable.radio_open);
		} else if (this.selectedOption == 3) {
			hangoutRadio.setImageResource(R.drawable.radio_open);
		} else if (this.selectedOption == 4) {
			otherRadio.setImageResource(R.drawable.radio_open);
		}
		if (selectedOption == 1) {
			homeRadio.setImageResource(R.drawable.radio_closed);
			this.selectedOption = 1;
		} else if (selectedOption == 2) {
			officeRadio.setImageResource(R.drawable.radio_closed);
			this.selectedOption = 2;
		} else if (selectedOption == 3) {
			hangoutRadio.setImageResource(R.drawable.radio_closed);
			this.selectedOption = 3;
		} else if (selectedOption == 4) {
			otherRadio.setImageResource(R.drawable.radio_closed);
			this.selectedOption = 4;
		}
	}

	private void updateRadios() {
		// A null or empty type falls back to HOME.
		if (selectedType == null || selectedType.equals("")) {
			selectedType = "HOME";
		}
		if (selectedType.equalsIgnoreCase("HOME")) {
			selectedOption = 1;
			homeRadio.setImageResource(R.drawable.radio_closed);
			officeRadio.setImageResource(R.drawable.radio_open);
			hangoutRadio.setImageResource(R.drawable.radio_open);
			otherRadio.setImageResource(R.drawable.radio_open);
		} else if (selectedType.equalsIgnoreCase("OFFICE")) {
			selectedOption = 2;
			homeRadio.setImageResource(R.drawable.radio_open);
			officeRadio.setImageResource(R.drawable.radio_closed);
			hangoutRadio.setImageResource(R.drawable.radio_open);
			otherRadio.setImageResource(R.drawable.radio_open);
		} else if (selectedType.equalsIgnoreCase("HANGOUT")) {
			selectedOption = 3;
			homeRadio.setImageResource(R.drawable.radio_open);
			officeRadio.setImageResource(R.drawable.radio_open);
			hangoutRadio.setImageResource(R.drawable.radio_closed);
			otherRadio.setImageResource(R.drawable.radio_open);
		} else{
            // A custom label, such as "Gym", selects option 4 and is shown in the enabled text
            // field.
            selectedOption = 4;
			homeRadio.setImageResource(R.drawable.radio_open);
			officeRadio.setImageResource(R.drawable.radio_open);
			hangoutRadio.setImageResource(R.drawable.radio_open);
            otherRadio.setImageResource(R.drawable.radio_closed);
            // selectedOption is already 4 here, so this call opens and then recloses the same
            // radio, ending where the lines above left it.
            SaveLocationDialog.this.selectOption(4);
            otherAddressInput.setEnabled(true);
            otherAddressInput.setText(selectedType);
            ValidationUtils.isNetworkAvailable(getActivity());
        }
	}

	public void setSelectedAddress(String selectedAddress) {
		this.selectedAddress = selectedAddress;
	}
    
    public void setHomeAddress(String homeAddress){
        this.homeAddress= homeAddress;
    }
    
    public void setOfficeAddress(String officeAddress){
        this.officeAddress= officeAddress;
    }
    
    public void setHangoutAddress(String hangoutAddress){
        this.hangoutAddress= hangoutAddress;
    }
    
    public void setOtherAddress(String otherAddress){
        this.otherAddress= otherAddress;
    }

    public String getHomeAddress(){
        return homeAddress;
    }
    
    public String getOfficeAddress(){
        return officeAddress;
    }
    
    public String getHangoutAddress(){
        return hangoutAddress;
    }
    
    public String getOtherAddress(){
        return otherAddress;
    }
    
    public void setLatitude(double latitude){
        this.latitude = latitude;
    }
    
    public double getLatitude(){
        return latitude;
    }
    
    public void setLongitude(double longitude){
        this.longitude = longitude;
    }
    
    public double getLongitude(){
        return longitude;
    }
    
    public void setFavouriteId(int favouriteId){
        this.favouriteId= favouriteId;
    }
    
    public int getFavouriteId(){
        return favouriteId;
    }
	

}
