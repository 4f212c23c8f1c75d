package com.zenrinor.abcflashlight.util;

import com.zenrinor.abcflashlight.bean.ContactInfo;

import java.util.List;

/**
 * Contact-side contract with the same lifecycle as AppDataHelper: a working state, a dialog copy,
 * and saveChangeToDb writing the difference.
 */
public abstract class BaseDataHelper {

    public abstract void initData();

    public abstract void initDialogShowData();

    public abstract void saveChangeToDb();

    public abstract void checkedAll();

    public abstract void saveDialogData();

    public abstract void cancelAllChecked();

    public abstract void addCheckedContact(ContactInfo info);

    public abstract void addDialogCheckedContact(ContactInfo info);

    public abstract void removeCheckedContact(ContactInfo info);

    public abstract void removeDialogCheckedContact(ContactInfo info);

    /**
     * 联系人数量
     *
     * @return 联系人数量
     */
    public abstract int getAllContactSize();

    public abstract List<ContactInfo> getCheckedContactList();

    public abstract ContactInfo getContactInfoInAllByIndex(int i);

    public abstract boolean isAllChecked();

    public abstract boolean shouldChecked(ContactInfo info);
}
