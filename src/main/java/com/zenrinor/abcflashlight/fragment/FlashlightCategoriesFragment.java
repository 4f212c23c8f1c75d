/*
 * Runs the flashlight screen: three mode buttons (SOS, steady light, constant frequency) and a
 * drag switch that turns the light on or off. mOpened records whether the switch is on and
 * mCurrSelectedPos which mode is chosen; openFlashlightByMode starts the chosen mode on the
 * FlashlightController only while the switch is on. While the user drags, DragViewLayout callbacks
 * fade the on/off labels and the glow image by alpha. When the drag ends, startAnim moves the
 * switch the rest of the way and commits the on/off change to the controller once the animation
 * finishes. The controller updates this UI through the UiCallbacks methods; the fragment registers
 * for them in onCreate and unregisters in onDestroy.
 */
package com.zenrinor.abcflashlight.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.StatsUtil;
import com.zenrinor.abcflashlight.view.DragViewLayout;

public class FlashlightCategoriesFragment extends Fragment implements View.OnClickListener, DragViewLayout.DragListener, FlashlightController.UiCallbacks {
    /**
     * Full opacity for Drawable.setAlpha, whose range is 0 to 255.
     */
    private static final int MAX_ALPHA = 255;
    /**
     * Partly faded alpha for the active label; startAnim maps progress 0..1 onto the range
     * 100..255.
     */
    private static final int START_ANIM_ALPHA = 100;
    /**
     * Length of a full-distance end-of-drag animation in milliseconds; startAnim shortens it by
     * the progress already made.
     */
    private static final long ANIM_DURATION = 400;
    private static final String TAG = "FlashlightCategoriesF";
    private FlashlightController mFlashlightController;
    private int mCurrSelectedPos = 1;// 0 -- sos; 1 -- light; 2 -- constant_frequency; (default: light)
    private ImageButton mLightBtn;
    private ImageButton mSosBtn;
    private ImageButton mFrequencyBtn;
    /**
     * Whether the switch is in the on position. Every on/off path checks it first, so a repeated
     * request does not start or stop the controller twice.
     */
    private boolean mOpened = false;
    private ImageView mOnText;
    private ImageView mOffText;
    private DragViewLayout mDragView;
    private Drawable mOnDrawable;
    private Drawable mOffDrawable;
    private ImageView mTorchTop;
    private Drawable mLightDrawable;
    private View mLightOn;
    /**
     * Holds the single end-of-drag animation; a new drag end finishes the running one before
     * replacing it.
     */
    private ValueAnimator mDragEndAnim;
    private int mTouchSlop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlashlightController = FlashlightController.getInstance(getActivity());
        // The fragment registers itself so the controller can drive the switch UI through the
        // UiCallbacks methods below; onDestroy lets go of it.
        mFlashlightController.setUiCallback(this);
        mTouchSlop = ViewConfiguration.getTouchSlop();
        // A failed camera setup only shows a toast; the fragment keeps running and still sends
        // later requests to the controller.
        if (!mFlashlightController.initializeCamera()) {
            Toast.makeText(getActivity(), R.string.init_flash_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.flashlight_categories_layout, container, false);
        initView(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mFlashlightController.setUiCallback(null);
        super.onDestroy();
    }

    private void initView(View v) {
        mSosBtn = (ImageButton) v.findViewById(R.id.sos);
        mLightBtn = (ImageButton) v.findViewById(R.id.light);
        mFrequencyBtn = (ImageButton) v.findViewById(R.id.constant_frequency);
        mSosBtn.setOnClickListener(this);
        mLightBtn.setOnClickListener(this);
        mFrequencyBtn.setOnClickListener(this);
        // The steady-light button starts checked to match the default mCurrSelectedPos of 1.
        mLightBtn.setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);

        mOffText = (ImageView) v.findViewById(R.id.off_text);
        mOnText = (ImageView) v.findViewById(R.id.on_text);

        mDragView = (DragViewLayout) v.findViewById(R.id.layout_dragview);
        mDragView.setDragListener(this);

        mTorchTop = (ImageView) v.findViewById(R.id.torch_top);
        // Starts with the torch image in its off state, matching mOpened being false.
        mTorchTop.setImageResource(R.drawable.trouch_top_off);


        mLightOn = v.findViewById(R.id.light_on);

        // The light_on view is cast to ImageView; its drawable is the glow whose alpha shows the
        // light's brightness, hidden at first.
        mLightDrawable = ((ImageView) mLightOn).getDrawable();
        mLightDrawable.setAlpha(0);

        // These are kept as fields so the drag callbacks and the animation can change their alpha
        // directly before or after they are shown.
        mOnDrawable = getContext().getResources().getDrawable(R.drawable.on_active);
        mOffDrawable = getContext().getResources().getDrawable(R.drawable.off_active);


    }

