/*
 * Drives the alerts end to end: AbcFlashlightService is created, then ringing calls come through
 * ShadowTelephonyManager, new messages through SmsProvider and a change notice, and posted
 * notifications through NotificationListener, with the torch read by AlertRulesTest's TorchLog
 * helpers. setUp resets the receivers' statics, turns alerts on and saves a short two-flash
 * pattern, so flash counts are small and exact. Each event only queues work; the helpers idle the
 * main looper and drain the flash worker before checking. Later tests cover screen-off with the
 * locker screen and a boot that starts the service in the foreground.
 */
package com.zenrinor.abcflashlight.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.zenrinor.abcflashlight.AppTestSupport;
import com.zenrinor.abcflashlight.SimpleLockerActivity;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.FlashlightController;
import com.zenrinor.abcflashlight.util.SettingsHelper;
import com.zenrinor.daemon.JobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.List;

import greendao.App;
import greendao.Contact;
import greendao.Sms;

import static android.os.Looper.getMainLooper;
import static com.zenrinor.abcflashlight.receivers.AlertRulesTest.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The service's alerts, from the phone's events to the torch. */
@RunWith(RobolectricTestRunner.class)
public class AlertPipelineTest {

    private Application app;
    private ShadowTelephonyManager phone;

    /** The phone's SMS provider; the inbox holds the newest message. */
    public static class SmsProvider extends ContentProvider {
        static long newestId;
        static String newestAddress;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Projection, selection and order are ignored: the inbox uri always gets one row with
            // the current static id and address, any other uri an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address"});
            if (uri.toString().equals("content://sms/inbox")) {
                cursor.addRow(new Object[]{newestId, newestAddress});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        SettingsHelper.setFlashlightAlertsOpen(app, true);
        // A short saved pattern: two flashes of 100 ms on, 100 ms off.
        SettingsHelper.setOnLengthValue(app, 100);
        SettingsHelper.setOffLengthValue(app, 100);
        SettingsHelper.setFlashTimes(app, 2);
    }

    private ServiceController<AbcFlashlightService> startService() {
        // Only create() runs, no start command; the screen is then turned off so the screen-on
        // rule cannot block a flash.
        ServiceController<AbcFlashlightService> service = Robolectric.buildService(AbcFlashlightService.class).create();
        screenOff();
        return service;
    }

    private void screenOff() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues; idling the main looper delivers it to registered receivers.
        shadowOf(getMainLooper()).idle();
    }

    private void call(int state, String number) {
        // The shadow passes the state and number to registered phone listeners; idling runs what
        // they post.
        phone.setCallState(state, number);
        shadowOf(getMainLooper()).idle();
    }

    private TorchLog ringing(String number) {
        TorchLog log = new TorchLog();
        // No idle here, so lit or noFlash runs the ring; the TorchLog is made first so it sees the
        // flash.
        phone.setCallState(CALL_STATE_RINGING, number);
        return log;
    }

    private int flashes(TorchLog log) throws Exception {
        // dark() is asserted first so the whole pattern has played and the torch is off before
        // counting.
        assertTrue(dark());
        return log.flashes.get();
    }

    @Test
    public void incomingCallFlashes() throws Exception {
        // Saved as 138 0000 1234 but rung as +8613800001234, which still lights the torch, so the
        // match tolerates the spaces and the +86 prefix.
        FlashlightSettingDao.getInstance(app).addContact(Collections.singletonList(new Contact(null, "Ann", "138 0000 1234")));
        AppTestSupport.awaitDbWorker();
        ServiceController<AbcFlashlightService> service = startService();

        assertTrue("a chosen contact", lit(ringing("+8613800001234")));
        call(CALL_STATE_OFFHOOK, null);
        assertTrue("off-hook turns the torch off", dark());
        call(CALL_STATE_IDLE, null);

        assertTrue("an unknown number", lit(ringing("")));
        call(CALL_STATE_IDLE, null);
        assertTrue("idle turns the torch off", dark());

        // A number that is neither chosen nor empty gets no flash.
        assertTrue("another number", noFlash(ringing("+8613911112222")));
        call(CALL_STATE_IDLE, null);

        // A call this phone places keeps the user's light on; the next call does not.
        FlashlightController.getInstance(app).turnOnFlash();
        // The outgoing-call broadcast comes before off-hook, marking that call as placed by this
        // phone.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        call(CALL_STATE_OFFHOOK, null);
        call(CALL_STATE_IDLE, null);
        // Waits for the flash worker so a pending turn-off would have run before the torch is
        // checked.
        AppTestSupport.awaitFlashWorker();
        assertTrue(AppTestSupport.torchOn());
        // The mark lasts one call: this second off-hook does turn the light off.
        call(CALL_STATE_OFFHOOK, null);
        assertTrue(dark());
        call(CALL_STATE_IDLE, null);

        service.destroy();
        assertTrue("a stopped service", noFlash(ringing("")));
    }

