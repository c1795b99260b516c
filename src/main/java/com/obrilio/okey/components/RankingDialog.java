/*
 * Builds and shows the end-of-hand or end-of-game results screen as a full-screen dialog. The
 * constructor stores its arguments and then calls init, which inflates the layout, attaches the
 * passed ad view, fills four player rows from the orders list, and wires three buttons. Each
 * button dismisses the dialog and then calls the matching listener. The window starts unfocusable
 * with the activity's system UI flags copied over, and an OnShowListener makes it focusable once
 * it is on screen. dismiss detaches the ad view so it can be added to another parent later.
 */
package com.obrilio.okey.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.obrilio.okey.OkeyActivity;
import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.adapter.RankingAdapter;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.gameplay.CompareUtils;
import com.obrilio.okey.model.OrderModel;
import com.obrilio.okey.model.Result;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen, non-cancelable results screen shown after a hand (FINISH_HAND_TYPE) or after the
 * whole game (FINISH_GAME_TYPE). The context must be an Activity, because the constructor casts it
 * to read the activity's system UI flags, and onShow uses the activity's window manager.
 */
public class RankingDialog extends Dialog {

    /**
     * Values for the type argument; anything other than FINISH_GAME_TYPE is laid out as the
     * hand-finished variant.
     */
    public static final int FINISH_HAND_TYPE = 0;
    public static final int FINISH_GAME_TYPE = 1;

    /**
     * Also cast to Activity in the constructor and to OkeyActivity in init, so both casts must
     * hold for the passed context.
     */
    private Context context;
    private MaxAdView adView;
    /**
     * Row order decides placement on screen: index 0 fills the own-player row, and indices 1, 2
     * and 3 fill the first, second and third competitor rows.
     */
    private ArrayList<OrderModel> orders;
    private BaseOkeyGame baseOkeyGame;

    private OnRepeatGameListener onRepeatGameListener;
    private OnNextHandGameListener onNextHandGameListener;
    private OnQuitGameListener onQuitGameListener;
    
    private int type;
    /**
     * Shown in the title only for FINISH_GAME_TYPE.
     */
    private int totalScore;

    private ImageView firstPlayerImageIV;
    private ImageView secondPlayerImageIV;
    private ImageView thirdPlayerImageIV;
    private ImageView ownPlayerImageIV;
    
    private TextView firstPlayerNameTV;
    private TextView secondPlayerNameTV;
    private TextView thirdPlayerNameTV;
    private TextView ownPlayerNameTV;
    
    private TextView firstPlayerLevelTV;
    private TextView secondPlayerLevelTV;
    private TextView thirdPlayerLevelTV;
    private TextView ownPlayerLevelTV;
    
    private TextView firstPlayerScoreTV;
    private TextView secondPlayerScoreTV;
    private TextView thirdPlayerScoreTV;
    private TextView ownPlayerScoreTV;

    private TextView tvTitle;
    private TextView tvSubTitle;

    private ListView resultsLV;
    private LinearLayout percentRootLL;

    private LinearLayout firstCompetitorPercentLL;
    private LinearLayout secondCompetitorPercentLL;
    private LinearLayout thirdCompetitorPercentLL;
    private LinearLayout ownPercentLL;

    private FrameLayout adViewContainer;
    private FrameLayout showRewardVideoButton;

    private Button btnNewGame;
    private Button btnMainMenu;
    private Button btnContinue;

    /**
     * Pixel size applied to the root layout customDialogMain, not to the window, which is set to
     * MATCH_PARENT.
     */
    private int width;
    private int height;

