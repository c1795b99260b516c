/*
 * Shows a full-screen settings panel whose controls read their starting state from
 * PreferencesUtils and ProfileInfoSharedPreferences and write every change straight back, so
 * stored preferences, not fields, hold the settings. The constructor stores the context, listener
 * and size before calling init, which builds the views and wires each handler. The window is
 * created non-focusable and made focusable only once shown. Hand count and game speed open a
 * SettingsDetailDialog whose confirm callback saves the chosen index and refreshes the label. The
 * sign-out entry dismisses the panel, then hands control to the caller's listener.
 */
package com.obrilio.okey.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilio.okey.R;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

public class SettingsDialog extends Dialog {

	/**
	 * Must be an Activity: the constructor casts it to copy the activity's system UI visibility.
	 */
	private Context context;
	private ImageView closeImg,soundImg,vibrateImg,okeyRateAppImg,batakDownloadImg,okey51DownloadImg;

	private ImageView greenSmallImg,blueSmallImg,redSmallImg,purpleSmallImg,yellowSmallImg;
	
	private TextView handCountTV,gameVelocityTV,googleAccountTV;
	
	private LinearLayout googleAccountRootLL;
	
	/**
	 * May be null; the sign-out click checks before calling it.
	 */
	private OnGoogleSignOutButtonListener onGoogleSignOutButtonListener;
	private ToggleButton handOpenToggleBtn,autoSortToggleBtn;
	private View bottomSeperator;
	
	/**
	 * Pixel size applied to the customDialogMain view and passed on to each SettingsDetailDialog
	 * opened from here.
	 */
	private int width,height;
	
	/**
	 * Callback run after the panel has dismissed itself from the sign-out entry.
	 */
	public interface OnGoogleSignOutButtonListener {
		public void signOut();
	}

