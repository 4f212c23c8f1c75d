/*
 * Lets the user keep a list of contacts for SMS, picked from the device contacts and shown in a
 * RecyclerView, and edit it through a picker dialog. One InComingSmsDataHelper holds both the
 * chosen list and the picker's full contact list, and the fragment, its inner picker adapter and
 * the ContactListRecyclerAdapter built in SMS mode all read and change it. Tapping add opens the
 * picker, or a progress dialog while the application-wide FlashlightSettingDao still reports
 * contacts loading; onRefreshDone swaps that dialog for the picker. OK commits the picker
 * selection, and each onPause hands the helper's changes to saveChangeToDb.
 */
package com.zenrinor.abcflashlight.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.adapter.ContactListRecyclerAdapter;
import com.zenrinor.abcflashlight.bean.ContactInfo;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.InComingSmsDataHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

public class IncomingSmsFragment extends Fragment implements View.OnClickListener, ContactListRecyclerAdapter.OnItemRemovedListener, FlashlightSettingDao.ContactRefreshListener {
    /**
     * Created and loaded in onCreate, so its checked list exists when onCreateView builds the list
     * adapter; the same instance is handed to that adapter.
     */
    private InComingSmsDataHelper mDataHelper;
    /**
     * The picker, replaced on each showAllContactsDialog call and closed by OK, Cancel or a touch
     * outside.
     */
    private AlertDialog mDialog;
    /**
     * Select-all box of the picker now shown, kept in step with row clicks.
     */
    private AppCompatCheckBox mAllCheckBox;
    /**
     * A field, not a local, so notifyAllContactChange can reach the current picker's adapter; each
     * new picker replaces it.
     */
    private ContactListAdapter mAllContactListAdapter;
    private TextView mEmptyView;
    /**
     * Exists only once a load in progress has been met; onRefreshDone reads a showing instance as
     * a user waiting for the picker.
     */
    private ProgressDialog mProgressDialog;
    private ContactListRecyclerAdapter mIncomingSmsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is given this fragment as well as the context, so it can reach the fragment's
        // public methods, such as notifyAllContactChange.
        mDataHelper = new InComingSmsDataHelper(getContext(), this);
        mDataHelper.initData();
        // Registers on the application-wide DAO instance so that onRefreshDone can close the
        // loading dialog once contacts have loaded; onDestroy unregisters.
        FlashlightSettingDao.getInstance(getActivity().getApplicationContext()).setContactRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout and empty-text string as the incoming-call screen; only the adapter
        // mode and the helper differ.
        View view = inflater.inflate(R.layout.incoming_call_fragment_layout, container, false);
        RecyclerView contactList = (RecyclerView) view.findViewById(R.id.contact_list);
        mIncomingSmsAdapter = new ContactListRecyclerAdapter(getContext(), mDataHelper.getCheckedContactList(), ContactListRecyclerAdapter.SMS);
        // Hands the list adapter the fragment's own helper, so both act on one set of data.
        mIncomingSmsAdapter.setDataHelper(mDataHelper);
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactList.setAdapter(mIncomingSmsAdapter);
        mIncomingSmsAdapter.setOnItemRemovedListener(this);
        view.findViewById(R.id.add_contact).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyView.setText(R.string.empty_call_des);
        BasicFontUtil.updateChildViewFont((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, because picker OK, a contact refresh or a removal can change
        // the checked list while the view exists.
        if (mDataHelper.getCheckedContactList().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.add_contact:
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_SMS, StatsUtil.INCOMING_SMS_ADD);
                // Without READ_CONTACTS granted, the picker opens at once and the loading flag is
                // never read; with it granted, a load still in progress brings up the progress
                // dialog instead.
                if (!(ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                    showAllContactsDialog();
                } else {
                    if (FlashlightSettingDao.getInstance(getActivity().getApplication()).getIsLoadingContact()) {
                        //show Dialog
                        showLoadingContactProgressDialog();
                    } else {
                        showAllContactsDialog();
                    }
                }
                break;
        }
    }

    private void showLoadingContactProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.SupportV7Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_contact));
        // Touches outside leave it open; onRefreshDone closes it when loading ends.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void showAllContactsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.select_contact_list_layout, null);
        // Must come before initDialogView, which reads isAllChecked and whose adapter binds rows
        // from the helper.
        mDataHelper.initDialogShowData();
        initDialogView(view);
        builder.setView(view);
        mDialog = builder.show();
        // A touch outside closes the picker without saveDialogData, just as Cancel does.
        mDialog.setCanceledOnTouchOutside(true);
        BasicFontUtil.updateChildViewFont((ViewGroup) view);
    }

    private void initDialogView(View view) {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.name);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the selection before the list is read back, so the adapter and the empty
                // view see the new checked list.
                mDataHelper.saveDialogData();
                mIncomingSmsAdapter.refreshData(mDataHelper.getCheckedContactList());
                if (mDataHelper.getCheckedContactList().size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                mIncomingSmsAdapter.refreshData(mDataHelper.getCheckedContactList());
                mDialog.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAllContactListAdapter = new ContactListAdapter();
        recyclerView.setAdapter(mAllContactListAdapter);

        mAllCheckBox = (AppCompatCheckBox) view.findViewById(R.id.dialog_checkbox_select);
        // Checked at the start only if every contact is already chosen.
        if (mDataHelper.isAllChecked()) {
            mAllCheckBox.setChecked(true);
        }
        mAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is the new state: true
                // selects every contact, false clears them, and notifyDataSetChanged rebinds every
                // row so its box matches shouldChecked.
                boolean isChecked = mAllCheckBox.isChecked();
                if (isChecked) {
                    mDataHelper.checkedAll();
                    mAllCheckBox.setChecked(true);
                    mAllContactListAdapter.notifyDataSetChanged();
                } else {
                    mDataHelper.cancelAllChecked();
                    if (mAllCheckBox.isChecked()) {
                        mAllCheckBox.setChecked(false);
                    }
                    mAllContactListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemRemoved(int size) {
        // Uses the helper's list, not the size argument; a removal only shrinks the list, so the
        // empty view is turned on but never off here.
        if (mDataHelper.getCheckedContactList().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so changes reach saveChangeToDb whenever the screen leaves the
        // foreground, not only after OK.
        mDataHelper.saveChangeToDb();
    }

    @Override
    public void onDestroy() {
        // The application-wide DAO outlives this screen, so it stops calling back here.
        FlashlightSettingDao.getInstance(getActivity().getApplicationContext()).setContactRefreshListener(null);
        super.onDestroy();
    }

    /**
     * Rebinds every picker row from the helper; mAllContactListAdapter is set only once
     * showAllContactsDialog has built a picker, so this must not run before then.
     */
    public void notifyAllContactChange() {
        Log.d("xxxxxx", "notifyAllContactChange");
        mAllContactListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshDone() {
        // Rebuilds the helper's contact lists before a waiting user's picker is reopened from
        // them. Without a showing progress dialog, no picker is opened.
        mDataHelper.initData();
        // Hands the freshly loaded checked list to the list adapter so it matches the rebuilt
        // data.
        mIncomingSmsAdapter.refreshData(mDataHelper.getCheckedContactList());
        mEmptyView.setVisibility(mDataHelper.getCheckedContactList().size() == 0 ? View.VISIBLE : View.GONE);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            showAllContactsDialog();
        }
    }

    /**
     * Picker rows: one per contact in the helper's full list, each checked by shouldChecked; a tap
     * flips the box and the helper's selection together.
     */
    class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getActivity(), R.layout.item_select_layout, null));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position indexes the helper's full contact list, whose size getItemCount
            // returns, so every position bound here is in range.
            final ContactInfo contactInfo = mDataHelper.getContactInfoInAllByIndex(position);
            holder.mContactName.setText(contactInfo.name);
            holder.mContactNumber.setText(contactInfo.phone_number);
            // Both branches set the box because holders are recycled; a check left from another
            // contact would otherwise show.
            if (mDataHelper.shouldChecked(contactInfo)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the old state before flipping it. A checked row is removed and
                    // select-all cleared, since one contact is now left out. An unchecked row is
                    // added, and select-all turns on only if isAllChecked then holds, for example
                    // when that row was the last one unchosen.
                    boolean checked = holder.mCheckBox.isChecked();
                    holder.mCheckBox.setChecked(!checked);
                    if (checked) {
                        mDataHelper.removeDialogCheckedContact(contactInfo);
                        if (mAllCheckBox.isChecked()) {
                            mAllCheckBox.setChecked(false);
                        }
                    } else {
                        mDataHelper.addDialogCheckedContact(contactInfo);
                        if (mDataHelper.isAllChecked()) {
                            mAllCheckBox.setChecked(true);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataHelper.getAllContactSize();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mRootView;
            public TextView mContactNumber;
            public TextView mContactName;
            public AppCompatCheckBox mCheckBox;

            public ViewHolder(View itemView) {
                super(itemView);
                mRootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
                mContactNumber = (TextView) itemView.findViewById(R.id.item_number);
                mContactName = (TextView) itemView.findViewById(R.id.dialog_item_name_tv);
                mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.dialog_checkbox_all);
                BasicFontUtil.updateChildViewFont((ViewGroup) itemView);
            }
        }
    }
}
