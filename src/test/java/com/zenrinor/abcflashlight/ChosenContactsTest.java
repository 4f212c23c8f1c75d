/*
 * Drives the flash-alert contact, SMS and app choices through the activity as a user would: page 1
 * of the pager, a row click, the permission answer, the picker dialog, deleting from the list and
 * leaving with back. A fake contacts provider supplies three contacts and ShadowPackageManager
 * supplies apps. Each check of what was saved drops the FlashlightSettingDao singleton so a new
 * one reads the database. The helpers share the activity and controller built in setUp, idle the
 * main looper after every click, and wait for the DAO's background contact loads and its database
 * worker before asserting.
 */
package com.zenrinor.abcflashlight;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrinor.abcflashlight.db.DbUtils;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.SettingsHelper;

import greendao.App;
import greendao.Contact;
import greendao.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chosen contacts, SMS contacts and apps, opened from page 1 as a user does,
 * picked in the dialog, deleted, stored and read back by a new FlashlightSettingDao.
 */
@RunWith(RobolectricTestRunner.class)
public class ChosenContactsTest {

    /** The phone's contacts provider: three contacts, one number each. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Rows are id, name, number, and they are not in name order; query ignores its order
         * argument, so the Alice, Bob, Carol order the picker shows comes from the app.
         */
        static final String[][] ROWS = {{"1", "Carol", "555-0003"}, {"2", "Alice", "555-0001"}, {"3", "Bob", "555-0002"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-number lookups use the Phone content URI, whose path starts with /data/phones;
            // any other path is answered as the contacts list.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{Phone.NUMBER}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY});
            for (String[] row : ROWS) {
                if (!phones) {
                    // The name fills both DISPLAY_NAME and SORT_KEY_PRIMARY, so sorting by either
                    // column gives the same order.
                    cursor.addRow(new Object[]{row[0], row[1], row[1]});
                } else if ((Phone.CONTACT_ID + "=" + row[0]).equals(selection)) {
                    cursor.addRow(new Object[]{row[2]});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ActivityController<AbcFlashLightActivity> controller;
    private AbcFlashLightActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority so the app's ContactsContract queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Alerts are switched on before the activity is built, so page 1 shows its settings rows
        // rather than the turn-on button.
        SettingsHelper.setFlashlightAlertsOpen(app, true);
        controller = Robolectric.buildActivity(AbcFlashLightActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        idle();
    }

    @Test
    public void incomingCallContacts() throws Exception {
        // Calls ask with request code 1 for READ_CONTACTS alone; SMS, below, uses code 2 for
        // READ_CONTACTS then READ_SMS.
        askAndAnswer(R.id.incoming_call_item, 1, "IncomingCall", READ_CONTACTS);
        pickContactsDeleteAndStore("IncomingCall", R.id.incoming_call_item, false);
    }

    @Test
    public void incomingSmsContacts() throws Exception {
        askAndAnswer(R.id.incoming_sms_item, 2, "IncomingSms", READ_CONTACTS, READ_SMS);
        pickContactsDeleteAndStore("IncomingSms", R.id.incoming_sms_item, true);
    }

    /** The row asks for the missing permissions and opens nothing until the user grants them. */
    private void askAndAnswer(int item, int code, String screen, String... permissions) {
        // Checks the exact request code and permission order, and that no fragment exists under
        // the screen tag before the answer.
        click(item);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(screen));
        shadowOf(app).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PERMISSION_GRANTED);
        // The answer is delivered by hand with all entries granted; the shadow grant above comes
        // first so later checkSelfPermission calls agree with it.
        activity.onRequestPermissionsResult(code, permissions, granted);
    }

    /** The shared call and SMS flow, from the permission answer on. */
    private void pickContactsDeleteAndStore(String screen, int item, boolean sms) throws Exception {
        // The screen starts a contact load once permission is granted, so the wait comes before
        // any look at it.
        awaitContacts();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(screen));
        // Nothing is picked yet, so the empty view shows.
        assertEquals(View.VISIBLE, emptyView());

        AlertDialog picker = openPicker();
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(rows(picker)));
        tap(picker, "Alice");
        assertTrue(checked(picker, "Alice"));
        // Cancel throws the ticks away: the list stays empty and the reopened picker shows Alice
        // unticked.
        click(picker.findViewById(R.id.cancel_btn));
        assertFalse(picker.isShowing());
        assertEquals(Collections.emptyList(), names(list()));

        picker = openPicker();
        assertFalse(checked(picker, "Alice"));
        CompoundButton all = (CompoundButton) picker.findViewById(R.id.dialog_checkbox_select);
        // Select-all ticks every row; unticking Carol then clears the select-all box, and OK keeps
        // Alice and Bob.
        click(all);
        assertTrue(allChecked(picker));
        tap(picker, "Carol");
        assertFalse(all.isChecked());
        click(picker.findViewById(R.id.ok_btn));
        assertEquals(Arrays.asList("Alice", "Bob"), names(list()));
        assertEquals(View.GONE, emptyView());

        delete("Alice");
        assertEquals(Arrays.asList("Bob"), names(list()));
        // Back leaves the screen and stores the list; back() also drains the database worker so
        // freshDao reads the written rows.
        back();
        FlashlightSettingDao dao = freshDao();
        // Stored with name and number; Bob's 555-0002 comes from the provider's phone query for
        // contact 3.
        assertEquals(Arrays.asList("Bob 555-0002"), stored(sms ? dao.getCheckedSmsList() : dao.getCheckedContacts()));

        // The permission is held now, so the row opens the screen at once, reading the stored pick.
        click(item);
        assertEquals(Arrays.asList("Bob"), names(list()));
        delete("Bob");
        assertEquals(View.VISIBLE, emptyView());
        back();
        dao = freshDao();
        assertEquals(Collections.emptyList(), stored(sms ? dao.getCheckedSmsList() : dao.getCheckedContacts()));
    }

