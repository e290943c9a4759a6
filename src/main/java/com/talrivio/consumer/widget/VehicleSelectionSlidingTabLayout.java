/*
 * Horizontally scrolling row of vehicle tabs kept in step with a ViewPager. setViewPager installs
 * an internal page listener and builds one tab per adapter item into a SlidingTabStrip; each tab
 * shows the vehicle's name, ETA text and icon. As the pager moves, the listener forwards the
 * scroll to the strip and scrolls the row to follow. Once scrolling settles, it dims every icon
 * but the current one. Each event is then passed on to the listener set with
 * setOnPageChangeListener, and tab clicks move the pager.
 */
package com.talrivio.consumer.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talrivio.consumer.MainMapActivity;
import com.talrivio.consumer.R;
import com.talrivio.consumer.adapters.VehiclePagerAdapter;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.AppPreferences;
import com.talrivio.consumer.model.VehicleSelectionItem;

import java.util.List;

public class VehicleSelectionSlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * Left inset kept before a selected tab when scrolling: 24 dp, so 72 px at density 3.
     */
    private final int tabPaddingPx;
    private int tabViewResId;
    private int tabTextResId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final SlidingTabStrip tabStrip;
    private int selectedTab = 0;

    public VehicleSelectionSlidingTabLayout(Context context) {
        this(context, null);
    }

    public VehicleSelectionSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleSelectionSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width when the tabs are
        // narrower than it.
        setFillViewport(true);

        // draw the icons in the grid  
        tabPaddingPx = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setDividerColors(getResources().getColor(android.R.color.transparent));
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCustomTabView(int resId, int textResId) {
        tabViewResId = resId;
        tabTextResId = textResId;
    }

    /**
     * Replaces any page listener already set on the pager. The pager's adapter must be a
     * VehiclePagerAdapter before this is called, since populateTabStrip casts it.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            populateTabStrip();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void populateTabStrip() {
        final VehiclePagerAdapter adapter = (VehiclePagerAdapter) viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();
        // Rebuilds every tab from scratch; VehicleSelectionView calls this when the set of
        // vehicles changes.
        tabStrip.removeAllViews();
        tabStrip.setVehicleItems(adapter.getVehicles());
        Display display = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        int width, height;
        // Display.getSize is unavailable before API 13, so the deprecated width and height getters
        // are used there.
        if (Build.VERSION.SDK_INT < 13) {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        } else {
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        int numberOfItems = adapter.getCount();
        AppLogger.log("count:" + numberOfItems);

        double x = width * 0.02;
        int margin = (int) (Math.round(x));

        for (int i = 0; i < numberOfItems; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_vehicle_type, null);
            populateTab(adapter, i, view);
            ViewGroup.LayoutParams params;
            // show all tabs when there are fewer than six, otherwise five per screen width
            int viewWidth = numberOfItems < 6 ? width / numberOfItems : width / 5;
            params = new ViewGroup.LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
            view.setPadding(0, 0, 0, 0);

            view.setOnClickListener(tabClickListener);
            tabStrip.addView(view, params);
        }
        // Applies the current-tab dimming to the new tabs right away instead of waiting for a
        // scroll to settle.
        updateTabIcons(viewPager.getCurrentItem());
    }

    /**
     * Refreshes the existing tab views in place, matching list position to strip child. It assumes
     * the strip already holds a tab at each index. indexOf returns the first equal item, so
     * duplicates all update that first index.
     */
    public void populateTabViews(List<VehicleSelectionItem> vehicles) {
        VehiclePagerAdapter adapter = (VehiclePagerAdapter) viewPager.getAdapter();
        for (VehicleSelectionItem item : vehicles) {
            int index = vehicles.indexOf(item);
            View view = tabStrip.getChildAt(index);
            populateTab(adapter, index, view);
        }
    }

    private void populateTab(VehiclePagerAdapter adapter, final int position, View view) {
        TextView tvEta = (TextView) view.findViewById(R.id.tv_eta);
        ImageView imIcon = (ImageView) view.findViewById(R.id.im_vehicle_icon);
        TextView tvname = (TextView) view.findViewById(R.id.tv_vehicle_name);
        View devider = view.findViewById(R.id.devider);
        tvname.setText(adapter.getVehicleName(position));

        // The context must be MainMapActivity, and while it is loading the ETA text is hidden.
        if (((MainMapActivity) getContext()).isLoading) {
            tvEta.setVisibility(View.INVISIBLE);
        } else {
            tvEta.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            devider.setVisibility(INVISIBLE);
        }

        String text = adapter.getEtaMessage(position);

        // With no ETA message, the text falls back in order: "No Cabs" for a vehicle named Nano,
        // then a text saved in preferences, then a string resource.
        if (null != text) {
            tvEta.setText(text);
        } else {
            AppPreferences appPreferences = new AppPreferences();
            AppLogger.log("Vehicle Name " + adapter.getVehicleName(position));
            String msg = "";
            if (adapter.getVehicleName(position).equalsIgnoreCase("Nano")) {
                msg = "No Cabs";
            } else if (appPreferences.hasNoCabsVehicleViewText()) {
                msg = appPreferences.getNoCabsVehicleViewText();
            } else {
                msg = getContext().getString(R.string.no_cabs_on_vehicle_view);
            }
            tvEta.setText(msg);
        }
        // Picasso shows the placeholder until the icon URL loads.
        Picasso.with(getContext()).load(adapter.getVehicleIconUrl(position))
                .placeholder(R.drawable.placeholder_vehicle)
                .into(imIcon);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indexes, including any call made before tabs exist, are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Every tab except the first at rest is placed tabPaddingPx from the left edge, so
            // part of the previous tab stays visible. For example, a tab at left 432 with 72 px
            // padding scrolls to 360.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= tabPaddingPx;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * The current tab's icon is fully opaque; the others get 128 of 255, about half.
     */
    private void updateTabIcons(int currentItem) {
        AppLogger.log("called");
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ImageView imIcon = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.im_vehicle_icon);
            if (currentItem == i) {
                setIconAlpha(255, imIcon);
            } else {
                setIconAlpha(128, imIcon);
            }
        }
    }

    @SuppressLint("NewApi")
    private void setIconAlpha(int alpha, ImageView imIcon) {
        // ImageView.setImageAlpha exists from API 16; older devices use the deprecated
        // setAlpha(int).
        if (Build.VERSION.SDK_INT < 16) {
            imIcon.setAlpha(alpha);
        } else {
            imIcon.setImageAlpha(alpha);
        }
    }

    public interface TabColorizer {

        public int getIndicatorColor(int position);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Last state from onPageScrollStateChanged, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Adds the fraction of the way to the next page, in pixels of the current tab, so the
            // row scrolls smoothly between tabs. For example, an offset of 0.5 on a 216 px tab
            // gives 108.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppLogger.log(state + "");
            scrollState = state;
            // Icons are re-dimmed only once the pager settles, not during a drag.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateTabIcons(viewPager.getCurrentItem());
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }

        }

        @Override
        public void onPageSelected(int position) {
            // When no scroll is under way, the strip and the row are snapped to the new page here.
            // During a drag or a settle, onPageScrolled already moves them.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index by identity among the strip's children.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    AppLogger.log("@@@@@@@@@@@@" + i + "--tab_position--" + selectedTab);
                    // A click on the tab currently shown by the pager goes to
                    // MainMapActivity.selectVehicle. Any other click only moves the pager.
                    if (viewPager.getCurrentItem() == i) {
                        ((MainMapActivity) getContext()).selectVehicle(i);
                    }
                    selectedTab = i;
                    // Smooth-scrolls to the tab; the page listener then updates the row and the
                    // icons.
                    viewPager.setCurrentItem(i, true);
                    return;
                }
            }
        }
    }
}
