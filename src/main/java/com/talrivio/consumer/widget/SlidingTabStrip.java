/*
 * Draws a coloured bar under the selected child tab of a horizontal LinearLayout and slides it
 * between tabs as pages scroll. onPageScrolled records the current position and the fraction
 * scrolled toward the next tab, then invalidates. onDraw reads those two fields and takes colours
 * from the custom colorizer when one is set, otherwise from the built-in palette. Between two tabs
 * it interpolates the bar's edges and colour toward the next tab. The colour setters clear any
 * custom colorizer, so the palette is used from then on.
 */
package com.talrivio.consumer.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.VehicleSelectionItem;

import java.util.List;

class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final byte DEFAULT_SELECTED_INDICATOR_COLOR_ALPHA = 0x26;
    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 0;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private final float indicatorHeightFraction;
    private final int minIndicatorWidth;
    private final int tabMinWidth;
    private final int selectedIndicatorColor;
    private final Paint selectedIndicatorPaint;
    private final Paint dividerPaint;
    private final Paint indicatorPaint;
    private final TabColorPalette tabColors;
    private VehicleSelectionSlidingTabLayout.TabColorizer tabColorizer;
    private List<VehicleSelectionItem> vehicleItems;
    private int selectedPosition;
    private float selectionOffset;
    private Paint mPaint;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this line the indicator would never
        // be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // With resolveRefs set to true, a theme reference is followed through, so outValue.data
        // holds the final colour value.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // Keeps the red, green and blue of the theme foreground and replaces only its alpha.
        selectedIndicatorColor = withAlpha(themeForegroundColor,
                DEFAULT_SELECTED_INDICATOR_COLOR_ALPHA);
        tabColors = new TabColorPalette();
        // With a single entry, getIndicatorColor returns this colour for every position through
        // its modulo.
        tabColors.setColors(new int[]{0xFFFFDA3D});
        tabColors.setDividerColorsList(
                withAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

        // The dip constant is 0, so this width is 0 px at any density.
        minIndicatorWidth = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
        selectedIndicatorPaint.setColor(selectedIndicatorColor);
        // 100 dp in pixels, for example 200 px at density 2.0.
        tabMinWidth = (int) (100 * density);

        indicatorPaint = new Paint();

        this.indicatorHeightFraction = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();


        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(getResources().getDimension(R.dimen.selector_car_name));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * The array must hold at least one colour, because getIndicatorColor takes the position modulo
     * its length.
     */
    void setSelectedIndicatorColors(int... colors) {
        tabColorizer = null;
        tabColors.setColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        tabColorizer = null;
        tabColors.setDividerColorsList(colors);
        invalidate();
    }

    /**
     * onDraw treats positionOffset as the fraction of the way from position toward position + 1,
     * and blends only when it is above zero.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    public void setVehicleItems(List<VehicleSelectionItem> vehicleItems) {
        this.vehicleItems = vehicleItems;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, indicatorHeightFraction), 1f) * height);
        // The local shadows the field, so the rest of onDraw uses the custom colorizer if present
        // and the palette otherwise.
        final VehicleSelectionSlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer!= null ? this.tabColorizer : tabColors;
        if (childCount > 0) {
            // Requires the view's context to be an Activity, or this cast throws
            // ClassCastException.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth;
            // Display.getSize only exists from API 13, so older devices read the width through
            // getWidth.
            if (Build.VERSION.SDK_INT < 13) {
                screenWidth = display.getWidth();
            } else {
                screenWidth = size.x;
            }
            int screenHeight = size.y;

            int tab_width = screenWidth / 5;
            int roundTabWidth = tab_width - (int) Math.round(tab_width * 0.02);

            // getChildAt returns null for a position outside the children, and in that case no bar
            // is drawn.
            View selectedTitle = getChildAt(selectedPosition);
            if (selectedTitle != null) {
                int left;
                // The first tab keeps its own left edge, later tabs are inset 10 px, and every
                // right edge is extended by 6 px.
                if (selectedPosition == 0) {
                    left = selectedTitle.getLeft();
                } else {
                    left = selectedTitle.getLeft() + 10;
                }
                int right = selectedTitle.getRight() + 6;
                int color = tabColorizer.getIndicatorColor(selectedPosition);

                // Needs a following child, so the last tab never blends and the bar stays under
                // it.
                if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                    AppLogger.log(selectionOffset + "");
                    int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                    // With the default one-colour palette the two colours are always equal, so no
                    // blending happens.
                    if (color != nextColor) {
                        // The ratio weights nextColor, so at offset 0.25 the result is 25% next
                        // colour and 75% current colour.
                        color = blendColors(nextColor, color, selectionOffset);
                    }
                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // The next tab is never the first, so it always has the 10 px inset.
                    int nextLeft = nextTitle.getLeft() + 10;
                    int nextRight = nextTitle.getRight() + 6;

                    // Linear interpolation, for example left 10, nextLeft 230 and offset 0.5 give
                    // 120, truncated toward zero by the cast.
                    left = (int) (selectionOffset * nextLeft + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextRight + (1.0f - selectionOffset) * right);
                }


                indicatorPaint.setColor(color);
                RectF ff = new RectF();
                ff.left = left;
                // The bar is a fixed 10 px tall, sits at the bottom of the strip, and has square
                // corners because both radii are 0.
                ff.top = height - 10;
                ff.right = right;
                ff.bottom = height;

                canvas.drawRoundRect(ff, 0, 0, indicatorPaint);
            }

        }
    }

    /**
     * The byte alpha is widened to an int, and the two alpha constants are both positive, so they
     * pass through unchanged.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes each channel separately, for example red 200 and 100 at ratio 0.25 give 125. Color.rgb
     * makes the result fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Default colorizer. Indicator colours repeat by position, so with three colours position 4
     * gets colors[1].
     */
    private static class TabColorPalette implements VehicleSelectionSlidingTabLayout.TabColorizer {

        private int[] colors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

        void setDividerColorsList(int... colors) {
            dividerColors = colors;
        }

    }
}
