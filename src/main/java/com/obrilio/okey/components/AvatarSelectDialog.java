/*
 * A full-screen dialog where the local player edits a profile name and picks one of twelve
 * avatars, with a level label and a progress bar sized from the level rate. The constructor stores
 * its arguments and builds the content in init. It then copies the activity's system UI visibility
 * onto the dialog window and keeps the window non-focusable until it is shown. Avatar clicks only
 * change the avatarIndex field and redraw through setAvatarSelection. Only the positive button
 * writes the name and index to ProfileInfoSharedPreferences, then dismisses and notifies the
 * listener.
 */
package com.obrilio.okey.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.model.Level;
import com.obrilio.okey.utils.AvatarsBuilder;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;

public class AvatarSelectDialog extends Dialog
{
	private ImageView profileIV, ownImageIV, avatar1Img, avatar2Img, avatar3Img, avatar4Img, avatar5Img, avatar6Img, avatar7Img, avatar8Img, avatar9Img, avatar10Img, avatar11Img, avatar12Img;
	private EditText profileNameET;
	private Context context;
	private Button btnPositive, btnNegative;
	/**
	 * width and height size the dialog's main content view. avatarIndex is the current selection,
	 * from 0 to 11, and is used both as a position in the avatar view list and as an index into
	 * AvatarsBuilder.avatarIds.
	 */
	private int width, height, avatarIndex;
	private TextView ownNameTV, ownLevelTV, profileLevelTV;
	private Level level;
	/**
	 * May be null, and the positive button checks for that before calling it.
	 */
	private OnPositiveButtonListener onPositiveButtonListener;
	private LinearLayout profilePercentLL;
	
	/**
	 * Called after the positive button has saved the profile values and dismissed the dialog.
	 */
	public interface OnPositiveButtonListener {
		public void click();
	}

