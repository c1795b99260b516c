/*
 * Runs one four-seat Okey table on screen for the local player and three bots: it lays out every
 * slot, deals stones, drives turns, scores hands and shows the ranking dialog. The constructor
 * sizes the view, init builds the layers and speed settings, createSections computes all
 * coordinates, and then a hand starts. Each turn flows from postTakeStone to a delayed
 * preDropStone for bots, then to postDropStone. That either scores the hand and calls handOver, or
 * passes the turn through startNewMove. Delayed runnables share the isHandOver flag and recheck it
 * before acting. playerPoints holds running totals across hands.
 */
package com.obrilio.okey.okey;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.components.ArrowsLayout;
import com.obrilio.okey.components.RankingDialog;
import com.obrilio.okey.components.RateMePopup;
import com.obrilio.okey.components.SectionView;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.gameplay.CompareUtils;
import com.obrilio.okey.gameplay.ProcessStonesAI;
import com.obrilio.okey.model.Coordinate;
import com.obrilio.okey.model.OrderModel;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Result;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.obrilio.okey.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements OnClickListener only for the take-back button; onClick ignores every other view.
 */
public class OkeyGame extends BaseOkeyGame
		implements View.OnClickListener {
	
	/**
	 * Turn values double as indices into players and playerPoints, because initializePlayers adds
	 * the players in this same order.
	 */
	public static final int OWN_TURN = 0;
	public static final int FIRST_COMP_TURN = 1;
	public static final int SECOND_COMP_TURN = 2;
	public static final int THIRD_COMP_TURN = 3;
	public static final int MIN_GROUP_SIZE = 3;

	private View takeBackLayout;
	/**
	 * Reused between dialogs: createOrders clears and refills it, and the same list is handed to
	 * RankingDialog and returned by getOrders.
	 */
	private ArrayList<OrderModel> orders = new ArrayList<OrderModel>();
	
	private FrameLayout.LayoutParams smallArrowLayoutParams;
	private ImageView smallArrow;
	
	/**
	 * Set when a hand ends and cleared by resetObjects. startNewMove and the delayed bot actions
	 * test it so that nothing moves after scoring.
	 */
	private boolean isHandOver;
	/**
	 * Set in createSections to the midpoint of yForFourthPlayer and yForFirstPlayer, less 20dp.
	 * For example, 100 and 500 give 300 minus 20dp.
	 */
	private int openLayoutTopMarginForFirstPlayer;
	/**
	 * Armed by handOver after the first hand when its conditions hold. It is consumed once by the
	 * next-hand or repeat listener, which clears it before showing the popup.
	 */
	private boolean willRewardedRatePopupShown = false;
	
	private Context context;
	
	/**
	 * The order of calls matters: gameWidth and gameHeight must be known before init sizes the
	 * layers, and init must create sectionLayout before createSections adds views to it. The
	 * activity's game size wins when it is positive; otherwise the application's size is used.
	 */
	public OkeyGame(Context context, int stoneWidth, int stoneHeight) {
		super(context);
		
		this.stoneHeight = stoneHeight;
		this.stoneWidth = stoneWidth;
		
		this.context = context;
		if(activity.getGameWidth() > 0)
			gameWidth = activity.getGameWidth();
		else
			gameWidth = ((OkeyApplication)activity.getApplication()).getWidth();
		if(activity.getGameHeight() > 0)
			gameHeight = activity.getGameHeight();
		else
			gameHeight = ((OkeyApplication)activity.getApplication()).getHeight();
		
		init();
		createSections();
		startNewHand();
	}
	
	private void init(){
		// The velocity preference scales all animation timings. These fields are static, so they
		// apply to every game instance. With a value of 0.5, HANDLER_DELAY becomes 250 ms and
		// HANDLER_LONG_DELAY becomes 400 ms.
		BaseOkeyGame.HANDLER_DELAY = (int)(500*PreferencesUtils.getPreferredGameVelocityValue(context));
		BaseOkeyGame.HANDLER_LONG_DELAY = (int)(800*PreferencesUtils.getPreferredGameVelocityValue(context));
		BaseOkeyGame.GONE_TRANSITION_DELAY = (int)(40*PreferencesUtils.getPreferredGameVelocityValue(context));
		BaseOkeyGame.GONE_TRANSITION_DURATION = (int)(150*PreferencesUtils.getPreferredGameVelocityValue(context));
		soundEffectPreffered = PreferencesUtils.getPreferredSoundEffect(context);
		vibrationPreffered = PreferencesUtils.getPreferredVibration(context);
		// The stored preference is an index into gameHandCountsIntArray, not a count.
		totalHandCount = PreferencesUtils.gameHandCountsIntArray[PreferencesUtils.getPreferredHandCount(context)];
		// sectionLayout is added before stonesLayout, so stones draw above the table and the slot
		// markers.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gameWidth, gameHeight);
		sectionLayout = new FrameLayout(context);
		addView(sectionLayout, params);
		stonesLayout = new FrameLayout(context);
		addView(stonesLayout, params);
		arrowsLayout = new ArrowsLayout(context, this);
		// Every player starts with gamePoint as running total; handOver adds each hand's points
		// onto these.
		for (int i = 0; i < TOTAL_PLAYER_COUNT; i++) {
			playerPoints.add(gamePoint);
		}
	}

	/**
	 * Shows the take-back button over the dropped-enable slot, sized like one rack stone. The view
	 * is inflated once and reused. If it is still attached from an earlier call, addView throws
	 * IllegalStateException, which the catch prints.
	 */
	private void putTakeBackLayout() {
		if (takeBackLayout == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			takeBackLayout = inflater.inflate(R.layout.take_back_layout, null);
		}
		takeBackLayout.setOnClickListener(this);
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					stoneWidth, stoneHeight);
			// Reads sections by position, relying on createSections adding the dropped-enable
			// section at the list index equal to its ID.
			params.topMargin = sections.get(Section.DROPPED_ENABLE_SECTION_ID).getCoordinate().y;
			params.leftMargin = sections.get(Section.DROPPED_ENABLE_SECTION_ID).getCoordinate().x;
			addView(takeBackLayout, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the take step for whoever holds turn after nextTurn has moved it. Bots take after
	 * HANDLER_LONG_DELAY. The runnable rechecks isHandOver because the hand may be scored while it
	 * waits. Nothing is scheduled for OWN_TURN, whose take comes from user input.
	 */
	private void startNewMove() {
		if (!isHandOver) {
			openTurnSignal(turn, TAKE_STEP);
			arrowsLayout.nextArrow(turn, 0);
			activity.setUserTurnProfileBg(turn);
			step = TAKE_STEP;
			if (getTurn() != OWN_TURN) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isHandOver)
							players.get(getTurn()).preTakeStone();
					}
				}, HANDLER_LONG_DELAY);
			}
		}
		// Exactly at the sixth drop, the MREC ad is requested unless one is already loaded.
		// resetObjects sets the drop count back to 0 for each hand.
		if(dropStoneCount == 6){
			if(activity!=null && !activity.isMRECAdLoaded){		
				activity.loadMRECAd();
				OkeyApplication.infoLog("SPADES","WILL LOAD MREC");
			}
			else{
				OkeyApplication.infoLog("SPADES","LOADED BEFORE MREC");
			}
		}
	}
	
	/**
	 * After the base class starts the hand, the own stones are shown after half a HANDLER_DELAY.
	 * After five HANDLER_DELAYs, maybeLoadInterstitialAd runs, which this class also uses to open
	 * the first move.
	 */
	@Override
	protected void startNewHand() {
		super.startNewHand();

		postDelayed(new Runnable() {

			@Override
			public void run() {
				players.get(OWN_TURN).addStonesToScreen(true);
			}
		}, HANDLER_DELAY / 2);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				maybeLoadInterstitialAd();
			}
		}, HANDLER_DELAY*5);

	}

	/**
	 * Returns false while hands remain. On the last hand it ranks the own total against the three
	 * bots and awards profile points by place plus a strike bonus. It may then show an
	 * interstitial, and it opens the final RankingDialog with the awarded score.
	 */
	public boolean checkGameOver() {
		if (handCount == totalHandCount) {
			isGameResume = false;
			int score=0;
			int strike=0;
			// These are the totals of players 0 to 3. Player 0 is the own player.
			int ownPoints = playerPoints.get(0);
			int firstCompPoints = playerPoints.get(1);
			int secondCompPoints = playerPoints.get(2);
			int thirdCompPoints = playerPoints.get(3);

			int myOrder = CompareUtils.getPointOrder(ownPoints, firstCompPoints,
					secondCompPoints, thirdCompPoints);
			
			// order 3 is the last place
			if (myOrder != 3) {
				activity.incrementPlayerEvent(activity.getString(R.string.won_event));
				switch (myOrder) {
				case 0:
					// Points scale with half the hand count, rounded up. With 5 hands, (5+1)/2 is
					// 3, so first place earns 15, second earns 6 and third earns 3.
					score = 5 * ((totalHandCount + 1) / 2);
					// The strike count tracks consecutive first places. Only 3, 5 and 10 pay a
					// bonus, and reaching 10 stores 0 so the series starts over. For example, a
					// third win in a row with 5 hands gives 15 + 15 = 30.
					int strikeCnt = (ProfileInfoSharedPreferences
							.getStrikeCount(context) + 1);
					 
					if (strikeCnt == 3) {
						activity.unlockAchievement(activity.getString(R.string.strike_3));
						strike = 15;
					}
					else if (strikeCnt == 5) {
						activity.unlockAchievement(activity.getString(R.string.strike_5));
						strike = 40;
					}
					else if (strikeCnt == 10) {
						activity.unlockAchievement(activity.getString(R.string.strike_10));
						strike = 100;
						strikeCnt = 0;
					}
					ProfileInfoSharedPreferences.setStrikeCount(context,
							strikeCnt);
					break;
				case 1:
					score = 2 * ((totalHandCount + 1) / 2);
					// Any place other than first breaks the strike series.
					ProfileInfoSharedPreferences.setStrikeCount(context,0);
					break;
				default:
					score = ((totalHandCount + 1) / 2);
					ProfileInfoSharedPreferences.setStrikeCount(context,0);
					break;
				}
				score += strike;
				if (score > 0) {
					activity.addPlayerPoint(score);
				}
			} else {
				// Last place earns no profile points and also resets the strike series.
				ProfileInfoSharedPreferences.setStrikeCount(context,0);
				activity.incrementPlayerEvent(activity.getString(R.string.lost_event));
			}
			activity.revealBonusAchievements();
			
			// A stored ad interval of 0 is treated as 2. The interstitial is then tried only on
			// hands divisible by the interval, such as hands 2 and 4 with interval 2. It is also
			// tried only while this session's shown count is below the allowed count.
			int adShowHandCount=ProfileInfoSharedPreferences.getAdShowHandCount(context);
 			if(adShowHandCount==0){
 				adShowHandCount=2;
 			}
 			if(handCount%adShowHandCount==0){				
			// Runs one second later, after the ranking dialog below has been shown. Any failure
			// inside is swallowed, so it cannot interrupt the end of the game.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (((OkeyApplication) activity.getApplication()).getAdShowCount() < ProfileInfoSharedPreferences
								.getAdCountInSession(context)) {
							activity.showMaxAd();
						}
					} catch (Exception e) {
					}
				}
			}, 1000);
 			}
			
			// The loaded MREC, if any, is passed into the dialog. When none is loaded or the
			// lookup throws, the dialog gets null.
			MaxAdView maxAdViewForRanking = null;
			try {
				if (activity.isMRECAdLoaded) {
					maxAdViewForRanking = activity.getMaxMRECAd();
				}
			} catch (Exception e) {
			}
			
			try {
				// createOrders must run first so the dialog rows carry the current totals.
				createOrders();
				RankingDialog dialog = new RankingDialog(
						context,
						this,
						RankingDialog.FINISH_GAME_TYPE,
						orders,
						score,
						onRepeatGameListener,
						onNextHandGameListener,
						onQuitGameListener,
						gameWidth,gameHeight,maxAdViewForRanking);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts a whole new game from the ranking dialog. Totals are reset to gamePoint, results are
	 * emptied and handCount is set to 0 before the new hand begins. A pending rewarded rate popup
	 * is shown once first.
	 */
	private RankingDialog.OnRepeatGameListener onRepeatGameListener = new RankingDialog.OnRepeatGameListener() {

		@Override
		public void repeat() {
			if(willRewardedRatePopupShown){
				willRewardedRatePopupShown=false;
				RateMePopup.showRewarded((BaseGameActivity)context, gameWidth, gameHeight);
			}
			results = new ArrayList<Result>();
			playerPoints = new ArrayList<Integer>();
			for (int i = 0; i < TOTAL_PLAYER_COUNT; i++) {
				playerPoints.add(gamePoint);
			}
			handCount = 0;
			startNewHand();
		}
	};

	/**
	 * Continues with the next hand while keeping totals and results. A pending rewarded rate popup
	 * is shown once first.
	 */
	private RankingDialog.OnNextHandGameListener onNextHandGameListener = new RankingDialog.OnNextHandGameListener() {

		@Override
		public void next() {
			if(willRewardedRatePopupShown){
				willRewardedRatePopupShown=false;
				RateMePopup.showRewarded((BaseGameActivity)context, gameWidth, gameHeight);
			}
			startNewHand();
		}
	};

	private RankingDialog.OnQuitGameListener onQuitGameListener = new RankingDialog.OnQuitGameListener() {

		@Override
		public void quit() {
			activity.finish();
		}
	};

	/**
	 * Rebuilds the four ranking rows in turn order, own player first. Each row takes avatar and
	 * name from profile or bot preferences, level data from the activity and score from the
	 * running totals. No sorting happens here.
	 */
	public void createOrders() {
		orders.clear();
		
		OrderModel orderModel = new OrderModel();
		orderModel.turn = OWN_TURN;
		orderModel.avatarIndex = ProfileInfoSharedPreferences
				.getAvatarIndex(context);
		orderModel.level = BaseGameActivity.setLevel(context, activity.getOwnCompLevel().level);
		orderModel.rate = activity.getOwnCompLevel().rate;
		orderModel.name = activity.getOwnPlayerName();
		orderModel.score = playerPoints.get(0);
		orders.add(orderModel);

		orderModel = new OrderModel();
		orderModel.turn = FIRST_COMP_TURN;
		orderModel.avatarIndex = PreferencesUtils
				.getPreferredFirstCompAvatar(context);
		orderModel.level = BaseGameActivity.setLevel(context,activity.getFirstCompLevel().level);
		orderModel.rate = activity.getFirstCompLevel().rate;
		orderModel.name =  PreferencesUtils.getPreferredFirstCompName(context);
		orderModel.score = playerPoints.get(1);
		orders.add(orderModel);

		orderModel = new OrderModel();
		orderModel.turn = SECOND_COMP_TURN;
		orderModel.avatarIndex = PreferencesUtils
				.getPreferredSecondCompAvatar(context);
		orderModel.level = BaseGameActivity.setLevel(context,activity.getSecondCompLevel().level);
		orderModel.rate = activity.getSecondCompLevel().rate;
		orderModel.name =  PreferencesUtils.getPreferredSecondCompName(context);
		orderModel.score = playerPoints.get(2);
		orders.add(orderModel);

		orderModel = new OrderModel();
		orderModel.turn = THIRD_COMP_TURN;
		orderModel.avatarIndex = PreferencesUtils
				.getPreferredThirdCompAvatar(context);
		orderModel.level = BaseGameActivity.setLevel(context,activity.getThirdCompLevel().level);
		orderModel.rate = activity.getThirdCompLevel().rate;
		orderModel.name =  PreferencesUtils.getPreferredThirdCompName(context);
		orderModel.score = playerPoints.get(3);
		orders.add(orderModel);

	}

	/**
	 * Computes every on-screen slot from the game size and stone size. That covers the center
	 * table with its straight and twin groups, the count labels and the process and back buttons.
	 * It also covers the indicator, stack and four discard slots, three bot slots placed off
	 * screen, and the own rack. The section lists are cleared first.
	 */
	@Override
	public void createSections() {
		// Centers one floor of rack stones horizontally. For example, width 1080 with 16 stones of
		// width 60 leaves (1080-960)/2 = 60 on each side.
		int marginWidth = (gameWidth - (stoneWidth * STONE_COUNT_IN_ONE_FLOOR)) / 2;
		// The rack is stacked from the bottom: the lower floor sits one stone above the bottom
		// edge, and the upper floor sits another stone plus 4dp higher.
		int yOfOpenStones = gameHeight - stoneHeight;
		int yOfNotOpenStones = yOfOpenStones - stoneHeight
				- (int) (4 * OkeyApplication.getMetrics(context).density);
		int yForFirstPlayer=(int) (yOfNotOpenStones - stoneHeight - 20 * OkeyApplication
				.getMetrics(context).density);
		int yForFourthPlayer=(int) (stoneHeight - 3 * OkeyApplication
				.getMetrics(context).density);
		openLayoutTopMarginForFirstPlayer = yForFourthPlayer + stoneHeight
				+ (yForFirstPlayer - 2*stoneHeight - yForFourthPlayer)/2
				- (int) (20 * OkeyApplication.getMetrics(context).density);
		int marginForAllStones = (int) (0 * OkeyApplication
				.getMetrics(context).density);
		
		processedStraightSections.clear();
		processedTwinSections.clear();
		sections.clear();

		// Tablets reserve extra height and a bottom margin for the table; on other screens both
		// stay 0.
		float gameTableExtraHeight=0;
		float tableBottomMargin=0;
		if (ScreenUtils.isXLargeScreenTablet(context)) {
			gameTableExtraHeight = stoneHeight / 5;
			tableBottomMargin = 10 * OkeyApplication
					.getMetrics(context).density;
		} else if (ScreenUtils.isLargeScreenTablet(context)) {
			gameTableExtraHeight = stoneHeight / 4;
			tableBottomMargin = 10 * OkeyApplication
					.getMetrics(context).density;
		}
		
		int heightOfPlayerInfo = (int) (context.getResources().getDimension(R.dimen.playerComponentHeight) + 10 * OkeyApplication
				.getMetrics(context).density);		
		int heightOfBottom = (int) (getResources().getDimension(R.dimen.button3_size) + 
				stoneHeight*2 + 10 * OkeyApplication
				.getMetrics(context).density);		
				
		// This is the height left for the table after player info, the bottom rack area and any
		// tablet extra.
		int maxHeightForTable = (int)(gameHeight - gameTableExtraHeight - heightOfPlayerInfo - heightOfBottom);

		// This is the horizontal room left after a table 2.2666 times as wide as it is tall, plus
		// a side strip on each side. Each strip holds player info, a discard stone and a margin.
		float tableParentMarginLeftAndRightMax = gameWidth - (int)(maxHeightForTable * 2.2666f) - 
				(context.getResources().getDimension(R.dimen.playerComponentHeight)+
						stoneWidth+context.getResources().getDimension(R.dimen.tableExtraMargin))*2.0f;
		
		// the table would not fit horizontally, so its height is derived from the width left over
		if(tableParentMarginLeftAndRightMax < 0){
			int expectedTableParentWidth = (int)(gameWidth - (context.getResources().getDimension(R.dimen.playerComponentHeight)+
						stoneWidth+context.getResources().getDimension(R.dimen.tableExtraMargin))*2.0f);
			// 0.4411 is the height-to-width ratio used for the table. An allowed width of 1000
			// gives a table 441 high. The unused height becomes tableBottomMargin, and half of it
			// later pushes the table down through topY.
			int fittedHeightForTable = (int)(0.4411*expectedTableParentWidth);
			tableBottomMargin = maxHeightForTable - fittedHeightForTable;
			maxHeightForTable = fittedHeightForTable;
		}
		
		int boardHeight = maxHeightForTable;
		int dikeyBosluk = (int)(0.023f*boardHeight);
		int dikeyAcilim = (int)(0.025f*boardHeight); 
		// Table stones are sized from the board: the rows fill 0.9578 of its height, and each
		// stone is 0.7586 as wide as it is tall. For example, board 400 with 11 rows gives stones
		// 34 high. The board height is then rebuilt from that rounded height, 11*34 + 2*9 = 392,
		// so the rows fit exactly.
		this.processedStoneHeight = (int)((0.9578f*boardHeight)/PROCESSED_STONES_TABLE_ROW_COUNT);
		this.processedStoneWidth = (int)(0.7586f*processedStoneHeight);
		boardHeight = PROCESSED_STONES_TABLE_ROW_COUNT*this.processedStoneHeight+2*dikeyBosluk;
		// Board width adds dikeyAcilim four times, once per column break, plus dikeyBosluk on each
		// side.
		int boardWidth = PROCESSED_STONES_TABLE_COLUMN_COUNT*this.processedStoneWidth+4*dikeyAcilim+2*dikeyBosluk;
		// The factor is how much larger a rack stone is than a table stone; for example, 68 over
		// 34 gives 2.0.
		setFactor(1.0f*stoneHeight/processedStoneHeight);

		View daire = new View(context);
		int topY = (int)(heightOfPlayerInfo+tableBottomMargin/2.0f);
		int startX = (gameWidth-boardWidth)/2;
		FrameLayout.LayoutParams parmsBoard = new FrameLayout.LayoutParams(boardWidth,
				boardHeight);
		parmsBoard.topMargin = topY;
		parmsBoard.leftMargin = startX;
		daire.setBackgroundResource(PreferencesUtils.tableThemeImageResArray[PreferencesUtils.getPreferredTheme(context)]);

		sectionLayout.addView(daire,parmsBoard);
		
		
		int rowY = topY - processedStoneHeight;
		// Builds 22 straight groups in two columns of 11 rows. rowY starts one row above topY
		// because it is advanced before use, and at j == 11 it returns to topY so the second
		// column reuses the same rows. fark is also advanced before each slot. So the first slot
		// of group 0 lands at startX + dikeyBosluk, and that of group 11 at startX + 13 widths +
		// dikeyBosluk + dikeyAcilim.
		for (int j = 0; j < 22; j++) {
			ArrayList<Section> groupSections = new ArrayList<Section>();
			rowY += processedStoneHeight;
			int fark = 0;
			int extra = 0;
			if (j < 11) {
				fark = startX - this.processedStoneWidth;
				extra = dikeyBosluk;
			}
			else {
				fark = startX + 13 * this.processedStoneWidth - this.processedStoneWidth;
				extra = dikeyBosluk + dikeyAcilim;
			}
			if(j == 11)
				rowY = topY;
			for (int i = 0; i < TOTAL_STONE_COUNT_PER_COLOR; i++) {
				fark = fark + this.processedStoneWidth;
				Coordinate coordinate = new Coordinate();
				coordinate.x = fark + extra;
				coordinate.y = rowY + dikeyBosluk;

				Section section = new Section();
				section.setCoordinate(coordinate);
				section.setCategoryIndex(i);
				section.setIndex(j);
				section.setType(Section.PROCESSED_SECTION_TYPE);
				groupSections.add(section);
			}
			SectionGroup sectionGroup = new SectionGroup();
			sectionGroup.sections = groupSections;
			this.processedStraightSections.add(sectionGroup);

		}

		rowY = topY - processedStoneHeight;
		// Builds 33 twin groups of two slots in three columns of 11 rows, each column restarting
		// at topY at j 11 and 22. The first slot of a group sits at startX + 26, 28 or 30 widths,
		// plus 2, 3 or 4 dikeyAcilim and one dikeyBosluk.
		for (int j = 0; j < 33; j++) {
			ArrayList<Section> groupSections = new ArrayList<Section>();
			rowY += processedStoneHeight;
			int fark = 0;
			int extra = 0;
			if (j < 11) {
				fark = startX + 25 * this.processedStoneWidth;
				extra = 2 * dikeyAcilim + dikeyBosluk;
			} else if (j >= 11 && j < 22) {
				fark = startX + 27 * this.processedStoneWidth;
				extra = 3 * dikeyAcilim + dikeyBosluk;
			} else {
				fark = startX + 29 * this.processedStoneWidth;
				extra = 4 * dikeyAcilim + dikeyBosluk;
			}
			if(j == 11 || j==22)
				rowY = topY;
			for (int i = 0; i < 2; i++) {
				fark = fark + this.processedStoneWidth;
				Coordinate coordinate = new Coordinate();
				coordinate.x = fark + extra;
				coordinate.y = rowY + dikeyBosluk;

				Section section = new Section();
				section.setCoordinate(coordinate);
				section.setCategoryIndex(i);
				section.setIndex(j);
				section.setType(Section.PROCESSED_SECTION_TYPE);
				groupSections.add(section);
			}
			SectionGroup sectionGroup = new SectionGroup();
			sectionGroup.sections = groupSections;
			this.processedTwinSections.add(sectionGroup);

		}
		
		
		//ok okları
		smallArrow = new ImageView(context);
		smallArrow.setImageResource(R.drawable.small_arrow);
		// The arrow starts hidden and unattached; setSmallArrowLayoutParams adds it to the view on
		// first use.
		smallArrow.setVisibility(View.GONE);
		
		//total value
		LayoutInflater inflater = LayoutInflater.from(context);
		View totalValueLayout = inflater.inflate(R.layout.total_value_layout,
				null);
		infoText = (TextView) totalValueLayout.findViewById(R.id.totalValueTV);		
		infoText.setText("0");
		
		//gameTableExtraMargin
		float extraGameTableMarginForBiggerScreens=0;
		// Screens wider than 1.9 times their height push the total label 50dp further right.
		if(gameWidth/((float)gameHeight)>1.9f){
			extraGameTableMarginForBiggerScreens=50*OkeyApplication.getMetrics(context).density;
		}
		
		int gameTableMargin = (int) (getResources().getDimension(R.dimen.woodMargin)+extraGameTableMarginForBiggerScreens+ 15 * OkeyApplication
				.getMetrics(context).density);		
		int textBoxWidth = (int)(stoneHeight*1.2f);
		// The label box is 1.2 stone heights wide and three fifths as tall; stones 100 high give a
		// box of 120 by 72.
		int textBoxheight = textBoxWidth*3/5;
    	FrameLayout.LayoutParams totalValueParams = new FrameLayout.LayoutParams(textBoxWidth, textBoxheight);
    	totalValueParams.topMargin = (int)(gameHeight - (2*stoneHeight + textBoxheight + 8 * OkeyApplication.getMetrics(context).density));
    	totalValueParams.leftMargin = gameTableMargin+stoneWidth;
	    addView(totalValueLayout, totalValueParams);
	    
	    //openStoneCountGoesText
	    inflater = LayoutInflater.from(context);
		View ozelDurumTotalValueLayout = inflater.inflate(R.layout.total_value_layout,null);
		openStonesTotalCountText = (TextView) ozelDurumTotalValueLayout.findViewById(R.id.totalValueTV);		
    	// The label starts at one more than getOpenStonesTotalCount.
    	openStonesTotalCountText.setText(""+(getOpenStonesTotalCount()+1));
    	openStonesTotalCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nameTextXXSmallSize));
	    FrameLayout.LayoutParams ozelTotalvalueParams = new FrameLayout.LayoutParams((int)(textBoxWidth*0.75f), (int)(textBoxheight*0.85f));	    	
    	// Both small labels sit above the table, raised by 0.4 of the label width. One is at the
    	// table's left edge and the other is over the first twin column.
    	ozelTotalvalueParams.topMargin = topY-(int)(textBoxWidth*0.4f);
    	ozelTotalvalueParams.leftMargin = startX;
	    addView(ozelDurumTotalValueLayout, ozelTotalvalueParams);
	    
	    
	    //twinStoneCountGoesText
	    inflater = LayoutInflater.from(context);
		View ozelDurum2TotalValueLayout = inflater.inflate(R.layout.total_value_layout,null);
		openTwinStonesGroupCountText = (TextView) ozelDurum2TotalValueLayout.findViewById(R.id.totalValueTV);		
    	openTwinStonesGroupCountText.setText("4");
    	openTwinStonesGroupCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nameTextXXSmallSize));
	    FrameLayout.LayoutParams ozelTotalvalue2Params = new FrameLayout.LayoutParams((int)(textBoxWidth*0.75f), (int)(textBoxheight*0.85f));	    	
    	ozelTotalvalue2Params.topMargin = topY-(int)(textBoxWidth*0.4f);
    	ozelTotalvalue2Params.leftMargin = startX + 26 * this.processedStoneWidth + dikeyBosluk + dikeyAcilim;
	    addView(ozelDurum2TotalValueLayout, ozelTotalvalue2Params);
	    
	    
	    // The process and back buttons are anchored bottom-left, just above the two rack floors.
	    // They sit side by side near the screen center with a 10dp gap between them.
	    FrameLayout.LayoutParams processParams = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.button3_size), (int)getResources().getDimension(R.dimen.button3_size));
	    processParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
	    processParams.leftMargin = (int) ((gameWidth / 2) - stoneWidth + 5 * OkeyApplication.getMetrics(context).density-getResources().getDimension(R.dimen.tableStoneMargin));
	    processParams.bottomMargin = (int) (2*stoneHeight + (9 * OkeyApplication.getMetrics(context).density));
	    activity.getProcessLL().setLayoutParams(processParams);
	    
	    FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.button3_size), (int)getResources().getDimension(R.dimen.button3_size));
	    backLayoutParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
	    backLayoutParams.leftMargin = (int) ((gameWidth / 2) - stoneWidth + 15 * OkeyApplication.getMetrics(context).density-getResources().getDimension(R.dimen.tableStoneMargin)+(int)getResources().getDimension(R.dimen.button3_size));
	    backLayoutParams.bottomMargin = (int) (2*stoneHeight + (9 * OkeyApplication.getMetrics(context).density));
	    activity.getBackLL().setLayoutParams(backLayoutParams);
	    
		// The indicator and stack slots sit three stone heights above the bottom. The indicator is
		// left of the stack, and both are shifted right by three button sizes.
		Coordinate coordinate = new Coordinate();
		coordinate.x = (gameWidth / 2) - stoneWidth - (int) (5 * OkeyApplication.getMetrics(context).density)
				+ (int) (3 * getResources().getDimension(R.dimen.button3_size));
		coordinate.y = gameHeight - (int) (3 * stoneHeight + (6 * OkeyApplication.getMetrics(context).density));
		
		Section section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.INDICATOR_SECTION_TYPE);
		section.setCategoryIndex(0);
		section.setIndex(Section.INDICATOR_SECTION_ID);
		// Only slots on the table get a SectionView in sectionLayout. The bot slots and rack slots
		// below are only stored in the list.
		addSections(section);
		// Later lookups such as sections.get(Section.INDICATOR_SECTION_ID) read this list by
		// position, so these adds must stay in ID order.
		sections.add(section);
		
		coordinate = new Coordinate();
		coordinate.x = (gameWidth / 2) + (int) (3 * getResources().getDimension(R.dimen.button3_size));
		coordinate.y = gameHeight - (int) (3 * stoneHeight + (6 * OkeyApplication.getMetrics(context).density));
		
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.REVERSE_SECTION_TYPE);
		section.setCategoryIndex(0);
		section.setIndex(Section.REVERSE_SECTION_ID);
		addSections(section);
		sections.add(section);

		// Discard slots flank the board. The dropped-enable slot and the first disable slot sit at
		// the bottom corners, and the other two sit at the top corners, each 3dp inside the
		// board's vertical edges.
		coordinate = new Coordinate();
		coordinate.x = startX - stoneWidth
				- (int) getResources().getDimension(R.dimen.tableStoneMargin);
		
		coordinate.y = topY + boardHeight
				- stoneHeight
				- (int) (3 * OkeyApplication.getMetrics(context).density);
		

		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.DROPPED_ENABLE_SECTION_TYPE);
		section.setCategoryIndex(0);
		section.setIndex(Section.DROPPED_ENABLE_SECTION_ID);
		addSections(section);
		sections.add(section);

		coordinate = new Coordinate();
		coordinate.x = startX + boardWidth + (int) getResources().getDimension(R.dimen.tableStoneMargin);
		coordinate.y = topY + boardHeight
				- stoneHeight
				- (int) (3 * OkeyApplication.getMetrics(context).density);

		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.DROPPED_DISABLE_SECTION_TYPE);
		section.setCategoryIndex(0);
		section.setIndex(Section.DROPPED_DISABLE_SECTION_START_ID);
		addSections(section);
		sections.add(section);

		coordinate = new Coordinate();
		coordinate.x = startX + boardWidth + (int) getResources().getDimension(R.dimen.tableStoneMargin);
		coordinate.y = topY
				+ (int) (3 * OkeyApplication.getMetrics(context).density);
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.DROPPED_DISABLE_SECTION_TYPE);
		section.setCategoryIndex(1);
		section.setIndex(4);
		addSections(section);
		sections.add(section);

		coordinate = new Coordinate();
		coordinate.x = startX -stoneWidth
				- (int) getResources().getDimension(R.dimen.tableStoneMargin);
		coordinate.y = topY
				+ (int) (3 * OkeyApplication.getMetrics(context).density);
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.DROPPED_DISABLE_SECTION_TYPE);
		section.setCategoryIndex(2);
		section.setIndex(5);
		addSections(section);
		sections.add(section);
		// sideStones...
		
		coordinate = new Coordinate();
		// Bot slots lie outside the visible area, to the right, above and to the left, so stones
		// moving to or from a bot travel off screen.
		coordinate.x = gameWidth + 2*stoneWidth;
		coordinate.y = gameHeight / 2 - stoneHeight / 2;
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.COMPETITOR_SECTION_TYPE);
		section.setCategoryIndex(0);
		section.setIndex(Section.FIRST_COMPETITOR_SECTION_ID);
		sections.add(section);

		coordinate = new Coordinate();
		coordinate.x = gameWidth / 2 - stoneWidth / 2;
		coordinate.y = -2 * stoneHeight;
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.COMPETITOR_SECTION_TYPE);
		section.setCategoryIndex(1);
		section.setIndex(Section.SECOND_COMPETITOR_SECTION_ID);
		sections.add(section);

		coordinate = new Coordinate();
		coordinate.x = -2 * stoneWidth;
		coordinate.y = gameHeight / 2 - stoneHeight / 2;
		section = new Section();
		section.setCoordinate(coordinate);
		section.setType(Section.COMPETITOR_SECTION_TYPE);
		section.setCategoryIndex(2);
		section.setIndex(Section.THIRD_COMPETITOR_SECTION_ID);
		sections.add(section);

		int left = marginWidth + marginForAllStones;

		// Rack slots fill the upper floor first, then the lower floor 2dp above its base line.
		// left is reset after slot 15, which starts the second floor at the left margin when a
		// floor holds 16 slots. Slot IDs start at OWN_SECTION_START_ID.
		for (int i = 0; i < Section.OWN_SECTION_COUNT; i++) {
			section = new Section();
			coordinate = new Coordinate();
			coordinate.x = left;
			if (i < STONE_COUNT_IN_ONE_FLOOR) {
				section.setFloor(0);
				section.setCategoryIndex(i);
				coordinate.y = yOfNotOpenStones;
			} else {
				section.setFloor(1);
				section.setCategoryIndex(i - STONE_COUNT_IN_ONE_FLOOR);
				coordinate.y = yOfOpenStones
						- (int) (2 * OkeyApplication.getMetrics(context).density);
			}
			left += stoneWidth;
			if (i == 15) {
				left = marginWidth + marginForAllStones;
			}
			section.setCoordinate(coordinate);
			section.setType(Section.OWN_SECTION_TYPE);
			section.setIndex(i + Section.OWN_SECTION_START_ID);
			sections.add(section);
		}
	}

	/**
	 * Uses the shuffled allStones by fixed positions: 85 is the indicator, dealt stones come from
	 * the start round-robin, 84 is the extra stone for the starting player, and 86 onward form the
	 * stack. allStones is nulled at the end, so it must be rebuilt before the next deal, as
	 * resetObjects does.
	 */
	@Override
	public void deliverStonesToPlayers() {
		indicatorStone = allStones.get(85);
		int value = 0;
		// A fake joker cannot be the indicator, so 85 is swapped with 86, then 87 and so on until
		// it holds a non-fake stone. Any fake joker moved out this way ends up in the stack.
		while (indicatorStone.isFakeJoker) {
			Collections.swap(allStones, 85, 86+value);
			value++;
			indicatorStone = allStones.get(85);
		}
		sections.get(Section.INDICATOR_SECTION_ID).addStone(indicatorStone);
		addIndicatorStoneView();
		
		// In Okey the joker follows from the indicator, so marking runs only after the indicator
		// is chosen.
		markJokers();
		assignFakeJokers();
		
		// With four players, player j gets stones j, j+4, j+8 and so on; for example, player 1
		// takes 1, 5 and 9.
		for (int i = 0; i < TOTAL_STONE_PER_HAND; i++) {
			for (int j = 0; j < players.size(); j++) {
				players.get(j).addStone(
						allStones.get(i * TOTAL_PLAYER_COUNT + j));
			}
		}
		players.get(turn).addStone(allStones.get(84));
		
		
		// stackIndex - 1 equals i - 86, so this adds the stones from 86 to the last one in order.
		int stackIndex = 0;
		for (int i = 86; i < TOTAL_STONE_COUNT; i++) {
			stackIndex++;
			sections.get(Section.REVERSE_SECTION_ID).addStone(allStones.get(86+(stackIndex - 1)));
		}

		addStackStoneViews();
		
		allStones.clear();
		allStones = null;
		
		
		for (int i = 0; i < players.size(); i++) {
			players.get(i).setStonesToSectionForCompetitors();
		}
	}
	
	/**
	 * Besides the base ad step, this opens the first move. The starting player holds one extra
	 * stone, so its first step is a drop. For the own player only the drop arrow is shown, while a
	 * bot drops at once through preDropStone.
	 */
	@Override
	protected void maybeLoadInterstitialAd() {
		super.maybeLoadInterstitialAd();
		
		if (turn == OWN_TURN) {
			arrowsLayout.nextArrow(getTurn(), 1);
			step = DROP_STEP;
		} else {
			players.get(getTurn()).preDropStone();
			arrowsLayout.nextArrow(getTurn(), 0);
			step = TAKE_STEP;
		}
		openTurnSignal(turn, step);
		activity.setUserTurnProfileBg(turn);
	}

	
	/**
	 * Marks the hand over, records this hand's points per player, adds them to the running totals
	 * and shows the totals. If the game is not over, it may arm the rate popup and may show an
	 * interstitial. It then opens the hand ranking dialog with score 0.
	 */
	public void handOver() {
		setHandOver(true);
		Result result = new Result();
		ArrayList<Integer> handPoints = new ArrayList<Integer>();
		result.handCount = handCount;
		for (int i = 0; i < players.size(); i++) {
			handPoints.add(players.get(i).getPlayerPoint());

			playerPoints.set(i, playerPoints.get(i)+players.get(i).getPlayerPoint());
		}
		result.results = handPoints;
		// The newest result is kept first in results.
		if (this.results.size() > 0) {
			this.results.add(0, result);
		} else {
			this.results.add(result);
		}

		activity.setPlayerScores(playerPoints.get(0),playerPoints.get(1),playerPoints.get(2),playerPoints.get(3));
		if (!checkGameOver()) {
			
			
			// Arms the popup only after the first hand, only if its positive button was never
			// pressed, and only once the app has started more than six times.
			if(handCount==1 && !ProfileInfoSharedPreferences.getIsRewardedRatePopupPositiveButtonClicked(context) && ProfileInfoSharedPreferences.getAppStartCountForRewardedRateApp(context)>6){
				willRewardedRatePopupShown=true;
			}
			
			int adShowHandCount=ProfileInfoSharedPreferences.getAdShowHandCount(context);
 			if(adShowHandCount==0){
 				adShowHandCount=2;
 			}

			if(handCount%adShowHandCount==0){ 
		 		new Handler().postDelayed(new Runnable() {
		 			@Override
		 			public void run() {			
		 				try {
		 					if (((OkeyApplication) activity.getApplication()).getAdShowCount() < ProfileInfoSharedPreferences
		 							.getAdCountInSession(context)) {
		 						activity.showMaxAd();
		 					}
		 				} catch (Exception e) {
		 				}
		 			}
		 		}, 1000);
			}
			
			MaxAdView maxAdViewForRanking = null;
			try {
				if (activity.isMRECAdLoaded) {
					maxAdViewForRanking = activity.getMaxMRECAd();
				}
			} catch (Exception e) {
			}
			
			try {
				createOrders();
				RankingDialog dialog = new RankingDialog(
						context,
						this,
						RankingDialog.FINISH_HAND_TYPE,
						orders,
						0,
						onRepeatGameListener,
						onNextHandGameListener,
						onQuitGameListener,
						gameWidth,gameHeight,maxAdViewForRanking);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Seat order 0 to 3 matches the turn constants. The own player gets an empty name, and each
	 * bot takes its name from preferences.
	 */
	@Override
	public void initializePlayers() {
		Player player = new Player(context, this, 0, "");
		Player player2 = new Player(context, this, 1,
				PreferencesUtils.getPreferredFirstCompName(context));
		Player player3 = new Player(context, this, 2,
				PreferencesUtils.getPreferredSecondCompName(context));
		Player player4 = new Player(context, this, 3,
				PreferencesUtils.getPreferredThirdCompName(context));
		
		players.add(player);
		players.add(player2);
		players.add(player3);
		players.add(player4);
	}

	/**
	 * Undoes taking the top discard. The stone leaves the player's list and rack slot and animates
	 * back to the dropped-enable slot, the take-back state is cleared and the turn returns to the
	 * take step. getLastStoneModel is read three times, so setLastStoneModel(null) must come after
	 * those reads.
	 */
	@Override
	public void onClick(View v) {
		if (v == takeBackLayout) {
			players.get(OWN_TURN).removeStone(
					players.get(OWN_TURN).getLastStoneModel());
			players.get(OWN_TURN).getPlayerSection()
					.removeStone(players.get(OWN_TURN).getLastStoneModel());
			StoneView stoneView = (StoneView) getStoneView(players.get(OWN_TURN).getLastStoneModel());
			stoneView.setCanDropTheStone(true);
			stoneView.dropStone(getSections().get(Section.DROPPED_ENABLE_SECTION_ID),
					stoneView.getSection());
			players.get(OWN_TURN).setNeedOpenStones(false);
			players.get(OWN_TURN).setLastStoneModel(null);
			arrowsLayout.nextArrow(0, 0);
			openTurnSignal(OWN_TURN, TAKE_STEP);
			activity.setUserTurnProfileBg(turn);
			step = TAKE_STEP;
			setTurn(OWN_TURN);

		}
	}

	/**
	 * Runs after any player's drop. For a bot it builds a view at the bot's slot and moves it to
	 * the drop slot. It then refreshes which stones can be laid and ends the hand if the stack is
	 * empty or the dropper has no stones left. Otherwise it passes the turn.
	 */
	@Override
	public void postDropStone(final StoneModel stoneModel,final Section dropSection,final Section playerSection,int dropSectionIndex, int playerIndex) {
		
		setGameResume(true);
		increaseDropStoneCount();
		if (playerIndex != OkeyGame.OWN_TURN) {
			StoneView stoneView = new StoneView(context, this,
					stoneModel, getStonesFL().getChildCount(),
					dropSection, playerSection.getCoordinate(),
					-1, 0, true);
			getStonesFL().addView(stoneView,
					getStonesFL().getChildCount());
			
			StoneView stoneView2 = (StoneView) getStoneView(stoneModel);
			// A missing view stops the method early, so neither scoring nor the next turn happens
			// for this drop.
			if (stoneView2 == null) {
				OkeyApplication.infoLog("TAŞ ATMA","bi yerde hata var olmaması gereken durum, stoneview null");
				return;
			}
			stoneView2.setTurn(-1);
			getSections().get(dropSectionIndex).addStone(stoneModel);
			setStoneForNewSection(dropSection, playerSection, stoneView2);

			// The bot sound plays 200 ms later and reads the sound preference at that moment.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					if(PreferencesUtils.getPreferredSoundEffect(context)){
						((BaseGameActivity)context).playBotMoveSound();
					}					
				}
			}, 200);

		}
		ProcessStonesAI.signWhichStonesCanProcess(this);

		// handOver event
		if (sections.get(Section.REVERSE_SECTION_ID).getStones().size() == 0|| players.get(playerIndex).getStones().size()==0) {
			Player player = players.get(playerIndex);
			// multiplier doubles for each special finish. For example, finishing with the joker
			// after a twin opening gives 4, so the finisher gets 4 times OPEN_ALL_STONES_POINT and
			// every opponent's penalty is quadrupled too.
			int multiplier=1;
			if (player.getStones().size() == 0) {
				// A first-shoot finish while no other player has opened doubles the multiplier and
				// shows a toast naming who finished.
				if (player.isFirstShootFinish()) {
					ArrayList<Player> allPlayers=getPlayers();
					boolean otherPlayerOpenedSuccessfully=false;
					for(int i=0;i<allPlayers.size();i++){
						if(i!=playerIndex){
							if(allPlayers.get(i).getOpenStonesStatus() != Player.NOT_OPENED_STONES){
								otherPlayerOpenedSuccessfully=true;
								break;
							}
						}
					}
					if(!otherPlayerOpenedSuccessfully){						
						multiplier*=2;
						if(playerIndex==OWN_TURN){
							BaseGameActivity.showToast(context, "Elden Bittiniz, Tebrikler!", 2);
						}else{
							BaseGameActivity.showToast(context, player.getName()+" Elden Bitti!", 2);
						}
					}
				}					
				if(stoneModel.isJoker){
					multiplier*=2;
					if(playerIndex==OWN_TURN){ //Kullanıcı okey ile bitirmiş.
						activity.unlockAchievement(activity.getString(R.string.achievement_okey_ile_bit),100);
						activity.incrementAchievement(activity.getString(R.string.achievement_okey_ile_bitme_benim_iim),1000);
						activity.incrementAchievement(activity.getString(R.string.achievement_el_ama_benim_iim),200);
					}					
				}
				if (player.getOpenStonesStatus() == Player.TWIN_OPENED_STONES) {
					//2 kat ödeme yapar
					multiplier *= 2;
					if(playerIndex==OWN_TURN){
						activity.unlockAchievement(activity.getString(R.string.achievement_ift_ile_bit),80);
						activity.incrementAchievement(activity.getString(R.string.achievement_ift_aarak_bitme_benim_iim),600);
						activity.incrementAchievement(activity.getString(R.string.achievement_el_ama_benim_iim),200);
					}
				}
				else{
					if(playerIndex==OWN_TURN){
						activity.unlockAchievement(activity.getString(R.string.achievement_seri_ile_bit),50);
						activity.incrementAchievement(activity.getString(R.string.achievement_seri_aarak_bitme_benim_iim),400);
						activity.incrementAchievement(activity.getString(R.string.achievement_el_ama_benim_iim),200);
					}
				}
				
				player.addPlayerPoint(multiplier * OPEN_ALL_STONES_POINT);
			} else {
				// the stack ran out: every player is scored, including the current one
				playerIndex = -1;
			}
			
			// Each remaining player pays. One who never opened takes multiplier times
			// CANT_OPEN_ALL_STONES_POINT. One who opened pays the sum of the stone numbers left,
			// doubled after a twin opening, plus 101 per joker held, all times multiplier. For
			// example, stones 3 and 7 after a twin opening with multiplier 2 give (10*2)*2 = 40.
			for (int i = 0; i < players.size(); i++) {
				if (i == playerIndex) {
					continue;
				}
				Player temp = players.get(i);
				if (temp.getOpenStonesStatus() == Player.NOT_OPENED_STONES) {
						temp.addPlayerPoint(multiplier * CANT_OPEN_ALL_STONES_POINT);
				} else {
					int total = 0;
					for (int j = 0; j < temp.getStones().size(); j++) {
						total += temp.getStones().get(j).number;
					}
					if (temp.getOpenStonesStatus() == Player.TWIN_OPENED_STONES) {
						total *= 2;
					}
					
					ArrayList<StoneModel> stoneModels=temp.getStones();
					int jokerPenalty=0;
					for(int k=0;k<stoneModels.size();k++){
						if(stoneModels.get(k).isJoker){
							jokerPenalty+=101;
						}
					}					
					// Only the own player gets a toast about the joker penalty.
					if (jokerPenalty!=0 && i==OWN_TURN) {
						BaseGameActivity.showToast(context, "Joker işlemediniz,"+jokerPenalty+" ceza puanı aldınız!", 1);
					}
					total+=jokerPenalty;
					// 1 kat ceza ya da 2 kat
					temp.addPlayerPoint(multiplier * total);
				}
			}
			// Called only after all points are added, since handOver copies each player's points
			// into the totals.
			handOver();
		} else {
			// nextTurn must move turn before startNewMove reads it.
			nextTurn(playerIndex);
			startNewMove();
		}
	}

	/**
	 * Runs after a stone is taken and does nothing once the hand is over. A bot's stone animates
	 * to its off-screen slot and the bot drops after dropDelay. The own player's take switches the
	 * game to the drop step.
	 */
	@Override
	public void postTakeStone(final StoneView stoneView, Section destSection,final int playerIndex,
			Section fromSection,float dropDelay) {
		if(isHandOver()){
			return;
		}
		if (playerIndex != OkeyGame.OWN_TURN) {
			
			if(PreferencesUtils.getPreferredSoundEffect(context)){
				((BaseGameActivity)context).playBotDrawSound();
			}			
			
			stoneView.dropStoneAnimation(destSection.getCoordinate().x, destSection.getCoordinate().y, false, true);
			// The bot's view stops carrying the taken stone's model and gets a fresh one with
			// color -1.
			StoneModel stoneModel = new StoneModel();
			stoneModel.color = -1;
			stoneView.setStoneModel(stoneModel);
			
			// The bot's drop waits for the take animation time passed in dropDelay. It is skipped
			// if the hand ended or the activity is closing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!isHandOver() && !activity.isFinishing())
						players.get(playerIndex).preDropStone();
				}
			}, (int)dropDelay);
		} else {
			// Taking from the dropped-enable slot blocks dropping that same stone and shows the
			// take-back button. It also records the stone so onClick can undo the take.
			if (fromSection.getIndex() == Section.DROPPED_ENABLE_SECTION_ID) {
				stoneView.setCanDropTheStone(false);
				putTakeBackLayout();
				players.get(playerIndex).setNeedOpenStones(true);
				players.get(playerIndex).setLastStoneModel(stoneView.getStoneModel());
			}
			
			activity.setUserTurnProfileBg(playerIndex);
			openTurnSignal(playerIndex, DROP_STEP);
			arrowsLayout.nextArrow(playerIndex, 1);
			step = DROP_STEP;
			// Recomputes which stones can be laid, now that the rack holds one more stone.
			ProcessStonesAI.signWhichStonesCanProcess(this);
		}
	}

	public void removeTakeBackLayout() {
		if (takeBackLayout != null) {
			removeView(takeBackLayout);
		}
	}



	/**
	 * Clears per-hand state for a new deal. Flags and counts go back to zero, and fresh stone,
	 * player and joker lists are made. Every section keeps its coordinates but loses its stones,
	 * and each table group has its groupType set to 0 and every slot cleared.
	 */
	@Override
	public void resetObjects() {

		totalOpenedTwinGroupCount=0;
		totalOpenedGroupCount=0;
		
		setHandOver(false);
		cifteGitSelected = false;
		setDropStoneCount(0);
		allStones = new ArrayList<StoneModel>();
		players = new ArrayList<Player>();
		jokerStones = new ArrayList<StoneModel>();
		showIndicatorStonePlayerIndex = -1;
		for (int i = 0; i < sections.size(); i++) {
			sections.get(i).getStones().clear();
		}
		for (int i = 0; i < this.processedStraightSections.size(); i++) {
			this.processedStraightSections.get(i).groupType = 0;
			for (int j = 0; j < this.processedStraightSections.get(i).sections.size(); j++) {
				this.processedStraightSections.get(i).sections.get(j).clear();
			}
		}
		for (int i = 0; i < this.processedTwinSections.size(); i++) {
			this.processedTwinSections.get(i).groupType = 0;
			for (int j = 0; j < this.processedTwinSections.get(i).sections.size(); j++) {
				this.processedTwinSections.get(i).sections.get(j).clear();
			}
		}

		clearStonesLayout();
		try {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//ok okları
	public void setSmallArrowLayoutParams(int posX, int posY) {
		// The first call attaches the arrow in a square two table-stone heights wide; later calls
		// only move it. The margins place it one table-stone width left of the given point and
		// half a table-stone height above it.
		if(smallArrowLayoutParams==null){
			if(smallArrow!=null){
				this.removeView(smallArrow);
			}
			smallArrowLayoutParams = new FrameLayout.LayoutParams(2*processedStoneHeight, 2*processedStoneHeight);
			smallArrowLayoutParams.leftMargin = posX-processedStoneWidth;				
			smallArrowLayoutParams.topMargin = posY-processedStoneHeight/2;			
			this.addView(smallArrow,smallArrowLayoutParams);
		}else{
			smallArrowLayoutParams.leftMargin = posX-processedStoneWidth;				
			smallArrowLayoutParams.topMargin = posY-processedStoneHeight/2;	
			smallArrow.setLayoutParams(smallArrowLayoutParams);			
		}		
	}

	public void setSmallArrowVisibilty(int visibility) {
		if(smallArrow!=null){
			smallArrow.setVisibility(visibility);				
		}
	}

	/**
	 * Draws a marker for a table slot in sectionLayout; createSections passes only table slots
	 * here.
	 */
	private void addSections(final Section section) {
		SectionView sectionView = new SectionView(context, this, section);
		sectionLayout.addView(sectionView);
	}

	/**
	 * infoText exists only after createSections, so this must not run before it.
	 */
	public void generateTotalValue(int stoneCount) {
		infoText.setText(""+stoneCount);		
	}


	public ArrayList<OrderModel> getOrders() {
		return orders;
	}

	public boolean isHandOver() {
		return isHandOver;
	}
	
	/**
	 * smallArrow is created in createSections, so this must not run before it.
	 */
	public boolean isSmallArrowVisible() {
		return (smallArrow.getVisibility()==View.VISIBLE);
	}

	/**
	 * Hands the indicator chosen in deliverStonesToPlayers to all four players.
	 */
	@Override
	public void passJokerToPlayers() {
		for (int i = 0; i < TOTAL_PLAYER_COUNT; i++) {
			players.get(i).setIndicatorStone(indicatorStone);
		}
	}
	
	public void setHandOver(boolean isHandOver) {
		this.isHandOver = isHandOver;
	}
	
}
