/*
 * Shows a list of contacts, each row with a name, a number and a delete button. The type given at
 * construction, CONTACT or SMS, selects which FlashlightSettingDao removal a delete also runs. A
 * delete first removes the contact through the BaseDataHelper, then from the list, then reports
 * the new size to the listener before the DAO call and the redraw. setDataHelper and
 * setOnItemRemovedListener must be called before any delete.
 */
package com.zenrinor.abcflashlight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.BaseDataHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;

import java.util.List;

public class ContactListRecyclerAdapter extends RecyclerView.Adapter<ContactListRecyclerAdapter.ContactHolder> {
    /**
     * Type codes passed to the constructor; they select removeContact or removeSms on delete.
     */
    public static final int CONTACT = 1;
    public static final int SMS = 2;
    private Context mContext;
    private List<ContactInfo> mContacts;
    private OnItemRemovedListener mOnItemRemovedListener;
    private BaseDataHelper dataHelper;
    /**
     * Starts as CONTACT, but the constructor always overwrites it.
     */
    private int type = CONTACT;

    public ContactListRecyclerAdapter(Context context, List<ContactInfo> contacts, int type) {
        mContext = context;
        mContacts = contacts;
        this.type = type;
    }

    /**
     * Clears and refills the list given to the constructor in place, so that list must be
     * modifiable and its owner sees the change.
     */
    public void refreshData(List<ContactInfo> infos) {
        mContacts.clear();
        mContacts.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(View.inflate(mContext, R.layout.item_incoming_contact, null));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, final int position) {
        final ContactInfo contact = mContacts.get(position);
        holder.mTvNumber.setText(contact.phone_number);
        holder.mTvName.setText(contact.name);
        holder.mImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a type other than CONTACT or SMS, the helper and list removals still run
                // but no DAO removal does.
                dataHelper.removeCheckedContact(contact);
                mContacts.remove(position);
                mOnItemRemovedListener.onItemRemoved(mContacts.size());
                if (type == CONTACT) {
                    FlashlightSettingDao.getInstance(mContext).removeContact(contact);
                } else if (type == SMS) {
                    FlashlightSettingDao.getInstance(mContext).removeSms(contact);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        mOnItemRemovedListener = onItemRemovedListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mContacts == null ? 0 : mContacts.size();
    }

    public void setDataHelper(BaseDataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        public ImageView mImgDelete;
        public TextView mTvName;
        public TextView mTvNumber;

        public ContactHolder(View itemView) {
            super(itemView);
            mImgDelete = (ImageView) itemView.findViewById(R.id.img_delete);
            mTvName = (TextView) itemView.findViewById(R.id.item_name_tv);
            mTvNumber = (TextView) itemView.findViewById(R.id.item_number);
            BasicFontUtil.updateChildViewFont((ViewGroup) itemView);
        }
    }

    public interface OnItemRemovedListener {
        public void onItemRemoved(int size);
    }
}
