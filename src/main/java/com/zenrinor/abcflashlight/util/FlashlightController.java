/*
 * Drives the device flashlight and its blinking patterns from one background thread. On API 23 and
 * up the torch is switched through CameraManager; below that a legacy Camera is opened with a
 * preview and its flash mode is set. Each mode method sets the volatile mCurrentMode on the
 * caller's thread and posts a run to the single worker. A running loop polls that field and ends
 * once another mode is set, so the next queued run starts only after it. Light changes are
 * reported to a weakly held UI callback by posting to the main thread.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.zenrinor.abcflashlight.fragment.FlashlightCategoriesFragment;

import java.lang.ref.WeakReference;

public class FlashlightController {
    private static final String TAG = "FlashlightController";
    public static final int ON_LIGHT = 10001;
    public static final int OFF_LIGHT = 10002;

    /**
     * Only one mode is current at a time; each turnOn method returns early if its mode is already
     * current, so a repeated call doesn't queue a second loop.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_SOS = 2;
    private static final int MODE_CONSTANT = 3;
    private static final int MODE_TEST = 4;

    private Handler mMainHandler;

    private static FlashlightController mInstance;

    /**
     * Static, so the legacy camera is shared by the whole process; it stays null on API 23 and up,
     * where the torch goes through mCameraManager.
     */
    private static Camera mCamera = null;
    private Camera.Parameters mParams;
    private final Context mContext;
    WeakReference<UiCallbacks> mCallbacks;
    private WeakReference<FlashlightCategoriesFragment> mFragment;
    private CameraManager mCameraManager = null;
    /**
     * Volatile because callers write it from their own thread while the worker loops read it
     * between 50 ms ticks to know when to stop.
     */
    private volatile int mCurrentMode = MODE_IDLE;
    /**
     * Each run sets this; only a custom run started with fromUiCommand false makes it false, which
     * silences that run's UI notifications and lets turnOffFlashWhenScreenOff act.
     */
    private boolean mCmdFromUi = true;

    /**
     * Changes only after a torch call returns without an exception, so it reflects the last switch
     * that succeeded.
     */
    private boolean mIsFlashOn = false;

    /**
     * One worker thread serializes all flashlight runs: a posted run starts only once the previous
     * run has returned.
     */
    private final static HandlerThread sWorkerThread = new HandlerThread("light-controller");

    static {
        sWorkerThread.start();
    }

    /**
     * Declared after the static block so the thread is already started when getLooper is called;
     * for a thread not yet started getLooper returns null.
     */
    private final static Handler sWorker = new Handler(sWorkerThread.getLooper());

    /**
     * Lazily creates the singleton with the application context so no Activity is retained; later
     * calls ignore their context.
     */
    public static FlashlightController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FlashlightController(context.getApplicationContext());
        }
        return mInstance;
    }

    private FlashlightController(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(mContext.getMainLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCameraManager = (CameraManager) mContext.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        }
    }

    /**
     * The callback must be a FlashlightCategoriesFragment, since it is also cast to one; both are
     * held weakly so the controller doesn't keep the fragment alive.
     */
    public void setUiCallback(UiCallbacks uiCallbacks) {
        mCallbacks = new WeakReference<UiCallbacks>(uiCallbacks);
        mFragment = new WeakReference<>((FlashlightCategoriesFragment) uiCallbacks);
    }

    /**
     * Works only below API 23: it opens the default camera once and starts a preview on an
     * off-screen SurfaceTexture. It returns false only if that throws; on newer APIs it always
     * returns true.
     */
    public boolean initializeCamera() {
        boolean initialized = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                if (mCamera == null) {
                    mCamera = Camera.open();
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                Log.d(TAG, "Fail initializeCamera:" + e.getMessage());
                e.printStackTrace();
                initialized = false;
            }
        }
        return initialized;
    }

    public void stopCamera() {
        // A null mCameraManager means the pre-23 path, so only the legacy camera is released; on
        // newer APIs this does nothing.
        if (mCameraManager == null && mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "release camera done");
        }
    }

    /**
     * Flips the torch relative to mIsFlashOn, using camera id "0" on the CameraManager path. If
     * the call throws, mIsFlashOn keeps its old value.
     */
    public void toggleFlashLight() {
        Log.d(TAG, "toggleFlashLight: mIsFlashOn--->" + mIsFlashOn);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode("0", !mIsFlashOn);
            } else {
                if (mCamera != null) {
                    mParams = mCamera.getParameters();
                    mParams.setFlashMode(mIsFlashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(mParams);
                }
            }
            mIsFlashOn = !mIsFlashOn;
        } catch (Exception e) {
            Log.d(TAG, "Fail toggleFlashLight:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Like toggleFlashLight but sets an explicit state; turnOnFlash reads mIsFlashOn afterwards to
     * learn whether the switch worked.
     */
    public void setFlashLight(boolean open) {
        Log.d(TAG, "toggleFlashLight: mIsFlashOn--->" + mIsFlashOn);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraManager.setTorchMode("0", open);
            } else {
                if (mCamera != null) {
                    mParams = mCamera.getParameters();
                    if (open) {
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    mCamera.setParameters(mParams);
                }
            }
            mIsFlashOn = open;
        } catch (Exception e) {
            Log.d(TAG, "Fail toggleFlashLight:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The SOS run never resets mCurrentMode itself, so it lasts until another mode is set, and
     * calling this again while it runs does nothing.
     */
    public void turnOnSOSMode() {
        if (mCurrentMode == MODE_SOS) {
            return;
        } else {
            mCurrentMode = MODE_SOS;
        }

        // The loop reads only the length of sosSleeps; the timing comes from sosSleepTimes, whose
        // 18 entries match it one for one.
        final int sosSleeps[] = new int[]{
                300, 200,
                300, 200,
                300, 200,
                1200, 200,
                1200, 200,
                1200, 200,
                300, 200,
                300, 200,
                300, 1200};
        // same pattern expressed in 50 ms ticks
        final int sosSleepTimes[] = new int[]{6, 4, 6, 4, 6, 4, 24, 4, 24, 4, 24, 4, 6, 4, 6, 4, 6, 24};

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sos mode run");
                mCmdFromUi = true;

                if (mCamera == null) {
                    initializeCamera();
                }
                int numInLoop = 0;
                int i = 0;
                int length = sosSleeps.length;
                int loopNum = sosSleepTimes[i];

                try {
                    // Even indices turn the light on and odd ones off, each held for its entry's
                    // count of 50 ms ticks: index 0 is 6 ticks = 300 ms on, index 6 is 24 ticks =
                    // 1200 ms on, and index 17 gives 1200 ms off before i wraps to 0.
                    while (true) {
                        if (mCurrentMode == MODE_SOS) {
                            // The light is switched only on a phase's first tick; the other ticks
                            // just sleep, so a mode change is noticed within about 50 ms.
                            if (numInLoop == 0) {
                                if (i % 2 == 0) {
                                    setFlashLight(true);
                                    if (mCmdFromUi) {
                                        turnOnLightOnUi();
                                    }
                                } else {
                                    setFlashLight(false);
                                    if (mCmdFromUi) {
                                        turnOffLightOnUi();
                                    }
                                }
                            }
                            Thread.sleep(50);
                            numInLoop++;
                            if (numInLoop == loopNum) {
                                numInLoop = 0;
                                i++;
                                i = i % length;
                                loopNum = sosSleepTimes[i];
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whichever way the loop ended, a light left on is turned off.
                if (mIsFlashOn) {
                    setFlashLight(false);
                    if (mCmdFromUi) {
                        turnOffLightOnUi();
                    }
                }
                Log.d(TAG, "leave sos mode");
            }
        };

        sWorker.post(r);
    }

    /**
     * Equal on and off times with alwaysOn true, so loopCount -1 is never read and the blinking
     * lasts until another mode is set.
     */
    public void turnOnConstantMode(int delayTime, boolean fromUiCommand) {
        turnOnCustomMode(delayTime, delayTime, -1, true, false, fromUiCommand);
    }

    public void turnOnCustomMode(final int onTime, final int offTime, final int loopCount,
                                 final boolean alwaysOn, final boolean releaseCameraWhenExit, final boolean fromUiCommand) {
        if (mCurrentMode == MODE_CONSTANT) {
            return;
        } else {
            mCurrentMode = MODE_CONSTANT;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "custom mode run");
                mCmdFromUi = fromUiCommand;

                if (mCamera == null) {
                    initializeCamera();
                    Log.d(TAG, "initialize Camera");
                }
                int loopTimes = 0;
                int i = 0;
                // Times are cut down to whole 50 ms ticks: onTime 500 and offTime 250 give 10 and
                // 5 ticks, a 15-tick cycle; with loopCount 3 and alwaysOn false the run stops
                // after 45 ticks, about 2.25 s.
                int onNeedTimes = onTime / 50;
                int offNeedTimes = offTime / 50;
                while (mCurrentMode == MODE_CONSTANT) {
                    if (!alwaysOn && loopTimes >= ((onNeedTimes + offNeedTimes) * loopCount)) {
                        break;
                    }
                    try {
                        // Tick 0 of a cycle turns the light on and tick onNeedTimes turns it off;
                        // the modulo below wraps i so each cycle starts again at 0.
                        if (i == 0) {
                            setFlashLight(true);
                            if (mCmdFromUi) {
                                turnOnLightOnUi();
                            }
                        } else if (i == onNeedTimes) {
                            setFlashLight(false);
                            if (mCmdFromUi) {
                                turnOffLightOnUi();
                            }
                        }

                        Thread.sleep(50);
                        i += 1;
                        i %= (onNeedTimes + offNeedTimes);
                        loopTimes += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mIsFlashOn) {
                    setFlashLight(false);
                    if (mCmdFromUi) {
                        turnOffLightOnUi();
                    }
                }
                if (releaseCameraWhenExit) {
                    stopCamera();
                }
                // A run that ended on its own goes back to idle; a mode set meanwhile is kept.
                if (mCurrentMode == MODE_CONSTANT) {
                    mCurrentMode = MODE_IDLE;
                }
                Log.d(TAG, "leave custom mode");
            }
        };

        sWorker.post(r);
    }

    /**
     * Blinks loopTimes on-off cycles, sleeping onDelay ms after each switch on and offDelay ms
     * after each switch off, so loopTimes 3 means 6 toggles. setUiCallback must have run first,
     * since mCallbacks is read here without a null check. The UI is reset to off up front and is
     * not told of each toggle.
     */
    public void turnOnTestMode(final int onDelay, final int offDelay, final int loopTimes, final boolean releaseCameraWhenExit) {
        if (mCurrentMode == MODE_TEST) {
            return;
        } else {
            mCurrentMode = MODE_TEST;
        }

        {
            UiCallbacks cb = mCallbacks.get();
            if (cb != null) {
                cb.resetToOff();
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "test mode run:" + loopTimes);
                mCmdFromUi = true;

                if (mCamera == null) {
                    initializeCamera();
                    Log.d(TAG, "initialize Camera");
                }

                int i = 0;
                while (mCurrentMode == MODE_TEST) {
                    if (i >= (loopTimes * 2)) {
                        break;
                    }
                    try {
                        toggleFlashLight();
                        if (!mIsFlashOn) {
                            Thread.sleep(offDelay);
                        } else {
                            Thread.sleep(onDelay);
                        }
                        i += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mIsFlashOn) {
                    setFlashLight(false);
                }
                if (releaseCameraWhenExit) {
                    stopCamera();
                }
                // A mode started meanwhile is kept, so its queued run still starts.
                if (mCurrentMode == MODE_TEST) {
                    mCurrentMode = MODE_IDLE;
                }
                Log.d(TAG, "leave test mode");
            }
        };

        sWorker.post(r);
    }

    /**
     * Lights the torch once on the worker; unlike the blinking modes, no loop keeps running
     * afterwards.
     */
    public void turnOnFlash() {
        if (mCurrentMode == MODE_NORMAL) {
            return;
        } else {
            mCurrentMode = MODE_NORMAL;
        }

        sWorker.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "try to on flashlight");
                mCmdFromUi = true;
                if (mCamera == null) {
                    initializeCamera();
                }
                // The UI is notified before the torch call; if the call fails, the mode and the
                // switch go back to off.
                turnOnLightOnUi();
                setFlashLight(true);
                if (!mIsFlashOn) {
                    turnOffFlash(true);
                }
            }
        });
    }

    /**
     * Sets idle at once, which ends any running loop, and the off run is queued behind it. The
     * legacy camera is released and the UI reset only when releaseCameraWhenExit is true.
     */
    public void turnOffFlash(final boolean releaseCameraWhenExit) {
        mCurrentMode = MODE_IDLE;
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "try to off flashlight");
                setFlashLight(false);
                if (releaseCameraWhenExit) {
                    stopCamera();
                    resetLightOnUi();
                }
            }
        });
    }

    public void turnOffFlashWhenScreenOff() {
        // Acts only when the last run was a custom one started with fromUiCommand false; a light
        // started from the UI stays on.
        if (!mCmdFromUi) {
            turnOffFlash(true);
        }
    }

    /**
     * notify the UI that the flashlight is off
     */
    private void turnOffLightOnUi() {
        // Posted to the main thread because the callers run on the worker; the weak reference may
        // have been cleared, and then nothing happens.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    UiCallbacks cb = mCallbacks.get();
                    if (cb != null) {
                        cb.onLightOff();
                    }
                }
            }
        });
    }

    /**
     * notify the UI that the flashlight is on
     */
    private void turnOnLightOnUi() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    UiCallbacks cb = mCallbacks.get();
                    if (cb != null) {
                        cb.onLightOn();
                    }
                }
            }
        });
    }

    private void resetLightOnUi() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    UiCallbacks cb = mCallbacks.get();
                    if (cb != null) {
                        cb.resetToOff();
                    }
                }
            }
        });
    }

    /**
     * Reads the switch on the calling thread and gives false when no callback is set or it has
     * been collected.
     */
    private boolean isSwitchOn() {
        boolean res = false;
        if (mCallbacks != null) {
            UiCallbacks cb = mCallbacks.get();
            if (cb != null) {
                res = cb.switchOn();
            }
        }
        return res;
    }

    private void resetToSavedOnUi() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    UiCallbacks cb = mCallbacks.get();
                    if (cb != null) {
                        cb.resetToSaved();
                    }
                }
            }
        });
    }

    /**
     * The notifications reach it on the main thread through mMainHandler, except the resetToOff in
     * turnOnTestMode, which runs on the caller's thread.
     */
    public interface UiCallbacks {
        void onLightOn();

        void onLightOff();

        void resetToOff();

        void resetToSaved();

        boolean switchOn();
    }
}
