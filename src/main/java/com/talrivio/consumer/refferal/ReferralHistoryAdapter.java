/*
 * List adapter that draws each ReferralEntry as a row with its name, detail and amount. It works
 * on the list passed in rather than a copy, so it shows whatever that list holds when rows are
 * bound. Row views are recycled, and their text views are found once and kept in a holder stored
 * in the view's tag.
 */
package com.talrivio.consumer.refferal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivio.consumer.R;

import java.util.ArrayList;

public class ReferralHistoryAdapter extends BaseAdapter{
    private ArrayList<ReferralEntry> entries;
    private Context context;

    public ReferralHistoryAdapter(ArrayList<ReferralEntry> entries, Context context){
        this.entries=entries;
        this.context=context;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is made on every call but kept only when a row is inflated; for a recycled
        // row, the tagged holder replaces it.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView==null){
            // Inflated with a null parent, so the layout params on the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.referral_list, null);
            holder.nameView= (TextView) convertView.findViewById(R.id.refname);
            holder.detailView= (TextView) convertView.findViewById(R.id.refdetail);
            holder.amountView= (TextView) convertView.findViewById(R.id.refamount);


            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder) convertView.getTag();

        }

        holder.nameView.setText(entries.get(position).getName());
        holder.detailView.setText(entries.get(position).getDetail());
        // An amount equal to "yet no trip", in any letter case, gets 12sp text; every other amount
        // gets 16sp. Both branches set the size because a recycled row may still carry the other
        // size.
        if(entries.get(position).getAmount().equalsIgnoreCase("yet no trip")) {
            holder.amountView.setTextSize(12);
            holder.amountView.setText(entries.get(position).getAmount());
        }else {
            holder.amountView.setTextSize(16);
            holder.amountView.setText(entries.get(position).getAmount());
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public TextView amountView;




    }

}
