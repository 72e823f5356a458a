/*
 * Screen that only inflates the help layout; it loads no data and sets up no handlers.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.os.Bundle;

import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_help;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
