/*
 * Shows a read-only list of apps, each row with an icon and a name, using the same row layout as
 * AppListRecyclerAdapter but binding no delete button and offering no listener or refresh.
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

import java.util.List;

public class SmsListRecyclerAdapter extends RecyclerView.Adapter<SmsListRecyclerAdapter.AppItemHolder> {
    private Context mContext;
    private List<AppInfo> mAppInfos;

    public SmsListRecyclerAdapter(Context context, List<AppInfo> appInfos) {
        mContext = context;
        mAppInfos = appInfos;
    }

    @Override
    public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, as in the other adapters.
        return new AppItemHolder(View.inflate(mContext, R.layout.app_item, null));
    }

    @Override
    public void onBindViewHolder(AppItemHolder holder, int position) {
        holder.mAppIcon.setImageDrawable(mAppInfos.get(position).appIcon);
        holder.mAppName.setText(mAppInfos.get(position).appName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mAppInfos == null ? 0 : mAppInfos.size();
    }

    public class AppItemHolder extends RecyclerView.ViewHolder {
        public ImageView mAppIcon;
        public TextView mAppName;

        public AppItemHolder(View itemView) {
            super(itemView);
            mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            mAppName = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
