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
 * Full-screen dialog showing the 101 Okey rules (string rules_text) in a scrolling text.
 */
public class RulesDialog extends Dialog {

    private Context context;
    private int width, height;

    /**
     * context must be an Activity. A width or height of 0 or less falls back to the screen size.
     */
    public RulesDialog(Context context, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.width = width;
        this.height = height;
        if (this.width <= 0 || this.height <= 0) {
            this.width = ((OkeyApplication) context.getApplicationContext()).getWidth();
            this.height = ((OkeyApplication) context.getApplicationContext()).getHeight();
        }
        init();
        if (getWindow() != null) {
            // Not focusable until shown, so the activity's system UI visibility carries over.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        WindowManager wm = (WindowManager) ((Activity) context)
                                .getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
                        }
                    }
                }
            });
        }
    }

    private void init() {
        // Must come before setContentView(), or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.rules_dialog);
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
