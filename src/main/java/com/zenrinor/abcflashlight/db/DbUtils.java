/*
 * Wraps the DbDaoManager returned by getInstance to batch-write, read back and delete Contact, Sms
 * and App entities. Each batch method loops over its list inside one runInTx call, so the whole
 * list is written or deleted in a single transaction. It then reports success as a boolean instead
 * of throwing. The constructor initialises the manager with a Context, so an instance must exist
 * before any of these calls.
 */
package com.zenrinor.abcflashlight.db;

import android.content.Context;

import greendao.App;
import greendao.Contact;
import greendao.Sms;

import java.util.List;

public class DbUtils {
    private DbDaoManager dbDaoManager;

    /**
     * initManager runs on every construction, so the session is ready before any method below
     * calls getDaoSession.
     */
    public DbUtils(Context context) {
        this.dbDaoManager = DbDaoManager.getInstance();
        dbDaoManager.initManager(context);
    }

    /**
     * insertOrReplace overwrites a row with the same key instead of failing, so importing the same
     * contacts twice is not an error. An exception inside the transaction is caught and logged and
     * gives false, while an empty list commits nothing and returns true.
     */
    public boolean inserMultContact(final List<Contact> contactList) {
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Contact contact : contactList) {
                        dbDaoManager.getDaoSession().insertOrReplace(contact);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same transactional insert-or-replace as for contacts, applied to App rows; false means the
     * transaction threw and was rolled back.
     */
    public boolean inserMultApps(final List<App> apps) {
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (App app : apps) {
                        dbDaoManager.getDaoSession().insertOrReplace(app);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same transactional insert-or-replace as for contacts, applied to Sms rows.
     */
    public boolean inserMultSms(final List<Sms> smsList) {
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Sms sms : smsList) {
                        dbDaoManager.getDaoSession().insertOrReplace(sms);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads every stored row of the entity in one query; an empty table gives an empty list rather
     * than null.
     */
    public List<Contact> listAllContacts(){
        return dbDaoManager.getDaoSession().loadAll(Contact.class);
    }

    public List<Sms> listAllSms(){
        return dbDaoManager.getDaoSession().loadAll(Sms.class);
    }

    public List<App> listAllApp(){
        return dbDaoManager.getDaoSession().loadAll(App.class);
    }

    /**
     * Deletes each contact by its key inside one transaction; if any delete throws, runInTx rolls
     * the batch back and the method returns false.
     */
    public boolean deleteContacts(final List<Contact> contacts){
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Contact contact : contacts) {
                        dbDaoManager.getDaoSession().delete(contact);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same all-or-nothing transactional delete, applied to Sms rows.
     */
    public boolean deleteSmses(final List<Sms> smsList){
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Sms sms : smsList) {
                        dbDaoManager.getDaoSession().delete(sms);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same all-or-nothing transactional delete, applied to App rows.
     */
    public boolean deleteApps(final List<App> apps){
        boolean result = false;
        try {
            dbDaoManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (App app : apps) {
                        dbDaoManager.getDaoSession().delete(app);
                    }
                }
            });
            result = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }




}
