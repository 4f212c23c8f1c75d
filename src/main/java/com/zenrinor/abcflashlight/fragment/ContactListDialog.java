package com.zenrinor.abcflashlight.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.bean.ContactInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog listing contacts with a checkbox each, using the same layout as the app selection dialog.
 */
public class ContactListDialog extends DialogFragment {
    /**
     * Must be set through setContacts before the dialog is created, because the adapter reads its
     * size and rows directly.
     */
    private List<ContactInfo> mAllContacts;
    /**
     * Rows the user has unticked, so a rebound row keeps its state.
     */
    private Set<ContactInfo> mUncheckedContacts = new HashSet<>();


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = View.inflate(getActivity(), R.layout.select_contact_list_layout, null);
        initView(view);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // Tapping outside the dialog dismisses it, as does the cancel button.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // The retained instance only hides its dialog here. Without its dismiss message, that
        // hiding does not also remove the dialog rebuilt for the new activity.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.name);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final ContactListAdapter contactListAdapter = new ContactListAdapter();
        recyclerView.setAdapter(contactListAdapter);

    }

    /**
     * The list is kept as given, so later changes by the caller show up on the next bind. The
     * instance is retained, so a dialog rebuilt after a configuration change keeps the list.
     */
    public void setContacts(List<ContactInfo> contacts) {
        this.mAllContacts = contacts;
        setRetainInstance(true);
    }

    class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
        @Override
        public ContactListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getActivity(), R.layout.item_select_layout, null));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ContactInfo info = mAllContacts.get(position);
            holder.mContactName.setText(info.name);
            holder.mContactNumber.setText(info.phone_number);
            // Every row starts checked; a row the user unticked stays unticked when bound again.
            holder.mCheckBox.setChecked(!mUncheckedContacts.contains(info));
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the checkbox and records the change.
                    final boolean checked = holder.mCheckBox.isChecked();
                    holder.mCheckBox.setChecked(!checked);
                    if (checked) {
                        mUncheckedContacts.add(info);
                    } else {
                        mUncheckedContacts.remove(info);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAllContacts.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mContactName;
            public TextView mContactNumber;
            public RelativeLayout mRootView;
            public AppCompatCheckBox mCheckBox;

            public ViewHolder(View itemView) {
                super(itemView);
                mRootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
                mContactNumber = (TextView) itemView.findViewById(R.id.item_number);
                mContactName = (TextView) itemView.findViewById(R.id.dialog_item_name_tv);
                mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.dialog_checkbox_all);
            }
        }
    }
}
