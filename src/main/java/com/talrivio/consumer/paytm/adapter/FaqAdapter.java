/*
 * Supplies question-and-answer rows from a list of PayTMFAQBean items to a list widget. The host
 * calls getCount and then getView for each visible position; getView inflates faq_list only when
 * no recycled row is offered, and it caches both TextViews in a ViewHolder kept as the row's tag.
 */
package com.talrivio.consumer.paytm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivio.consumer.R;
import com.talrivio.consumer.paytm.pojo.PayTMFAQBean;

import java.util.ArrayList;

public class FaqAdapter extends BaseAdapter {


    private ArrayList<PayTMFAQBean> faqs;
    private Context context;

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it appear once the adapter is
     * told the data changed; the list must not be null, or getCount fails.
     */
    public FaqAdapter(Context context, ArrayList<PayTMFAQBean> stations) {
        this.context = context;
        this.faqs=  stations;

    }

    @Override
    public int getCount() {
        return faqs.size();
    }

    @Override
    public Object getItem(int position) {
        return faqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // On a recycled row this fresh holder is replaced by the one in the row's tag; both texts
        // are reset below either way, because a recycled row still shows its previous item.
        ViewHolder holder = new ViewHolder();
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.faq_list, null);
            holder.question =(TextView) rowView.findViewById(R.id.tv_question);
            holder.answer =(TextView) rowView.findViewById(R.id.tv_answer);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.question.setText(faqs.get(position).getQuestions());
        holder.answer.setText(faqs.get(position).getAnswers());
        return rowView;
    }
    static class ViewHolder {
       public TextView question,answer;

    }
}
