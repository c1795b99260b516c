package com.obrilio.okey.components;

import android.content.Context;

import com.obrilio.okey.R;

/**
 * Full-screen dialog showing the 101 Okey rules (string rules_text) in a scrolling text.
 */
public class RulesDialog extends FullScreenDialog {

    /**
     * context must be an Activity. A width or height of 0 or less falls back to the screen size.
     */
    public RulesDialog(Context context, int width, int height) {
        super(context, R.layout.rules_dialog, width, height);
        setCloseButton(R.id.btnClose);
    }
}
