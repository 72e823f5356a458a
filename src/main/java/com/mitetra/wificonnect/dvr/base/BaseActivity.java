package com.mitetra.wificonnect.dvr.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

/**
 * Sets the layout (with its binding when it has one), wires the shared toolbar back view, then
 * runs initData and initEvent.
 */
public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {
    protected B mBinding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view in any case; the binding is null for a layout without one.
        mBinding = DataBindingUtil.setContentView(this, getLayoutId(savedInstanceState));
        // The toolbar is optional; layouts without a toolbar_back view skip this wiring.
        View back = findViewById(R.id.toolbar_back);
        if (back != null) {
            back.setOnClickListener(v -> goBack());
        }
        // initData runs before initEvent, both inside onCreate, so the views and binding exist but
        // the screen has not started yet.
        initData(savedInstanceState);
        initEvent();
    }

    protected abstract int getLayoutId(@Nullable Bundle savedInstanceState);

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    protected void initEvent() {
    }

    protected void goBack() {
        finish();
    }

    /**
     * The back key also goes through goBack, so overriding goBack covers both the toolbar arrow
     * and the back key.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Needs a toolbar_title view in the layout, otherwise this throws a NullPointerException.
     */
    protected void customSetTitle(@StringRes int titleId) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(titleId);
    }
}
