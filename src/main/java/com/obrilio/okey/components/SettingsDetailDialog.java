package com.obrilio.okey.components;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.okey.R;

/**
 * Full-screen single-choice list for one setting. Confirm hands the checked position to the
 * listener and closes; close only closes.
 */
public class SettingsDetailDialog extends FullScreenDialog {

    public interface OnConfirmButtonListener {
        public void confirm(int position);
    }

    /**
     * context must be an Activity. selectedPosition is the item checked on open. A width or height
     * of 0 or less falls back to the screen size.
     */
    public SettingsDetailDialog(Context context, String title, String[] items, int selectedPosition,
                                OnConfirmButtonListener onConfirmButtonListener, int width, int height) {
        super(context, R.layout.settings_detail_dialog, width, height);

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

        setCloseButton(R.id.btnClose);
    }
}
