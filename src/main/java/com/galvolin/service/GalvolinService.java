/*
 * Records app lifecycle statistics in a background service and reports them through the statistic
 * manager. onCreate starts LogThread, a HandlerThread whose callback handles every message.
 * Message 0 opens the lifecycle database and reports the newest stored entry with a user id as the
 * EVENT_NAMES[5] event, then clears the database; it also queues onCreate and onResume reports and
 * starts the heartbeat. Each heartbeat stores a timestamped entry for the active user, which a
 * later start reports the same way. Message 1 sends one queued lifecycle event.
 */
package com.galvolin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import lifecycle.log.LifeCycleItem;
import lifecycle.log.LifeCycleLogDb;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GalvolinService extends Service {
    /**
     * Bound to LogThread's looper in onCreate and set to null in onDestroy; postStats checks it
     * for null, so nothing is queued after destroy.
     */
    protected Handler workerHandler;
    protected LogThread logThread;
    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes; Timer.schedule with a period keeps a fixed delay
     * between runs, not a fixed rate.
     */
    protected long heartbeatIntervalMs = 1000 * 60 * 5;
    protected Object lock = new Object();
    /**
     * Opened on the worker thread by message 0; heartbeat inserts also run there, and only after
     * it has been opened.
     */
    protected LifeCycleLogDb statStorage;
    protected final IBinder binder = new LocalBinder();
    /**
     * Null until the first startHeartbeat, which uses it as a run-once guard; cancelled in
     * onDestroy.
     */
    protected Timer timer;
    protected TimerTask heartbeatTask;

    /**
     * Indexed by the type argument of postStats, 0 to 5; index 5 names the event sent for the
     * entry left by an earlier run.
     */
    public static final String[] EVENT_NAMES = {"onCreate", "onStart", "onResume", "onPause", "onStop", "onDestory"};

    protected class LogThread extends HandlerThread implements Handler.Callback {

        public LogThread(String name) {
            super(name);
        }

        /**
         * Runs on LogThread; returning false lets the Handler's own handleMessage run too, which
         * does nothing for a plain Handler.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Created here, not in onCreate, so the database opens on the worker thread
                    // rather than the main thread.
                    statStorage = new LifeCycleLogDb(GalvolinService.this);
                    LifeCycleItem latest = statStorage.getLatest();
                    if (latest != null) {
                        // Only an entry with a non-empty user id is reported; one written with no
                        // active user, stored as "", is neither reported nor cleared.
                        if (latest.getValue("user_id") != null && !latest.getValue("user_id").equals("")) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("timestamp", "" + latest.getTimestampSeconds());
                            data.put("user_id", latest.getValue("user_id"));
                            GalvolinController.getInstance().getStatisticManager().sendEvent("lifecycle", EVENT_NAMES[5], data);
                            Debug.d("StatService", "LogThread handleMessage msg = x" + latest.getTimeString() + "," + latest.getTimestamp());
                            // Clearing after the send keeps the same entry from being reported
                            // again on the next start.
                            statStorage.clearAll();
                        }
                    }
                    // Both calls only queue message 1 on this same looper, so the sends happen
                    // after this case returns; with no active user, they queue nothing.
                    postStats(0);
                    postStats(2);
                    // Started after statStorage exists, so each heartbeat insert finds the
                    // database open.
                    startHeartbeat();
                    break;
                }
                case 1: {
                    Bundle data = msg.getData();
                    // The item arrives serialized in the Bundle under the key item, as postStats
                    // puts it there.
                    LifeCycleItem item = (LifeCycleItem) data.getSerializable("item");
                    HashMap<String, String> kv = new HashMap<>();
                    kv.put("timestamp", "" + item.getTimestampSeconds());
                    kv.put("user_id", item.getValue("user_id"));
                    Debug.d("StatService", "LogThread handleMessage msg = 1 , type " + item.getType());
                    GalvolinController.getInstance().getStatisticManager().sendEvent("lifecycle", item.getType(), kv);
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Returns true only on the first call; later calls find the timer set and return false without
     * scheduling a second task.
     */
    public boolean startHeartbeat() {
        if (timer == null) {
            timer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId());
                    // Captured on the Timer thread at the tick, so the stored time is the tick's
                    // time even if the worker queue is busy.
                    final long startTime = System.currentTimeMillis();
                    // Hands the write to the worker thread, so statStorage inserts happen on
                    // LogThread and not on the Timer thread.
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LifeCycleItem item = new LifeCycleItem("hearbeat",startTime);
                            User user = GalvolinController.getInstance().getUserSession().getActiveUser();
                            // With no active user, the id is stored empty, and message 0 later
                            // skips such an entry.
                            item.putValue("user_id",user == null ? "" : user.getUserId());
                            statStorage.insert(item);
                            Debug.d("StatService", "task excute , thread = " + Thread.currentThread().getId() + " , blog.write");
                        }
                    });
                }
            };
            // A delay of 0 runs the first tick at once; after that, one runs every
            // heartbeatIntervalMs.
            timer.schedule(heartbeatTask, 0, heartbeatIntervalMs);
            return true;
        }
        return false;
    }

    /**
     * The empty binder returned by onBind; it offers clients no methods.
     */
    public class LocalBinder extends Binder {
    }

    protected boolean postStats(int type) {
        // Runs before the checks, so a type outside 0 to 5 throws ArrayIndexOutOfBoundsException
        // even when nothing would be queued.
        Debug.d("StatService", "LogThread postStats status = " + EVENT_NAMES[type]);
        if (workerHandler != null) {
            LifeCycleItem item = null;
            User user = GalvolinController.getInstance().getUserSession().getActiveUser();
            // With no active user, no report is queued and the method returns false.
            if (user != null) {
                item = new LifeCycleItem(EVENT_NAMES[type]);
                item.putValue("user_id", user.getUserId());
                Bundle data = new Bundle();
                data.putSerializable("item", item);
                Message msg = new Message();
                msg.what = 1;
                msg.setData(data);
                workerHandler.sendMessage(msg);
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.d("StatService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logThread = new LogThread("LOG_THREAD");
        logThread.start();
        // Passing logThread as the Callback routes every message to LogThread.handleMessage on the
        // new thread.
        workerHandler = new Handler(logThread.getLooper(), logThread);

        Message msg = new Message();
        msg.what = 0;
        // Message 0 runs the database setup and the first reports on the worker thread.
        workerHandler.sendMessage(msg);

        Debug.i("StatService", "onCreate");
    }

    @Override
    public void onDestroy() {
        Debug.i("StatService", "onDestroy");
        // Cancelled first, so no further ticks post heartbeat writes.
        if (timer != null) {
            timer.cancel();
        }
        // Quitting the looper discards messages still queued, so pending reports are not sent.
        this.workerHandler.getLooper().quit();
        if (statStorage != null) {
            statStorage.close();
        }
        // Set to null so that a later postStats returns false instead of posting.
        this.workerHandler = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Debug.d("StatService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.d("StatService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        Debug.d("StatService", "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug.d("StatService", "onUnbind");
        return super.onUnbind(intent);
    }
}
