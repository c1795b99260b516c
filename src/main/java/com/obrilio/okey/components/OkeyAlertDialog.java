package com.obrilio.okey.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilio.okey.R;

/**
 * Full-screen dialog with a title, a message and two buttons. Each button dismisses the dialog,
 * then calls its listener. A null negative text hides the negative button.
 */
public class OkeyAlertDialog extends FullScreenDialog {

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
        super(context, R.layout.okey_alert_dialog, width, height);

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
