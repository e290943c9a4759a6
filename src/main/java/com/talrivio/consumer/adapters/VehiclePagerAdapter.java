/*
 * Pages a list of vehicle choices in a ViewPager while also giving per-index access to each
 * vehicle's name, icon URL and ETA text. Each page is a blank, zero-height View, and the vehicle
 * data is read by callers through the accessor methods, not drawn into the pages. The list given
 * to the constructor is kept and later changed in place by setVehicles.
 */
package com.talrivio.consumer.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.VehicleSelectionItem;

import java.util.List;

public class VehiclePagerAdapter extends PagerAdapter {

    Context context;

    List<VehicleSelectionItem> vehicles;

    public VehiclePagerAdapter(Context context, List<VehicleSelectionItem> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }


    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = new View(context);
        // The page is a plain View with width MATCH_PARENT and height 0, so it shows no content of
        // its own.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setVehicles(List<VehicleSelectionItem> vehicles) {
        // The held list is cleared and refilled instead of replaced, so anyone holding the list
        // from getVehicles sees the new contents.
        this.vehicles.clear();
        this.vehicles.addAll(vehicles);
        // This makes the pager call getCount again and rebuild its pages.
        notifyDataSetChanged();
    }

    public List<VehicleSelectionItem> getVehicles() {
        return this.vehicles;
    }

    public String getEtaMessage(int index){

        AppLogger.log(vehicles.get(index).getVehicleType().getNoCabMessage());
        int eta = vehicles.get(index).getEtaInMin();
        String etaMessage;
        // An ETA of -1 chooses the vehicle type's no-cab message. Any other value is formatted as
        // minutes.
        if (eta == -1){
            etaMessage = vehicles.get(index).getVehicleType().getNoCabMessage();
        } else {
            // eta is passed both as the plural quantity and as the format argument. For example,
            // with 5 the plural form for 5 is picked and the 5 is put into it, and that text then
            // fills the eta string.
            String minutes = context.getResources().getQuantityString(R.plurals.minutes, eta, eta);
            etaMessage = context.getString(R.string.eta, minutes);
        }
        return etaMessage;
    }

    public String getVehicleName(int index){
        return vehicles.get(index).getVehicleType().getName();
    }

    public String getVehicleIconUrl(int index){
        return vehicles.get(index).getVehicleType().getIconUrl();
    }
}