    @Test
    public void incomingSmsFlashes() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // Saved as 555 0123 and sent from +15550123, yet the first message matches.
        FlashlightSettingDao.getInstance(app).addSms(Collections.singletonList(new Sms(null, "Bob", "555 0123")));
        AppTestSupport.awaitDbWorker();
        ServiceController<AbcFlashlightService> service = startService();

        // Id 1 from Bob plays the saved two flashes; id 1 again gives none, so a message id alerts
        // once; id 2 from another number gives none; after destroy, id 3 from Bob gives none.
        assertEquals("the saved pattern", 2, flashes(newSms(1, "+15550123")));
        assertEquals("the same message again", 0, flashes(newSms(1, "+15550123")));
        assertEquals("another sender", 0, flashes(newSms(2, "+15559999")));
        service.destroy();
        assertEquals("a stopped service", 0, flashes(newSms(3, "+15550123")));
    }

    private TorchLog newSms(long id, String address) {
        TorchLog log = new TorchLog();
        SmsProvider.newestId = id;
        SmsProvider.newestAddress = address;
        // Notifies observers of this message's uri under the inbox; a query of the inbox then gets
        // the row set above.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/" + id), null);
        return log;
    }

    @Test
    public void appNotificationFlashes() throws Exception {
        FlashlightSettingDao.getInstance(app).addApps(Collections.singletonList(new App(null, "Chat", "com.example.chat")));
        AppTestSupport.awaitDbWorker();
        // The listener is made and created directly, not bound by the system, and the test calls
        // onNotificationPosted itself.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

        assertEquals("the saved pattern", 2, flashes(posted(listener, "com.example.chat")));
        assertEquals("another app", 0, flashes(posted(listener, "com.example.other")));

        // No access granted: the phone keeps an empty list (NotificationManagerCompat caches the last one).
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        assertFalse(NotificationListener.hasPermission(app));
        // hasPermission follows the secure setting: empty gives false, this listener's flattened
        // component name gives true.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        assertTrue(NotificationListener.hasPermission(app));
    }

    private TorchLog posted(NotificationListener listener, String pkg) {
        TorchLog log = new TorchLog();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0L));
        return log;
    }

    @Test
    public void screenOffStopsAlertAndOpensLocker() throws Exception {
        startService();
        assertTrue(lit(ringing("")));
        // Turning the screen off during a ringing alert stops it; with the locker switch off
        // nothing is started.
        screenOff();
        assertTrue("the alert stops", dark());
        assertNull("locker switch off", shadowOf(app).getNextStartedActivity());
        call(CALL_STATE_IDLE, null);

        SettingsHelper.setOpenSimpleLocker(app, true);
        // A ringing phone state is broadcast; screen-off then starts no locker, and once the idle
        // state is broadcast it opens SimpleLockerActivity.
        send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, EXTRA_STATE_RINGING));
        screenOff();
        assertNull("during a call", shadowOf(app).getNextStartedActivity());
        send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, EXTRA_STATE_IDLE));
        screenOff();
        assertEquals(SimpleLockerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Installing the package named ABC_LOCKER_PAK_NAME stops the locker from opening on
        // screen-off.
        PackageInfo locker = new PackageInfo();
        locker.packageName = SimpleLockerActivity.ABC_LOCKER_PAK_NAME;
        shadowOf(app.getPackageManager()).installPackage(locker);
        screenOff();
        assertNull("locker app installed", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsServiceInForeground() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AbcFlashlightService.class);
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        // Listing the service as running makes the boot broadcast start nothing.
        am.setServices(Collections.singletonList(running));
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull("already running", shadowOf(app).getNextStartedService());

        am.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AbcFlashlightService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // Only create() runs with the started intent, yet the service already has a foreground
        // notification and one periodic job for com.zenrinor.daemon.JobService.
        AbcFlashlightService service = Robolectric.buildService(AbcFlashlightService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
    }
}
