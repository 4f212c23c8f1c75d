/*
 * Boots the app the way a launcher would, under Robolectric with native graphics. It asks the
 * package manager for the launch intent, builds that activity, then builds and starts whichever
 * service the activity started. It prints the class names, the fragment shown on each ViewPager
 * page and the visible texts of the drawer, then writes a PNG of the decor view. It asserts
 * nothing and passes unless a step outside the screenshot throws.
 */
package com.zenrinor.abcflashlight;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric: resolves the launcher activity through the package manager,
 * launches it, runs the service it starts and prints what the main screen shows. Run it with
 * `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's back camera, with the torch the app switches.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The launcher activity comes from the manifest and is loaded by name, so the test names
        // no activity class itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // getNextStartedService is null if the activity started no service, and the next line
        // would then throw.
        Intent started = shadowOf(app).getNextStartedService();
        Class<? extends Service> serviceClass = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
        System.out.println("launched " + launcher.getName() + ", started " + serviceClass.getName());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Each page is selected without animation and the looper idled so its fragment is added;
        // the i-th fragment in the manager is printed as page i.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(activity.getMainLooper()).idle();
            System.out.println("page " + i + ": " + ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(i).getClass().getSimpleName());
        }
        pager.setCurrentItem(0, false);
        System.out.println("drawer:");
        print(activity.findViewById(R.id.nav_view), "  ");
        writeScreenshot(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, printing visible TextView texts; the indent is passed down
     * unchanged, so every line gets the same indent.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Drawing needs the root's laid-out size; a failure, such as a zero size or a missing target
     * folder, is printed instead of failing the test.
     */
    private static void writeScreenshot(View root) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: " + file.getAbsolutePath());
        } catch (Exception e) {
            System.out.println("no screenshot: " + e);
        }
    }
}
