/*
 * Abstract FrameLayout base for a four-player okey board: it owns the board sections, players, the
 * stone set, the joker list and the hand and score counters. A new hand is built by startNewHand,
 * which resets state and then calls the abstract hooks and the stone setup in a fixed order:
 * resetObjects, initializePlayers, initializeStones, deliverStonesToPlayers, passJokerToPlayers.
 * Stones are shown as StoneView children of stonesLayout; lookups, moves between sections, touch
 * toggling and turn signals all work on that layout and on the sections list. A subclass must
 * create stonesLayout, sectionLayout, arrowsLayout, the count text views and the sections before a
 * hand starts. markJokers needs indicatorStone and must run before assignFakeJokers.
 */
package com.obrilio.okey.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrilio.okey.OkeyActivity;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.components.ArrowsLayout;
import com.obrilio.okey.components.BaseStoneView;
import com.obrilio.okey.components.SectionView;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.model.Avatar;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Result;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public abstract class BaseOkeyGame extends FrameLayout{

    public static final float STONE_NORMAL_SIZE_MULTIPLEXER = 1.0f;
    public static final float STONE_BIG_SIZE_MULTIPLEXER = 1.1f;
    public static final float SLOW = 1.15f, FAST = 0.7f, NORMAL = 0.85f;


    /**
     * Two exclusive mode values, 0 and 1, kept as separate constants from the step values below.
     */
    public static final int KATLAMASIZ = 0, KATLAMALI = 1;
    /**
     * Phase of the current turn; openTurnSignal highlights different sections for each.
     */
    public static final int TAKE_STEP = 0, DROP_STEP = 1;

    public static final int 
	EASY_LEVEL = 0, 
	NORMAL_LEVEL = 1, 
	HARD_LEVEL = 2;


	public boolean isGameResume;
	protected ArrayList<Section> sections;
	protected ArrayList<SectionGroup> processedStraightSections;
	protected ArrayList<SectionGroup> processedTwinSections;
	/** Stores player information such as name, stones in his hand etc. */
	protected ArrayList<Player> players;
	protected ArrayList<Result> results;
	/** This collection is used to construct our base game stones array */
	protected ArrayList<StoneModel> allStones;
	/** Stones that act as jokers, i.e. the stones with the same color and number as the joker. */
	protected ArrayList<StoneModel> jokerStones;
	/** If current joker is of black or red color, this boolean is <code>true</code>. Otherwise it is <code>false</code> */
	protected boolean coloredOkey;

	protected StoneModel indicatorStone;

	/**
	 * Scale value kept here for other classes through getFactor and setFactor; nothing in this
	 * class reads it.
	 */
	protected float factor;

	public static int HANDLER_DELAY;
    public static int HANDLER_LONG_DELAY;
	protected int gamePoint;
	protected int handCount;
	protected int totalHandCount;
	/**
	 * Index 0..3 of the player whose turn it is; always wrapped modulo TOTAL_PLAYER_COUNT.
	 */
	protected int turn;
	/**
	 * Total number of board sections; own rack slots start at Section.OWN_SECTION_START_ID inside
	 * this range.
	 */
	public static final int SECTION_COUNT = 41;
	/** Index of the player who can show the indicator stone, otherwise <code>-1</code>. */
	protected int showIndicatorStonePlayerIndex;
	/**
	 * Counts drops; changed only through increaseDropStoneCount and setDropStoneCount.
	 */
	protected int dropStoneCount;

	public static final int FLOOR_COUNT = 2;
	/**
	 * Own rack slot ids are OWN_SECTION_START_ID + floor * 16 + slot, so with FLOOR_COUNT 2 the
	 * rack has 32 slots.
	 */
	public static final int STONE_COUNT_IN_ONE_FLOOR = 16;
	protected int myTurn;
	/** Stores the points of each player. */
	protected ArrayList<Integer> playerPoints;

	public int gameWidth;
	public int gameHeight;
	public int stoneWidth;
	public int stoneHeight;
	public int processedStoneWidth;
	public int processedStoneHeight;

	protected boolean cifteGitSelected;
	protected int step;


	/**
	 * Threshold counters shown on screen as their value plus one; set to OPEN_STONES_TOTAL_COUNT
	 * and OPEN_TWIN_STONES_GROUP_COUNT at each new hand.
	 */
	protected int openStonesTotalCount;
	protected int openTwinStonesGroupCount;
	public int totalOpenedGroupCount;	
	public int totalOpenedTwinGroupCount;

	/**
	 * Score constants: -101 for opening all stones, 202 for failing to, 101 as a drop penalty.
	 */
	public static final int OPEN_ALL_STONES_POINT = -101;
	public static final int CANT_OPEN_ALL_STONES_POINT = 202;
	public static final int PROCESS_STONE_DROP_PUNISH_POINT = 101;

	public static final int CIFT_GAME_MULTIPLEXER = 2;	
	public static final int OPEN_HAND_IN_FIRST_MULTIPLEXER = 2;
	public static final int OPEN_HAND_WITH_OKEY_MULTIPLEXER = 2;
	public static final int OPEN_TWIN_STONES_GROUP_COUNT = 4;
	public static final int OPEN_STONES_TOTAL_COUNT = 100;
	public static final int PROCESSED_STONES_TABLE_COLUMN_COUNT = 32;
	public static final int PROCESSED_STONES_TABLE_ROW_COUNT = 11;
	/**
	 * 13 numbers times 4 colors times 2 copies gives 104, plus 2 fake jokers gives 106; markJokers
	 * and assignFakeJokers loop over exactly this many stones.
	 */
	public static final int TOTAL_STONE_COUNT = 106;
	public static final int TOTAL_STONE_COUNT_PER_COLOR = 13;
	/**
	 * A normal hand holds 21 stones; the player who starts must hold 22, which startNewHand
	 * checks.
	 */
	public static final int TOTAL_STONE_PER_HAND = 21;


	public static final int TOTAL_PLAYER_COUNT = 4;

	/**
	 * Static and not final, so any code can retune these timings for every instance at once.
	 */
	public static int GONE_TRANSITION_DELAY = 40;
	public static int GONE_TRANSITION_DURATION = 150;

	protected FrameLayout stonesLayout;
	protected FrameLayout sectionLayout;
	public ArrowsLayout arrowsLayout;

	protected TextView openStonesTotalCountText;
	protected TextView infoText;
    protected TextView stoneCountTextView;
	public boolean soundEffectPreffered = true, vibrationPreffered = false;

	protected TextView openTwinStonesGroupCountText;

	
	/**
	 * 52 images ordered by number, then color, so the index is (number - 1) * 4 + color; e.g.
	 * number 5 with color 2 gives 4 * 4 + 2 = 18.
	 */
	public static final int[] cardDrawables = {R.drawable.bl_1, R.drawable.r_1, R.drawable.y_1, R.drawable.b_1, R.drawable.bl_2, R.drawable.r_2, R.drawable.y_2, R.drawable.b_2, R.drawable.bl_3, R.drawable.r_3, R.drawable.y_3,
		R.drawable.b_3, R.drawable.bl_4, R.drawable.r_4, R.drawable.y_4, R.drawable.b_4, R.drawable.bl_5, R.drawable.r_5, R.drawable.y_5, R.drawable.b_5, R.drawable.bl_6, R.drawable.r_6, R.drawable.y_6,
		R.drawable.b_6, R.drawable.bl_7, R.drawable.r_7, R.drawable.y_7, R.drawable.b_7, R.drawable.bl_8, R.drawable.r_8, R.drawable.y_8, R.drawable.b_8, R.drawable.bl_9, R.drawable.r_9, R.drawable.y_9,
		R.drawable.b_9, R.drawable.bl_10, R.drawable.r_10, R.drawable.y_10, R.drawable.b_10, R.drawable.bl_11, R.drawable.r_11, R.drawable.y_11, R.drawable.b_11, R.drawable.bl_12, R.drawable.r_12,
		R.drawable.y_12, R.drawable.b_12, R.drawable.bl_13, R.drawable.r_13, R.drawable.y_13, R.drawable.b_13};
	/**
	 * Small images in the same (number - 1) * 4 + color order as cardDrawables, so one index
	 * selects matching large and small images.
	 */
	public static final int[] smallCardDrawables = {R.drawable.bl_1s, R.drawable.r_1s, R.drawable.y_1s, R.drawable.b_1s, R.drawable.bl_2s, R.drawable.r_2s, R.drawable.y_2s, R.drawable.b_2s,
		R.drawable.bl_3s, R.drawable.r_3s, R.drawable.y_3s, R.drawable.b_3s, R.drawable.bl_4s, R.drawable.r_4s, R.drawable.y_4s, R.drawable.b_4s, R.drawable.bl_5s, R.drawable.r_5s, R.drawable.y_5s,
		R.drawable.b_5s, R.drawable.bl_6s, R.drawable.r_6s, R.drawable.y_6s, R.drawable.b_6s, R.drawable.bl_7s, R.drawable.r_7s, R.drawable.y_7s, R.drawable.b_7s, R.drawable.bl_8s, R.drawable.r_8s,
		R.drawable.y_8s, R.drawable.b_8s, R.drawable.bl_9s, R.drawable.r_9s, R.drawable.y_9s, R.drawable.b_9s, R.drawable.bl_10s, R.drawable.r_10s, R.drawable.y_10s, R.drawable.b_10s, R.drawable.bl_11s,
		R.drawable.r_11s, R.drawable.y_11s, R.drawable.b_11s, R.drawable.bl_12s, R.drawable.r_12s, R.drawable.y_12s, R.drawable.b_12s, R.drawable.bl_13s, R.drawable.r_13s, R.drawable.y_13s, R.drawable.b_13s};

	private Context context;
	/**
	 * The context cast to OkeyActivity; used for ads, scores, avatars and open layouts.
	 */
	protected OkeyActivity activity;

	/**
	 * Creates the sections of the game board.
	 */
	public abstract void createSections();


	/**
	 * The three constructors set identical initial state; a Context that is not an OkeyActivity
	 * makes the cast at the end throw ClassCastException.
	 */
	public BaseOkeyGame(Context context) {
		super(context);
		sections = new ArrayList<Section>();
		processedStraightSections = new ArrayList<SectionGroup>();
		processedTwinSections = new ArrayList<SectionGroup>();
		players = new ArrayList<Player>();
		results = new ArrayList<Result>();
		allStones = new ArrayList<StoneModel>();
		jokerStones = new ArrayList<StoneModel>();
		cifteGitSelected = false;
		coloredOkey = false;
		// A game begins in DROP_STEP, matching the signal startNewHand opens for the player on
		// turn.
		step = DROP_STEP;
		handCount = 0;
		totalHandCount = 0;
		// -1 means no player may show the indicator stone yet.
		showIndicatorStonePlayerIndex = -1;
		dropStoneCount = 0;
		playerPoints = new ArrayList<Integer>();
		gameWidth = 0;
		gameHeight = 0;

		totalOpenedGroupCount = 0;
		totalOpenedTwinGroupCount = 0;

		this.context = context;
		activity = (OkeyActivity) context;
	}

	public BaseOkeyGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		sections = new ArrayList<Section>();
		processedStraightSections = new ArrayList<SectionGroup>();
		processedTwinSections = new ArrayList<SectionGroup>();
		players = new ArrayList<Player>();
		results = new ArrayList<Result>();
		allStones = new ArrayList<StoneModel>();
		jokerStones = new ArrayList<StoneModel>();
		cifteGitSelected = false;
		coloredOkey = false;
		step = DROP_STEP;
		handCount = 0;
		totalHandCount = 0;
		showIndicatorStonePlayerIndex = -1;
		dropStoneCount = 0;
		playerPoints = new ArrayList<Integer>();
		gameWidth = 0;
		gameHeight = 0;

		totalOpenedGroupCount = 0;
		totalOpenedTwinGroupCount = 0;

		this.context = context;
		activity = (OkeyActivity) context;
	}

	public BaseOkeyGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sections = new ArrayList<Section>();
		processedStraightSections = new ArrayList<SectionGroup>();
		processedTwinSections = new ArrayList<SectionGroup>();
		players = new ArrayList<Player>();
		results = new ArrayList<Result>();
		allStones = new ArrayList<StoneModel>();
		jokerStones = new ArrayList<StoneModel>();
		cifteGitSelected = false;
		coloredOkey = false;
		step = DROP_STEP;
		handCount = 0;
		totalHandCount = 0;
		showIndicatorStonePlayerIndex = -1;
		dropStoneCount = 0;
		playerPoints = new ArrayList<Integer>();
		gameWidth = 0;
		gameHeight = 0;

		totalOpenedGroupCount = 0;
		totalOpenedTwinGroupCount = 0;

		this.context = context;
		activity = (OkeyActivity) context;
	}

	public static int[] getCardDrawables() {
		return cardDrawables;
	}

	protected void clearStonesLayout() {
		stonesLayout.removeAllViews();
	}

	/**
	 * Refreshes the stack views after the top stone has left the reverse section, so
	 * stackStones.get(0) is now the top and get(1) the stone under it. The old top view is
	 * removed, a view for the new second stone is added, and then the old top view is added back,
	 * because a FrameLayout draws later children above earlier ones. With fewer than two stones
	 * left only the count label changes.
	 */
	private void addFromStackReversedStoneView() {
		ArrayList<StoneModel> stackStones = sections.get(Section.REVERSE_SECTION_ID).getStones();
		if (stackStones.size() >= 2) {
			StoneView oldTopStoneView = (StoneView) getStoneView(stackStones.get(0));
			stonesLayout.removeView(oldTopStoneView);
			stonesLayout.addView(new StoneView(context, this,
					stackStones.get(1),
					0, sections
					.get(Section.REVERSE_SECTION_ID), -1, 1, 1, false));
			if (oldTopStoneView != null) {
				stonesLayout.addView(oldTopStoneView);
			}
		}
		generateStoneCountTextView(sections.get(
				Section.REVERSE_SECTION_ID).getStones().size());
	}

	/**
	 * Builds the 106-stone set in allStones. Numbers 1 to 11 give 11 * 4 * 2 = 88 stones, and the
	 * 2 fake jokers make 90. Numbers 12 and 13 give 16 held-back stones; one is picked at random
	 * and the other 15 join the list, giving 105. After a shuffle the picked stone is inserted at
	 * index 8, so the stone at index 8 is always a 12 or a 13 and the total is 106.
	 */
	protected void initializeStones() {
		ArrayList<StoneModel> heldBackStones = new ArrayList<StoneModel>();
		ArrayList<StoneModel> pickedStones = new ArrayList<StoneModel>();

		// A fresh list is made, so references other code holds to the old allStones do not see the
		// new stones.
		allStones = new ArrayList<StoneModel>();

		for (int i = 0; i < TOTAL_STONE_COUNT_PER_COLOR; i++) {	
			for (int j = 0; j < TOTAL_PLAYER_COUNT; j++) {
				StoneModel firstCopy = new StoneModel();
				firstCopy.number = i+1;
				firstCopy.color = j;
				firstCopy.row = 0;
                firstCopy.secondRow = 0;
				firstCopy.imageRes = cardDrawables[(i*4) + j];
				firstCopy.smallImageRes = smallCardDrawables[(i*4) + j];
				StoneModel secondCopy = new StoneModel();
				secondCopy.number = i+1;
				secondCopy.color = j;
				// The two copies of each number and color differ only in row and secondRow;
				// getStoneView relies on this to tell them apart.
				secondCopy.row = 1;
                secondCopy.secondRow = 1;
				secondCopy.imageRes = cardDrawables[(i*4) + j];
				secondCopy.smallImageRes = smallCardDrawables[(i*4) + j];
				if (i < 11) {
					allStones.add(firstCopy);
					allStones.add(secondCopy);
				} else {
					// stones numbered 12 and 13 are kept aside and added after the fixed stone is picked
					heldBackStones.add(firstCopy);
					heldBackStones.add(secondCopy);
				}
			}

		}

		// Fake jokers get no number or color here; assignFakeJokers fills them in once the joker
		// is known.
		StoneModel firstFakeJoker = new StoneModel();
		firstFakeJoker.row = 0;
        firstFakeJoker.secondRow = 0;
		firstFakeJoker.isFakeJoker = true;
		firstFakeJoker.imageRes = R.drawable.tile_okey;
		firstFakeJoker.smallImageRes = R.drawable.tile_okey_mini;
		StoneModel secondFakeJoker = new StoneModel();
		secondFakeJoker.row = 1;
        secondFakeJoker.secondRow = 1;
		secondFakeJoker.isFakeJoker = true;
		secondFakeJoker.imageRes = R.drawable.tile_okey;
		secondFakeJoker.smallImageRes = R.drawable.tile_okey_mini;

		allStones.add(firstFakeJoker);
		allStones.add(secondFakeJoker);

		// Each shuffle is seeded from System.nanoTime, so the order changes from hand to hand.
		long tempForRandom = System.nanoTime();
		Collections.shuffle(heldBackStones, new Random(tempForRandom));
		pickedStones.add(heldBackStones.get(0));
		heldBackStones.remove(0);

		allStones.addAll(heldBackStones);
		heldBackStones.clear();
		Log.d("TAŞ", pickedStones.get(0).number + " " + pickedStones.get(0).color);
		tempForRandom = System.nanoTime();
		Collections.shuffle(allStones, new Random(tempForRandom));
		// the picked stone always ends up at index 8
		allStones.add(8, pickedStones.get(0));

	}

	/**
	 * The joker is one higher than the indicator, in the same color, with 13 wrapping to 1; e.g.
	 * an indicator 7 makes 8 the joker and an indicator 13 makes 1 the joker. Every stone in
	 * allStones with that color and number is flagged isJoker and appended to jokerStones, which
	 * is not cleared here. coloredOkey is then set from whether the joker color is BLACK or RED.
	 */
	protected void markJokers() {

		StoneModel newJoker = new StoneModel();
		int newJokerNumber = (indicatorStone.number+1);
		if (newJokerNumber == 14) {
			newJokerNumber = 1;
		}
		newJoker.number = newJokerNumber;
		newJoker.color = indicatorStone.color;
		newJoker.isJoker = true;

		// Reads indices 0..105, so allStones must already hold the full set from initializeStones.
		for (int i = 0; i < TOTAL_STONE_COUNT; i++) {
			StoneModel stone = allStones.get(i);
			if (stone.color == newJoker.color
					&& stone.number == newJoker.number) {

				stone.isJoker = true;
				jokerStones.add(stone);
			}

		}
		if (newJoker.color == StoneModel.BLACK
				|| newJoker.color == StoneModel.RED) {
			setColoredOkey(true);
		} else {
			setColoredOkey(false);
		}
	}

	/**
	 * Gives each fake joker the number and color of the first real joker and clears its isJoker
	 * flag, so it plays as that ordinary stone. jokerStones must be non-empty, so markJokers has
	 * to run first or get(0) throws.
	 */
	protected void assignFakeJokers() {
		for (int i = 0; i < TOTAL_STONE_COUNT; i++) {
			StoneModel stone = allStones.get(i);
			if (stone.isFakeJoker) {
				stone.number = jokerStones.get(0).number;
				stone.color = jokerStones.get(0).color;
				stone.isJoker = false;
			}
		}
	}

	/**
	 * turn is taken before handCount is raised, so the first hand starts with player 0, the second
	 * with player 1, and so on, wrapping after 4 hands. The counters are reset to 100 and 4, which
	 * show as 101 and 5.
	 */
	protected void startNewHand() {
		turn = handCount % TOTAL_PLAYER_COUNT;
		handCount++;
		setOpenStonesTotalCount(OPEN_STONES_TOTAL_COUNT);
		setOpenTwinStonesGroupCount(OPEN_TWIN_STONES_GROUP_COUNT);
		// After the increment, hands 2, 4, 6 and so on request an interstitial ad 5000 ms later,
		// and only if the activity is still running then.
		if (handCount % 2 == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if(activity != null && !activity.isFinishing()){
							activity.loadInterstitialAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 5000);
		}
		// deal again until the player on turn holds one extra stone
		boolean handReady = false;
		// The whole deal, views included, is rebuilt until the player on turn holds
		// TOTAL_STONE_PER_HAND + 1 stones; the scores are pushed to the activity on each pass.
		while (!handReady) {
			activity.clearOpenLayouts();
			// resetObjects runs before initializePlayers and initializeStones, so the subclass can
			// clear the previous hand before the new stones are built and dealt.
			resetObjects();
			initializePlayers();
			initializeStones();
			deliverStonesToPlayers();
			passJokerToPlayers();
			// Creates stoneCountTextView; generateStoneCountTextView must not be called before
			// this, since it uses that view.
			addStoneCountTextView();
			arrowsLayout.nextArrow(turn, 1);
			activity.setUserTurnProfileBg(turn);
			openTurnSignal(turn, DROP_STEP);
			if(players.get(turn).getStones().size() == TOTAL_STONE_PER_HAND+1){
				handReady = true;
			}
			activity.setPlayerScores(playerPoints.get(0), playerPoints.get(1), playerPoints.get(2), playerPoints.get(3));
		}
	}

	public abstract void resetObjects();

	/**
	 * Adds the indicator stone to the indicator section; indicatorStone must be set before this is
	 * called.
	 */
	protected void addIndicatorStoneView() {
		StoneView sv = new StoneView(context, this, indicatorStone, 0,
				sections.get(Section.INDICATOR_SECTION_ID), null,
				-1, 0, false);
		stonesLayout.addView(sv);
	}

	/**
	 * Only the two top stack stones get views. The stone at index 1 is added first and the top
	 * stone at index 0 second, so the top is drawn above it. With fewer than two stones no views
	 * are added.
	 */
	protected void addStackStoneViews() {
		Section stackSection = sections.get(Section.REVERSE_SECTION_ID);
		ArrayList<StoneModel> stackStones = stackSection.getStones();
		if (stackStones.size() >= 2) {
			for (int i = 0; i < 2; i++) {
				StoneModel nextStone = stackStones.get(1 - i);
				StoneView nextsv = new StoneView(context, this, nextStone, 0,
						stackSection, -1, 1, i, false);
				stonesLayout.addView(nextsv);
			}
		}
	}


	/**
	 * A count of 0 hides the label instead of showing "0"; either way the label is then moved to
	 * the top of the drawing order so stone views added later do not cover it.
	 */
	public void generateStoneCountTextView(int count) {
		if(count != 0){
            stoneCountTextView.setText(count+"");
            stoneCountTextView.setVisibility(VISIBLE);
		}else{
            stoneCountTextView.setVisibility(GONE);
		}
		changeViewIndex(stoneCountTextView);
	}

	/**
	 * A stone-sized label placed at the reverse section's coordinate. Its text size is stoneWidth
	 * / (2 * density), so a 120 px stone at density 3 gives size 20, half the stone width in
	 * pixels. It starts with the text "20" until the next count update.
	 */
	private void addStoneCountTextView() {
        stoneCountTextView = new TextView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(stoneWidth, stoneHeight);
		lp.leftMargin = sections.get(Section.REVERSE_SECTION_ID).getCoordinate().x;
		lp.topMargin = sections.get(Section.REVERSE_SECTION_ID).getCoordinate().y;
		stonesLayout.addView(stoneCountTextView, lp);
        stoneCountTextView.setText("20");
        stoneCountTextView.setTextSize(stoneWidth / (2.0f*OkeyApplication.getMetrics(context).density));
        stoneCountTextView.setGravity(Gravity.CENTER);
        stoneCountTextView.setTextColor(getResources().getColor(R.color.redTooDarkColor));
        stoneCountTextView.setVisibility(VISIBLE);
	}

	/**
	 * Moves the stone model of sv between sections and repoints the view; nothing happens when
	 * both sections share an index. Taking from the reverse section also rebuilds the stack views.
	 * The view's index becomes the last position in the new section, and its start point becomes
	 * that section's coordinate. The model is moved in the sections list by index, so the Section
	 * arguments only supply indices and a type.
	 */
	public void setStoneForNewSection(Section newSection, Section currentSection,
			StoneView sv) {
		if (newSection.getIndex() != currentSection.getIndex()) {
			sections.get(newSection.getIndex()).addStone(
					sv.getStoneModel());

			sections.get(currentSection.getIndex()).removeStone(
					sv.getStoneModel());

			if(currentSection.getType() == Section.REVERSE_SECTION_TYPE) {
				addFromStackReversedStoneView();
			}

			sv.setSection(sections.get(newSection.getIndex()));
			sv.setIndexInSection(sections.get(newSection.getIndex())
					.getStones().size() - 1);
			sv.setStartX(sections.get(newSection.getIndex()).getCoordinate().x);
			sv.setStartY(sections.get(newSection.getIndex()).getCoordinate().y);
		}
	}

	/**
	 * Shifts each rack stone in slots categoryIndex+1 through section.getCategoryIndex() one slot
	 * left on the given floor, animating each move and updating the models. Slots are walked in
	 * ascending order, so each stone moves into the slot just left empty; e.g. categoryIndex 3 and
	 * section category 6 on floor 0 move slots 4, 5 and 6 into 3, 4 and 5. Every slot in that
	 * range must hold a stone, or get(0) throws.
	 */
	public void swipeStonesToLeft(Section section, int categoryIndex, int floorIndex) {
		for (int i = categoryIndex + 1; i < section.getCategoryIndex() + 1; i++) {
			StoneView s = (StoneView) getStoneView(getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR)).getStones().get(0));
			if(s != null){
				s.dropStoneAnimation(
						getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) - 1).getCoordinate().x,
						getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) - 1).getCoordinate().y, false, false);
				setStoneForNewSection(getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) - 1), getSections().get(
						i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR)), s);
			}
		}
	}

	/**
	 * Shifts each rack stone in slots section.getCategoryIndex() up to categoryIndex-1 one slot
	 * right on the given floor; e.g. section category 2 and categoryIndex 5 move slots 2, 3 and 4
	 * into 3, 4 and 5. Every slot walked must hold a stone when it is reached, or get(0) throws.
	 */
	public void swipeStonesToRight(Section section, int categoryIndex, int floorIndex) {
		for (int i = section.getCategoryIndex(); i < categoryIndex; i++) {
			StoneView s = (StoneView) getStoneView(getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR)).getStones().get(0));
			if(s != null){
				s.dropStoneAnimation(
						getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) + 1).getCoordinate().x,
						getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) + 1).getCoordinate().y, false, false);
				setStoneForNewSection(getSections().get(i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR) + 1), getSections().get(
						i + Section.OWN_SECTION_START_ID + (floorIndex*STONE_COUNT_IN_ONE_FLOOR)), s);
			}
		}
	}

	/**
	 * Linear scan of stonesLayout for the first stone view whose model matches on number, color,
	 * row, secondRow and both joker flags; returns null when none matches. Because the two copies
	 * of a stone differ in row, the match picks out one physical stone.
	 */
	public BaseStoneView getStoneView(StoneModel stone){
		BaseStoneView foundView = null;
		for (int i = 0; i < stonesLayout.getChildCount(); i++) {
			if(stonesLayout.getChildAt(i) instanceof BaseStoneView){
				BaseStoneView v = (BaseStoneView) stonesLayout.getChildAt(i);
				if((v.getStoneModel().number == stone.number)
						&& (v.getStoneModel().color == stone.color) 
						&& (v.getStoneModel().row == stone.row)
						&& (v.getStoneModel().isJoker == stone.isJoker)
						&& (v.getStoneModel().isFakeJoker == stone.isFakeJoker)
                        && (v.getStoneModel().secondRow == stone.secondRow)){
					foundView = v;
					break;
				}
			}
		}
		return foundView;
	}

	/**
	 * Finds a section view by section index; returns null if sectionLayout holds no view for that
	 * section.
	 */
	public SectionView getSectionView(Section section){
		SectionView sv = null;
		for (int i = 0; i < sectionLayout.getChildCount(); i++) {
			if(sectionLayout.getChildAt(i) instanceof SectionView){
				SectionView v = (SectionView) sectionLayout.getChildAt(i);
				if(v.getSection().getIndex() == section.getIndex()){
					sv = v;
					break;
				}
			}
		}
		return sv;
	}

	public FrameLayout getStonesFL() {
		return stonesLayout;
	}

	public FrameLayout getSectionFL() {
		return sectionLayout;
	}

	public float getFactor() {
		return factor;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	/**
	 * Loads an interstitial ad after a delay in the first hand if no ad has been shown yet.
	 */
	protected void maybeLoadInterstitialAd() {
		// Requests an ad only in the first hand and only while the activity reports none shown,
		// after a 5000 ms delay.
		if (handCount == 1 && !activity.isAdShown()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if(activity != null && !activity.isFinishing()){
							activity.loadInterstitialAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 5000);
		}
	}

	public ArrayList<Avatar> getAvatars() {
		return activity.getAvatars();
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	
	/**
	 * Sets turn to the player after the given one, ignoring the current turn; e.g. 3 gives 0.
	 */
	public void nextTurn(int turn) {
		this.turn = (turn + 1) % TOTAL_PLAYER_COUNT;
	}
	public void nextTurn() {
		this.turn = (this.turn + 1) % TOTAL_PLAYER_COUNT;
	}

	/**
	 * Adding TOTAL_PLAYER_COUNT before the modulo keeps the result non-negative: 0 gives (0 - 1 +
	 * 4) % 4 = 3.
	 */
	public int getPreviousTurn(int turn) {
		return (turn - 1 + TOTAL_PLAYER_COUNT) % TOTAL_PLAYER_COUNT;
	}

	public StoneModel getIndicatorStone() {
		return indicatorStone;
	}

	public int getStoneHeight() {
		return stoneHeight;
	}
    public int getStoneWidth() {
        return stoneWidth;
    }
	public int getProcessedStoneHeight() {
		return processedStoneHeight;
	}
	public int getProcessedStoneWidth() {
		return processedStoneWidth;
	}
	public int getHandCount() {
		return handCount;
	}

	/**
	 * Same as the overload above, but reads the count directly from the reverse section.
	 */
	public void generateStoneCountTextView() {
		int newStoneCount = sections.get(Section.REVERSE_SECTION_ID).getStones().size();
		if(newStoneCount != 0){
			stoneCountTextView.setText(newStoneCount+"");
            stoneCountTextView.setVisibility(VISIBLE);
		}else{
            stoneCountTextView.setVisibility(GONE);
		}
		changeViewIndex(stoneCountTextView);
	}

	public void increaseDropStoneCount() {
		dropStoneCount++;
	}

	public int getDropStoneCount() {
		return dropStoneCount;
	}

	public ArrayList<Integer> getPlayerPoints() {
		return playerPoints;
	}

	public void setPlayerPoints(ArrayList<Integer> playerPoints) {
		this.playerPoints = playerPoints;
	}

	public int getGamePoint() {
		return gamePoint;
	}

	public void setGamePoint(int gamePoint) {
		this.gamePoint = gamePoint;
	}

	public void setDropStoneCount(int dropStoneCount) {
		this.dropStoneCount = dropStoneCount;
	}

	public int getShowIndicatorStonePlayerIndex() {
		return showIndicatorStonePlayerIndex;
	}

	public void setShowIndicatorStonePlayerIndex(
			int showIndicatorStonePlayerIndex) {
		this.showIndicatorStonePlayerIndex = showIndicatorStonePlayerIndex;
	}

	public int getMyTurn() {
		return myTurn;
	}

	public void setMyTurn(int myTurn) {
		this.myTurn = myTurn;
	}

	public ArrayList<StoneModel> getJokerStones() {
		return jokerStones;
	}

	public void setHandCount(int handCount) {
		this.handCount = handCount;
	}


	public abstract void initializePlayers();

	public abstract void deliverStonesToPlayers();

	public abstract void passJokerToPlayers();

	public ArrayList<Section> getSections() {
		return sections;
	}

	public ArrayList<SectionGroup> getProcessedStraightSections() {
		return processedStraightSections;
	}

	public ArrayList<SectionGroup> getProcessedTwinSections() {
		return processedTwinSections;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public ArrayList<Result> getResults() {
		return results;
	}

	public void setResults(ArrayList<Result> results) {
		this.results = results;
	}


	public boolean isColoredOkey() {
		return coloredOkey;
	}

	public void setColoredOkey(boolean coloredOkey) {
		this.coloredOkey = coloredOkey;
	}

	public boolean isCifteGitSelected() {
		return cifteGitSelected;
	}

	public void setCifteGitSelected(boolean cifteGitSelected) {
		this.cifteGitSelected = cifteGitSelected;
	}

	public boolean isGameResume() {
		return isGameResume;
	}

	public void setGameResume(boolean isGameResume) {
		this.isGameResume = isGameResume;
	}

	public int getStep() {
		return step;
	}

	public int getTotalHandCount() {
		return totalHandCount;
	}

	public int getTotalOpenedGroupCount() {
		return totalOpenedGroupCount;
	}

	public int getTotalOpenedTwinGroupCount() {
		return totalOpenedTwinGroupCount;
	}

	public void increaseTotalOpenedGroupCount() {
		totalOpenedGroupCount++;
	}

	public void increaseTotalOpenedTwinGroupCount() {
		totalOpenedTwinGroupCount++;
	}

	/**
	 * Stores the value but shows it plus one, e.g. 100 is shown as 101; openStonesTotalCountText
	 * must already exist.
	 */
	public void setOpenStonesTotalCount(int openStonesTotalCount) {
		this.openStonesTotalCount = openStonesTotalCount;
		openStonesTotalCountText.setText((getOpenStonesTotalCount() + 1) + "");
	}

	/**
	 * Also shows the value plus one, e.g. 4 is shown as 5.
	 */
	public void setOpenTwinStonesGroupCount(int openTwinStonesGroupCount) {
		this.openTwinStonesGroupCount = openTwinStonesGroupCount;
		openTwinStonesGroupCountText.setText(this.openTwinStonesGroupCount + 1 + "");
	}

	public int getOpenStonesTotalCount() {
		return openStonesTotalCount;
	}

	public int getOpenTwinStonesGroupCount() {
		return openTwinStonesGroupCount;
	}

	public abstract void postDropStone(StoneModel stoneModel, Section dropSection,
			Section playerSection, int dropSectionIndex, int playerIndex);

	public abstract void postTakeStone(StoneView stoneView, Section destSection,
			int playerIndex, Section fromSection, float dropDelay);

	/**
	 * Moves the view to the end of the child list of stonesLayout so it is drawn above all other
	 * children; a view already last is left alone. Any exception from the view calls is printed
	 * and swallowed.
	 */
	public void changeViewIndex(View view){
		try {
			if(stonesLayout != null){
				int viewIndex = stonesLayout.indexOfChild(view);
				if(viewIndex != (stonesLayout.getChildCount() - 1)){
					stonesLayout.removeViewAt(viewIndex);
					stonesLayout.addView(view, stonesLayout.getChildCount());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the touch listener from every stone view whose color or number differs from the
	 * selected stone. Both copies of the selected number and color, and any non-StoneView
	 * children, keep their listeners.
	 */
	public void disableTouchEventExceptSelectedView(StoneModel selectedStone){
		for (int j = 0; j < stonesLayout.getChildCount(); j++) {
			if(stonesLayout.getChildAt(j) instanceof StoneView){
				StoneView v = (StoneView) stonesLayout.getChildAt(j);
				if((v.getStoneModel().color != selectedStone.color || v.getStoneModel().number != selectedStone.number)) {
					v.setOnTouchListener(null);
				}
			}
		}
	}

	/**
	 * After a 150 ms delay, gives the touch listener back to stone views in the reverse,
	 * dropped-enable and own sections; stones in other sections stay untouchable.
	 */
	public void enableTouchEventForStones(){

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int j = 0; j < stonesLayout.getChildCount(); j++) {
					if(stonesLayout.getChildAt(j) instanceof BaseStoneView){
						StoneView v = (StoneView) stonesLayout.getChildAt(j);
						if((v != null && v.getSection().getType() == Section.REVERSE_SECTION_TYPE) 
								|| ((v.getSection().getType() == Section.DROPPED_ENABLE_SECTION_TYPE)
									|| (v.getSection().getType() == Section.OWN_SECTION_TYPE))){
							v.setOnTouchListener(v);
						}
					}
				}
			}
		}, 150);
	}

	/**
	 * Clears the turn highlight on sections 1 through 5; each of them needs a SectionView in
	 * sectionLayout.
	 */
	public void clearTurnSignals() {
		for (int i = 1; i < 6; i++) {
			SectionView v = getSectionView(sections.get(i));
			v.setTurnSignal(false);
		}
	}

	/**
	 * Clears all signals first, then highlights only when player 0 is on turn. In TAKE_STEP the
	 * stack and the dropped-enable section light up; any other step lights the section at
	 * DROPPED_DISABLE_SECTION_START_ID.
	 */
	public void openTurnSignal(int turn, int step){
		clearTurnSignals();
		if (turn == 0) {
			if (step == TAKE_STEP) {
				SectionView r = getSectionView(sections
						.get(Section.REVERSE_SECTION_ID));
				r.setTurnSignal(true);
				SectionView l = getSectionView(sections
						.get(Section.DROPPED_ENABLE_SECTION_ID));
				l.setTurnSignal(true);
			} else {
				SectionView r = getSectionView(sections
						.get(Section.DROPPED_DISABLE_SECTION_START_ID));
				r.setTurnSignal(true);
			}
		}
	}
}
