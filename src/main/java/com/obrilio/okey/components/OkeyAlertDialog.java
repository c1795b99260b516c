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
import android.widget.TextView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;

/**
 * Full-screen dialog with a title, a message and two buttons. Each button dismisses the dialog,
 * then calls its listener. A null negative text hides the negative button.
 */
public class OkeyAlertDialog extends Dialog {

    private Context context;
    private String title, message, positiveText, negativeText;
    private OnPositiveButtonListener onPositiveButtonListener;
    private OnNegativeButtonListener onNegativeButtonListener;
    private int width, height;

    public interface OnPositiveButtonListener {
        public void click();
    }

    public interface OnNegativeButtonListener {
        public void click();
    }

    /**
     * context must be an Activity. A width or height of 0 or less falls back to the screen size.
     */
    public OkeyAlertDialog(Context context, String title, String message,
                           OnPositiveButtonListener onPositiveButtonListener, String positiveText,
                           OnNegativeButtonListener onNegativeButtonListener, String negativeText,
                           int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.title = title;
        this.message = message;
        this.onPositiveButtonListener = onPositiveButtonListener;
        this.positiveText = positiveText;
        this.onNegativeButtonListener = onNegativeButtonListener;
        this.negativeText = negativeText;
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
        setContentView(R.layout.okey_alert_dialog);
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        TextView messageTV = (TextView) findViewById(R.id.messageTV);
        Button btnPositive = (Button) findViewById(R.id.btnPositive);
        Button btnNegative = (Button) findViewById(R.id.btnNegative);

        titleTV.setText(title);
        messageTV.setText(message);
        btnPositive.setText(positiveText);
        if (negativeText != null) {
            btnNegative.setText(negativeText);
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPositiveButtonListener != null) {
                    onPositiveButtonListener.click();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onNegativeButtonListener != null) {
                    onNegativeButtonListener.click();
                }
            }
        });
    }
}
