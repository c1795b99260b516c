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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.R;

/**
 * Full-screen single-choice list for one setting. Confirm hands the checked position to the
 * listener and closes; close only closes.
 */
public class SettingsDetailDialog extends Dialog {

    private Context context;
    private String title;
    private String[] items;
    private int selectedPosition;
    private OnConfirmButtonListener onConfirmButtonListener;
    private int width, height;

    public interface OnConfirmButtonListener {
        public void confirm(int position);
    }

    /**
     * context must be an Activity. selectedPosition is the item checked on open. A width or height
     * of 0 or less falls back to the screen size.
     */
    public SettingsDetailDialog(Context context, String title, String[] items, int selectedPosition,
                                OnConfirmButtonListener onConfirmButtonListener, int width, int height) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.title = title;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.onConfirmButtonListener = onConfirmButtonListener;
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
        setContentView(R.layout.settings_detail_dialog);
        findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, height));

        ((TextView) findViewById(R.id.titleTV)).setText(title);

        final ListView itemsLV = (ListView) findViewById(R.id.itemsLV);
        itemsLV.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        itemsLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        itemsLV.setItemChecked(selectedPosition, true);
        itemsLV.setSelection(selectedPosition);

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmButtonListener != null) {
                    onConfirmButtonListener.confirm(itemsLV.getCheckedItemPosition());
                }
                dismiss();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
