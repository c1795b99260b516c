/*
 * Builds a full-screen dialog window from a layout resource and sizes its customDialogMain view.
 * Subclasses pass their layout, then wire their own views and use setCloseButton for the close
 * control. The constructor's steps run in a set order: the title feature is requested before
 * setContentView, and the view is sized after it. The focus flags are set last and are undone by
 * an OnShowListener.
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
import android.widget.FrameLayout;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;

/**
 * Window set-up shared by the full-screen dialogs, as AvatarSelectDialog and SettingsDialog do it:
 * no title, transparent window, customDialogMain sized to width x height (the screen size when
 * either is 0 or less), not focusable until shown so the activity's system UI visibility carries over.
 */
abstract class FullScreenDialog extends Dialog {

    /**
     * Kept so the show listener can reach the activity's window manager.
     */
    protected Context context;

    /**
     * context must be an Activity.
     */
    FullScreenDialog(Context context, int layoutResId, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        // Either side 0 or less replaces both with the screen size. For example, width 800 and
        // height 0 give the full landscape width and height.
        if (width <= 0 || height <= 0) {
            width = ((OkeyApplication) context.getApplicationContext()).getWidth();
            height = ((OkeyApplication) context.getApplicationContext()).getHeight();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(layoutResId);
        // This runs after setContentView because the view only exists once the layout is inflated.
        // A layout without this id throws here.
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        if (getWindow() != null) {
            // The window is not focusable while it is shown, so it does not reset the activity's
            // hidden bars. The copied system UI visibility keeps them hidden.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        // After showing, focus is restored so taps and the back key reach the
                        // dialog. updateViewLayout applies the changed flags to the already added
                        // window.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) ((Activity) FullScreenDialog.this.context)
                                .getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                        }
                    }
                }
            });
        }
    }

    /**
     * The view with this id closes the dialog.
     */
    protected void setCloseButton(int id) {
        // A layout without this id throws. The view only dismisses; no listener runs.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
