/*
 * Binds a list of User records to leaderboard rows showing rank, avatar, name and score, and hands
 * the tapped user to an OnUserInfoListener. getView reuses row views through a ViewHolder stored
 * as the view tag and derives each rank from the row position and the viewer's rank. The same rank
 * is shown in the row and written onto the User when the row is clicked.
 */
package com.obrilio.okey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.okey.R;
import com.obrilio.okey.model.User;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class LeaderboardsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Compared with each User.userId to find the viewer's own row, so it must not be null.
     */
    private String id;
    /**
     * Anchors the numbering of rows from position 10 onward.
     */
    private long userRank;
    private ArrayList<User> users;
    private LayoutInflater mInflater;
    private OnUserInfoListener onUserInfoListener;

    /**
     * The list is kept by reference, and getCount calls size on it, so it must not be null.
     */
    public LeaderboardsAdapter(String id, Context context, long userRank, ArrayList<User> users, OnUserInfoListener onUserInfoListener)
    {
        this.users = new ArrayList<>();
        this.context = context;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
        this.id = id;
        this.userRank = userRank;
        this.onUserInfoListener = onUserInfoListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if(view == null) {
            view = mInflater.inflate(R.layout.leaderboards_row, null);

            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.playerImageIV);
            holder.nameView = (TextView) view.findViewById(R.id.playerNameTV);
            holder.rankView = (TextView) view.findViewById(R.id.rankingTV);
            holder.scoreView = (TextView) view.findViewById(R.id.playerScoreTV);
            holder.levelView = (TextView) view.findViewById(R.id.playerLevelTV);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.leaderboardRowLL);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // The stripe is set on every bind because a recycled view may still carry the other
        // background: even positions get blue_row_bg2 and odd ones get blue_row_bg.
        if(position%2 == 0){
            holder.rowLayout.setBackgroundResource(R.drawable.blue_row_bg2);
        }
        else {
            holder.rowLayout.setBackgroundResource(R.drawable.blue_row_bg);
        }

        final User user = users.get(position);

        if(user != null) {

            // The first ten rows are the top ten; later rows are placed relative to the user's own rank
            final long rank;

            // For example, with userRank 57, position 3 shows rank 4, position 15 shows 52 and
            // position 20 shows 57.
            if(position < 10){
                rank = position + 1;
            }
            else {
                rank = userRank + position - 20;
            }

            // The computed rank is stored on the User object before it is passed on, so the
            // listener sees the rank shown in this row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user.rank = rank;
                    onUserInfoListener.getUserInfo(user);
                }
            });

            try {
                // Indexes past the end of avatarIds fall back to the first avatar, and any
                // exception during loading is printed while binding goes on.
                if(user.avatarIndex < AvatarsBuilder.avatarIds.length)
                {
                    Picasso.get().load(AvatarsBuilder.avatarIds[user.avatarIndex]).into(holder.avatarView);
                }
                else
                {
                    Picasso.get().load(AvatarsBuilder.avatarIds[0]).into(holder.avatarView);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if(id.equals(user.userId))
            {
                // The viewer's own row shows their name, or the localized you string when the name
                // is null or empty.
                if (user.name != null && !user.name.equals("")) {
                    holder.nameView.setText(user.name);
                }
                else {
                    holder.nameView.setText(context.getString(R.string.you));
                }
            }
            else
            {
                // Names equal to the literals checked here count as blank, and a usable name is
                // trimmed and written back into the model.
                if (user.name != null && !user.name.equals("") && !user.name.equals("Siz") && !user.name.equals("Seviye"))
                {
                    user.name = user.name.trim();
                    holder.nameView.setText(user.name);
                }
                else if(user.userId != null) {
                    // For example, an id of abc gives the label userabc.
                    holder.nameView.setText("user"+user.userId.substring(0, Math.min(6, user.userId.length())));
                }
                else {
                    holder.nameView.setText("");
                }
            }

            // With Italian symbols this pattern groups thousands with a dot and always appends a
            // comma and two decimals, so 1234567 becomes 1.234.567,00.
            DecimalFormat formatter = new DecimalFormat("#,##0.00");

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ITALY);
            formatter.setDecimalFormatSymbols(symbols);

            BigDecimal bigScore = new BigDecimal(user.score);
            String score = formatter.format(bigScore);

            // Dropping the last three characters removes the ,00 part and leaves 1.234.567.
            if (score.length() > 3)
                score = score.substring(0, score.length() - 3);

            holder.scoreView.setText(score);

            // The rank goes through the same formatting, so rank 1500 shows as # 1.500.
            BigDecimal bigRank = new BigDecimal(rank);
            String ranking = formatter.format(bigRank);

            if (ranking.length() > 3)
                ranking = ranking.substring(0, ranking.length() - 3);

            holder.rankView.setText("# "+ranking);
        }

        return view;
    }

    public interface OnUserInfoListener {
        public void getUserInfo(User user);
    }

    /**
     * Replaces the list reference and notifies observers so the visible rows bind again.
     */
    public void setData(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    /**
     * The position serves as the id, so ids do not follow a User across setData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder
    {
        LinearLayout rowLayout;
        TextView rankView;
        ImageView avatarView;
        TextView nameView;
        TextView scoreView;
        TextView levelView;
    }
}