    /**
     * The orders list needs four entries whenever no hands remain, because init then reads indices
     * 0 to 3 directly.
     */
    public RankingDialog(Context context, 
    					 BaseOkeyGame baseOkeyGame,
                         int type, 
                         ArrayList<OrderModel> orders, int totalScore,
    					 OnRepeatGameListener onRepeatGameListener,
    					 OnNextHandGameListener onNextHandGameListener,
    					 OnQuitGameListener onQuitGameListener,
                         int width, int height, MaxAdView adView) {
        
    	super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	
    	this.context = context;
        this.orders = orders;
        this.totalScore = totalScore;
        this.baseOkeyGame = baseOkeyGame;
        this.type = type;

        this.onNextHandGameListener = onNextHandGameListener;
        this.onRepeatGameListener = onRepeatGameListener;
        this.onQuitGameListener = onQuitGameListener;
        this.width = width;
        this.height = height;
        this.adView = adView;


        // init reads width, height, adView, type, orders and baseOkeyGame, so it must run after
        // every field above is assigned, or it would see default values.
        init();

        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The window stays unfocusable until onShow clears this flag, so it does not take
            // input focus at the moment it is added.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Copies the activity's current system UI visibility bits, such as hidden bars, onto
            // the dialog's decor view so the dialog matches the activity's screen mode.
            getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Make the dialog focusable again once it has been shown
                    if(getWindow() == null)
                        return;

                    // Clearing the flag lets the buttons receive focus and key input again.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    // Re-apply the window attributes to the shown dialog
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        // Pushes the changed attributes to the window that is already attached, so
                        // the cleared flag takes effect on the live window.
                        windowManager.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                    }
                }
            });
        }

    }

    /**
     * Must be called before the dialog is shown, because requestWindowFeature only works before
     * content is set.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.ranking_dialog);

        // Overrides whatever size the layout file gives the root view with the width and height
        // passed to the constructor.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        adViewContainer = findViewById(R.id.adViewContainer);
        try {
            // A View can have only one parent, so the same ad view is added here and removed again
            // in dismiss. After it is attached, the activity's MREC-loaded flag is set to false.
            if (adView != null) {
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.addView(adView);
                ((OkeyActivity) context).setMRECAdLoaded(false);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){}

        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);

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
        
        resultsLV = findViewById(R.id.resultsLV);
        percentRootLL = findViewById(R.id.percentRootLL);
        ownPercentLL = findViewById(R.id.ownPlayerPercentLL);
        firstCompetitorPercentLL = findViewById(R.id.firstPlayerPercentLL);
        secondCompetitorPercentLL = findViewById(R.id.secondPlayerPercentLL);
        thirdCompetitorPercentLL = findViewById(R.id.thirdPlayerPercentLL);

        btnNewGame = findViewById(R.id.btnNewGame);
        btnMainMenu = findViewById(R.id.btnMainMenu);
        btnContinue = findViewById(R.id.btnContinue);

        showRewardVideoButton = findViewById(R.id.showRewardVideoButton);
        showRewardVideoButton.setVisibility(View.GONE);

        // The game-over variant offers a new game and the main menu. The hand-over variant offers
        // only continue.
        if (type == FINISH_GAME_TYPE) {
            btnMainMenu.setVisibility(View.VISIBLE);
            btnNewGame.setVisibility(View.VISIBLE);
            btnContinue.setVisibility(View.GONE);

            tvTitle.setText(totalScore + " PUAN KAZANDINIZ");

        } else {
            btnMainMenu.setVisibility(View.GONE);
            btnNewGame.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);

            tvTitle.setText(context.getString(R.string.handOver));
        }

        // The saved preference is an index into gameHandCountsIntArray, and the element at that
        // index is the number of hands in the game.
        int totalHand = PreferencesUtils.gameHandCountsIntArray[PreferencesUtils.getPreferredHandCount(context)];

        // While hands remain, the subtitle shows the number left. For example, with 11 total and
        // getHandCount() at 9, the value shown is 2. Otherwise it shows a placement.
        if(totalHand - baseOkeyGame.getHandCount()>0 ){
            tvSubTitle.setText("Son " + (totalHand - baseOkeyGame.getHandCount()) + " El");
        }else{
            // getPointOrder's result plus one is shown, so a return of 0 displays as 1. It reads
            // orders.get(0) through get(3), which throws if fewer than four entries exist.
            int orderNumber = CompareUtils.getPointOrder(
                    orders.get(0).score,
                    orders.get(1).score,
                    orders.get(2).score,
                    orders.get(3).score
            ) + 1;

            tvSubTitle.setText(orderNumber + ". Oldunuz");

        }

        // Largest bar width in pixels: the dimension minus 10dp. For example, at density 2 with a
        // 220px dimension, this gives 220 - 20 = 200px.
        int maxWidth = (int) (context.getResources().getDimension(R.dimen.playerSmallComponentWidth2) - OkeyApplication.getMetrics(context).density * 10);

        // Indices beyond 3 match no case and are skipped. Rows without an entry keep their layout
        // defaults.
        for ( int i=0; i<orders.size(); i++) {

            OrderModel orderModel = orders.get(i);

            switch (i) {
                case 0: {
                    ownPlayerScoreTV.setText(orderModel.score + "");
                    ownPlayerNameTV.setText(orderModel.name);
                    ownPlayerLevelTV.setText(orderModel.level);

                    loadAvatarImage(ownPlayerImageIV, orderModel);

                    // The bar width scales with rate. For example, a rate of 0.5 with maxWidth 200
                    // gives 100px. The height is 4dp and each margin is 1dp, so at density 2 that
                    // is 8px and 2px.
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int)(orderModel.rate*maxWidth), (int) (OkeyApplication.getMetrics(context).density*4));
                    llParams.topMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.bottomMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.leftMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.rightMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    ownPercentLL.setLayoutParams(llParams);

                }
                    break;
                // Cases are listed out of numeric order, but the mapping is fixed by value: 2
                // fills the second competitor row.
                case 2: {
                    secondPlayerScoreTV.setText(orderModel.score + "");
                    secondPlayerNameTV.setText(orderModel.name);
                    secondPlayerLevelTV.setText(orderModel.level);
                    
                    loadAvatarImage(secondPlayerImageIV, orderModel);

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (orderModel.rate*maxWidth), (int) (OkeyApplication.getMetrics(context).density*4));
                    llParams.topMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.bottomMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.leftMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.rightMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    secondCompetitorPercentLL.setLayoutParams(llParams);

                }
                    break;
                // Index 3 fills the third competitor row, with the same bar sizing as above.
                case 3: {
                    thirdPlayerScoreTV.setText(orderModel.score + "");
                    thirdPlayerNameTV.setText(orderModel.name);
                    thirdPlayerLevelTV.setText(orderModel.level);
                    
                    loadAvatarImage(thirdPlayerImageIV, orderModel);

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (orderModel.rate*maxWidth), (int) (OkeyApplication.getMetrics(context).density*4));
                    llParams.topMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.bottomMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.leftMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.rightMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    thirdCompetitorPercentLL.setLayoutParams(llParams);

                }
                    break;
                // Index 1 fills the first competitor row.
                case 1: {
                    firstPlayerScoreTV.setText(orderModel.score + "");
                    firstPlayerNameTV.setText(orderModel.name);
                    firstPlayerLevelTV.setText(orderModel.level);
                    
                    loadAvatarImage(firstPlayerImageIV, orderModel);

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) (orderModel.rate*maxWidth), (int) (OkeyApplication.getMetrics(context).density*4));
                    llParams.topMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.bottomMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.leftMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    llParams.rightMargin = (int) (OkeyApplication.getMetrics(context).density*1);
                    firstCompetitorPercentLL.setLayoutParams(llParams);

                }

                    break;
            }
        }

        // The per-hand results list is hidden when getResults returns null or an empty list.
        // Otherwise the adapter renders it.
        ArrayList<Result> resultArrayList = baseOkeyGame.getResults();
        if(resultArrayList != null && resultArrayList.size()>0){

            RankingAdapter rankingAdapter = new RankingAdapter(context, baseOkeyGame.getResults());
            resultsLV.setAdapter(rankingAdapter);
        }else{
            resultsLV.setVisibility(View.GONE);
        }

        btnNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing first clears the ad container before the listener runs. Each listener
                // is optional and is skipped when null.
                dismiss();

                if(onRepeatGameListener != null){
                    onRepeatGameListener.repeat();
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                if(onNextHandGameListener != null){
                    onNextHandGameListener.next();
                }
            }
        });

        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                if(onQuitGameListener != null){
                    onQuitGameListener.quit();
                }
            }
        });

    }

    /**
     * Only an entry whose turn is 0 can use the stored profile image, and only when logged in with
     * a non-empty URL. Every other case uses the built-in avatar at avatarIndex, which must be a
     * valid index into avatarIds.
     */
    private void loadAvatarImage(ImageView imageView, OrderModel orderModel){
        if(orderModel.turn == 0){
            String userImgURL = ProfileInfoSharedPreferences.getProfileImageUrl(context);

            if(ProfileInfoSharedPreferences.isLogin(context) && userImgURL != null && !userImgURL.equals("")){

                try {
                    // Picasso loads the image asynchronously into the view. Exceptions thrown
                    // while starting the request are printed and the view keeps its current image.
                    Picasso.get().load(userImgURL).into(imageView);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }else{
                imageView.setImageResource(AvatarsBuilder.avatarIds[orderModel.avatarIndex]);
            }
        }else{
            imageView.setImageResource(AvatarsBuilder.avatarIds[orderModel.avatarIndex]);
        }
    }

    /**
     * After the base dismiss, removing all views from the container frees the ad view's parent
     * slot so a later dialog can add it again. The null check covers a dismiss before init
     * assigned the container.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if(adViewContainer!=null)
            adViewContainer.removeAllViews();

    }

    /**
     * Called from the new-game button, after the dialog has dismissed itself.
     */
    public interface OnRepeatGameListener {
    	public void repeat();
    }

    /**
     * Called from the continue button in the hand-over variant, after dismissal.
     */
    public interface OnNextHandGameListener {
    	public void next();
    }

    /**
     * Called from the main-menu button in the game-over variant, after dismissal.
     */
    public interface OnQuitGameListener {
    	public void quit();
    }

}
