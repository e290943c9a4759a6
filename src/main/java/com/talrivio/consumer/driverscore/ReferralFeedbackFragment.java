/*
 * Builds a dialog form from a FeedbackRequest: its message, the comment hint and earlier text, and
 * one check box per TripItem option. setViewData and setBookingFeedback must be called before the
 * view is created, because onViewCreated, the title and the right button all read viewData. The
 * right button copies the ticked reasons, the comment and the booking id into the given
 * BookingFeedback and passes it to the submit listener found in onAttach. The button listener is
 * registered only between onStart and onStop.
 */
package com.talrivio.consumer.driverscore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talrivio.consumer.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Second feedback form, after a low rating: the user ticks what went wrong. The host activity or
 * parent fragment must implement FeedbackDialog.FeedbackSubmitListener.
 */
public class ReferralFeedbackFragment extends BaseDialogFragment implements BaseDialogFragment.OnDialogButtonClickListener {
    FeedbackRequest viewData;
    BookingFeedback bookingFeedback;
    FeedbackDialog.FeedbackSubmitListener submitListener;
    /**
     * Check boxes in option order. Each carries its TripItem as its tag, which is read back on
     * submit.
     */
    private final List<CheckBox> reasonViews = new ArrayList<CheckBox>();

    public void setViewData(FeedbackRequest viewData) {
        this.viewData = viewData;
    }

    public void setBookingFeedback(BookingFeedback bookingFeedback) {
        this.bookingFeedback = bookingFeedback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback_reasons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the right button is used; the left has null text and an empty handler.
        hideLeftButton();
        ((TextView) view.findViewById(R.id.tv_message)).setText(viewData.getMessage());
        EditText comment = (EditText) view.findViewById(R.id.et_comment);
        comment.setHint(viewData.getHint());
        comment.setText(viewData.getComment());
        LinearLayout list = (LinearLayout) view.findViewById(R.id.reasons_list);
        // Emptied because onViewCreated runs again when the view is rebuilt, and boxes from the
        // old layout must not be read on submit.
        reasonViews.clear();
        for (TripItem item : viewData.getOptions()) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(item.getReasonText());
            box.setTag(item);
            list.addView(box);
            reasonViews.add(box);
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The activity is checked first, then the parent fragment. With neither, attaching fails
        // at once rather than at submit.
        if (activity instanceof FeedbackDialog.FeedbackSubmitListener) {
            submitListener = (FeedbackDialog.FeedbackSubmitListener) activity;
        } else if (getParentFragment() instanceof FeedbackDialog.FeedbackSubmitListener) {
            submitListener = (FeedbackDialog.FeedbackSubmitListener) getParentFragment();
        } else {
            throw new NullPointerException("Parent should implement " + FeedbackDialog.FeedbackSubmitListener.class.getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Button clicks reach this fragment only while it is started; the listener is removed
        // again in onStop.
        setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        setListener(null);
    }

    @Override
    public String getTitle() {
        return viewData.getTitle();
    }

    @Override
    public String getLeftButtonText() {
        return null;
    }

    @Override
    public String getRightButtonText() {
        return viewData.getRightButtonText();
    }

    @Override
    public void onLeftButtonClick() {
    }

    /** Sends the rating of the first form with the ticked reasons and the comment. */
    @Override
    public void onRightButtonClick() {
        List<Integer> ids = new ArrayList<Integer>();
        List<String> texts = new ArrayList<String>();
        // Ids and texts are added together in option order, so the two lists match index by index.
        for (CheckBox box : reasonViews) {
            if (box.isChecked()) {
                TripItem item = (TripItem) box.getTag();
                ids.add(item.getReasonId());
                texts.add(item.getReasonText());
            }
        }
        String comment = ((EditText) getView().findViewById(R.id.et_comment)).getText().toString();
        bookingFeedback.setReasonIds(ids);
        bookingFeedback.setReasons(texts);
        // An empty comment is sent as null, not as an empty string.
        bookingFeedback.setComment(TextUtils.isEmpty(comment) ? null : comment);
        // The booking id is taken from the request's footer field.
        bookingFeedback.setBookingId(viewData.getFooter());
        // The class name tells the listener which form sent the feedback.
        submitListener.onFeedbackSubmitted(bookingFeedback, getDialog(), ReferralFeedbackFragment.class.getSimpleName());
    }
}
