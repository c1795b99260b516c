/*
 * Builds a ranking panel with up to four rows, one for the local player and three for others, each
 * showing a score, a level, an avatar and a bar whose width scales with the entry's rate. The
 * constructor inflates the layout and fills rows from the order list by index, and sendValues can
 * later overwrite the four scores. show adds the panel to the given parent and slides it in from
 * above. The end of that animation calls dismiss, which slides the panel back out after a pause
 * and removes it, so one show call runs the whole appear, wait and disappear cycle.
 */
package com.obrilio.okey.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.model.OrderModel;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RankingLayout extends LinearLayout {

    private Context context;
    /**
     * Container that show adds the panel to and dismiss removes it from; its height also sets how
     * far the panel slides.
     */
    private ViewGroup parent;
    /**
     * Parameters for adding this view to parent, built once in init and reused by each show call.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Entries by row: index 0 fills the own-player row, indexes 1 to 3 fill the other rows, and
     * any later entries are ignored.
     */
    private ArrayList<OrderModel> orders;
    private TextView ownPlayerNameTV, firstPlayerNameTV, secondPlayerNameTV, thirdPlayerNameTV,
                     ownPlayerLevelTV, firstPlayerLevelTV, secondPlayerLevelTV, thirdPlayerLevelTV,
                     ownPlayerScoreTV, firstPlayerScoreTV, secondPlayerScoreTV, thirdPlayerScoreTV;
    private ImageView ownPlayerImageIV, firstPlayerImageIV, secondPlayerImageIV, thirdPlayerImageIV;
    private LinearLayout percentRootLL, ownPercentLL, firstCompetitorPercentLL, secondCompetitorPercentLL, thirdCompetitorPercentLL;

    public RankingLayout(Context context, ViewGroup viewGroup, ArrayList<OrderModel> orderModelArrayList) {
        super(context);
        this.context = context;
        parent = viewGroup;
        orders = orderModelArrayList;
        init();
    }
    /**
     * Called once from the constructor, so every view field is filled before sendValues or show
     * can run.
     */
    private void init() {
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // Inflating with this view as the root adds the layout's views as children, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ranking_layout, this);

        firstPlayerNameTV = findViewById(R.id.firstPlayerNameTV);
        secondPlayerNameTV = findViewById(R.id.secondPlayerNameTV);
        thirdPlayerNameTV = findViewById(R.id.thirdPlayerNameTV);
        ownPlayerNameTV = findViewById(R.id.ownPlayerNameTV);
        firstPlayerLevelTV = findViewById(R.id.firstPlayerLevelTV);
        secondPlayerLevelTV = findViewById(R.id.secondPlayerLevelTV);
        thirdPlayerLevelTV = findViewById(R.id.thirdPlayerLevelTV);
        ownPlayerLevelTV = findViewById(R.id.ownPlayerLevelTV);
        firstPlayerScoreTV = findViewById(R.id.firstPlayerScoreTV);
        secondPlayerScoreTV = findViewById(R.id.secondPlayerScoreTV);
        thirdPlayerScoreTV = findViewById(R.id.thirdPlayerScoreTV);
        ownPlayerScoreTV = findViewById(R.id.ownPlayerScoreTV);

        firstPlayerImageIV = findViewById(R.id.firstPlayerImageIV);
        secondPlayerImageIV = findViewById(R.id.secondPlayerImageIV);
        thirdPlayerImageIV = findViewById(R.id.thirdPlayerImageIV);
        ownPlayerImageIV = findViewById(R.id.ownPlayerImageIV);

        percentRootLL = findViewById(R.id.percentRootLL);
        ownPercentLL = findViewById(R.id.ownPlayerPercentLL);
        firstCompetitorPercentLL = findViewById(R.id.firstPlayerPercentLL);
        secondCompetitorPercentLL = findViewById(R.id.secondPlayerPercentLL);
        thirdCompetitorPercentLL = findViewById(R.id.thirdPlayerPercentLL);

        // Full bar length in pixels is the dimension resource, already in px, minus 10dp. For
        // example, a 100px dimension at density 2 gives 100 - 20 = 80px.
        int barWidth = (int) (context.getResources().getDimension(R.dimen.playerSmallComponentWidth) - 10 * OkeyApplication.getMetrics(context).density);
        // Rows with no matching entry keep what the inflated layout shows, so an empty list leaves
        // all four rows untouched.
        for (int i = 0; i < orders.size(); i++) {
            OrderModel order = orders.get(i);
            if (i == 0) {
                ownPlayerScoreTV.setText(order.score + "");
                // The own row takes its name from stored profile data, not from the entry: the
                // account name when logged in, otherwise the local name.
                if (ProfileInfoSharedPreferences.isLogin(context)) {
                	ownPlayerNameTV.setText(ProfileInfoSharedPreferences.getProfileName(context));
                } else {
                	ownPlayerNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(context));
				}
				
                ownPlayerLevelTV.setText(order.level);

				loadAvatarImage(ownPlayerImageIV, order);

				// Bar width is the full length times rate, truncated to an int, so an 80px bar at
				// rate 0.25 gives 20px. The bar is 4dp high with a 1dp margin on every side.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (barWidth * order.rate), (int) (4 * OkeyApplication.getMetrics(context).density));
				llParams.topMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(context).density);

				ownPercentLL.setLayoutParams(llParams);
            } else if (i == 1) {
                // Rows 1 to 3 repeat the own-row steps, but they take the name directly from the
                // entry.
                firstPlayerScoreTV.setText(order.score + "");
				firstPlayerNameTV.setText(order.name);
				firstPlayerLevelTV.setText(order.level);

				loadAvatarImage(firstPlayerImageIV, order);

				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (barWidth * order.rate), (int) (4 * OkeyApplication.getMetrics(context).density));
				llParams.topMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(context).density);

				firstCompetitorPercentLL.setLayoutParams(llParams);
            } else if (i == 2) {
                secondPlayerScoreTV.setText(order.score + "");
				secondPlayerNameTV.setText(order.name);
				secondPlayerLevelTV.setText(order.level);

				loadAvatarImage(secondPlayerImageIV, order);

				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (barWidth * order.rate), (int) (4 * OkeyApplication.getMetrics(context).density));
				llParams.topMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(context).density);

				secondCompetitorPercentLL.setLayoutParams(llParams);
            } else if (i == 3) {
                thirdPlayerScoreTV.setText(order.score + "");
				thirdPlayerNameTV.setText(order.name);
				thirdPlayerLevelTV.setText(order.level);

				loadAvatarImage(thirdPlayerImageIV, order);

				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (barWidth * order.rate), (int) (4 * OkeyApplication.getMetrics(context).density));
				llParams.topMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.bottomMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.leftMargin = (int) (1 * OkeyApplication.getMetrics(context).density);
				llParams.rightMargin = (int) (1 * OkeyApplication.getMetrics(context).density);

				thirdCompetitorPercentLL.setLayoutParams(llParams);
            }
        }
    }

	/**
	 * Only an entry with turn 0 can use the signed-in profile photo, which Picasso loads from the
	 * stored URL. When logged out, or when the URL is null or empty, and for every other turn, the
	 * bundled avatar at avatarIndex is used, and that index must be within avatarIds.
	 */
	private void loadAvatarImage(ImageView imageView, OrderModel order) {
		if (order.turn == 0) {
			String profileImage = ProfileInfoSharedPreferences.getProfileImageUrl(context);
			if (ProfileInfoSharedPreferences.isLogin(context) && profileImage != null && !profileImage.equals("")) {
				try {
					Picasso.get().load(profileImage).into(imageView);
				} catch (Exception e) {
					// A failure while starting the load is only printed, and the image view keeps
					// its current drawable.
					e.printStackTrace();
				}
			} else {
				imageView.setImageResource(AvatarsBuilder.avatarIds[order.avatarIndex]);
			}
		} else {
			imageView.setImageResource(AvatarsBuilder.avatarIds[order.avatarIndex]);
		}
	}

    /**
     * Overwrites only the four score texts; the names, levels, avatars and bars set in init stay
     * as they are.
     */
    public void sendValues(int ownScore, int firstScore, int secondScore, int thirdScore) {
        ownPlayerScoreTV.setText(ownScore + "");
        firstPlayerScoreTV.setText(firstScore + "");
        secondPlayerScoreTV.setText(secondScore + "");
        thirdPlayerScoreTV.setText(thirdScore + "");
    }

    public void show() {
        // The early return stops a second show call from adding the panel again while it is still
        // attached, since ViewGroup.addView rejects a child that already has a parent.
        if (getParent() == parent) {
            return;
        }
        parent.addView(this, layoutParams);
        setAlpha(0.5f);
        // Starts half the parent's height above its resting place, using integer division: an
        // 801px parent gives -400.
        setTranslationY(-parent.getHeight() / 2);
        // Fades to full opacity and slides down to its layout position over 300ms, then hands off
        // to dismiss for the exit.
        animate().alpha(1).translationY(0).setDuration(300).setStartDelay(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /**
     * animate() returns the same animator, so the listener set here replaces the one from show,
     * and the end of this animation does not call dismiss again. The panel stays put for 3000ms,
     * then slides up and fades to half opacity over 300ms.
     */
    private void dismiss() {
        animate().alpha(0.5f).translationY(-parent.getHeight() / 2).setDuration(300).setStartDelay(3000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal waits for the exit animation to end. After it, getParent() is null, so a
                // later show call can add the panel again.
                parent.removeView(RankingLayout.this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


}
