/*
 * List adapter for a fare chart built from PackageType entries. Each entry's isHeader value picks
 * one of two row kinds. Both kinds inflate the same pc_fare_km_item layout and reuse a ViewHolder
 * kept in the view's tag. Header rows show the package name, car type and base fare; other rows
 * hide the title and show fare text built from the pricing template.
 */
package com.talrivio.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.jsonclassnames.PackageType;

import java.util.ArrayList;

public class FareChartAdapter extends BaseAdapter {
    /**
     * Prefix put before each amount; only the base fare gets a space after it.
     */
    private String currency = "Rs.";
    private Context mContext;
    private ArrayList<PackageType> mPackages;
    /**
     * Fare text for non-header rows; its placeholders are filled per row in getView.
     */
    private String template;

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        public TextView title;
        public TextView carType;
        public TextView fare;
        public LinearLayout perKmLayout;
    }

    public FareChartAdapter(Context context, ArrayList<PackageType> packageList, String pricingTemplate) {
        this.mContext = context;
        this.mPackages = packageList;
        this.template = pricingTemplate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int itemViewType = getItemViewType(position);
        ViewHolder viewHolder = new ViewHolder();
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (rowView == null) {
            rowView = ((LayoutInflater) this.mContext.getSystemService("layout_inflater")).inflate(R.layout.pc_fare_km_item, null);
            viewHolder.perKmLayout = (LinearLayout) rowView.findViewById(R.id.ll_perkm);
            viewHolder.carType = (TextView) rowView.findViewById(R.id.tv_car);
            viewHolder.fare = (TextView) rowView.findViewById(R.id.tv_minFare_minKm);
            viewHolder.title = (TextView) rowView.findViewById(R.id.tv_header);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        if (itemViewType == 1) {
            // Header row: package name with its base fare
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(this.mPackages.get(position).package_name);
            viewHolder.carType.setText(this.mPackages.get(position).car_type);
            viewHolder.fare.setText(this.mPackages.get(position).base_fare);
            viewHolder.carType.setTextColor(this.mContext.getResources().getColor(R.color.dark_grey));
            viewHolder.fare.setTextColor(this.mContext.getResources().getColor(R.color.dark_grey));
            viewHolder.perKmLayout.setBackgroundColor(this.mContext.getResources().getColor(R.color.transparent));
        } else {
            viewHolder.perKmLayout.setBackgroundColor(this.mContext.getResources().getColor(R.color.lv_item_backgroundcolor));
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.carType.setText(this.mPackages.get(position).car_type);
            // Fill the tBase, tHr and tKm placeholders of the pricing template
            String fareString = this.template.replace("tBase", this.currency + " " + this.mPackages.get(position).base_fare).replace("tHr", this.currency + this.mPackages.get(position).extra_hour_fare).replace("tKm", this.currency + this.mPackages.get(position).extra_km_fare);
            // When the flag is set, a second line such as "Rs.200 minimum fare" is added.
            if (this.mPackages.get(position).minimum_fare_flag) {
                fareString = fareString + "\n" + this.currency + this.mPackages.get(position).minimum_fare + " minimum fare";
            }
            // Example: template "tBase for 4 hr, tHr/hr, tKm/km" with base_fare 500,
            // extra_hour_fare 100 and extra_km_fare 10 gives "Rs. 500 for 4 hr, Rs.100/hr,
            // Rs.10/km".
            viewHolder.fare.setText(fareString);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return this.mPackages.size();
    }

    @Override
    public Object getItem(int index) {
        return this.mPackages.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemViewType(int index) {
        // Returns isHeader directly, so it must be 0 or 1 to stay within the two declared view
        // types; 1 selects the header branch in getView.
        return this.mPackages.get(index).isHeader;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