    @Override
    public void onClick(View v) {
        // Choosing the mode that is already selected does nothing. Choosing another mode sets its
        // button to checked and the other two to normal, then restarts the light in the new mode.
        switch (v.getId()) {
            case R.id.light: {
                if (mCurrSelectedPos != 1) {
                    mCurrSelectedPos = 1;
                    mSosBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    mLightBtn.setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);
                    mFrequencyBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    // If the switch is off this call does nothing, so the new mode is only
                    // remembered until the switch is turned on.
                    openFlashlightByMode();
                }
                break;
            }
            case R.id.sos: {
                if (mCurrSelectedPos != 0) {
                    mCurrSelectedPos = 0;
                    mSosBtn.setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);
                    mLightBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    mFrequencyBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    openFlashlightByMode();
                }
                break;
            }
            case R.id.constant_frequency: {
                if (mCurrSelectedPos != 2) {
                    mCurrSelectedPos = 2;
                    mSosBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    mLightBtn.setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
                    mFrequencyBtn.setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);
                    openFlashlightByMode();
                }
                break;
            }
            // Only the flag changes here; the controller and the images are not updated.
            case R.id.on_text: {
                if (!mOpened) {
                    mOpened = true;
                }
                break;
            }
            case R.id.off_text: {
                if (mOpened) {
                    mOpened = false;
                }

                break;
            }
        }
    }

    /**
     * Does nothing while the switch is off. Otherwise it shows the glow at full strength, sends an
     * analytics event and starts the controller in the selected mode. Any value other than 0 to 2
     * only shows the glow.
     */
    private void openFlashlightByMode() {
        if (mOpened) {
            Log.d("ddddd", "mCurrSelectedPos:" + mCurrSelectedPos);
            onLightOn();
            switch (mCurrSelectedPos) {
                case 0:
                    AnalyticsHelper.sendEvent(StatsUtil.NORMAL_CATEGORY, StatsUtil.MODE_SOS, StatsUtil.LIGHT_OPEN);
                    mFlashlightController.turnOnSOSMode();
                    break;
                case 1:
                    AnalyticsHelper.sendEvent(StatsUtil.NORMAL_CATEGORY, StatsUtil.MODE_NORMAL, StatsUtil.LIGHT_OPEN);
                    mFlashlightController.turnOnFlash();
                    break;
                case 2:
                    AnalyticsHelper.sendEvent(StatsUtil.NORMAL_CATEGORY, StatsUtil.MODE_CONSTANT, StatsUtil.LIGHT_OPEN);
                    mFlashlightController.turnOnConstantMode(300, true);
                    break;
            }
        }
    }

    @Override
    public void onDragUp(boolean isLightOn, float alphaFactor) {
        Log.d(TAG, "onDragUp: " + alphaFactor);
        if (isLightOn) {
            mOnDrawable.setAlpha((int) (MAX_ALPHA * alphaFactor));
            mLightDrawable.setAlpha((int) (MAX_ALPHA * alphaFactor));
        } else {
            mOffDrawable.setAlpha((int) (alphaFactor * MAX_ALPHA));
        }
    }

    @Override
    public void onDragDown(boolean isLightOn, float alphaFactor) {
        Log.d(TAG, "onDragDown: " + alphaFactor);
        if (isLightOn) {
            mOnDrawable.setAlpha((int) (MAX_ALPHA * alphaFactor));
            mLightDrawable.setAlpha((int) (MAX_ALPHA * alphaFactor));
        } else {
            mOffDrawable.setAlpha((int) (alphaFactor * MAX_ALPHA));
        }

    }

    @Override
    public void onDragEnd(boolean isLightOn, float alphaFactor, int startTop, int endTop) {
        // -1 means the drag ended without a position to animate from
        if (alphaFactor != -1) {
            Log.d("DragListener", "onDragEnd: " + startTop + ", " + endTop);
            startAnim(isLightOn, alphaFactor, startTop, endTop);
        }

    }


    @Override
    public void turnOnFLashLight() {
        if (!mOpened) {
            mOpened = true;
            openFlashlightByMode();
        }
        Log.d(TAG, "turnOnFLashLight: turnOnFLashLight");
        mOnDrawable.setAlpha(START_ANIM_ALPHA);
        mOnText.setImageDrawable(mOnDrawable);
        mOffText.setImageResource(R.drawable.off_unactive);
        mTorchTop.setImageResource(R.drawable.trouch_top_on);
    }

    @Override
    public void turnOffFlashLight() {
        if (mOpened) {
            mOpened = false;
            mFlashlightController.turnOffFlash(false);

        }
        mOffDrawable.setAlpha(START_ANIM_ALPHA);
        mOffText.setImageDrawable(mOffDrawable);
        mOnText.setImageResource(R.drawable.on_unactive);

        mLightDrawable.setAlpha(0);
        mTorchTop.setImageResource(R.drawable.trouch_top_off);
    }

    @Override
    public void turnOnFlashLightDirect() {
        Log.d(TAG, "turnOnFlashLightDirect: ----->");
        if (!mOpened) {
            mOpened = true;
            openFlashlightByMode();
        }

        mOnDrawable.setAlpha(MAX_ALPHA);
        mOnText.setImageDrawable(mOnDrawable);
        mOffText.setImageResource(R.drawable.off_unactive);

        mLightDrawable.setAlpha(MAX_ALPHA);
        mTorchTop.setImageResource(R.drawable.trouch_top_on);

    }


    @Override
    public void turnOffFLashLightDirect() {
        Log.d(TAG, "turnOffFLashLightDirect: ----->");
        if (mOpened) {
            mOpened = false;
            mFlashlightController.turnOffFlash(false);
        }

        mOffDrawable.setAlpha(MAX_ALPHA);
        mOffText.setImageDrawable(mOffDrawable);
        mOnText.setImageResource(R.drawable.on_unactive);
        mLightDrawable.setAlpha(0);
        mTorchTop.setImageResource(R.drawable.trouch_top_off);
    }

    /**
     * Animates progress from the drag's alphaFactor to 1. On each frame the label alpha is 100 +
     * progress × 155, so 0.4 gives 162. With the light on, the glow alpha is progress × 255. The
     * switch's Y moves from startTop to endTop: from 200 to 500 at progress 0.4 gives 320.
     * Duration is 400 × |1 − start|, so a start of 0.25 lasts 300 ms.
     */
    private void startAnim(final boolean isLightOn, float start, final int startTop, final int endTop) {
        // Ending a running animation fires its onAnimationEnd, so its on/off change is committed
        // before the new animation begins.
        if (mDragEndAnim != null && mDragEndAnim.isRunning()) {
            mDragEndAnim.end();
        }
        mDragEndAnim = ValueAnimator.ofFloat(start, 1);
        mDragEndAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (float) animation.getAnimatedValue();
                if (isLightOn) {
                    mOnDrawable.setAlpha((int) (process * (MAX_ALPHA - START_ANIM_ALPHA) + START_ANIM_ALPHA));
                    mLightDrawable.setAlpha((int) (process * MAX_ALPHA));
                    mLightDrawable.invalidateSelf();
                    mOnDrawable.invalidateSelf();
                } else {
                    mOffDrawable.setAlpha((int) (process * (MAX_ALPHA - START_ANIM_ALPHA) + START_ANIM_ALPHA));
                    mOffDrawable.invalidateSelf();
                }

                Log.d("SJL", "onAnimationUpdate: " + startTop + endTop);
                mDragView.setFLViewYDirect(startTop + (endTop - startTop) * process);
            }
        });
        mDragEndAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The controller is called only when the state actually changes, so ending in the
                // state it already has does nothing.
                if (isLightOn && !mOpened) {
                    mOpened = true;
                    openFlashlightByMode();
                }
                if (!isLightOn && mOpened) {
                    mOpened = false;
                    mFlashlightController.turnOffFlash(false);
                }
            }
        });
        // A start of exactly 1 gives a zero duration, so the animation jumps straight to its end.
        mDragEndAnim.setDuration((long) (ANIM_DURATION * (Math.abs(1 - start))));
        mDragEndAnim.setInterpolator(new AccelerateInterpolator(0.4f));
        mDragEndAnim.start();
    }

    @Override
    public void onLightOn() {
        Log.d("FlashlightController", "onLightOn");
        mLightDrawable.setAlpha(MAX_ALPHA);
        mTorchTop.setImageResource(R.drawable.trouch_top_on);

    }

    @Override
    public void onLightOff() {
        Log.d("FlashlightController", "onLightOff");
        mLightDrawable.setAlpha(0);
        mTorchTop.setImageResource(R.drawable.trouch_top_off);

    }

    @Override
    public void resetToOff() {
        if (mOpened) {
            mOpened = false;
            mOffDrawable.setAlpha(MAX_ALPHA);
            mOffText.setImageDrawable(mOffDrawable);
            mOnText.setImageResource(R.drawable.on_unactive);
            mLightDrawable.setAlpha(0);
            mTorchTop.setImageResource(R.drawable.trouch_top_off);
            mDragView.moveFLSwitchOff();
            mTorchTop.setImageResource(R.drawable.trouch_top_off);
        }
    }

    @Override
    public boolean switchOn() {
        return mOpened;
    }

    @Override
    public void resetToSaved() {
        if (mOpened) {
            openFlashlightByMode();
        }
    }
}
