/*
 * Vertical layout that turns the hint of its single EditText into a label shown above it. The
 * constructor builds the label from styled attributes and adds it first. addView then binds the
 * EditText and attaches a text watcher and a focus listener, and both of them call
 * updateLabelState. That method shows the label while the field has text or focus and hides it
 * otherwise.
 */
package com.talrivio.consumer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.consumer.R;

public class FloatLabelLayout extends LinearLayout {

    private Interpolator interpolator;

    EditText editText;
    TextView label;
    CharSequence hint;


    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelLayout);
        // Styleable indexes used: 0 text appearance, 1 left, 2 right, 3 top and 4 bottom padding,
        // 5 hint. Padding defaults are 3, 4, 3 and 2 dp.
        int paddingLeft = a.getDimensionPixelSize(1, dpToPx(3f));
        int paddingTop = a.getDimensionPixelSize(3, dpToPx(4f));
        int paddingRight = a.getDimensionPixelSize(2, dpToPx(3f));
        int paddingBottom = a.getDimensionPixelSize(4, dpToPx(2f));
        hint = a.getText(5);

        label = new TextView(context);
        label.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        label.setVisibility(INVISIBLE);
        label.setText(hint);

        // The pivot sits at the top-left corner, so scaling grows the label from that corner
        // rather than from its centre.
        ViewCompat.setPivotX(label, 0f);
        ViewCompat.setPivotY(label, 0f);

        label.setTextAppearance(context, a.getResourceId(0, android.R.style.TextAppearance_Small));

        a.recycle();

        // The label is added before any XML child, so in this vertical layout it sits above the
        // EditText.
        addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int interpolatorResId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // We're running on Lollipop or higher, so we can use the 'fast_out_slow' interpolator
            interpolatorResId = android.R.interpolator.fast_out_slow_in;
        } else {
            // We're running on something older, so lets use 'decelerate' instead as it's similar
            interpolatorResId = android.R.anim.decelerate_interpolator;
        }
        interpolator = AnimationUtils.loadInterpolator(context, interpolatorResId);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Check that our child is an EditText
        if (child instanceof EditText) {
            // Bind to the EditText
            bindEditText((EditText) child);
        }
        // Now let the normal addView stuff happen
        super.addView(child, index, params);
    }

    private void bindEditText(EditText editText) {
        if (this.editText != null) {
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }
        this.editText = editText;
        // The first state is applied without animation, so a field that already has text shows its
        // label at once.
        updateLabelState(false);
        // Add a TextWatcher so that we know when the text input has changed
        this.editText.addTextChangedListener(new LabelTextWatcher(this));
        // We also want to know when the focus changes so that we can animate the label
        this.editText.setOnFocusChangeListener(new FloatLabelFocusListener(this));

        // The layout's hint attribute wins, and the EditText's own hint is used only when that
        // attribute is empty.
        if (TextUtils.isEmpty(hint)) {
            setHint(this.editText.getHint());
        }
    }

    /**
     * Needs a bound EditText before it is called. The visibility checks keep it from restarting an
     * animation on a label that is already in the wanted state.
     */
    public void updateLabelState(boolean animate) {
        final boolean hasText = !TextUtils.isEmpty(editText.getText());
        final boolean isFocused = editText.isFocused();
        label.setActivated(isFocused);
        if (hasText || isFocused) {
            if (label.getVisibility() != VISIBLE) {
                showLabel(animate);
            }
        } else {
            if (label.getVisibility() == VISIBLE) {
                hideLabel(animate);
            }
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        label.setText(hint);
    }

    private void showLabel(boolean animate) {
        if (animate) {
            label.setVisibility(VISIBLE);
            // The label starts one label-height lower and scaled to the field's text size, then
            // shrinks to 1 while sliding up over 150 ms. For example, 18 px text over a 12 px
            // label gives a scale of 1.5.
            ViewCompat.setTranslationY(label, label.getHeight());
            final float scaleY = editText.getTextSize() / label.getTextSize();
            ViewCompat.setScaleX(label, scaleY);
            ViewCompat.setScaleY(label, scaleY);
            ViewCompat.animate(label)
                    .translationY(0f)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(150)
                    .setListener(null)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            label.setVisibility(VISIBLE);
        }
        // The label now carries the hint, so the field's own hint is cleared to avoid showing it
        // twice.
        editText.setHint(null);
    }

    private void hideLabel(boolean animate) {
        if (animate) {
            // Reverse of showLabel: from normal size and position the label slides down and grows
            // to the field's text size. LabelAnimationEndListener hides it and restores the hint
            // once the animation ends.
            final float scaleY = editText.getTextSize() / label.getTextSize();
            ViewCompat.setScaleX(label, 1f);
            ViewCompat.setScaleY(label, 1f);
            ViewCompat.setTranslationY(label, 0f);
            ViewCompat.animate(label)
                    .translationY(label.getHeight())
                    .setDuration(150)
                    .scaleX(scaleY)
                    .scaleY(scaleY)
                    .setListener(new LabelAnimationEndListener(this))
                    .setInterpolator(interpolator)
                    .start();
        } else {
            // It's not animating so just hide the label
            label.setVisibility(INVISIBLE);
            // Show the hint (we hide it on show)
            editText.setHint(hint);
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates, e.g. 3 dp at density 2.0 gives
     * 6.
     */
    private int dpToPx(float dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics());
    }

}
