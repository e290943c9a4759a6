/*
 * Feeds a list view with airport fare rows, each either a section header or a car-type fare line
 * built from an Airport record. getView inflates one shared layout and reuses recycled rows
 * through a view holder kept in the view tag. It then fills the row according to getItemViewType.
 * Normal rows get their fare text by filling placeholders in the template passed to the
 * constructor.
 */
package com.talrivio.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivio.jsonclassnames.Airport;

import java.util.ArrayList;

public class AirportFareAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Airport> airports;
	private String fareTemplate;
	/**
	 * Prepended to every amount; a space follows it only for the base fare, not for the per-km or
	 * minimum fare.
	 */
	private String currencyPrefix = "Rs.";

	public AirportFareAdapter(Context context, ArrayList<Airport> airports,String fareTemplate) {
		this.context = context;
		this.airports = airports;
		this.fareTemplate=fareTemplate;

	}

	@Override
	public int getCount() {

		return airports.size();
	}

	@Override
	public Object getItem(int position) {
		return airports.get(position);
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
		// The isHeader value is used directly as the view type, so it must be 0 or 1 to stay
		// within the two types declared above; 1 selects header styling.
		return airports.get(position).isHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		AirportViewHolder holder = new AirportViewHolder();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pc_fare_perkm_fixed_item,
					null);
			holder.header = (TextView) convertView.findViewById(R.id.tv_header);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_perkm_fixed);
			holder.carType = (TextView) convertView.findViewById(R.id.tv_car);
			holder.fareText = (TextView) convertView.findViewById(R.id.tv_minFare_minKm);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (AirportViewHolder) convertView.getTag();
		}

		if (type == 1) {
			// Type HEADER
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(airports.get(position).header_name);
			holder.carType.setText(airports.get(position).car_type);
			holder.fareText.setText(airports.get(position).base_fare);
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
			holder.carType.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.fareText.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
		} else {
			// Type NORMAL
			holder.layout.setBackgroundColor(context.getResources().getColor(
					R.color.lv_item_backgroundcolor));
			holder.header.setVisibility(View.GONE);
			holder.carType.setText(airports.get(position).car_type);
			// A base fare of "--" is shown as is, without the template or the minimum fare line.
			if (airports.get(position).base_fare.equalsIgnoreCase("--")){
				holder.fareText.setText("--");
			}
			else{

			// With a template such as "tBase for tKmkm, tPerKm/km", base_fare 100, base_km 8 and
			// extra_km_fare 12, this gives "Rs. 100 for 8 km, Rs.12/km".
			String farezString = fareTemplate.replace("tBase", currencyPrefix+" "+airports.get(position).base_fare).replace("tKmkm", airports.get(position).base_km+" km").replace("tPerKm", currencyPrefix+airports.get(position).extra_km_fare);
			
			if (airports.get(position).minimum_fare_flag) {
				// With minimum_fare 50 this appends a second line, "Rs.50 minimum fare".
				farezString += "\n" + currencyPrefix+airports.get(position).minimum_fare + " minimum fare";
			}
			holder.fareText.setText(farezString);
			}
		}

		return convertView;
	}

	static class AirportViewHolder {
		public TextView header, carType, fareText;
		public LinearLayout layout;
	}
}
