/*
 * Edits one on/off setting and a time of day, both stored through StopTooHardService, using a
 * switch, a row that shows the time, and hour and half-hour pickers. Every switch or picker change
 * goes through valueChange, which reads all three widgets, rewrites the time text and saves the
 * values to the service. The switch also slides the time row in or out. Tapping the time row fades
 * the picker in or out, and mIsClick records whether the picker is meant to be shown. The picker
 * listeners keep the time from reaching 0:00 by forcing the minutes to 30. The activity is kept in
 * a static field that newInstance and onAttach set.
 */
package com.valtelin.jp.gum.common.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.service.StopTooHardService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SettingsStopTooHardFragment extends AbstractSettingFragment {

    /**
     * Activity
     */
    private static Activity mParentActivity;

    /**
     * Width of the container captured in onCreateView and returned by getContainerWidth; 0 before
     * the view exists.
     */
    private int containerWidth;
    /**
     * OnSettingBackClickListener
     */
    private OnSettingBackClickListener mOnSettingBackClickListener;

    /**
     * LinearLayout
     */
    private LinearLayout mStopTooHardLinearLayout;

    /**
     * Wrapper whose background animationPicker turns grey while the picker is shown and white when
     * it is hidden.
     */
    private RelativeLayout mStopTooHardWrapperRelativeLayout;

    /**
     * Picker panel that animationPicker fades in and out.
     */
    private RelativeLayout mStopTooHardPickerRelativeLayout;

    /**
     * 磨き過ぎ防止の戻るボタン
     */
    private ImageView mStopTooHardBackButton;

    /**
     * 磨き過ぎ防止スイッチ
     */
    private Switch mStopTooHardSwitch;

    /**
     * 磨き過ぎ防止の時間
     */
    private TextView mStopTooHardTimeTextView;

    /**
     * 時NumberPicker
     */
    private NumberPicker mHourNumberPicker;

    /**
     * 分NumberPicker
     */
    private NumberPicker mMinutesNumberPicker;

    private StopTooHardService mStopTooHardService;

    /**
     * True while the picker is meant to be shown. animationPicker flips it before acting on it, so
     * callers set it to the opposite of the state they want.
     */
    private boolean mIsClick = false;

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        this.mOnSettingBackClickListener = onSettingBackClickListener;
    }

    /**
     * The arguments bundle is empty; the only input, the activity, goes into the static field.
     */
    public static SettingsStopTooHardFragment newInstance(Activity parentActivity) {
        SettingsStopTooHardFragment fragment = new SettingsStopTooHardFragment();

        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.containerWidth = container.getWidth();
        // The service is created before any widget reads from it and uses the static activity,
        // which newInstance or onAttach must already have set.
        mStopTooHardService = new StopTooHardService(mParentActivity);

        //レイアウトファイルをインフレート
        View rootView = inflater.inflate(R.layout.fragment_settings_stop_too_hard, container, false);
        if (rootView != null) {
            // ダミーボタンイベント
            LinearLayout mStopDummyClickArea = (LinearLayout)rootView.findViewById(R.id.settings_stop_too_hard_dummy_click_area);
            // The empty listener makes the dummy area clickable, so it takes taps without doing
            // anything with them.
            mStopDummyClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mStopTooHardBackButton = (ImageView)rootView.findViewById(R.id.stop_too_hard_back_button);
            mStopTooHardBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });

            mStopTooHardSwitch = (Switch)rootView.findViewById(R.id.settings_stop_too_hard_switch);
            // A toggle saves, slides the time row, hides the picker at once, and sets mIsClick to
            // true. animationPicker then flips mIsClick to false and takes its hide branch: the
            // wrapper turns white and the fade to 0 ends with the picker GONE.
            mStopTooHardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    valueChange();
                    animationDistance(isChecked);
                    mStopTooHardPickerRelativeLayout.setVisibility(View.GONE);
                    mIsClick = true;
                    animationPicker();
                }
            });

            mStopTooHardLinearLayout = (LinearLayout) rootView.findViewById(R.id.stop_too_hard);
            mStopTooHardWrapperRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.stop_too_hard_wrapper);
            mStopTooHardPickerRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.stop_too_hard_picker);

            mStopTooHardLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animationPicker();
                }
            });

            mStopTooHardTimeTextView = (TextView)rootView.findViewById(R.id.stop_too_hard_time);

            // The initial text comes from the saved hour and minutes through the format string
            // resource.
            mStopTooHardTimeTextView.setText(getString(R.string.stop_too_hard_time_format,mStopTooHardService.getHour(), mStopTooHardService.getMinutes()));

            this.mHourNumberPicker = (NumberPicker) rootView.findViewById(R.id.num_picker_hour);
            this.mMinutesNumberPicker = (NumberPicker) rootView.findViewById(R.id.num_picker_minutes);

            // Hours run from 0 to 23. The minute picker has indexes 0 and 1, displayed as "0" and
            // "30", so index 1 stands for 30 minutes. Any saved minute value other than 0 selects
            // index 1; for example, a saved 30 shows as "30".
            mHourNumberPicker.setMaxValue(23);
            mHourNumberPicker.setMinValue(0);
            mHourNumberPicker.setValue(mStopTooHardService.getHour());
            mMinutesNumberPicker.setMaxValue(1);
            mMinutesNumberPicker.setMinValue(0);

            String[] array = {"0", "30"};
            mMinutesNumberPicker.setDisplayedValues(array);
            if(mStopTooHardService.getMinutes() == 0) {
                mMinutesNumberPicker.setValue(0);
            }  else {
                mMinutesNumberPicker.setValue(1);
            }


            // Moving the hour to 0 while the minutes are at index 0 forces the minutes to index 1,
            // so 1:00 stepped down gives 0:30. valueChange then reads the corrected values.
            mHourNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal == 0 && mMinutesNumberPicker.getValue() == 0) {
                        mMinutesNumberPicker.setValue(1);
                    }
                    valueChange();
                }
            });

            // Rolling the minutes back to index 0 while the hour is 0 puts them back to index 1
            // before saving, so 0:00 can never be stored from here.
            mMinutesNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal == 0 && mHourNumberPicker.getValue() == 0) {
                        mMinutesNumberPicker.setValue(1);
                    }
                    valueChange();
                }
            });

            this.setNumberPickerTextColor(this.mHourNumberPicker, Color.BLACK);
            this.setNumberPickerTextColor(this.mMinutesNumberPicker, Color.BLACK);


            // When disabled, the row and the picker are both hidden. When enabled, both are shown
            // and the switch is checked. If the layout leaves the switch unchecked, setChecked
            // fires the change listener, which saves again, plays the slide-in and hides the
            // picker once more.
            if (!this.mStopTooHardService.isEnable()) {
                mStopTooHardLinearLayout.setVisibility(View.GONE);
                mStopTooHardPickerRelativeLayout.setVisibility(View.GONE);
            } else {
                mStopTooHardLinearLayout.setVisibility(View.VISIBLE);
                mStopTooHardPickerRelativeLayout.setVisibility(View.VISIBLE);
                mStopTooHardSwitch.setChecked(mStopTooHardService.isEnable());
            }

        }//endif

        return rootView;
    }

    /**
     * Recolors the wheel by reading the private mSelectorWheelPaint field through reflection, and
     * also recolors the EditText child. getDeclaredField looks only at the exact runtime class, so
     * on a NumberPicker subclass it throws NoSuchFieldException. The method returns true at the
     * first EditText child where this works. It returns false when there is no EditText child or
     * when every attempt threw; each failure is only logged. Callers here ignore the result.
     */
    private boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    L.w(e.getMessage());
                }
                catch(IllegalAccessException e){
                    L.w(e.getMessage());
                }
                catch(IllegalArgumentException e){
                    L.w(e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Minute index 1 becomes 30 and anything else becomes 0. For example, switch on, hour 7 and
     * index 1 give the text for 7 and 30, and savePreference(true, 7, 30).
     */
    private void valueChange() {
        boolean enable = mStopTooHardSwitch.isChecked();
        int hour = mHourNumberPicker.getValue();
        int minute = 0;
        if (mMinutesNumberPicker.getValue() == 1) {
            minute = 30;
        }
        mStopTooHardTimeTextView.setText(getString(R.string.stop_too_hard_time_format, hour , minute));
        mStopTooHardService.savePreference(enable, hour, minute);
    }

    /**
     * Showing makes the picker visible, turns the wrapper grey and fades the picker in over 500
     * ms. Hiding turns the wrapper white and fades the picker to alpha 0, then hides it.
     */
    private void animationPicker() {
        // Flipping first makes each call alternate between show and hide.
        mIsClick = !mIsClick;
        PropertyValuesHolder alpha;

        if (mIsClick) {
            // The picker is made visible before its fade-in so the fade can be seen. On hide it
            // stays visible until the fade-out ends.
            mStopTooHardPickerRelativeLayout.setVisibility(View.VISIBLE);
            mStopTooHardWrapperRelativeLayout.setBackgroundResource(R.color.grey);
            alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        } else {
            mStopTooHardWrapperRelativeLayout.setBackgroundResource(R.color.white);
            alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mStopTooHardPickerRelativeLayout, alpha);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // mIsClick is read when the fade ends, not when it starts. A second toggle during
                // the 500 ms fade therefore decides whether the picker ends up hidden.
                if (!mIsClick) {
                    mStopTooHardPickerRelativeLayout.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * When checked, the time row is made visible, then slides down 21 dp into place while fading
     * in. When unchecked, it slides up 21 dp while fading out, then is hidden. Both
     * take 500 ms.
     */
    private void animationDistance(boolean isChecked) {
        PropertyValuesHolder transrateY;
        PropertyValuesHolder alpha;

        float dpValue;
        if (isChecked) {
            mStopTooHardLinearLayout.setVisibility(View.VISIBLE);
            // The row starts 21 dp above its resting place, converted to pixels and negated, and
            // slides down to 0.
            dpValue = Utils.convertDpToPx(this.mParentActivity, 21) * -1;
            transrateY = PropertyValuesHolder.ofFloat("translationY", dpValue, 0f);
            alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        } else {
            // Reverse path: the row moves from 0 up to the same negative offset while fading out.
            dpValue = Utils.convertDpToPx(this.mParentActivity, 21) * -1;
            transrateY = PropertyValuesHolder.ofFloat("translationY", 0f, dpValue);
            alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        }

        ObjectAnimator animator  = ObjectAnimator.ofPropertyValuesHolder(mStopTooHardLinearLayout, transrateY, alpha);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checks the switch's current state rather than the isChecked argument. If the
                // switch is turned back on before the 500 ms slide-out ends, the row is therefore
                // not hidden.
                if (!mStopTooHardSwitch.isChecked()) {
                    mStopTooHardLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Maps min and max to picker indexes as value / step - 1 (0 stays 0) and displays every step
     * from min to max. For example, min 30, max 90, step 30 gives indexes 0 to 2 shown as "30",
     * "60", "90". step must be positive: with 0, the division throws for any non-zero bound.
     */
    private void setNumberPicker(NumberPicker picker, int min, int max, int step) {
        if (min == 0) {
            picker.setMinValue(0);
        } else {
            picker.setMinValue(min / step - 1);
        }
        if (max == 0) {
            picker.setMaxValue(0);
        } else {
            picker.setMaxValue(max / step - 1) ;
        }

        List<String> valueSet = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            valueSet.add(String.valueOf(i));
        }
        picker.setDisplayedValues(valueSet.toArray(new String[valueSet.size()]));

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Replaces the static activity with the one actually attached, which the service and dp
        // conversion then use.
        mParentActivity = activity;

    }

    @Override
    public void onDetach() {
        // Clears the static field only when it still holds this fragment's activity, so an
        // instance attached to a different activity keeps its reference.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();

    }

}