	/**
	 * Fields are assigned before init() because init reads width and height to size the layout and
	 * to size the detail dialogs.
	 */
	public SettingsDialog( Context context,
			OnGoogleSignOutButtonListener onGoogleSignOutButtonListener,
			int width, int height) {
		// The full-screen theme is paired with a transparent background in init so only the sized
		// inner layout is visible.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		this.context = context;
		this.onGoogleSignOutButtonListener = onGoogleSignOutButtonListener;
		this.width = width;
		this.height = height;

		init();

		// The window is added non-focusable and given the activity's system UI flags, so showing
		// it does not change the activity's current system UI mode.
		if (getWindow() != null) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			getWindow().getDecorView().setSystemUiVisibility(
					((Activity) context).getWindow().getDecorView()
							.getSystemUiVisibility());
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Once the window is on screen, FLAG_NOT_FOCUSABLE is removed and the layout pushed to
			// the window manager so the dialog can take touches and key input again.
			setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
					if (getWindow() != null) {

						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);

						if (wm != null) {
							wm.updateViewLayout(getWindow().getDecorView(),
									getWindow().getAttributes());
						}
					}
				}
			});
		}

	}

	/**
	 * Sets up the dialog window and its views.
	 */
	private void init() {
		// Must run before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			getWindow()
					.setLayout(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// Taps outside do nothing, while the back key still cancels.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		setContentView(R.layout.settings_dialog);

		// The root is given FrameLayout params, which assumes its parent in the layout is a
		// FrameLayout.
		findViewById(R.id.customDialogMain).setLayoutParams(
				new FrameLayout.LayoutParams(width, height));

		
		closeImg = (ImageView) findViewById(R.id.closeImg);
		soundImg = (ImageView) findViewById(R.id.soundImg);
		vibrateImg = (ImageView) findViewById(R.id.vibrateImg);
		okeyRateAppImg = (ImageView) findViewById(R.id.okeyRateAppImg);
		batakDownloadImg = (ImageView) findViewById(R.id.batakDownloadImg);
		okey51DownloadImg = (ImageView) findViewById(R.id.okey51DownloadImg);
		
		// Only a stored value of exactly 1 shows the three store buttons; any other value hides
		// them with INVISIBLE, which keeps their space in the layout.
		if(ProfileInfoSharedPreferences.getShowOkeyDownloadButton(context) == 1){
			okeyRateAppImg.setVisibility(View.VISIBLE);
			batakDownloadImg.setVisibility(View.VISIBLE);
			okey51DownloadImg.setVisibility(View.VISIBLE);
		}
		else{
			okeyRateAppImg.setVisibility(View.INVISIBLE);
			batakDownloadImg.setVisibility(View.INVISIBLE);
			okey51DownloadImg.setVisibility(View.INVISIBLE);
		}
		

		greenSmallImg = (ImageView) findViewById(R.id.greenSmallImg);
		blueSmallImg = (ImageView) findViewById(R.id.blueSmallImg);
		redSmallImg = (ImageView) findViewById(R.id.redSmallImg);
		purpleSmallImg = (ImageView) findViewById(R.id.purpleSmallImg);
		yellowSmallImg = (ImageView) findViewById(R.id.yellowSmallImg);
		
		handCountTV = (TextView) findViewById(R.id.handCountTV);
		gameVelocityTV = (TextView) findViewById(R.id.gameVelocityTV);
		googleAccountTV = (TextView) findViewById(R.id.googleAccountTV);
		googleAccountRootLL = (LinearLayout) findViewById(R.id.googleAccountRootLL);
		
		handOpenToggleBtn = (ToggleButton) findViewById(R.id.handOpenToggleBtn);
		autoSortToggleBtn = (ToggleButton) findViewById(R.id.autoSortToggleBtn);
		bottomSeperator = findViewById(R.id.bottomSeperator);

		
		// Sound and vibration are shown as images that swap drawables rather than as toggle
		// buttons.
		if (PreferencesUtils.getPreferredSoundEffect(context)) {
			soundImg.setImageResource(R.drawable.sound_on_button);
		} else {
			soundImg.setImageResource(R.drawable.sound_off_button);
		}

		if (PreferencesUtils.getPreferredVibration(context)) {
			vibrateImg.setImageResource(R.drawable.vibrate_on_button);
		} else {
			vibrateImg.setImageResource(R.drawable.vibrate_off_button);
		}

		// Toggles are set before their change listeners are attached, so this initial setChecked
		// does not write back to preferences.
		handOpenToggleBtn.setChecked(PreferencesUtils
				.getPreferredKatlamalı(context));

		autoSortToggleBtn.setChecked(PreferencesUtils
				.getPreferredAutoSort(context));

		// The account row and its separator are removed with GONE when not logged in, so they take
		// no space.
		if (ProfileInfoSharedPreferences.isLogin(context)) {
			googleAccountRootLL.setVisibility(View.VISIBLE);
			bottomSeperator.setVisibility(View.VISIBLE);
		}
		else{
			googleAccountRootLL.setVisibility(View.GONE);
			bottomSeperator.setVisibility(View.GONE);
		}
		
		// List position equals the theme number used by the click handlers: blue 0, green 1, red
		// 2, purple 3, yellow 4.
		final ArrayList<ImageView> selectionImages = new ArrayList<ImageView>();
		selectionImages.add(blueSmallImg);
		selectionImages.add(greenSmallImg);
		selectionImages.add(redSmallImg);
		selectionImages.add(purpleSmallImg);
		selectionImages.add(yellowSmallImg);
		
		// The stored theme must be 0 to 4; any other value makes setBackgroundSelection throw.
		setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
		
		
		soundImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the stored value, writes its inverse, then reads it back to pick the icon,
				// so the icon always matches what was saved.
				boolean isSound = PreferencesUtils
						.getPreferredSoundEffect(context);

				PreferencesUtils.setPreferredSoundEffect(context, !isSound);

				if (PreferencesUtils.getPreferredSoundEffect(context)) {
					soundImg.setImageResource(R.drawable.sound_on_button);
				} else {
					soundImg.setImageResource(R.drawable.sound_off_button);
				}
			}
		});

		vibrateImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isVibrate = PreferencesUtils
						.getPreferredVibration(context);

				PreferencesUtils.setPreferredVibration(context, !isVibrate);

				if (PreferencesUtils.getPreferredVibration(context)) {
					vibrateImg.setImageResource(R.drawable.vibrate_on_button);
				} else {
					vibrateImg.setImageResource(R.drawable.vibrate_off_button);
				}
			}
		});

		
		// Each check change is saved immediately; there is no separate apply step.
		handOpenToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.setPreferredKatlamalı(context, isChecked);
			}
		});
		
		autoSortToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.setPreferredAutoSort(context, isChecked);
			}
		});
		
		
		// Each colour swatch stores its fixed theme number, then redraws the highlight from the
		// stored value; tapping green stores 1 and highlights list index 1.
		greenSmallImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferredTheme(context, 1);
				setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
			}
		});
		
		blueSmallImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferredTheme(context, 0);
				setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
			}
		});
		
		redSmallImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferredTheme(context, 2);
				setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
			}
		});
		
		purpleSmallImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferredTheme(context, 3);
				setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
			}
		});
		
		yellowSmallImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferredTheme(context, 4);
				setBackgroundSelection(PreferencesUtils.getPreferredTheme(context),selectionImages);
			}
		});
		
		googleAccountTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing first means the panel is already gone when the sign-out callback
				// runs.
				dismiss();
				
				if (onGoogleSignOutButtonListener != null) {
					
					onGoogleSignOutButtonListener.signOut();
				}
			}
		});
		
		handCountTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					// The detail dialog gets the option labels, the stored index as the current
					// choice and this dialog's size; the title text is passed as shown.
					new SettingsDetailDialog(context,"EL SAYISI", PreferencesUtils.gameHandCountsArray,PreferencesUtils.getPreferredHandCount(context),new SettingsDetailDialog.OnConfirmButtonListener() {
						
						@Override
						public void confirm(int position) {
							PreferencesUtils.setPreferredHandCount(context, position);
							// The label is rebuilt from the stored index, so a confirm of position
							// 2 shows gameHandCountsArray[2]; the stored index must be valid for
							// this array.
							handCountTV.setText(PreferencesUtils.gameHandCountsArray[PreferencesUtils.getPreferredHandCount(context)]);
						}
					},width,height).show();
					
				} catch (Exception e) {
					// Any failure while building or showing the detail dialog is printed and
					// swallowed, leaving the panel open.
					e.printStackTrace();
				}
			}
		});
		
		// Sets the starting label from the stored index; an index outside the array throws here
		// and aborts init.
		handCountTV.setText(PreferencesUtils.gameHandCountsArray[PreferencesUtils.getPreferredHandCount(context)]);
		
		gameVelocityTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					new SettingsDetailDialog(context,"OYUN HIZI", 
							PreferencesUtils.gameVelocityArray,
							PreferencesUtils.getPreferredGameVelocity(context),
							new SettingsDetailDialog.OnConfirmButtonListener(){
						
						@Override
						public void confirm(int position) {
							PreferencesUtils.setPreferredGameVelocity(context, position);
							// Same pattern as hand count: save the chosen position, then show
							// gameVelocityArray at the stored index.
							gameVelocityTV.setText(PreferencesUtils.gameVelocityArray[PreferencesUtils.getPreferredGameVelocity(context)]);
						}
					},width,height).show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		gameVelocityTV.setText(PreferencesUtils.gameVelocityArray[PreferencesUtils.getPreferredGameVelocity(context)]);
		
		okeyRateAppImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Opens a market details page by package id; if no app handles the intent the
					// exception is printed and nothing else happens.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.obrilio.okey.yuzbir")));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		batakDownloadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.game.pisti")));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		okey51DownloadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.obrilio.okey.ellibir")));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// Only dismisses; all settings were already saved as they changed.
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

	}
	
	/**
	 * Clears the highlight on every image, then sets it on the one at index, so exactly one swatch
	 * is marked; index outside 0 to size minus 1 throws IndexOutOfBoundsException.
	 */
	public void setBackgroundSelection(int index,ArrayList<ImageView> images){
		for(int k = 0;k<images.size();k++){
			images.get(k).setBackgroundResource(R.drawable.settings_selection_off_button);
		}
		images.get(index).setBackgroundResource(R.drawable.settings_selection_on_button);
	}
	

}
