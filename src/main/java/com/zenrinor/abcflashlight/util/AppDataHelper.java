package com.zenrinor.abcflashlight.util;

import android.content.Context;

import com.zenrinor.abcflashlight.bean.AppInfo;
import com.zenrinor.abcflashlight.model.FlashlightSettingDao;

import greendao.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps three layers of checked apps: the stored set from the database, a working set, and a
 * dialog copy that only saveDialogData writes back into the working set.
 */
public class AppDataHelper {
    private Context mContext;
    private List<App> mOriginalCheckedApp;
    private List<AppInfo> mCheckedAppInfos;
    private List<AppInfo> mAllAppInfos;
    private Set<String> mOriginalSet;
    private Set<String> mChangeSet;
    private Set<String> mDialogChangeSet;
    private Set<String> mDialogOriginalSet;
    private List<AppInfo> mDialogCheckedApps;

    public AppDataHelper(Context context) {
        mContext = context;
    }

    public void initData() {
        mOriginalCheckedApp = FlashlightSettingDao.getInstance(mContext).getCheckedApps();
        mAllAppInfos = FlashlightUtilities.getAllAppInfos(mContext);
        mCheckedAppInfos = new ArrayList<>();
        mOriginalSet = new HashSet<>();
        // A stored app that is no longer installed goes into mOriginalSet but not into
        // mCheckedAppInfos.
        for (App app : mOriginalCheckedApp) {
            for (AppInfo info : mAllAppInfos) {
                if (app.getPackageName().equals(info.packageName)) {
                    mCheckedAppInfos.add(info);
                    break;
                }
            }
            mOriginalSet.add(app.getPackageName());
        }
        mChangeSet = new HashSet<>(mOriginalSet);

        // Sorting happens after matching, so mCheckedAppInfos keeps database order until
        // getCheckedAppInfo sorts it.
        Collections.sort(mAllAppInfos, new AppComparator());
    }

    public void saveDialogChanged() {
        // The change is a set difference. Original {a,b} and working {b,c} give add {c} and remove
        // {a}. Additions are built from mCheckedAppInfos, while removals reuse the stored App
        // rows.
        HashSet<String> need2remove = new HashSet<String>(mOriginalSet);
        HashSet<String> need2add = new HashSet<String>(mChangeSet);
        need2remove.removeAll(mChangeSet);
        need2add.removeAll(mOriginalSet);
        if (need2add.size() != 0) {
            List<App> appList = new ArrayList<App>();
            for (String key : need2add) {
                for (AppInfo appInfo : mCheckedAppInfos) {
                    if (appInfo.packageName.equals(key)) {
                        App add = new App();
                        add.setAppName(appInfo.appName);
                        add.setPackageName(appInfo.packageName);
                        appList.add(add);
                        break;
                    }
                }
            }
            FlashlightSettingDao.getInstance(mContext).addApps(appList);
        }

        if (need2remove.size() != 0) {
            List<App> appList = new ArrayList<App>();
            for (String key : need2remove) {
                for (App app : mOriginalCheckedApp) {
                    if (app.getPackageName().equals(key)) {
                        appList.add(app);
                        break;
                    }
                }
            }
            FlashlightSettingDao.getInstance(mContext).removeApps(appList);
        }
        // What is saved becomes the original, so saving again (the screen paused twice) writes
        // only later changes.
        mOriginalCheckedApp = FlashlightSettingDao.getInstance(mContext).getCheckedApps();
        mOriginalSet = new HashSet<>(mChangeSet);
    }

    /**
     * Must run before any dialog method, since those fields are null outside a dialog session. The
     * dialog edits copies, so a dismissed dialog leaves the working state unchanged.
     */
    public void initDialogShowData() {
        mDialogChangeSet = new HashSet<>(mChangeSet);
        mDialogOriginalSet = new HashSet<>(mOriginalSet);
        mDialogCheckedApps = new ArrayList<>(mCheckedAppInfos);
    }

    /**
     * After this the dialog fields are null until initDialogShowData runs again.
     */
    public void saveDialogData() {
        mChangeSet = new HashSet<>(mDialogChangeSet);
        mOriginalSet = new HashSet<>(mDialogOriginalSet);
        mCheckedAppInfos = new ArrayList<>(mDialogCheckedApps);
        mDialogOriginalSet.clear();
        mDialogChangeSet.clear();
        mDialogCheckedApps.clear();
        mDialogOriginalSet = null;
        mDialogChangeSet = null;
        mDialogCheckedApps = null;
    }

    public void checkedAll() {
        // The dialog's original set is kept, so after saving only apps not stored yet count as
        // additions, and stored apps that are no longer installed count as removals.
        mDialogChangeSet.clear();
        mDialogCheckedApps.clear();
        for (AppInfo info : mAllAppInfos) {
            mDialogChangeSet.add(info.packageName);
            mDialogCheckedApps.add(info);
        }
    }

    public void cancelAll() {
        // The original set is kept here, so saving after this removes every stored app.
        mDialogChangeSet.clear();
        mDialogCheckedApps.clear();
    }

    public void addCheckedAppInfo(AppInfo app) {
        mCheckedAppInfos.add(app);
        mChangeSet.add(app.packageName);
    }

    public void addDialogCheckedAppInfo(AppInfo appInfo) {
        mDialogCheckedApps.add(appInfo);
        mDialogChangeSet.add(appInfo.packageName);
    }

    public void removeCheckedApp(AppInfo app) {
        mCheckedAppInfos.remove(app);
        mChangeSet.remove(app.packageName);
    }

    public void removeDialogCheckedApp(AppInfo appInfo) {
        mDialogCheckedApps.remove(appInfo);
        mDialogChangeSet.remove(appInfo.packageName);
    }

    public int getAllAppSize() {
        return mAllAppInfos.size();
    }

    public List<AppInfo> getCheckedAppInfo() {
        // Sorts in place, then returns a copy so callers cannot change the internal list.
        Collections.sort(mCheckedAppInfos, new AppComparator());
        return new ArrayList<>(mCheckedAppInfos);
    }

    public AppInfo getAppInfoInAllByIndex(int i) {
        return mAllAppInfos.get(i);
    }

    /**
     * Compares counts only, not which apps are checked.
     */
    public boolean isAllChecked() {
        return mAllAppInfos.size() == mDialogCheckedApps.size();
    }

    public boolean shouldChecked(String packageName) {
        return mDialogChangeSet.contains(packageName);
    }

    static class AppComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            // Ordering is case-sensitive, so "Zoom" sorts before "alarm". A null appName throws.
            return lhs.appName.compareTo(rhs.appName);
        }
    }

}
