/*
 * Screen that inflates the about layout and shows the installed app's version name in a text view.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garsavex.libcommon.utils.APKVersionCodeUtils;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private TextView tv_app_version;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tv_app_version = findViewById(R.id.tv_app_version);
        // The text comes from APKVersionCodeUtils for this context, not from a string resource.
        tv_app_version.setText(APKVersionCodeUtils.getVerName(this));
    }
}