	/**
	 * context must be an Activity, because it is cast to one for the system UI flags, and its
	 * window manager is used once the dialog is shown.
	 */
	public AvatarSelectDialog(Context context, Level level, OnPositiveButtonListener onPositiveButtonListener, int width, int height) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		this.level = level;
		this.width = width;
		this.height = height;
		this.onPositiveButtonListener = onPositiveButtonListener;
		// init reads width, height, level and context, so it has to run after these fields are
		// set.
		init();
		if (getWindow() != null) {
			// The window starts non-focusable and takes the activity's system UI visibility flags,
			// so showing the dialog matches the activity's current system bar state. The cast
			// requires context to be an Activity.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			getWindow().getDecorView().setSystemUiVisibility(
					((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
			// The keyboard stays hidden when the dialog opens, and the window pans rather than
			// resizes when the keyboard appears.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setOnShowListener(new OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					if (getWindow() != null)
					{
						// Once the dialog is shown, the window becomes focusable so the name field
						// and buttons can take input. The current attributes are then pushed to
						// the window manager for the decor view, which is already added.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

						WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						if (windowManager != null)
						{
							windowManager.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
						}
					}
				}
			});
		}
	}

	private void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
		// The back key can cancel the dialog, but touches outside it cannot.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setContentView(R.layout.avatar_select_dialog);
		// Sizes the main content view to the width and height given to the constructor. The
		// FrameLayout params assume its parent in the layout is a FrameLayout.
		findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

		ownNameTV = (TextView) findViewById(R.id.ownNameTV);
		ownImageIV = (ImageView) findViewById(R.id.ownImageIV);
		ownLevelTV = (TextView) findViewById(R.id.ownLevelTV);
		profileLevelTV = (TextView) findViewById(R.id.profileLevelTV);
		profileIV = (ImageView) findViewById(R.id.profileIV);
		profileNameET = (EditText)findViewById(R.id.profileNameET);
		profilePercentLL = (LinearLayout)findViewById(R.id.profilePercentLL);
		btnNegative = (Button)findViewById(R.id.btnNegative);
		btnPositive = (Button)findViewById(R.id.btnPositive);
		avatar1Img = (ImageView) findViewById(R.id.avatar1Img);
		avatar2Img = (ImageView) findViewById(R.id.avatar2Img);
		avatar3Img = (ImageView) findViewById(R.id.avatar3Img);
		avatar4Img = (ImageView) findViewById(R.id.avatar4Img);
		avatar5Img = (ImageView) findViewById(R.id.avatar5Img);
		avatar6Img = (ImageView) findViewById(R.id.avatar6Img);
		avatar7Img = (ImageView) findViewById(R.id.avatar7Img);
		avatar8Img = (ImageView) findViewById(R.id.avatar8Img);
		avatar9Img = (ImageView) findViewById(R.id.avatar9Img);
		avatar10Img = (ImageView) findViewById(R.id.avatar10Img);
		avatar11Img = (ImageView) findViewById(R.id.avatar11Img);
		avatar12Img = (ImageView) findViewById(R.id.avatar12Img);
		
		// If no name is stored, the edit field is left empty and the name label shows the typeName
		// placeholder string instead.
		if(!ProfileInfoSharedPreferences.getProfileLocalName(context).equals(""))
		{
			profileNameET.setText(ProfileInfoSharedPreferences.getProfileLocalName(context));
			ownNameTV.setText(ProfileInfoSharedPreferences.getProfileLocalName(context));
		}
		else
		{
			profileNameET.setText("");
			ownNameTV.setText(context.getString(R.string.typeName));
		}
		
		ownLevelTV.setText(BaseGameActivity.setLevel(context, level.level));
		profileLevelTV.setText(BaseGameActivity.setLevel(context, level.level));
		// Bar width is profile_level_bar_width times level.rate. For example, a 200 px bar with
		// rate 0.35 gives 70 px. At density 2 the bar is 8 px tall with 4 px top, left and right
		// margins.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int)(context.getResources().getDimension(R.dimen.profile_level_bar_width) * level.rate),
				(int)(OkeyApplication.getMetrics(context).density * 4));
		layoutParam.topMargin = (int)(OkeyApplication.getMetrics(context).density * 2);
		layoutParam.leftMargin = (int)(OkeyApplication.getMetrics(context).density * 2);
		layoutParam.rightMargin = (int)(OkeyApplication.getMetrics(context).density * 2);
		profilePercentLL.setLayoutParams(layoutParam);

		// The stored index must be between 0 and 11. Any other value makes avatarViews.get throw
		// in setAvatarSelection.
		avatarIndex = ProfileInfoSharedPreferences.getAvatarIndex(context);
		// List position i holds avatar(i+1)Img, which matches the index each click listener below
		// assigns. The list order and the listeners must change together.
		final ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();
		avatarViews.add(avatar1Img);
		avatarViews.add(avatar2Img);
		avatarViews.add(avatar3Img);
		avatarViews.add(avatar4Img);
		avatarViews.add(avatar5Img);
		avatarViews.add(avatar6Img);
		avatarViews.add(avatar7Img);
		avatarViews.add(avatar8Img);
		avatarViews.add(avatar9Img);
		avatarViews.add(avatar10Img);
		avatarViews.add(avatar11Img);
		avatarViews.add(avatar12Img);
		
		// Draws the stored selection before the user clicks anything.
		setAvatarSelection(avatarIndex, avatarViews);
		
		// Each listener sets the field to its view's list position and redraws. Nothing is saved
		// until the positive button is pressed.
		avatar1Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 0;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar2Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 1;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar3Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 2;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar4Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 3;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar5Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 4;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar6Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 5;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar7Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 6;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar8Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 7;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar9Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 8;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar10Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 9;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar11Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 10;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		avatar12Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarIndex = 11;
				setAvatarSelection(avatarIndex, avatarViews);
			}
		});
		
		// Closes without writing anything, so the clicked avatar and typed name are dropped.
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the previously stored name, but the avatar index is always
				// written.
				if(profileNameET.getText().toString().length() > 0)
					ProfileInfoSharedPreferences.setProfileLocalName(context, profileNameET.getText().toString());
				ProfileInfoSharedPreferences.setAvatarIndex(context, avatarIndex);
				dismiss();
				// The listener runs after both values are stored, so it can read the new name and
				// avatar from preferences.
				if (onPositiveButtonListener != null) {
					onPositiveButtonListener.click();
				}
			}
		});
	}
	
	/**
	 * Dims every avatar and gives it the unselected background, then restores the chosen one. The
	 * preview images read the field this.avatarIndex rather than the parameter, and every call
	 * here passes that field, so both agree.
	 */
	public void setAvatarSelection(int avatarIndex, ArrayList<ImageView> avatarViews)
	{
		for(int i=0; i<avatarViews.size(); i++)
		{
			setBlackSaturation(avatarViews.get(i));
			setBackgroundDisable(avatarViews.get(i));
		}
		clearBlackSaturation(avatarViews.get(avatarIndex));
		setBackgroundEnable(avatarViews.get(avatarIndex));
		profileIV.setImageResource(AvatarsBuilder.avatarIds[this.avatarIndex]);
		ownImageIV.setImageResource(AvatarsBuilder.avatarIds[this.avatarIndex]);
	}
	
	public void clearBlackSaturation(ImageView iv)
	{
		// Removes the grey filter set by setBlackSaturation, showing the selected avatar at full
		// colour.
		iv.clearColorFilter();
	}
	
	public void setBackgroundDisable(ImageView iv)
	{
		iv.setBackgroundResource(R.drawable.profile_avatar_unselected_bg);
	}
	
	public void setBackgroundEnable(ImageView iv)
	{
		iv.setBackgroundResource(R.drawable.profile_avatar_bg);
	}
	
	public void setBlackSaturation(ImageView iv)
	{
		// MULTIPLY with a grey colour darkens every pixel evenly, which dims the avatars that are
		// not selected.
		iv.setColorFilter(Color.parseColor("#FFAAAAAA"), PorterDuff.Mode.MULTIPLY);
	}
}
