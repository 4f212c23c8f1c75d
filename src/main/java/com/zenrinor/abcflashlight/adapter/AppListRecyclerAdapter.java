/*
 * Shows a list of apps, each row with an icon, a name and a delete button. A delete removes the
 * row's app from the list, reports the new size to the listener, redraws the list and has the
 * AppDataHelper drop the app from its checked set. refreshData reloads the whole list from that
 * helper. setDataHelper and setOnItemRemovedListener must be called before a delete click or
 * refreshData, because both use these fields without a null check.
 */
package com.zenrinor.abcflashlight.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.abcflashlight.R;
import com.zenrinor.abcflashlight.bean.AppInfo;
import com.zenrinor.abcflashlight.util.AppDataHelper;
import com.zenrinor.abcflashlight.util.BasicFontUtil;

import java.util.List;

public class AppListRecyclerAdapter extends RecyclerView.Adapter<AppListRecyclerAdapter.AppItemHolder> {
    private Context mContext;
    private List<AppInfo> mAppInfos;
    private OnItemRemovedListener mOnItemRemovedListener;
    private AppDataHelper dataHelper;

    public AppListRecyclerAdapter(Context context, List<AppInfo> appInfos) {
        mContext = context;
        mAppInfos = appInfos;
    }

    @Override
    public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row's own layout parameters are not taken from the
        // RecyclerView.
        return new AppItemHolder(View.inflate(mContext, R.layout.app_item, null));
    }

    @Override
    public void onBindViewHolder(AppItemHolder holder, final int position) {
        final AppInfo appInfo = mAppInfos.get(position);
        holder.mAppIcon.setImageDrawable(appInfo.appIcon);
        holder.mAppName.setText(appInfo.appName);
        // position is the one captured when the row was bound; notifyDataSetChanged rebinds every
        // row so later clicks get fresh positions.
        holder.mImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppInfos.remove(position);
                mOnItemRemovedListener.onItemRemoved(mAppInfos.size());
                notifyDataSetChanged();
                dataHelper.removeCheckedApp(appInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAppInfos == null ? 0 : mAppInfos.size();
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        mOnItemRemovedListener = onItemRemovedListener;
    }

    public void setDataHelper(AppDataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }

    /**
     * Replaces the list reference instead of changing the list passed to the constructor.
     */
    public void refreshData() {
        mAppInfos = dataHelper.getCheckedAppInfo();
        notifyDataSetChanged();
    }

    public class AppItemHolder extends RecyclerView.ViewHolder {
        public ImageView mAppIcon;
        public TextView mAppName;
        public ImageView mImgDelete;

        public AppItemHolder(View itemView) {
            super(itemView);
            mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            mAppName = (TextView) itemView.findViewById(R.id.app_name);
            mImgDelete = (ImageView) itemView.findViewById(R.id.img_delete);
            BasicFontUtil.updateChildViewFont((ViewGroup) itemView);
        }
    }

    public interface OnItemRemovedListener {
        public void onItemRemoved(int size);
    }
}
