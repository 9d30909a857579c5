/*
 * Base of the app's screens; finishSelf takes a View so that layouts can name it in a click
 * attribute.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Sets the subclass's layout as content view, so views can be looked up right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId runs inside onCreate, before the subclass's own onCreate code, so it must
        // not rely on fields set there.
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    /**
     * Called from the back arrows of the layouts.
     */
    public void finishSelf(View view) {
        finish();
    }
}
