/*
 * Keeps the incoming-call contact selection: the full contact list, the contacts already stored as
 * checked, and an edited selection, and writes only their difference back through
 * FlashlightSettingDao. initData must run first; it loads both lists and matches stored contacts
 * to ContactInfo entries by name and number. A dialog edits a scratch copy made by
 * initDialogShowData, and saveDialogData makes that copy the main state. saveChangeToDb then
 * stores the main selection.
 */
package com.zenrinor.abcflashlight.util;

import android.content.Context;

import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;

import greendao.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InComingContactDataHelper extends BaseDataHelper implements FlashlightSettingDao.ContactRefreshListener {
    private Context mContext;
    private List<ContactInfo> mCheckedContactInfos;
    private List<ContactInfo> mDialogCheckedContactInfos;
    private List<ContactInfo> mAllContacts;
    private List<Contact> mCheckedContacts;
    /**
     * mOriginalSet mirrors what is stored and mChangeSet is the selection being edited; their
     * difference is what saveChangeToDb writes.
     */
    private Set<ContactInfo> mOriginalSet = new HashSet<ContactInfo>();
    private Set<ContactInfo> mChangeSet = new HashSet<ContactInfo>();
    /**
     * These dialog copies exist only between initDialogShowData and saveDialogData, which sets
     * them to null.
     */
    private Set<ContactInfo> mDialogOriginalSet;
    private Set<ContactInfo> mDialogChangeSet;

    public InComingContactDataHelper(Context context) {
        mContext = context;
    }

    @Override
    public void initData() {
        mAllContacts = FlashlightSettingDao.getInstance(mContext).getAllContactInfos();
        mOriginalSet.clear();
        mChangeSet.clear();
        mCheckedContacts = FlashlightSettingDao.getInstance(mContext).getCheckedContacts();
        mCheckedContactInfos = new ArrayList<>();
        // A stored contact with no ContactInfo of the same name and number is left out of both the
        // list and mOriginalSet, so saving never removes it.
        for (Contact con : mCheckedContacts) {
            for (ContactInfo info : mAllContacts) {
                if (info.phone_number.equals(con.getNumber()) && info.name.equals(con.getName())) {
                    mCheckedContactInfos.add(info);
                    mOriginalSet.add(info);
                    break;
                }
            }
        }
        // Starting with the edited set equal to the stored one means a save right away writes
        // nothing.
        mChangeSet.addAll(mOriginalSet);

        Collections.sort(mAllContacts, new ContactComparator());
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
    public ContactInfo getContactInfoInAllByIndex(int index) {
        return mAllContacts.get(index);
    }

    @Override
    public List<ContactInfo> getCheckedContactList() {
        // Sorts the internal list in place and returns a copy, so callers can change the result
        // without touching it.
        Collections.sort(mCheckedContactInfos, new ContactComparator());
        return new ArrayList<>(mCheckedContactInfos);
    }

    @Override
    public void saveChangeToDb() {
        // Two set differences: stored {A, B} with edited {B, C} gives needAdd {C} and needRemove
        // {A}.
        HashSet<ContactInfo> needRemove = new HashSet<>(mOriginalSet);
        HashSet<ContactInfo> needAdd = new HashSet<>(mChangeSet);

        needRemove.removeAll(mChangeSet);
        needAdd.removeAll(mOriginalSet);

        if (needAdd.size() != 0) {
            List<Contact> addList = new ArrayList<>();
            for (ContactInfo info : needAdd) {
                Contact contact = new Contact();
                contact.setName(info.name);
                contact.setNumber(info.phone_number);
                addList.add(contact);
            }
            FlashlightSettingDao.getInstance(mContext).addContact(addList);
        }
        if (needRemove.size() != 0) {
            List<Contact> removeList = new ArrayList<>();
            for (ContactInfo info : needRemove) {
                // Removal passes the stored Contact with matching name and number, taken from
                // mCheckedContacts, rather than building a new object.
                for (Contact con : mCheckedContacts) {
                    if (con.getName().equals(info.name) && con.getNumber().equals(info.phone_number)) {
                        removeList.add(con);
                        break;
                    }
                }
            }
            FlashlightSettingDao.getInstance(mContext).removeContact(removeList);
        }
        // What is saved becomes the original, so saving again writes only later changes.
        mCheckedContacts = FlashlightSettingDao.getInstance(mContext).getCheckedContacts();
        mOriginalSet = new HashSet<>(mChangeSet);
    }

    @Override
    public void saveDialogData() {
        // Makes the dialog copies the main state and drops them; the dialog methods need another
        // initDialogShowData after this.
        mChangeSet = new HashSet<>(mDialogChangeSet);
        mOriginalSet = new HashSet<>(mDialogOriginalSet);
        mCheckedContactInfos = new ArrayList<>(mDialogCheckedContactInfos);
        mDialogOriginalSet.clear();
        mDialogChangeSet.clear();
        mDialogCheckedContactInfos.clear();
        mDialogOriginalSet = null;
        mDialogChangeSet = null;
        mDialogCheckedContactInfos = null;
    }

    @Override
    public void checkedAll() {
        mDialogChangeSet.clear();
        mDialogCheckedContactInfos.clear();
        for (ContactInfo info : mAllContacts) {
            mDialogChangeSet.add(info);
            mDialogCheckedContactInfos.add(info);
        }
    }

    @Override
    public void cancelAllChecked() {
        mDialogCheckedContactInfos.clear();
        mDialogChangeSet.clear();
    }

    @Override
    public boolean isAllChecked() {
        // True when the dialog list holds as many entries as there are contacts, as it does right
        // after checkedAll.
        return (mDialogCheckedContactInfos.size() == mAllContacts.size());
    }

    @Override
    public boolean shouldChecked(ContactInfo info) {
        return mDialogCheckedContactInfos.contains(info);
    }

    @Override
    public void initDialogShowData() {
        mDialogChangeSet = new HashSet<>(mChangeSet);
        mDialogOriginalSet = new HashSet<>(mOriginalSet);
        mDialogCheckedContactInfos = new ArrayList<>(mCheckedContactInfos);
    }

    @Override
    public void onRefreshDone() {
        // Reloads and re-sorts the full list after the DAO refreshes; the checked lists keep their
        // existing entries.
        mAllContacts = FlashlightSettingDao.getInstance(mContext).getAllContactInfos();
        Collections.sort(mAllContacts, new ContactComparator());
    }

    public static class ContactComparator implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            // Orders contacts by indexString in natural String order.
            return lhs.indexString.compareTo(rhs.indexString);
        }
    }
}
