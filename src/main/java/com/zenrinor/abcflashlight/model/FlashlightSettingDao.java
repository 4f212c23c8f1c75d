/*
 * Keeps app, contact and SMS selections in step between memory and the database, and separately
 * builds a list of device contacts that have phone numbers. Every add or remove changes the
 * in-memory list on the caller's thread before it queues the matching DbUtils write, so getters
 * see a change before the database does. Getters return copies. Device contacts are rebuilt on a
 * fresh thread at construction (if READ_CONTACTS is granted), on reloadContacts, and after the
 * contacts observer fires; mHandler then clears the loading flag and calls the refresh listener.
 */
package com.zenrinor.abcflashlight.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.db.DbUtils;
import com.zenrinor.abcflashlight.util.SettingsHelper;

import greendao.App;
import greendao.Contact;
import greendao.Sms;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that caches the checked apps, contacts and SMS entries in memory and
 * mirrors them to the database. The tables load on the constructing thread, so the first reader
 * finds them; writes go through one worker thread, in the order they were queued. It also holds a
 * separate list of device contacts that have phone numbers.
 */
public class FlashlightSettingDao {

    private Context mContext;
    private final DbUtils mDbUtils;
    private List<Contact> mDbContacts = new ArrayList<>();
    private List<Sms> mDbSmsList = new ArrayList<>();
    private List<App> mDbApps = new ArrayList<>();
    private boolean mIsSmsInfoLoaded = false;
    private boolean mIsContactLoaded = false;
    private boolean mIsAppsLoaded = false;
    private static FlashlightSettingDao sFlashlightSettingDao;
    /**
     * Started once in the static block; every database write runs on this one thread, so queued
     * writes keep their order.
     */
    static final HandlerThread sWorkerThread = new HandlerThread("FlashLight-loader");
    static final Handler sWorker;

