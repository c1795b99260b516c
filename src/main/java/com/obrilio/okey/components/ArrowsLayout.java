/*
 * Shows one arrow over the game table pointing at the player whose turn it is. Construction
 * inflates the arrow layout into this view, hides all five arrows, works out margins from the
 * parent game's size and stone height, and adds itself to the parent. Afterwards show re-attaches
 * the view with the same stored params and calls nextArrow to pick the arrow, while dismiss
 * detaches it. The parent game object is both the source of the sizes and the container.
 */
package com.obrilio.okey.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.okey.OkeyGame;

public class ArrowsLayout extends LinearLayout {

	/**
	 * The game view that supplies gameWidth, gameHeight and stoneHeight for the margins and also
	 * hosts this layout.
	 */
	private BaseOkeyGame parent;
	/**
	 * Built once in init and reused by show, so the view always comes back with the same margins.
	 */
	private FrameLayout.LayoutParams layoutParams;
	private Context context;

	private ImageView topArrowImg, bottomRightArrowImg, bottomLeftArrowImg,
			leftArrowImg, rightArrowImg;

	public ArrowsLayout(Context context, BaseOkeyGame parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		init();
	}

	private void init() {
		View indicatorLayout = LayoutInflater.from(context).inflate(
				R.layout.arrow_layout, this);

		topArrowImg = (ImageView) indicatorLayout
				.findViewById(R.id.topArrowImg);
		bottomRightArrowImg = (ImageView) indicatorLayout
				.findViewById(R.id.bottomRightArrowImg);
		bottomLeftArrowImg = (ImageView) indicatorLayout
				.findViewById(R.id.bottomLeftArrowImg);
		leftArrowImg = (ImageView) indicatorLayout
				.findViewById(R.id.leftArrowImg);
		rightArrowImg = (ImageView) indicatorLayout
				.findViewById(R.id.rightArrowImg);

		// Every arrow starts hidden, so nothing points anywhere until nextArrow or show runs.
		rightArrowImg.setVisibility(View.INVISIBLE);
		leftArrowImg.setVisibility(View.INVISIBLE);
		topArrowImg.setVisibility(View.INVISIBLE);
		bottomLeftArrowImg.setVisibility(View.INVISIBLE);
		bottomRightArrowImg.setVisibility(View.INVISIBLE);

		// Extra side margin on wide screens
		float tableExtraMargin = (float) parent.gameWidth / parent.gameHeight > 1.9f ? OkeyApplication
				.getMetrics(context).density * 20 : 0;

		// The width cast makes the ratio a float division. For example, 2000x1000 gives 2.0, which
		// is above 1.9, so at density 3 each side gets 60 px more. 1920x1080 gives about 1.78, so
		// it gets nothing.
		layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) context.getResources().getDimension(
				R.dimen.topExtraMarginForArrow);
		// The bottom margin also reserves two stone heights, so the arrows stay above that band of
		// the table.
		layoutParams.bottomMargin = (int) context.getResources().getDimension(
				R.dimen.bottomExtraMarginForArrow)
				+ parent.stoneHeight * 2;
		layoutParams.leftMargin = (int) (context.getResources().getDimension(
				R.dimen.leftAndRightExtraMarginForArrow) + tableExtraMargin);
		layoutParams.rightMargin = (int) (context.getResources().getDimension(
				R.dimen.leftAndRightExtraMarginForArrow) + tableExtraMargin);

		// The view is attached as soon as it is constructed, with no arrow visible.
		parent.addView(this, layoutParams);
	}

	/**
	 * Hides all arrows and then shows at most one. For OWN_TURN, side 0 picks bottom-left and any
	 * other side picks bottom-right. A turn value that matches no case leaves every arrow hidden.
	 */
	public void nextArrow(int nextPlayerTurn, int side) {
		rightArrowImg.setVisibility(View.INVISIBLE);
		leftArrowImg.setVisibility(View.INVISIBLE);
		topArrowImg.setVisibility(View.INVISIBLE);
		bottomRightArrowImg.setVisibility(View.INVISIBLE);
		bottomLeftArrowImg.setVisibility(View.INVISIBLE);

		switch (nextPlayerTurn) {
		case OkeyGame.OWN_TURN:
			if (side == 0) {
				bottomLeftArrowImg.setVisibility(View.VISIBLE);
			} else {
				bottomRightArrowImg.setVisibility(View.VISIBLE);
			}
			break;
		case OkeyGame.FIRST_COMP_TURN:
			rightArrowImg.setVisibility(View.VISIBLE);
			break;
		case OkeyGame.SECOND_COMP_TURN:
			topArrowImg.setVisibility(View.VISIBLE);
			break;
		case OkeyGame.THIRD_COMP_TURN:
			leftArrowImg.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void show(int nextPlayerTurn, int side) {
		// Removing first lets show run whether or not the view is attached, since adding a view
		// that already has a parent throws. Re-adding also moves it to the end of the parent's
		// child list.
		parent.removeView(this);
		parent.addView(this, layoutParams);
		nextArrow(nextPlayerTurn, side);
	}

	/**
	 * Detaches the view and keeps its arrow state. A later show re-adds it with the stored params.
	 */
	public void dismiss() {
		parent.removeView(this);
	}
}
