/*
 * Plain fragment that only inflates fragment_containner; it uses BaseFragment without a binding
 * type, and its initData does nothing.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.os.Bundle;

import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;

public class ContainerFragment extends BaseFragment {


    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_containner;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
