/*
 * Keeps the contact selection for incoming SMS alerts. It loads every contact and the stored
 * checked Sms records from FlashlightSettingDao, matches them by name and number, and tracks the
 * selection as an original set and a changed set. Edits go either straight to the changed set or
 * to dialog copies made by initDialogShowData, which saveDialogData copies back and then drops.
 * saveChangeToDb writes the difference between the two sets as added and removed Sms records. When
 * the DAO reports a contact refresh, the full list is reloaded and sorted, and the fragment is
 * told to redraw.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;

import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.fragment.IncomingSmsFragment;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;

import greendao.Sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InComingSmsDataHelper extends BaseDataHelper implements FlashlightSettingDao.ContactRefreshListener {
    private final IncomingSmsFragment mFragment;
    /**
     * Every contact, sorted with InComingContactDataHelper.ContactComparator after initData and
     * onRefreshDone; getContactInfoInAllByIndex reads positions in this order.
     */
    private List<ContactInfo> mAllContacts = new ArrayList<>();
    /**
     * Checked contacts as a list for display, kept in step with mChangeSet by the add and remove
     * methods.
     */
    private List<ContactInfo> mCheckedContactInfos;
    /**
     * Current selection, compared against mOriginalSet when saving.
     */
    private Set<ContactInfo> mChangeSet;
    /**
     * Selection as loaded or as last saved.
     */
    private Set<ContactInfo> mOriginalSet;
    private List<Sms> mCheckedSmses;
    private Context mContext;
    /**
     * Dialog working copies, null until initDialogShowData runs and null again after
     * saveDialogData, so every dialog method needs initDialogShowData first.
     */
    private Set<ContactInfo> mDialogChangeSet;
    private Set<ContactInfo> mDialogOriginalSet;
    private List<ContactInfo> mDialogCheckedContactInfos;

    public InComingSmsDataHelper(Context context, IncomingSmsFragment smsFragment) {
        mContext = context;
        this.mFragment = smsFragment;
    }

    @Override
    public void initData() {
        resetAllContact();
        mOriginalSet = new HashSet<>();
        mChangeSet = new HashSet<>();
        mCheckedSmses = FlashlightSettingDao.getInstance(mContext).getCheckedSmsList();
        mCheckedContactInfos = new ArrayList<>();
        // Each stored Sms marks at most one contact, the first with the same name and number; an
        // Sms whose contact is no longer listed marks none.
        for (Sms sms : mCheckedSmses) {
            for (ContactInfo contactInfo : mAllContacts) {
                if (contactInfo.name.equals(sms.getName()) && contactInfo.phone_number.equals(sms.getNumber())) {
                    mCheckedContactInfos.add(contactInfo);
                    mOriginalSet.add(contactInfo);
                    break;
                }
            }
        }
        // Both sets start equal, so saving with no edits writes nothing.
        mChangeSet.addAll(mOriginalSet);
        Collections.sort(mAllContacts, new InComingContactDataHelper.ContactComparator());
    }

    public void resetAllContact() {
        mAllContacts.clear();
        mAllContacts.addAll(FlashlightSettingDao.getInstance(mContext).getAllContactInfos());
    }

    @Override
    public void addCheckedContact(ContactInfo contactInfo) {
        mChangeSet.add(contactInfo);
        mCheckedContactInfos.add(contactInfo);
    }

    @Override
    public void addDialogCheckedContact(ContactInfo contactInfo) {
        mDialogChangeSet.add(contactInfo);
        mDialogCheckedContactInfos.add(contactInfo);
    }

    @Override
    public void removeCheckedContact(ContactInfo contactInfo) {
        mChangeSet.remove(contactInfo);
        mCheckedContactInfos.remove(contactInfo);
    }

    @Override
    public void removeDialogCheckedContact(ContactInfo contactInfo) {
        mDialogChangeSet.remove(contactInfo);
        mDialogCheckedContactInfos.remove(contactInfo);
    }

    @Override
    public int getAllContactSize() {
        return mAllContacts.size();
    }

    @Override
    public List<ContactInfo> getCheckedContactList() {
        // Sorts the held list in place, then returns a new list, so callers changing the result
        // leave the helper's list alone.
        Collections.sort(mCheckedContactInfos, new InComingContactDataHelper.ContactComparator());
        return new ArrayList<>(mCheckedContactInfos);
    }

    @Override
    public ContactInfo getContactInfoInAllByIndex(int position) {
        return mAllContacts.get(position);
    }

    @Override
    public void saveChangeToDb() {
        // Set differences, for example original {A, B} and changes {B, C} give removeInfos {A} and
        // addInfos {C}.
        HashSet<ContactInfo> removeInfos = new HashSet<>(mOriginalSet);
        HashSet<ContactInfo> addInfos = new HashSet<>(mChangeSet);
        removeInfos.removeAll(mChangeSet);
        addInfos.removeAll(mOriginalSet);
        if (addInfos.size() != 0) {
            List<Sms> addSms = new ArrayList<>();
            for (ContactInfo contactInfo : addInfos) {
                // New records carry only the contact's name and number.
                Sms sms = new Sms();
                sms.setName(contactInfo.name);
                sms.setNumber(contactInfo.phone_number);
                addSms.add(sms);
            }
            FlashlightSettingDao.getInstance(mContext).addSms(addSms);
        }

        if (removeInfos.size() != 0) {
            List<Sms> removeSms = new ArrayList<>();
            for (ContactInfo contactInfo : removeInfos) {
                // Removal passes the Sms records loaded in initData or the last save, matched by
                // name and number. A contact with no loaded record adds nothing to removeSms.
                for (Sms sms : mCheckedSmses) {
                    if (sms.getName().equals(contactInfo.name) && sms.getNumber().equals(contactInfo.phone_number)) {
                        removeSms.add(sms);
                        break;
                    }
                }
            }

            FlashlightSettingDao.getInstance(mContext).removeSms(removeSms);
        }

        // What is saved becomes the original, so saving again writes only later changes.
        mCheckedSmses = FlashlightSettingDao.getInstance(mContext).getCheckedSmsList();
        mOriginalSet = new HashSet<>(mChangeSet);
    }

    @Override
    public void saveDialogData() {
        // Makes the dialog state the main state; nothing reaches the database until
        // saveChangeToDb.
        mChangeSet = new HashSet<>(mDialogChangeSet);
        mOriginalSet = new HashSet<>(mDialogOriginalSet);
        mCheckedContactInfos = new ArrayList<>(mDialogCheckedContactInfos);

        mDialogOriginalSet.clear();
        mDialogChangeSet.clear();
        mDialogCheckedContactInfos.clear();

        // After this, the dialog methods fail until initDialogShowData runs again.
        mDialogOriginalSet = null;
        mDialogChangeSet = null;
        mDialogCheckedContactInfos = null;
    }

    @Override
    public void checkedAll() {
        // Clearing first keeps the list free of repeats when every contact is added back.
        mDialogChangeSet.clear();
        mDialogCheckedContactInfos.clear();
        for (ContactInfo contactInfo : mAllContacts) {
            mDialogChangeSet.add(contactInfo);
            mDialogCheckedContactInfos.add(contactInfo);
        }
    }

    @Override
    public void cancelAllChecked() {
        mDialogCheckedContactInfos.clear();
        mDialogChangeSet.clear();
    }

    @Override
    public boolean isAllChecked() {
        // Compares counts only, so it is true whenever the dialog list has as many entries as
        // there are contacts.
        return mDialogCheckedContactInfos.size() == mAllContacts.size();
    }

    @Override
    public boolean shouldChecked(ContactInfo contactInfo) {
        return mDialogCheckedContactInfos.contains(contactInfo);
    }

    @Override
    public void initDialogShowData() {
        // Copies, so edits in the dialog leave the main selection untouched until saveDialogData.
        mDialogChangeSet = new HashSet<>(mChangeSet);
        mDialogOriginalSet = new HashSet<>(mOriginalSet);
        mDialogCheckedContactInfos = new ArrayList<>(mCheckedContactInfos);
    }

    @Override
    public void onRefreshDone() {
        // This swaps in a sorted copy of the DAO's list before the fragment is told to redraw.
        mAllContacts = FlashlightSettingDao.getInstance(mContext).getAllContactInfos();
        Collections.sort(mAllContacts, new InComingContactDataHelper.ContactComparator());
        mFragment.notifyAllContactChange();
    }
}