    /** A new start: rows in the database and no DAO yet; each screen shows them the first time it opens. */
    @Test
    public void newStartShowsStoredChoice() throws Exception {
        // Both permissions are granted up front so no request interrupts the clicks.
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_SMS);
        DbUtils db = new DbUtils(app);
        // Rows go straight into the database with null ids before any DAO exists, so only a DAO
        // built afterwards can show them.
        db.inserMultContact(Arrays.asList(new Contact(null, "Bob", "555-0002")));
        db.inserMultSms(Arrays.asList(new Sms(null, "Carol", "555-0003")));
        db.inserMultApps(Arrays.asList(new App(null, "ABC Flashlight", "com.zenrinor.abcflashlight")));
        int[] items = {R.id.incoming_call_item, R.id.incoming_sms_item, R.id.app_notification_item};
        String[] shown = {"Bob", "Carol", "ABC Flashlight"};
        for (int i = 0; i < items.length; i++) {
            // Dropped before each row so each screen is the first reader of a new DAO, as after a
            // process start.
            dropDao();
            click(items[i]);
            awaitContacts();
            assertEquals(Arrays.asList(shown[i]), names(list()));
            assertEquals(View.GONE, emptyView());
            back();
        }
    }

    /** Call and SMS: picks saved by a pause, then one unticked; the untick reaches the database. */
    @Test
    public void untickAfterPauseIsSaved() throws Exception {
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_SMS);
        for (int item : new int[]{R.id.incoming_call_item, R.id.incoming_sms_item}) {
            click(item);
            awaitContacts();
            AlertDialog picker = openPicker();
            tap(picker, "Alice");
            tap(picker, "Bob");
            click(picker.findViewById(R.id.ok_btn));
            // Pause and resume save the Alice and Bob pick while the screen is open; the later OK
            // unticks Alice, and the stored result proves this untick replaced the saved pair
            // instead of being lost.
            controller.pause().resume();
            idle();
            picker = openPicker();
            tap(picker, "Alice");
            click(picker.findViewById(R.id.ok_btn));
            back();
            FlashlightSettingDao dao = freshDao();
            assertEquals(Arrays.asList("Bob 555-0002"),
                    stored(item == R.id.incoming_call_item ? dao.getCheckedContacts() : dao.getCheckedSmsList()));
        }
    }

    @Test
    public void appNotificationApps() throws Exception {
        // Two apps with launcher activities; with this app itself they make three picker rows.
        installApp("com.example.mail", "Mail");
        installApp("com.example.chat", "Chat");
        click(R.id.app_notification_item);
        assertEquals(View.VISIBLE, emptyView());

        AlertDialog picker = openPicker();
        // This app's own package is listed as well, and the rows come in label order.
        assertEquals(Arrays.asList("ABC Flashlight", "Chat", "Mail"), names(rows(picker)));
        // Without notification access (an empty list; NotificationManagerCompat caches the last one)
        // a tap asks for it and picks nothing.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        tap(picker, "Mail");
        // getNextStartedActivity takes the recorded start, showing the tap opened the
        // notification-listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(checked(picker, "Mail"));

        // Names this app's listener component, so the setting now grants notification access and a
        // tap ticks the row.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.zenrinor.abcflashlight/com.zenrinor.abcflashlight.service.NotificationListener");
        tap(picker, "Mail");
        assertTrue(checked(picker, "Mail"));
        click(picker.findViewById(R.id.ok_btn));
        assertEquals(Arrays.asList("Mail"), names(list()));
        assertEquals(View.GONE, emptyView());
        controller.pause().resume(); // e.g. the screen goes off and on: the pick is saved once
        idle();
        back();
        // Apps are stored by package name, so the check compares packages, not labels.
        assertEquals(Arrays.asList("com.example.mail"), stored(freshDao().getCheckedApps()));

        // Read back by the new DAO; select-all over a stored pick, then delete one. A stored app
        // that is no longer installed is not among "all", so it is dropped.
        new DbUtils(app).inserMultApps(Arrays.asList(new App(null, "Gone", "com.example.gone")));
        // Dropped after the insert so the next DAO loads both Mail and Gone from the database.
        dropDao();
        click(R.id.app_notification_item);
        assertEquals(Arrays.asList("Mail"), names(list()));
        picker = openPicker();
        assertTrue(checked(picker, "Mail"));
        // Select-all keeps the stored Mail ticked and ticks the rest; Gone is not a picker row, so
        // OK leaves it out of the list.
        click(picker.findViewById(R.id.dialog_checkbox_select));
        assertTrue(allChecked(picker));
        click(picker.findViewById(R.id.ok_btn));
        assertEquals(Arrays.asList("ABC Flashlight", "Chat", "Mail"), names(list()));
        delete("Chat");
        assertEquals(Arrays.asList("ABC Flashlight", "Mail"), names(list()));
        back();
        // Sorted by package, com.example.mail comes before com.zenrinor.abcflashlight; Chat was
        // deleted and Gone dropped.
        assertEquals(Arrays.asList("com.example.mail", "com.zenrinor.abcflashlight"), stored(freshDao().getCheckedApps()));
    }

    /**
     * Adds a package with the given label and a main activity matching ACTION_MAIN with
     * CATEGORY_LAUNCHER, so queries for launchable apps return it.
     */
    private void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Runs everything queued on the main looper now; with Robolectric's paused looper, posted UI
     * work otherwise waits.
     */
    private static void idle() { shadowOf(android.os.Looper.getMainLooper()).idle(); }

    private void click(int id) { click(activity.findViewById(id)); }

    private static void click(View view) {
        // performClick returns true only when a click listener handled it, so the assert fails on
        // a view with no click handler.
        assertTrue(view.performClick());
        idle();
    }

    private void back() throws Exception {
        activity.onBackPressed();
        idle();
        // Draining the database worker makes writes queued on leaving the screen finish before a
        // new DAO reads them.
        AppTestSupport.awaitDbWorker();
    }

    /** Waits until no thread runs the DAO's jobs (contact loads) and the screen has been told. */
    private void awaitContacts() throws Exception {
        // Polls at most 500 times, 10 ms apart, so about five seconds before failing.
        for (int i = 0; i < 500; i++) {
            // The DAO's jobs run on threads with no handle here, so all stack traces are dumped as
            // text and searched for any FlashlightSettingDao nested or anonymous class.
            boolean running = Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("FlashlightSettingDao$");
            // Idling each round lets results posted back to the main thread reach the screen.
            idle();
            // Both must hold: no DAO job thread is running and the DAO's loading flag is clear.
            if (!running && !FlashlightSettingDao.getInstance(app).getIsLoadingContact()) return;
            Thread.sleep(10);
        }
        fail("contacts still loading");
    }

    private AlertDialog openPicker() throws Exception {
        click(R.id.add_contact);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    private static ViewGroup rows(AlertDialog picker) { return (ViewGroup) picker.findViewById(R.id.dialog_lv); }

    private ViewGroup list() { return (ViewGroup) activity.findViewById(R.id.contact_list); }

    private int emptyView() { return activity.findViewById(R.id.empty_view).getVisibility(); }

    /** The names a list or picker shows, top to bottom. */
    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows use different name ids depending on their layout; whichever of the three a row
            // contains are read, so one helper serves the list and both pickers.
            for (int id : new int[]{R.id.item_name_tv, R.id.dialog_item_name_tv, R.id.app_name}) {
                TextView name = (TextView) rows.getChildAt(i).findViewById(id);
                if (name != null) names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * For a missing name indexOf gives -1 and getChildAt(-1) gives null, so a later findViewById
     * on it throws NullPointerException.
     */
    private static View row(ViewGroup rows, String name) { return rows.getChildAt(names(rows).indexOf(name)); }

    private static void tap(AlertDialog picker, String name) {
        View row = row(rows(picker), name);
        // Clicks the row's ll_root_view when it has one, otherwise the row itself.
        click(row.findViewById(R.id.ll_root_view) != null ? row.findViewById(R.id.ll_root_view) : row);
    }

    private static boolean checked(AlertDialog picker, String name) {
        View row = row(rows(picker), name);
        // Rows with a checkbox id are read from it; rows without one are read from
        // dialog_checkbox_all.
        View box = row.findViewById(R.id.checkbox) != null ? row.findViewById(R.id.checkbox) : row.findViewById(R.id.dialog_checkbox_all);
        return ((CompoundButton) box).isChecked();
    }

    private static boolean allChecked(AlertDialog picker) {
        boolean all = true;
        // An empty picker counts as all checked.
        for (String name : names(rows(picker))) all &= checked(picker, name);
        return all;
    }

    private void delete(String name) { click(row(list(), name).findViewById(R.id.img_delete)); }

    /** Drops the DAO singleton so the next one loads the database afresh. */
    private FlashlightSettingDao freshDao() throws Exception {
        dropDao();
        FlashlightSettingDao dao = FlashlightSettingDao.getInstance(app);
        AppTestSupport.awaitDbWorker();
        // A contact load is awaited only with READ_CONTACTS held; the app test never grants it, so
        // there the DAO is returned after its database job alone.
        if (app.checkSelfPermission(READ_CONTACTS) == PERMISSION_GRANTED) {
            awaitContacts();
        }
        return dao;
    }

    /** Drops the DAO singleton, as a new process starts without one. */
    private static void dropDao() throws Exception {
        Field field = FlashlightSettingDao.class.getDeclaredField("sFlashlightSettingDao");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stored entries as "name number" (contacts, SMS) or package (apps), sorted. */
    private static List<String> stored(List<?> entities) {
        List<String> out = new ArrayList<>();
        for (Object e : entities) {
            // Apps give their package; Sms and Contact give "name number", e.g. "Bob 555-0002";
            // any other type throws ClassCastException.
            out.add(e instanceof App ? ((App) e).getPackageName() : e instanceof Sms
                    ? ((Sms) e).getName() + " " + ((Sms) e).getNumber() : ((Contact) e).getName() + " " + ((Contact) e).getNumber());
        }
        // Sorting makes the comparison independent of the order the DAO returns.
        Collections.sort(out);
        return out;
    }
}
