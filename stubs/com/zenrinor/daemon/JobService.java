/*
 * Stand-in for JobService of com.zenrinor.daemon, the maker's keep-alive library, which no
 * registry serves. Only the members the app calls are written here. The class is the platform job
 * itself and must be declared in the manifest with android.permission.BIND_JOB_SERVICE.
 */
package com.zenrinor.daemon;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.List;

public class JobService extends android.app.job.JobService {

    private static final String TAG = "DaemonJobService";
    private static final int JOB_ID = 0x2002;
    private static final long PERIOD = 15 * 60 * 1000L;
    private static final String EXTRA_SERVICE_CLASS = "service_class";

    /**
     * Schedules a periodic job that starts the calling service again whenever it is not running.
     * The context must be that service itself: its class name is what the job restarts.
     */
    public static void start(Context context) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_SERVICE_CLASS, context.getClass().getName());
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(PERIOD)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String serviceClass = params.getExtras().getString(EXTRA_SERVICE_CLASS);
        Log.d(TAG, "onStartJob: " + serviceClass);
        if (!isServiceRunning(serviceClass)) {
            // The restarted service puts itself in the foreground in onCreate, so from Android O
            // on it is started as a foreground service, which a background job may do.
            Intent intent = new Intent();
            intent.setClassName(this, serviceClass);
            ContextCompat.startForegroundService(this, intent);
        }
        // The work is done here; nothing keeps running after return.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private boolean isServiceRunning(String serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            if (serviceClass.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
