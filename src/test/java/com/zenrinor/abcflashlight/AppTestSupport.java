/*
 * Resets the app's process-wide state before each Robolectric test and lets tests wait on its
 * background workers. setUpApp registers camera "0" with the shadow CameraManager and stops any
 * flash loop still held by the FlashlightController singleton. It then drains that controller's
 * worker and clears the controller, settings DAO and database manager singletons by reflection, so
 * the next getInstance builds new ones over the current application. The await methods post a
 * marker job to a worker Handler and block until it runs; a Handler runs its jobs in posting
 * order, so everything posted earlier has run by then.
 */
package com.zenrinor.abcflashlight;

import android.app.WallpaperManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.zenrinor.abcflashlight.db.DbDaoManager;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.FlashlightController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: the app's process-wide singletons outlive a Robolectric test, so each test
 * starts them again over its own application; and the phone gets a back camera with a torch.
 */
public class AppTestSupport {

    /**
     * Call from @Before: stops a flash loop left by an earlier test, drops the singletons and
     * gives the phone camera "0".
     */
    public static void setUpApp() throws Exception {
        // The camera is added first so the torch calls below, and torchOn later, have camera "0"
        // to act on.
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        manager.setTorchMode("0", false);
        FlashlightController controller = (FlashlightController) getStatic(FlashlightController.class, "mInstance");
        if (controller != null) {
            controller.turnOffFlash(false);
        }
        // Any work turnOffFlash hands to the worker thread finishes here, before the singletons it
        // uses are cleared.
        awaitFlashWorker();
        // Set off a second time after the worker has drained, because a job that ran during the
        // wait may have turned the torch on again.
        manager.setTorchMode("0", false);
        setStatic(FlashlightController.class, "mInstance", null);
        setStatic(FlashlightSettingDao.class, "sFlashlightSettingDao", null);
        setStatic(DbDaoManager.class, "sDbDaoManager", null);
    }

    /**
     * Waits until the flash worker thread has run everything posted to it so far.
     */
    public static void awaitFlashWorker() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        ((android.os.Handler) getStatic(FlashlightController.class, "sWorker")).post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // The wait gives up after five seconds and its boolean result is ignored, so a stuck
        // worker shows up as a later assertion failure rather than here.
        latch.await(5, TimeUnit.SECONDS);
    }

    /**
     * Waits until the settings DAO's database worker has run everything posted to it so far.
     */
    public static void awaitDbWorker() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        ((android.os.Handler) getStatic(FlashlightSettingDao.class, "sWorker")).post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        latch.await(5, TimeUnit.SECONDS);
    }

    /**
     * The torch state as the phone's CameraManager reports it.
     */
    public static boolean torchOn() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        return shadowOf(manager).getTorchMode("0");
    }

    /**
     * Reads a static field whatever its access; a renamed field throws NoSuchFieldException and
     * fails the test at set-up.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow needs a class that the SDK 35 jar lacks;
     * this empty shadow lets the real WallpaperManager run. Use with @Config(shadows = ...).
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
    }
}
