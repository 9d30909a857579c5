/*
 * Displays a given notice text using the dialog_notice layout. The constructor sets the text and
 * wires the OK button to dismiss, so callers only create and show it. Back and outside taps keep
 * Dialog's default cancel behaviour.
 */
package com.velnotor.naming.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnotor.naming.R;

/**
 * Shows the server notice; its button closes it.
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(Context context, String notice) {
        super(context);
        setContentView(R.layout.dialog_notice);
        ((TextView) findViewById(R.id.notice_content)).setText(notice);
        findViewById(R.id.notice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
