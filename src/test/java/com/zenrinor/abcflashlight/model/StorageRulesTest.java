/*
 * Checks how chosen contacts, SMS contacts and apps are stored: a DbUtils batch that meets a null
 * entry or a null list returns false and leaves the tables as they were, the dao ignores an entry
 * it already caches, and removing by ContactInfo drops only the first match. Each test reads the
 * tables through a fresh DbUtils, so it sees what reached the database rather than a cache. Dao
 * tests compare the cache at once and the tables only after the database worker has run.
 */
package com.zenrinor.abcflashlight.model;

import android.app.Application;

import com.zenrinor.abcflashlight.AppTestSupport;
import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.db.DbUtils;

import greendao.App;
import greendao.Contact;
import greendao.Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * The rules the chosen contacts, SMS contacts and apps are stored by: DbUtils writes a
 * batch whole or not at all; FlashlightSettingDao keeps its cache and the database in step.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private Application app;
    private DbUtils db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
        db = new DbUtils(app);
    }

    @Test
    public void failedTransactionReturnsFalseAndWritesNothing() {
        Contact alice = new Contact(null, "Alice", "1");
        // Alice comes before the null, so the zero counts below show the failed batch undid her
        // insert too; a null list gives false instead of throwing.
        assertFalse(db.inserMultContact(Arrays.asList(alice, null)));
        assertFalse(db.inserMultContact(null));
        assertFalse(db.inserMultApps(Arrays.asList(new App(null, "Mail", "com.example.mail"), null)));
        assertEquals(0, db.listAllContacts().size());
        assertEquals(0, db.listAllApp().size());

        // A failing delete rolls back the deletes before it.
        assertTrue(db.inserMultContact(Collections.singletonList(alice)));
        assertFalse(db.deleteContacts(Arrays.asList(alice, null)));
        assertEquals("Alice", db.listAllContacts().get(0).getName());
    }

    @Test
    public void addingAnEntryAlreadyCachedAddsNothing() throws Exception {
        FlashlightSettingDao dao = FlashlightSettingDao.getInstance(app);
        AppTestSupport.awaitDbWorker();
        Contact contact = new Contact(null, "Alice", "1");
        Sms sms = new Sms(null, "Alice", "1");
        App mail = new App(null, "Mail", "com.example.mail");
        // The same three objects are added twice; the second round must leave one entry in each
        // cache and, after the wait, one row in each table.
        for (int i = 0; i < 2; i++) {
            dao.addContact(Collections.singletonList(contact));
            dao.addSms(Collections.singletonList(sms));
            dao.addApps(Collections.singletonList(mail));
        }
        assertEquals(1, dao.getCheckedContacts().size());
        assertEquals(1, dao.getCheckedSmsList().size());
        assertEquals(1, dao.getCheckedApps().size());
        AppTestSupport.awaitDbWorker();
        assertEquals(1, db.listAllContacts().size());
        assertEquals(1, db.listAllSms().size());
        assertEquals(1, db.listAllApp().size());
    }

    @Test
    public void removeByContactInfoRemovesOnlyTheFirstMatch() throws Exception {
        FlashlightSettingDao dao = FlashlightSettingDao.getInstance(app);
        AppTestSupport.awaitDbWorker();
        // first and second match in name and number but are different objects, so the removal
        // below shows which one a match takes.
        Contact first = new Contact(null, "Alice", "1"), second = new Contact(null, "Alice", "1"), bob = new Contact(null, "Bob", "2");
        Sms firstSms = new Sms(null, "Alice", "1"), secondSms = new Sms(null, "Alice", "1");
        dao.addContact(Arrays.asList(first, second, bob));
        dao.addSms(Arrays.asList(firstSms, secondSms));

        ContactInfo alice = new ContactInfo("Alice", "1", "Alice");
        // removeContact takes first, the earlier match, and removeSms takes firstSms; the
        // ContactInfo with number 9 matches nothing and removes nothing.
        dao.removeContact(alice);
        dao.removeSms(alice);
        dao.removeContact(new ContactInfo("Alice", "9", "Alice"));
        assertEquals(Arrays.asList(second, bob), dao.getCheckedContacts());
        assertEquals(Collections.singletonList(secondSms), dao.getCheckedSmsList());

        AppTestSupport.awaitDbWorker();
        assertEquals(2, db.listAllContacts().size());
        assertEquals(1, db.listAllSms().size());
        // second's id was set when greenDAO inserted it, so the equal ids show the row deleted was
        // first's.
        assertEquals(second.getId(), db.listAllContacts().get(0).getId());
    }
}
