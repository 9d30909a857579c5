/*
 * Shows the about screen: onCreate only defers to BaseActivity, and getLayoutId supplies the
 * activity_about_us layout resource.
 */
package com.velnotor.naming.ui;

import android.os.Bundle;

import com.velnotor.naming.R;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
