/*
 * Lets the user keep a list of contacts picked from the device contacts, shown in a RecyclerView,
 * and edit it through a picker dialog. One InComingContactDataHelper holds both the chosen list
 * and the picker's full contact list, and the fragment, its inner picker adapter and the
 * ContactListRecyclerAdapter all read and change it. Tapping add opens the picker at once or,
 * while the application-wide FlashlightSettingDao reports contacts still loading, a progress
 * dialog that onRefreshDone replaces with the picker. OK in the picker commits the selection and
 * redraws the list, and every onPause hands the helper's changes to saveChangeToDb.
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
import com.zenrinor.abcflashlight.util.InComingContactDataHelper;
import com.zenrinor.abcflashlight.util.StatsUtil;

public class IncomingCallFragment extends Fragment implements View.OnClickListener, ContactListRecyclerAdapter.OnItemRemovedListener, FlashlightSettingDao.ContactRefreshListener {

    /**
     * Created and loaded in onCreate, before onCreateView hands its checked list to the list
     * adapter, and shared with that adapter through setDataHelper.
     */
    private InComingContactDataHelper mDataHelper;
    /**
     * The picker dialog, replaced by each showAllContactsDialog call and closed by its OK and
     * Cancel buttons, a touch outside, or onDestroy.
     */
    private AlertDialog mDialog;
    /**
     * Select-all box of the picker now shown, reached from the row click handlers so it stays in
     * step with per-row choices.
     */
    private AppCompatCheckBox mAllCheckBox;
    private TextView mEmptyView;
    /**
     * Created only while contacts are still loading; onRefreshDone treats a showing instance as a
     * user waiting for the picker.
     */
    private ProgressDialog mProgressDialog;
    private ContactListRecyclerAdapter mContactListRecyclerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the data is loaded once per fragment
        // instance and is already there when the view's adapter is created.
        mDataHelper = new InComingContactDataHelper(getContext());
        mDataHelper.initData();

        // Registers on the application-wide DAO instance so that onRefreshDone can close the
        // loading dialog once contacts have loaded; onDestroy unregisters.
        FlashlightSettingDao.getInstance(getActivity().getApplicationContext()).setContactRefreshListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incoming_call_fragment_layout, container, false);
        RecyclerView contactList = (RecyclerView) view.findViewById(R.id.contact_list);
        // The adapter starts from the helper's checked list; later changes reach it only through
        // refreshData, called after OK in the picker and in onRefreshDone.
        mContactListRecyclerAdapter = new ContactListRecyclerAdapter(getContext(), mDataHelper.getCheckedContactList(), ContactListRecyclerAdapter.CONTACT);
        // Gives the list adapter the same helper the fragment uses, so both work on one set of
        // data.
        mContactListRecyclerAdapter.setDataHelper(mDataHelper);
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactList.setAdapter(mContactListRecyclerAdapter);
        mContactListRecyclerAdapter.setOnItemRemovedListener(this);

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
        // Rechecked on every resume, since the checked list can change while the view exists,
        // through picker OK, a contact refresh or a removal.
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
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_CALL, StatsUtil.INCOMING_CALL_ADD);
                // Without READ_CONTACTS granted, the picker opens straight away and the loading
                // flag is not read; with it granted, a load still in progress shows the progress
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
        // Touches outside don't close it; onRefreshDone dismisses it and opens the picker once the
        // load finishes.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the helper's changes go to saveChangeToDb whenever the screen
        // leaves the foreground, not only after OK.
        mDataHelper.saveChangeToDb();
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs while the activity still exists, so neither stays on screen after
        // the fragment is gone.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The application-wide DAO outlives this screen, so it stops calling back here.
        FlashlightSettingDao.getInstance(getActivity().getApplicationContext()).setContactRefreshListener(null);
        super.onDestroy();
    }

    private void showAllContactsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.select_contact_list_layout, null);
        // initDialogShowData runs before initDialogView, because initDialogView reads isAllChecked
        // and the picker's adapter binds its rows from the helper.
        mDataHelper.initDialogShowData();
        initDialogView(view);
        builder.setView(view);
        mDialog = builder.show();
        // A touch outside closes the picker the way Cancel does, without saveDialogData.
        mDialog.setCanceledOnTouchOutside(true);
        BasicFontUtil.updateChildViewFont((ViewGroup) view);
    }

    private void initDialogView(View view) {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.name);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; saveDialogData is called only from OK.
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the picker selection first, so the getCheckedContactList calls below
                // return the updated list.
                mDataHelper.saveDialogData();
                mContactListRecyclerAdapter.refreshData(mDataHelper.getCheckedContactList());
                if (mDataHelper.getCheckedContactList().size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                mContactListRecyclerAdapter.refreshData(mDataHelper.getCheckedContactList());
                mDialog.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh adapter for each dialog; its row clicks write through to the helper and update
        // mAllCheckBox.
        final ContactListAdapter contactListAdapter = new ContactListAdapter();
        recyclerView.setAdapter(contactListAdapter);

        mAllCheckBox = (AppCompatCheckBox) view.findViewById(R.id.dialog_checkbox_select);
        // Starts checked only when every contact is already chosen; otherwise it keeps the
        // layout's initial state.
        if (mDataHelper.isAllChecked()) {
            mAllCheckBox.setChecked(true);
        }
        mAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click has already toggled the box, so isChecked holds the new state: true
                // selects every contact, false clears them all, and notifyDataSetChanged rebinds
                // each row so its box follows shouldChecked.
                boolean isChecked = mAllCheckBox.isChecked();
                if (isChecked) {
                    mDataHelper.checkedAll();
                    contactListAdapter.notifyDataSetChanged();
                    mAllCheckBox.setChecked(true);
                } else {
                    mDataHelper.cancelAllChecked();
                    contactListAdapter.notifyDataSetChanged();
                    if (mAllCheckBox.isChecked())
                        mAllCheckBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onItemRemoved(int size) {
        // Reads the helper's list rather than the argument; a removal can only shrink the list, so
        // the empty view is shown here but never hidden.
        if (mDataHelper.getCheckedContactList().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshDone() {
        // Reloads the helper so the list and the empty view show the refreshed contacts.
        mDataHelper.initData();
        mContactListRecyclerAdapter.refreshData(mDataHelper.getCheckedContactList());
        mEmptyView.setVisibility(mDataHelper.getCheckedContactList().size() == 0 ? View.VISIBLE : View.GONE);
        // The picker is opened only for a user waiting behind the progress dialog. A refresh that
        // finishes while nobody waits just reloads the data and the list.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            showAllContactsDialog();
        }
    }

    /**
     * Picker rows, one per contact in the helper's full list and checked by shouldChecked; tapping
     * a row flips its box and the helper's selection.
     */
    class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

        @Override
        public ContactListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getActivity(), R.layout.item_select_layout, null));
        }

        @Override
        public void onBindViewHolder(final ContactListAdapter.ViewHolder holder, int position) {
            // Positions index the helper's full contact list, and getItemCount takes its size from
            // the same list, so each position is in range.
            final ContactInfo info = mDataHelper.getContactInfoInAllByIndex(position);
            holder.mContactName.setText(info.name);
            holder.mContactNumber.setText(info.phone_number);
            // Sets the box in both branches because holders are reused; otherwise a check left by
            // another contact would stay visible.
            if (mDataHelper.shouldChecked(info)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state before flipping it. A row that was checked is removed and
                    // select-all is cleared, since at least one contact is now unchosen. An
                    // unchecked row is added, and select-all turns on only if isAllChecked now
                    // holds, for example when it was the one contact still left out.
                    boolean checked = holder.mCheckBox.isChecked();
                    holder.mCheckBox.setChecked(!checked);
                    if (checked) {
                        mDataHelper.removeDialogCheckedContact(info);
                        if (mAllCheckBox.isChecked()) {
                            mAllCheckBox.setChecked(false);
                        }
                    } else {
                        mDataHelper.addDialogCheckedContact(info);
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
