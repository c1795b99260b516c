/*
 * Shows one row per Result, with a hand count and four point totals: the player's own total and
 * those of three competitors. getView reuses rows through a ViewHolder kept as the view tag, and
 * setData swaps the list and triggers a redraw.
 */
package com.obrilio.okey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilio.okey.R;
import com.obrilio.okey.model.Result;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Result> points;
    private LayoutInflater mInflater;

    /**
     * The given list is kept by reference, and getCount calls size on it, so it must not be null.
     */
    public RankingAdapter(Context context, ArrayList<Result> points) {
        this.points = new ArrayList<>();
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.points = points;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        // Child views are looked up once when the row is inflated, and recycled rows take the
        // holder from the tag.
        if(view == null) {
            view = mInflater.inflate(R.layout.ranking_score_row, null);

            holder = new ViewHolder();
            holder.thirdCompetitorPointView = (TextView) view.findViewById(R.id.thirdCompetitorTotalPointTV);
            holder.secondCompetitorPointView = (TextView) view.findViewById(R.id.secondCompetitorTotalPointTV);
            holder.handCountView = (TextView) view.findViewById(R.id.handCountTV);
            holder.firstCompetitorPointView = (TextView) view.findViewById(R.id.firstCompetitorTotalPointTV);
            holder.ownTotalPointView = (TextView) view.findViewById(R.id.ownTotalPointTV);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Result result = points.get(position);

        if(result != null) {

            // Any exception during binding is printed, and the row is returned only partly filled.
            try
            {
                ArrayList<Integer> pointArray = result.results;

                // Point columns are filled only when exactly four values exist, else cleared.
                // Index 0 is the player's own total, and 1 to 3 are the competitors in order.
                if(pointArray != null && pointArray.size() == 4)
                {
                    holder.ownTotalPointView.setText(""+pointArray.get(0));
                    holder.firstCompetitorPointView.setText(""+pointArray.get(1));
                    holder.secondCompetitorPointView.setText(""+pointArray.get(2));
                    holder.thirdCompetitorPointView.setText(""+pointArray.get(3));
                }
                else
                {
                    // Clearing the columns matters for recycled views, which would otherwise keep
                    // the previous row's points.
                    holder.ownTotalPointView.setText("");
                    holder.firstCompetitorPointView.setText("");
                    holder.secondCompetitorPointView.setText("");
                    holder.thirdCompetitorPointView.setText("");
                }

                // The hand count gets a hash prefix, so a handCount of 3 shows as # 3.
                holder.handCountView.setText("# "+result.handCount);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Replaces the list reference and notifies observers so the visible rows bind again.
     */
    public void setData(ArrayList<Result> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    /**
     * The position serves as the id, so ids do not follow a Result across setData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the five text views of one ranking row so they are found only once.
     */
    class ViewHolder
    {
        TextView ownTotalPointView;
        TextView firstCompetitorPointView;
        TextView secondCompetitorPointView;
        TextView thirdCompetitorPointView;
        TextView handCountView;
    }
}
