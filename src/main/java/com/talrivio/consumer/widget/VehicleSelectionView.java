/*
 * Vehicle picker built from a layout holding a ViewPager and a VehicleSelectionSlidingTabLayout.
 * After inflation it gives the pager an empty VehiclePagerAdapter and links the tab layout, which
 * forwards page events back here. setItems and replaceItems load a vehicle list, pick the default
 * vehicle, report it through the listener and move the pager to it. When the pager settles, the
 * position is reported. setListener must be called before a list is loaded, since that path reads
 * the listener without a null check.
 */
package com.talrivio.consumer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.talrivio.consumer.R;
import com.talrivio.consumer.adapters.VehiclePagerAdapter;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleSelectionView extends FrameLayout implements ViewPager.OnPageChangeListener {


    VehiclePagerAdapter adapter;
    VehicleSelectionSlidingTabLayout tabLayout;
    ViewPager pager;
    VehicleSelectionListener listener;
    Context context;
    View rootView;
    private Vehicle selectedVehicle;

    public void setSelectedVehicle(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }

    public VehicleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout preview in the editor skips inflation, and onFinishInflate skips its lookups
        // for the same reason.
        if (!isInEditMode()) {
            inflateLayout(context, attrs);
        }
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_vehicle_type_selection, this);
    }

    public void setItems(List<VehicleSelectionItem> items) {
        if (null != items) {
            // Computed before setVehicles, because it compares the new list with the one the
            // adapter still holds.
            boolean shouldRepopulate = needsRepopulate(items);
            adapter.setVehicles(items);
            AppLogger.log("shouldRepopulateString" + shouldRepopulate);
            // For example, old types [A, B] and new [A, B] only refresh the tab texts and icons.
            // New [A, C] or [A, B, C] rebuilds every tab and resets the selection to the default.
            if (shouldRepopulate) {
                Vehicle selectedVehicle = findDefaultVehicle(items);
                listener.onVehicleSelected(selectedVehicle);
                if (items.size() > 0) {
                    pager.setCurrentItem(indexOfVehicle(items, selectedVehicle));
                }
                tabLayout.populateTabStrip();
            } else {
                tabLayout.populateTabViews(items);
            }
        }
    }

    /**
     * Does the same as a rebuild in setItems, without first comparing against the current list.
     */
    public void replaceItems(List<VehicleSelectionItem> items) {
        if (null != items) {
            adapter.setVehicles(items);
            Vehicle selectedVehicle = findDefaultVehicle(items);
            listener.onVehicleSelected(selectedVehicle);
            if (items.size() > 0) {
                pager.setCurrentItem(indexOfVehicle(items, selectedVehicle));
            }
            tabLayout.populateTabStrip();
        }
    }

    public void setContext(Context context) {

        this.context = context;
    }

    private Vehicle findDefaultVehicle(List<VehicleSelectionItem> items) {
        Vehicle selected = null;
        for (VehicleSelectionItem item : items) {
            // The first item marked default wins.
            if (item.getVehicleType().isDefault()) {
                return item.getVehicleType();
            }
        }
        if (items.size() > 0) {
            // fall back to the first one if nothing is marked as default.
            selected = items.get(0).getVehicleType();
        } else {
            // An empty list is recorded in Crashlytics as a non-fatal exception and null is
            // returned, so the listener can receive a null vehicle.
            try {
                throw new NullPointerException("Selected vehicle type is null");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return selected;
    }

    private boolean needsRepopulate(List<VehicleSelectionItem> items) {
        List<VehicleSelectionItem> currentItems = adapter.getVehicles();
        if (currentItems.size() == items.size()) {
            for (VehicleSelectionItem item : currentItems) {
                // Pairs items by position. indexOf gives the first equal item, so with duplicates
                // the comparison uses that earlier index.
                if (!item.getVehicleType().equals(items.get(currentItems.indexOf(item)).getVehicleType())) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            tabLayout = (VehicleSelectionSlidingTabLayout) rootView.findViewById(R.id.slider);
            adapter = new VehiclePagerAdapter(getContext(), new ArrayList<VehicleSelectionItem>());
            pager.setAdapter(adapter);
            tabLayout.setViewPager(pager);
            // Routed through the tab layout, because setViewPager replaced the pager's own
            // listener.
            tabLayout.setOnPageChangeListener(this);
        }
    }

    public VehiclePagerAdapter getAdapter() {
        return adapter;
    }

    public void setListener(VehicleSelectionListener listener) {
        this.listener = listener;
    }

    public VehicleSelectionItem getSelectedItem() {
        // Throws IndexOutOfBoundsException when no vehicles are loaded.
        return adapter.getVehicles().get(pager.getCurrentItem());
    }

    private int indexOfVehicle(List<VehicleSelectionItem> items, Vehicle selected) throws IndexOutOfBoundsException {
        int index = 0;
        for (VehicleSelectionItem item : items) {
            // Matches vehicle types case-insensitively and returns 0 when none matches. Callers
            // pass only non-empty lists, so selected is non-null here.
            if (item.getVehicleType().getType().equalsIgnoreCase(selected.getType())) {
                index = items.indexOf(item);
                break;
            }
        }
        return index;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = pager.getCurrentItem();
            // Guards against a position past the adapter's end and against a missing listener.
            if (adapter.getCount() > position && null != listener) {
                listener.onPositionSelected(position);
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {
    }


    public interface VehicleSelectionListener {

        public void onVehicleSelected(Vehicle selected);

        void onPositionSelected(int position);
    }
}
