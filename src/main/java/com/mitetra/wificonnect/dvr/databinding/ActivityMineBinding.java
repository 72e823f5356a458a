/*
 * Holds final references to six views of the "me" screen: the header RelativeLayout, the row
 * container, three row LinearLayouts and the version TextView. The protected constructor stores
 * each one once after the base class is set up, and no values are bound to them here.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the "me" screen: header, link rows and the app version.
 */
public abstract class ActivityMineBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout headerTitle;

    /**
     * Holds the row group as a whole, next to the three single-row fields.
     */
    @NonNull
    public final LinearLayout llMineRows;

    @NonNull
    public final LinearLayout llPrivacyPolicy;

    @NonNull
    public final LinearLayout llSupport;

    @NonNull
    public final LinearLayout llUserAgreement;

    @NonNull
    public final TextView tvAppVersion;

    /**
     * Arguments follow field-name order, not the order the views appear in the layout.
     */
    protected ActivityMineBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout headerTitle
        , LinearLayout llMineRows
        , LinearLayout llPrivacyPolicy
        , LinearLayout llSupport
        , LinearLayout llUserAgreement
        , TextView tvAppVersion
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerTitle = headerTitle;
        this.llMineRows = llMineRows;
        this.llPrivacyPolicy = llPrivacyPolicy;
        this.llSupport = llSupport;
        this.llUserAgreement = llUserAgreement;
        this.tvAppVersion = tvAppVersion;
    }
}
