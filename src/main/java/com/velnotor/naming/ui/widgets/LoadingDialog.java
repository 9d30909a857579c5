/*
 * Dialog using the dialog_loading layout. setCancelable(false) blocks closing by back key or
 * outside tap, so only code can close it. setMessage works from construction on.
 */
package com.velnotor.naming.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velnotor.naming.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
