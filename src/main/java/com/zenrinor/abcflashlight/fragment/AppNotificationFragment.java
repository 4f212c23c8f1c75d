/*
 * Shows the apps currently picked in a list, and lets the user change that pick in a dialog that
 * lists every app with a checkbox. Both the fragment's list adapter and the dialog's
 * AppsListAdapter read and change the same AppDataHelper. Ticks in the dialog go to the helper's
 * dialog-side methods and reach the outer list only when OK calls saveDialogData and refreshData.
 * The helper must be initialised in onCreate before any view reads it, and initDialogShowData must
 * run before each dialog's adapter binds. The empty-state text is re-evaluated on resume, after OK
 * and after a row removal.
 */
package com.zenrinor.abcflashlight.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.adapter.AppListRecyclerAdapter;
import com.zenrinor.abcflashlight.bean.AppInfo;
import com.zenrinor.abcflashlight.service.NotificationListener;
import com.zenrinor.abcflashlight.util.AnalyticsHelper;
import com.zenrinor.abcflashlight.util.AppDataHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;
import com.zenrinor.abcflashlight.util.StatsUtil;

public class AppNotificationFragment extends Fragment implements View.OnClickListener, AppListRecyclerAdapter.OnItemRemovedListener {
    private AppListRecyclerAdapter mAppListRecyclerAdapter;
    /**
     * Replaced each time the dialog opens; the cancel and OK handlers dismiss whichever dialog
     * this field holds at that moment.
     */
    private AlertDialog mDialog;
    /**
     * Kept as a field so the row click handlers in AppsListAdapter can untick or tick it as single
     * rows change.
     */
    private AppCompatCheckBox mAllCheckBox;
    private AppDataHelper mDataHelper;
    private TextView mEmptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mDataHelper = new AppDataHelper(getContext());
        // Runs once per fragment instance, before onCreateView calls getCheckedAppInfo for the
        // list and the log.
        mDataHelper.initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, whether or not the dialog was opened since the last one.
        mDataHelper.saveDialogChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incoming_call_fragment_layout, container, false);
        RecyclerView appList = (RecyclerView) view.findViewById(R.id.contact_list);

        Log.d("XXXX", "onCreateView: " + mDataHelper.getCheckedAppInfo().size());


        // The adapter gets whatever getCheckedAppInfo returns now; later changes reach it through
        // refreshData.
        mAppListRecyclerAdapter = new AppListRecyclerAdapter(getActivity(), mDataHelper.getCheckedAppInfo());
        mAppListRecyclerAdapter.setDataHelper(mDataHelper);
        appList.setLayoutManager(new LinearLayoutManager(getActivity()));
        appList.setAdapter(mAppListRecyclerAdapter);
        // Removing a row reports the remaining size back to onItemRemoved.
        mAppListRecyclerAdapter.setOnItemRemovedListener(this);
        view.findViewById(R.id.add_contact).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.app_notification_fragment_title);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mEmptyView.setText(R.string.empty_app_des);
        BasicFontUtil.updateChildViewFont((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mEmptyView is assigned in onCreateView, which runs before onResume, so it is not null
        // here.
        if (mDataHelper.getCheckedAppInfo().size() == 0) {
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
                // The analytics event is sent before the dialog is built, so it counts taps on the
                // add button, not saved picks.
                AnalyticsHelper.sendEvent(StatsUtil.NOTIFICATION_CATEGORY, StatsUtil.INCOMING_APP_NOTIFICATION, StatsUtil.INCOMING_APP_ADD);
                showAllAppsDialog();
                break;
        }
    }

    private void showAllAppsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.select_contact_list_layout, null);
        // Prepares the dialog-side state before initView creates the adapter and reads
        // isAllChecked from it.
        mDataHelper.initDialogShowData();
        initView(view);
        builder.setView(view);
        // builder.show both creates and displays the dialog; the handle is kept so the buttons can
        // dismiss it.
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(true);
        BasicFontUtil.updateChildViewFont((ViewGroup) view);
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.apps_name);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's picks are saved first, so the size check and refreshData below both
                // see the saved result.
                mDataHelper.saveDialogData();
                if (mDataHelper.getCheckedAppInfo().size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                mAppListRecyclerAdapter.refreshData();
                mDialog.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final AppsListAdapter appsListAdapter = new AppsListAdapter();
        recyclerView.setAdapter(appsListAdapter);
        mAllCheckBox = (AppCompatCheckBox) view.findViewById(R.id.dialog_checkbox_select);
        // Only ever set to true here; when not all apps are checked, the box keeps the state it
        // has in the inflated layout.
        if (mDataHelper.isAllChecked()) {
            mAllCheckBox.setChecked(true);
        }
        // An OnClickListener fires only on a user tap, not on setChecked, so the row handlers can
        // change this box without triggering checkedAll or cancelAll.
        mAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = mAllCheckBox.isChecked();
                if (isChecked) {
                    mDataHelper.checkedAll();
                    appsListAdapter.notifyDataSetChanged();
                } else {
                    mDataHelper.cancelAll();
                    appsListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemRemoved(int size) {
        // Only shows the empty view; hiding it is left to onResume and the OK handler, since a
        // removal cannot make the list non-empty.
        if (size == 0) mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists every app known to the helper, indexed by position, with its dialog-side checked
     * state.
     */
    class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.ViewHolder> {
        @Override
        public AppsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getActivity(), R.layout.dialog_app_item, null));
        }

        @Override
        public void onBindViewHolder(final AppsListAdapter.ViewHolder holder, final int position) {
            final AppInfo appInfo = mDataHelper.getAppInfoInAllByIndex(position);
            holder.mAppIcon.setImageDrawable(appInfo.appIcon);
            holder.mAppName.setText(appInfo.appName);

            // Both branches set the box, because a recycled holder still carries the previous
            // row's checked state.
            if (mDataHelper.shouldChecked(appInfo.packageName)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the listener permission, a tap only asks for it and leaves the row
                    // and the helper unchanged.
                    if (!NotificationListener.hasPermission(getActivity())) {
                        NotificationListener.requestPermission(getActivity());
                    } else {
                        if (holder.mCheckBox.isChecked()) {
                            holder.mCheckBox.setChecked(false);
                            mDataHelper.removeDialogCheckedApp(appInfo);
                            // Unticking any single row means not all apps are checked any more, so
                            // the select-all box is cleared.
                            if (mAllCheckBox.isChecked()) {
                                mAllCheckBox.setChecked(false);
                            }
                        } else {
                            holder.mCheckBox.setChecked(true);
                            mDataHelper.addDialogCheckedAppInfo(appInfo);
                            // Ticking this row may complete the set, for example the last unticked
                            // app out of five, so the helper is asked whether everything is now
                            // checked.
                            if (mDataHelper.isAllChecked()) {
                                mAllCheckBox.setChecked(true);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataHelper.getAllAppSize();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mAppIcon;
            public TextView mAppName;
            public AppCompatCheckBox mCheckBox;
            public LinearLayout mContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                mAppName = (TextView) itemView.findViewById(R.id.app_name);
                mCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
                mContainer = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
                BasicFontUtil.updateChildViewFont((ViewGroup) itemView);
            }
        }
    }
}
