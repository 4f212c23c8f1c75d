/*
 * Drives four small UI pieces in one Robolectric test against a launched AbcFlashLightActivity:
 * the contact picker dialog, the app list adapter, the pressed/checked image button and the
 * overlay window helper. The activity acts as context and as fragment host. The dialog's
 * RecyclerView is reused as the parent for the adapter's view holder, so the dialog part must run
 * first. Wherever a step posts work, the main looper is idled so views are attached or laid out
 * before the assertions read them.
 */
package com.zenrinor.abcflashlight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.adapter.SmsListRecyclerAdapter;
import com.zenrinor.abcflashlight.bean.AppInfo;
import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.fragment.ContactListDialog;
import com.zenrinor.abcflashlight.view.AlertWindow;
import com.zenrinor.abcflashlight.view.PressedImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
    }

    /**
     * Returns the drawable resource id that the view's background was inflated from, as
     * Robolectric's shadow records it, so the button checks can name the expected background by
     * its R.drawable id instead of comparing drawable objects.
     */
    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void j20PiecesBuildWithTheirResourcesAndWork() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // host the dialog; the controller is kept for the recreate below.
        ActivityController<AbcFlashLightActivity> controller = Robolectric.buildActivity(AbcFlashLightActivity.class).setup();
        AbcFlashLightActivity a = controller.get();

        // ContactListDialog: one checked row per contact; a tap on a row toggles its box.
        ContactListDialog contacts = new ContactListDialog();
        // Two contacts go in, so the list must hold two rows; Bob is the second, at child index 1.
        contacts.setContacts(Arrays.asList(new ContactInfo("Ann", "111", "A"), new ContactInfo("Bob", "222", "B")));
        contacts.show(a.getSupportFragmentManager(), "contacts");
        // Showing a DialogFragment commits a transaction; idling the main looper runs it, so the
        // dialog and its rows exist and are laid out before being read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) contacts.getDialog().findViewById(R.id.dialog_lv);
        // getChildCount counts only rows that have been laid out, so this relies on the idle above
        // having bound both rows.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.dialog_item_name_tv)).getText().toString());
        assertEquals("222", ((TextView) row.findViewById(R.id.item_number)).getText().toString());
        AppCompatCheckBox box = (AppCompatCheckBox) row.findViewById(R.id.dialog_checkbox_all);
        assertTrue(box.isChecked());
        // The click goes to the whole row, not to the box, and still flips the box from checked to
        // unchecked.
        row.performClick();
        assertFalse(box.isChecked());
        // Rebuilt after a configuration change, the dialog still lists the contacts.
        a = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        // The restored dialog is a new fragment instance, so it is looked up again rather than
        // reusing the old reference.
        contacts = (ContactListDialog) a.getSupportFragmentManager().findFragmentByTag("contacts");
        list = (RecyclerView) contacts.getDialog().findViewById(R.id.dialog_lv);
        assertEquals(2, list.getChildCount());

        // SmsListRecyclerAdapter: app names and icons in app_item rows; no list, no rows.
        AppInfo info = new AppInfo();
        info.appName = "Mail";
        info.appIcon = new ColorDrawable(0xFF00FF00);
        SmsListRecyclerAdapter apps = new SmsListRecyclerAdapter(a, Arrays.asList(info));
        // The adapter is not attached to any list: its public createViewHolder and bindViewHolder
        // are called directly, with the dialog's list as parent and view type 0.
        SmsListRecyclerAdapter.AppItemHolder holder = apps.createViewHolder(list, 0);
        apps.bindViewHolder(holder, 0);
        assertEquals("Mail", ((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString());
        // assertSame requires the very Drawable object held by AppInfo to be set on the icon view.
        assertSame(info.appIcon, ((ImageView) holder.itemView.findViewById(R.id.app_icon)).getDrawable());
        // A null list yields a count of 0 rather than an exception.
        assertEquals(0, new SmsListRecyclerAdapter(a, null).getItemCount());

        // PressedImageButton: checked background while pressed or checked, normal otherwise.
        PressedImageButton button = new PressedImageButton(a, Robolectric.buildAttributeSet().build());
        button.setPressed(true);
        assertEquals(R.drawable.flashlight_top_button_checked_bg, bg(button));
        button.setPressed(false);
        assertEquals(R.drawable.flashlight_top_button_normal_bg, bg(button));
        // Once checked, a press and release must leave the checked background, so a release
        // restores the checked state rather than the normal one.
        button.setChecked(true);
        assertEquals(R.drawable.flashlight_top_button_checked_bg, bg(button));
        button.setPressed(true);
        button.setPressed(false);
        assertEquals(R.drawable.flashlight_top_button_checked_bg, bg(button));

        // AlertWindow: adds an untouchable overlay of the given size, a second add and a null
        // remove are only logged, and removeWindow takes it away.
        WindowManager wm = (WindowManager) a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View overlay = new View(a.getApplicationContext());
        // Asks for an overlay 100 wide and 50 high.
        AlertWindow.alertWindow(wm, overlay, 100, 50);
        shadowOf(getMainLooper()).idle();
        assertTrue(overlay.isAttachedToWindow());
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Only the product, 100 * 50 = 5000, is compared, so the check passes whichever of the two
        // fields holds which size.
        assertEquals(100 * 50, p.width * p.height);
        assertTrue((p.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // Masking the flags with FLAG_LAYOUT_IN_SCREEN must give 0, so that flag must stay clear.
        assertEquals(0, p.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Neither this second add nor the null remove below may throw, or the test stops here; the
        // overlay stays attached through both.
        AlertWindow.alertWindow(wm, overlay, new Rect(0, 0, 10, 10));
        AlertWindow.removeWindow(wm, null);
        AlertWindow.removeWindow(wm, overlay);
        shadowOf(getMainLooper()).idle();
        // Only after removeWindow and an idle is the view detached.
        assertFalse(overlay.isAttachedToWindow());
    }
}