    private static final int CONTACT_CHANGE = 0X01;
    private static final  int CONTACT_LOADED = 0x02;
    /**
     * Bound to the looper of the constructing thread, so that thread needs a Looper.
     * Contact-loaded callbacks therefore reach the listener on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTACT_CHANGE:
                    Log.d("FlashlightSettingDao", "handleMessage: ");
                    // A change that arrives while a load is running is dropped rather than queued,
                    // and the running load may not include it.
                    if (!mIsLoadingContact) {
                        Log.d("FlashlightSettingDao", "handleMessage: init contact");
                        initAllContacts();
                    }
                    break;
                case CONTACT_LOADED:
                    // Only this message clears the loading flag, so getIsLoadingContact stays true
                    // until the first load finishes.
                    mIsLoadingContact = false;
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefreshDone();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private Object mLock = new Object();
    private ContactRefreshListener mRefreshListener;
    /**
     * Volatile, so a list swapped in by a loader thread is seen by readers on other threads.
     */
    private volatile ArrayList<ContactInfo> mAllContactInfos = new ArrayList<>();
    private int mContactCount;
    /**
     * Starts true so callers treat contacts as loading from construction. If READ_CONTACTS is
     * missing then, no load runs and change messages are ignored until a reloadContacts load
     * finishes.
     */
    private boolean mIsLoadingContact = true;

    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    private FlashlightSettingDao(Context context) {
        mContext = context;
        mDbUtils = new DbUtils(context);
        // Without READ_CONTACTS the device contact list stays empty until reloadContacts is called
        // after permission is granted.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CONTACTS) ==  PackageManager.PERMISSION_GRANTED) {
            initAllContacts();
        }
        loadDataFromDB();
        // Registered even without permission; onChange checks the permission again on every
        // change.
        registerContactObserver();


    }

    /**
     * The list is emptied at once and refilled on a background thread. Readers in between may see
     * an empty list.
     */
    public void reloadContacts() {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CONTACTS) ==  PackageManager.PERMISSION_GRANTED) {
            mAllContactInfos.clear();
            Log.d("xxxxx", "reloadContacts");
            initAllContacts();
        }
    }

    private static final long THRESHOLD_TIME = 60*1000l;//one minute
    /**
     * Delay for coalescing contact changes. For example, ten changes within five seconds queue
     * only one CONTACT_CHANGE, because the first one is already pending.
     */
    private static final long ELAPSE_TIME = 5*1000l;

    private void registerContactObserver() {
        Uri uri = Uri.parse("content://com.android.contacts/data");
        // With notifyForDescendants set to true, changes under any child URI of contacts data also
        // reach the observer.
        mContext.getContentResolver().registerContentObserver(uri,true,mContactObserver);
    }

    /**
     * Its Handler is created on the constructing thread, so onChange runs there, including the
     * provider query.
     */
    public ContentObserver mContactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    Log.d("FlashlightSettingDao", "onChange: cursor count" + cursor.getCount());
                    Log.d("FlashlightSettingDao", "onChange: ContactCount" + SettingsHelper.getContactCount(mContext));
                }

                if (cursor != null) {
                    // Stores the provider's current contact count and the change time in settings.
                    // If the cursor is null, only the time is updated.
                    SettingsHelper.setContactCount(mContext, cursor.getCount());
                    cursor.close();
                }

                SettingsHelper.setLastUpdateContactTime(mContext, System.currentTimeMillis());
                // reload contacts after a short delay, coalescing bursts of changes
                if (!mHandler.hasMessages(CONTACT_CHANGE)) {
                    mHandler.sendEmptyMessageDelayed(CONTACT_CHANGE, ELAPSE_TIME);
                }


            }

        }
    };

    public void setContactRefreshListener(ContactRefreshListener l) {
        mRefreshListener = l;
    }

    public interface ContactRefreshListener {
        void onRefreshDone();
    }

    /**
     * Builds one ContactInfo per phone number, so a contact with two numbers gives two entries.
     * Entries with a null number are dropped, and the order follows SORT_KEY_PRIMARY. Each call
     * starts a new thread rather than using the worker; each fills its own list and swaps it in
     * when done, so two loads that overlap (the constructor's and reloadContacts) do not mix.
     */
    private void initAllContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is set inside the new thread, so it becomes true only once the thread
                // runs, not when start() returns.
                mIsLoadingContact = true;
                ArrayList<ContactInfo> contactInfos = new ArrayList<>();
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
                while (cursor != null && cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // One phone query per contact, keyed by that contact's _ID; each number row
                    // becomes its own entry.
                    Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    while (phone != null && phone.moveToNext()) {
                        ContactInfo contactInfo = new ContactInfo();
                        // PhoneLookup.DISPLAY_NAME names the same display_name column as the
                        // Contacts table, so it is looked up on the contacts cursor.
                        int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                        contactInfo.name = cursor.getString(nameFieldColumnIndex);
                        int sortKeyIndex = cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
                        contactInfo.indexString = cursor.getString(sortKeyIndex);
                        contactInfo.phone_number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (contactInfo.phone_number != null) {
                            contactInfos.add(contactInfo);
                        }
                    }
                    phone.close();
                }
                // The new list replaces the old one only after the loop, so readers see either the
                // old complete list or the new one, never a half-built list.
                mAllContactInfos = contactInfos;
                Log.d("FlashlightDao", "run: loaded all contact size" + mAllContactInfos.size());
                cursor.close();
                // Posts back to mHandler's thread, where CONTACT_LOADED clears the loading flag
                // and notifies the listener.
                mHandler.sendEmptyMessageDelayed(CONTACT_LOADED, 0);
            }
        }).start();
    }

    public boolean getIsLoadingContact() {
        return mIsLoadingContact;
    }

    public ArrayList<ContactInfo> getAllContactInfos() {
        // Returns a copy, so callers can sort or edit it without touching the cached list or
        // racing a later swap.
        return new ArrayList<>(mAllContactInfos);
    }

    /**
     * Creates the instance on the first call and keeps that call's context; contexts passed to
     * later calls are ignored.
     */
    public static FlashlightSettingDao getInstance(Context context) {
        if (sFlashlightSettingDao == null) {
            sFlashlightSettingDao = new FlashlightSettingDao(context);
        }
        return sFlashlightSettingDao;
    }

    /**
     * Clears lists and flags so a repeated loadDataFromDB replaces the cached rows instead of
     * appending to them.
     */
    private void resetLoadStatus() {
        mIsAppsLoaded = false;
        mIsContactLoaded = false;
        mIsSmsInfoLoaded = false;
        mDbApps.clear();
        mDbContacts.clear();
        mDbSmsList.clear();
    }
    
    /**
     * Reads all three tables on the caller's thread. Each flag is set only when its list came back
     * non-null.
     */
    public void loadDataFromDB() {
        // The flags are false from here until each table has been read, so callers that check them
        // in between see the data as not loaded.
        resetLoadStatus();
        List<App> apps = mDbUtils.listAllApp();
        List<Sms> smses = mDbUtils.listAllSms();
        List<Contact> contacts = mDbUtils.listAllContacts();

        if (apps != null) {
            mDbApps.addAll(apps);
            mIsAppsLoaded = true;
        }

        if (smses != null) {
            mDbSmsList.addAll(smses);
            mIsSmsInfoLoaded = true;
        }

        if (contacts != null) {
            mDbContacts.addAll(contacts);
            mIsContactLoaded = true;
        }
    }

    public void addApps(List<App> apps) {
        if (apps == null || apps.size() == 0) {
            return;
        }

        // Keeps only apps not already cached, judged by the entity's equals. For example, passing
        // [A, B] with A cached inserts only B, and returns early if every app is already cached.
        final List<App> addApps = new ArrayList<>();
        for (App app : apps) {
            if (!mDbApps.contains(app)) {
                addApps.add(app);
            }
        }

        if (addApps.size() == 0) {
            return;
        }

        // The cache is updated before the insert is queued, so getCheckedApps reflects the change
        // at once while the database write follows on the worker.
        mDbApps.addAll(addApps);
        synchronized (mLock) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDbUtils.inserMultApps(addApps);
                }
            };
            runOnWorkerThread(runnable);
        }
    }

    public void removeApps(List<App> apps) {
        if (apps == null || apps.size() == 0) {
            return;
        }

        final List<App> removeApps = new ArrayList<>();
        for (App app : apps) {
            if (mDbApps.contains(app)) {
                removeApps.add(app);
                // Removes from the cache right away; only apps that were cached are passed on to
                // the database delete.
                mDbApps.remove(app);
            }
        }

        if (removeApps.size() == 0) {
            return;
        }

        synchronized (mLock) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    mDbUtils.deleteApps(removeApps);
                }
            };
            runOnWorkerThread(runnable);
        }

    }


    public void addContact(List<Contact> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        final List<Contact> addContacts = new ArrayList<>();
        for (Contact contact : contacts) {
            if (!mDbContacts.contains(contact)) {
                addContacts.add(contact);
            }
        }

        if (addContacts.size() == 0) {
            return;
        }

        mDbContacts.addAll(addContacts);
        synchronized (mLock) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    mDbUtils.inserMultContact(addContacts);
                }
            };
            runOnWorkerThread(runnable);
        }
    }

    public void removeContact(ContactInfo contactInfo) {
        final List<Contact> remove = new ArrayList<Contact>();
        for (Contact contact : mDbContacts) {
            // Matches a cached contact by both name and number, and removes only the first match.
            if (contact.getName().equals(contactInfo.name) && contact.getNumber().equals(contactInfo.phone_number)) {
                mDbContacts.remove(contact);
                remove.add(contact);
                // Leaving the loop right after the removal avoids a
                // ConcurrentModificationException from iterating on over the list it just changed.
                break;
            }
        }

        if (remove.size() > 0) {
            synchronized (mLock) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mDbUtils.deleteContacts(remove);
                    }
                };
                runOnWorkerThread(runnable);
            }
        }
    }

    public void removeContact(List<Contact> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        final List<Contact> removeContacts = new ArrayList<>();
        for (Contact contact : contacts) {

            // Contacts not in the cache are skipped, so the database delete receives only rows the
            // cache held.
            if (mDbContacts.contains(contact)) {
                removeContacts.add(contact);
                mDbContacts.remove(contact);
            }
        }
        if (removeContacts.size() == 0) {
            return;
        }
        synchronized (mLock) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDbUtils.deleteContacts(removeContacts);
                }
            };
            runOnWorkerThread(runnable);
        }
    }

    public void addSms(List<Sms> smses) {
        if (smses == null || smses.size() == 0) {
            return;
        }
        final List<Sms> addSms = new ArrayList<>();
        for (Sms sms : smses) {
            // Filters by the Sms entity's equals against the cache. If nothing is new, no write is
            // queued.
            if (!mDbSmsList.contains(sms)) {
                addSms.add(sms);
            }
        }

        if (addSms.size() == 0) {
            return;
        }

        mDbSmsList.addAll(addSms);
        synchronized (mLock) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDbUtils.inserMultSms(addSms);
                }
            };
            runOnWorkerThread(runnable);
        }

    }

    public void removeSms(ContactInfo contactInfo) {
        final List<Sms> remove = new ArrayList<Sms>();
        for (Sms sms : mDbSmsList) {
            // Same matching as removeContact(ContactInfo): name and number must both be equal, and
            // the loop breaks after the first hit so the changed list is not iterated further.
            if (sms.getName().equals(contactInfo.name) && sms.getNumber().equals(contactInfo.phone_number)) {
                mDbSmsList.remove(sms);
                remove.add(sms);
                break;
            }
        }

        if (remove.size() > 0) {
            synchronized (mLock) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mDbUtils.deleteSmses(remove);
                    }
                };
                runOnWorkerThread(runnable);
            }
        }
    }

    public void removeSms(List<Sms> smses) {
        if (smses == null || smses.size() == 0) {
            return;
        }

        final List<Sms> removeSms = new ArrayList<>();
        for (Sms sms : smses) {

            // Removes each matching entry from the cache at once; the database delete runs later
            // on the worker.
            if (mDbSmsList.contains(sms)) {
                removeSms.add(sms);
                mDbSmsList.remove(sms);
            }
        }
        if (removeSms.size() == 0) {
            return;
        }
        synchronized (mLock) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mDbUtils.deleteSmses(removeSms);
                }
            };
            runOnWorkerThread(runnable);
        }
    }


    public List<App> getCheckedApps() {
        return new ArrayList<>(mDbApps);
    }

    public List<Sms> getCheckedSmsList() {
        return new ArrayList<>(mDbSmsList);

    }



    public List<Contact> getCheckedContacts() {
        return new ArrayList<>(mDbContacts);
    }

    private void runOnWorkerThread(Runnable r) {
        // Compares kernel thread ids. A call already on the worker runs inline, avoiding a post to
        // its own queue; any other caller posts, and writes run in posting order.
        if (sWorkerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            sWorker.post(r);
        }
    }

    private void runOnMainThread(Runnable r) {
        if (sWorkerThread.getThreadId() == Process.myTid()) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    public boolean isSmsInfoLoaded() {
        return mIsSmsInfoLoaded;
    }

    public boolean isContactLoaded() {
        return mIsContactLoaded;
    }

    public boolean isAppsLoaded() {
        return mIsAppsLoaded;
    }
}
