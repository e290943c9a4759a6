/*
 * Full-screen feedback dialog for one trip, filled from a FeedbackRequest that setRequest must
 * supply before the view is created. onViewCreated shows the message, hint and trip details, with
 * the date and time reformatted. onAttach finds the FeedbackSubmitListener, and onStart registers
 * this dialog as its own button listener. The right button or the keyboard GO action calls submit,
 * which checks the rating and passes a BookingFeedback to that listener.
 */
package com.talrivio.consumer.driverscore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivio.consumer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FeedbackDialog extends BaseDialogFragment implements BaseDialogFragment.OnDialogButtonClickListener {

    public static final String DIALOG_TAG = FeedbackDialog.class.getSimpleName();


    /**
     * Receives the submitted feedback; set in onAttach from the activity or the parent fragment.
     */
    FeedbackSubmitListener listener2;

    FeedbackRequest request;

    public interface FeedbackSubmitListener {
        void onFeedbackSubmitted(BookingFeedback request, Dialog context, String tag);
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback, container, false);
	}


    private TextView tripIdView;
    private TextView tripDateView;
    private TextView tripTimeView;
    private TextView pickupView;
    private TextView dropView;
    private TextView fareView;
    private TextView driverNameView;
    private TextView cabNumberView;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The left button is hidden because getLeftButtonText returns null and onLeftButtonClick
        // does nothing.
        hideLeftButton();
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(request.getMessage());
        EditText text = (EditText) view.findViewById(R.id.et_comment);
        text.setHint(request.getHint());
        tripIdView = (TextView) view.findViewById(R.id.txt_trip_id);
        tripDateView = (TextView) view.findViewById(R.id.txt_trip_date);
        tripTimeView = (TextView) view.findViewById(R.id.txt_trip_time);
        pickupView = (TextView) view.findViewById(R.id.txt_pickup_location);
        dropView = (TextView) view.findViewById(R.id.txt_drop_location);
        fareView = (TextView) view.findViewById(R.id.txt_fare_text);
        driverNameView = (TextView) view.findViewById(R.id.txt_drivername);
        cabNumberView = (TextView) view.findViewById(R.id.txt_cabno);

        // Every trip field comes from request.getTrip(), so the request needs a TripDetails.
        tripIdView.setText(request.getTrip().bookingId);
        tripDateView.setText(formatDate(request.getTrip().pickupDate));
        tripTimeView.setText(formatTime(request.getTrip().pickupTime));
        pickupView.setText(request.getTrip().pickupArea);
        dropView.setText(request.getTrip().dropArea);
        // A fare of 250 shows as "Fare: 250/-".
        fareView.setText(  "Fare: " + request.getTrip().fare + "/-");
        driverNameView.setText(request.getTrip().driverName);
        cabNumberView.setText(request.getTrip().vehicleNumber);

        // Submits the feedback from the keyboard action
        text.setOnEditorActionListener(new SubmitOnEnterListener(this));
	}

    /*
     * Utility methods to format the trip's date and time strings for display
     */
    public String formatDate(String date) {
        // Any failure to parse leaves this empty string as the result.
        String dateText = "";
        SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date tripDate = inputFormatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(tripDate);
            String ordinal = ordinalSuffix(cal.get(Calendar.DATE));
            // The suffix is quoted so SimpleDateFormat prints it as literal text and does not read
            // letters such as s or d as pattern letters; day 2 gives "2nd" followed by the short
            // month and the two-digit year.
            SimpleDateFormat parsedDate = new SimpleDateFormat("d'" + ordinal + "' MMM yy");
            dateText = parsedDate.format(tripDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateText;
    }

    public String formatTime(String time) {
        // Drops the seconds, so "18:05:30" becomes "18:05"; text that fails to parse gives an
        // empty string.
        String timeText = "";
        SimpleDateFormat inputFormatter = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat parsedDate = new SimpleDateFormat("HH:mm");

        try {
            Date tripDate = inputFormatter.parse(time);
            timeText = parsedDate.format(tripDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timeText;
    }

    private String ordinalSuffix(int day) {
        String ordinal;
        // 11 to 13 are checked first because day % 10 alone would give "11st", "12nd" and "13rd";
        // 21 gives "st", 22 "nd", 31 "st".
        if (day >= 11 && day <= 13){
            ordinal = "th";
        }else{
            switch (day % 10) {
                case 1:
                    ordinal = "st";
                    break;
                case 2:
                    ordinal = "nd";
                    break;
                case 3:
                    ordinal = "rd";
                    break;
                default:
                    ordinal = "th";
                    break;
            }
        }
        return ordinal;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        // The activity is checked before the parent fragment, and with neither implementing the
        // interface the dialog cannot attach.
        if (activity instanceof FeedbackSubmitListener) {
            this.listener2 = (FeedbackSubmitListener) activity;
        } else if (getParentFragment() instanceof FeedbackSubmitListener) { // This will be the case if this Dialog is being used in a Fragment
            this.listener2 = (FeedbackSubmitListener) getParentFragment();
        } else {
            throw new NullPointerException("Parent should implement " + FeedbackSubmitListener.class.getSimpleName());
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Window size and cancelability can be set only once the dialog exists, which is why this
		// is done in onStart; being not cancelable, it closes only from code.
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getDialog().setCancelable(false);
		// Registering in onStart and clearing in onStop means button clicks, which start in
		// onResume, always find this dialog as the listener.
		setListener(this);
	}

    @Override
    public void onStop() {
        super.onStop();
        setListener(null);
    }

    public void setRequest(FeedbackRequest r){
        this.request = r;
    }

    public FeedbackRequest getRequest() {
        return this.request;
    }

    @Override
    public String getTitle() {
        return request.getTitle();
    }

    @Override
    public String getLeftButtonText() {
        return null;
    }

    @Override
    public String getRightButtonText() {
        return request.getRightButtonText();
    }

    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onRightButtonClick() {
        AppLogger.log("::Submit clicked::");
        submit();
    }

    final void submit() {
        BookingFeedback f = new BookingFeedback();

        RatingBar rb = (RatingBar) getView().findViewById(R.id.rating_bar);

        EditText et = (EditText) getView().findViewById(R.id.et_comment);

        final String comment = et.getText().toString();
        final float ratingx = rb.getRating();
        // A rating of 0 means no star was chosen, so the user gets a toast and nothing is
        // submitted.
        if (ratingx == 0) {
            Toast.makeText(getActivity(), "Please select your rating.", Toast.LENGTH_LONG).show();
            return;
        }
        // Half-star ratings round up, so 3.5 becomes 4.
        f.setRating(Math.round(ratingx));

        // An empty comment leaves the feedback's comment null.
        if (!TextUtils.isEmpty(comment)) {
            f.setComment(comment);
        }
        // The booking id sent is the request's footer, not the trip's bookingId field.
        f.setBookingId(getRequest().getFooter());
        listener2.onFeedbackSubmitted(f, getDialog(), FeedbackDialog.class.getSimpleName());
    }

}
