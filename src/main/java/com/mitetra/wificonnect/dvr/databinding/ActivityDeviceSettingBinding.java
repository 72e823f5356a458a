/*
 * Holds final, typed references to the eighteen views of the recorder settings layout (seven
 * LinearLayouts, five Switches, five TextViews and one plain View), so screen code can reach them
 * without looking them up by id. The protected constructor receives every view already resolved
 * and stores each one exactly once, after the base class is set up.
 * ActivityDeviceSettingBindingImpl is the subclass that resolves them. No variables or expressions
 * are declared, so nothing here writes texts or switch states.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the recorder settings screen: value texts, on/off switches and the rows shown per model.
 */
public abstract class ActivityDeviceSettingBinding extends ViewDataBinding {
    @NonNull
    public final Switch dvrCbVoice;

    @NonNull
    public final LinearLayout dvrLlVoice;

    @NonNull
    public final LinearLayout dvrLlVolume;

    @NonNull
    public final Switch ivAudioSwitch;

    @NonNull
    public final Switch ivParking;

    @NonNull
    public final Switch ivTimeFlag;

    @NonNull
    public final Switch ivTimelapse;

    /**
     * Declared only as View, so callers get View operations such as visibility and no
     * widget-specific ones.
     */
    @NonNull
    public final View lineVideoRes;

    @NonNull
    public final LinearLayout llParking;

    @NonNull
    public final LinearLayout llTimelapse;

    @NonNull
    public final LinearLayout llVideoRes;

    @NonNull
    public final LinearLayout llVideoSettings;

    @NonNull
    public final LinearLayout llVideoSettings1;

    @NonNull
    public final TextView tvCycleRecord;

    @NonNull
    public final TextView tvGsensor;

    @NonNull
    public final TextView tvRecordQuality;

    @NonNull
    public final TextView tvVolume;

    @NonNull
    public final TextView tvWifiName;

    /**
     * Views arrive in field-name order rather than layout order, so the caller must pass each
     * resolved slot in exactly this sequence; swapping two views of one type, such as two
     * Switches, still compiles but binds the wrong widget.
     */
    protected ActivityDeviceSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Switch dvrCbVoice
        , LinearLayout dvrLlVoice
        , LinearLayout dvrLlVolume
        , Switch ivAudioSwitch
        , Switch ivParking
        , Switch ivTimeFlag
        , Switch ivTimelapse
        , View lineVideoRes
        , LinearLayout llParking
        , LinearLayout llTimelapse
        , LinearLayout llVideoRes
        , LinearLayout llVideoSettings
        , LinearLayout llVideoSettings1
        , TextView tvCycleRecord
        , TextView tvGsensor
        , TextView tvRecordQuality
        , TextView tvVolume
        , TextView tvWifiName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dvrCbVoice = dvrCbVoice;
        this.dvrLlVoice = dvrLlVoice;
        this.dvrLlVolume = dvrLlVolume;
        this.ivAudioSwitch = ivAudioSwitch;
        this.ivParking = ivParking;
        this.ivTimeFlag = ivTimeFlag;
        this.ivTimelapse = ivTimelapse;
        this.lineVideoRes = lineVideoRes;
        this.llParking = llParking;
        this.llTimelapse = llTimelapse;
        this.llVideoRes = llVideoRes;
        this.llVideoSettings = llVideoSettings;
        this.llVideoSettings1 = llVideoSettings1;
        this.tvCycleRecord = tvCycleRecord;
        this.tvGsensor = tvGsensor;
        this.tvRecordQuality = tvRecordQuality;
        this.tvVolume = tvVolume;
        this.tvWifiName = tvWifiName;
    }
}
