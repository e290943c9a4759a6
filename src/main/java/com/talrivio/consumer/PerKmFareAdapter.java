/*
 * Feeds a list view with per-kilometre fare rows from PerKM records, each either a header or a
 * car-type fare line. getView reuses recycled rows through a holder kept in the view tag. Normal
 * rows get their text by filling placeholders in the template passed to the constructor.
 */
package com.talrivio.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.jsonclassnames.PerKM;

import java.util.ArrayList;

public class PerKmFareAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<PerKM> fares;
	private String fareTemplate;
	/**
	 * Prefix for every amount, with a space after it only for the base fare.
	 */
	private String currencyPrefix = "Rs.";

	public PerKmFareAdapter(Context context, ArrayList<PerKM> fares,String fareTemplate) {
		this.context = context;
		this.fares = fares;
		this.fareTemplate=fareTemplate;
	}

	@Override
	public int getCount() {

		return fares.size();
	}

	@Override
	public Object getItem(int position) {
		return fares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// isHeader is used directly as the view type, so it must be 0 or 1 to fit the two declared
		// types; 1 selects header styling.
		return fares.get(position).isHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		PerKmViewHolder holder = new PerKmViewHolder();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pc_fare_km_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_perkm);
			holder.carType = (TextView) convertView.findViewById(R.id.tv_car);
			holder.fareText = (TextView) convertView.findViewById(R.id.tv_minFare_minKm);
			convertView.setTag(holder);
		} else {
			holder = (PerKmViewHolder) convertView.getTag();
		}

		if (type == 1) {
			// Type HEADER
			holder.carType.setText(fares.get(position).car_type);
			holder.fareText.setText(fares.get(position).base_fare);
			holder.layout.setBackgroundColor(context.getResources()
					.getColor(R.color.dark_grey));
			holder.carType.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.fareText.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			// This second background call wins, so header rows end up transparent.
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
		} else {
			// Type NORMAL
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.lv_item_backgroundcolor));
			holder.carType.setText(fares.get(position).car_type);
			// Unlike the airport adapter, there is no "--" check, so every normal row goes through
			// the template. With base_fare 90, base_km 4 and extra_km_fare 15, the template "tBase
			// for tKmkm, then tPerKm/km" becomes "Rs. 90 for 4 km, then Rs.15/km".
			String farezString = fareTemplate.replace("tBase", currencyPrefix+" "+fares.get(position).base_fare).replace("tKmkm", fares.get(position).base_km+" km").replace("tPerKm", currencyPrefix+fares.get(position).extra_km_fare);
			
			if (fares.get(position).minimum_fare_flag) {
				// A second line such as "Rs.60 minimum fare" is added only when minimum_fare_flag
				// is set.
				farezString += "\n" + currencyPrefix+fares.get(position).minimum_fare + " minimum fare";
			}
			holder.fareText.setText(farezString);
		}

		return convertView;
	}

	static class PerKmViewHolder {
		public TextView carType, fareText;
		public LinearLayout layout;
	}
}
