/*
 * Adapter for the share-target list. Each row shows a ShareApp's icon and label, styled in code
 * with grey text, a light grey background and padding given in dp. Rows are recycled, with their
 * views kept in a holder stored in the view's tag.
 */
package com.talrivio.consumer.refferal;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivio.consumer.R;

import java.util.ArrayList;

public class ShareAppsAdapter extends BaseAdapter{
	private ArrayList<ShareApp> shareApps;
	private Context context;
	
	public ShareAppsAdapter(Context context, ArrayList<ShareApp> shareApps){
		this.context=context;
		this.shareApps=shareApps;
	}

	@Override
	public int getCount() {
		return shareApps.size();
	}

	@Override
	public Object getItem(int position) {
		return shareApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is discarded when a recycled row already carries one in its tag.
		ViewHolder holder = new ViewHolder();
		
		if(convertView==null){
			LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fav_list, null);
			holder.icon  = (ImageView) convertView.findViewById(R.id.iv_favItem);
			holder.text= (TextView) convertView.findViewById(R.id.tv_favItem);			
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();

		}
		
		holder.icon.setImageDrawable(shareApps.get(position).getIcon());
		// Styling is reapplied on every bind, so a recycled row looks the same whatever row it
		// last showed.
		holder.text.setTextSize(18);
		holder.text.setText(shareApps.get(position).getLabel());
		holder.text.setTextColor(Color.parseColor("#888888"));
		holder.text.setPadding(dpToPx(10), 0, 0, 0);
		convertView.setBackgroundColor(Color.parseColor("#DDDDDD"));
		convertView.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

		
		return convertView;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView text;
		
	}
	/**
	 * Converts dp to pixels by screen density, truncating toward zero: 10 dp is 15 px at density
	 * 1.5 and 26 px at density 2.625.
	 */
	private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (displayMetrics.density * dp);
        return px;
    }


}
