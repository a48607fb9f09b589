/*
 * Forwards tracking events to Tracker instances built by reflection, and polls a finished order's
 * payment status on a background thread. A FINISH_ORDER event queues a delayed check, and
 * DelayQueueThread takes each due task and calls requestOrderCheck. That call either reports a
 * PURCHASE event or re-queues the order with a longer delay, for at most three checks. The queue
 * and thread exist only if init created at least one tracker.
 */
package com.galvolin.engine.track;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CheckOrderRequest;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TrackManagerImpl implements TrackManager {
    public static final TimeUnit DEFAULT_DELAY_QUEUE_TIME_UNIT = TimeUnit.SECONDS;
    private final List<Tracker> trackerList = new ArrayList<Tracker>();

    private DelayQueue<OrderStatusTrackTask> delayQueue;
    private DelayQueueThread delayQueueThread;

    /**
     * Maps an attempt number to a delay in seconds: 2 gives 120, 3 gives 300, and any other value
     * gives 60.
     */
    private long getDelayTime(int counter){
        long sec = 60;
        if(counter == 2)sec = 120;
        if(counter == 3)sec = 300;
        return sec;
    }

    private void putOrderStatusCheckTask(final String orderId, final int counter, final long delaySec){
        // The queue stays null unless init loaded a tracker, so without trackers no check is ever
        // queued.
        if(delayQueue != null){
            OrderStatusTrackTask task = new OrderStatusTrackTask(orderId,counter,delaySec,DEFAULT_DELAY_QUEUE_TIME_UNIT);
            delayQueue.put(task);
        }

    }

    private void requestOrderCheck(final OrderStatusTrackTask task) {
        new CheckOrderRequest(task.getOrderId(),null){

            @Override
            protected void onCheckOrderSuccess(JSONObject responseJSON) {
                String statusCode = responseJSON.optString("status");
                // Only status "100" or "1000" leads to a PURCHASE event built from the response
                // fields and sent to every tracker; that event name does not queue another check.
                if(statusCode.equals("100") || statusCode.equals("1000")){
                    Debug.i("Order "+task.getOrderId()+" finished Payment .");
                    TrackEvent trackEvent = new TrackEvent("PURCHASE")
                            .setExtraParams("amount",responseJSON.optString("amount"))
                            .setExtraParams("product_id",responseJSON.optString("product_id"))
                            .setExtraParams("product_name",responseJSON.optString("product_name"))
                            .setExtraParams("product_description",responseJSON.optString("product_description"));
                    TrackManagerImpl.this.trackEvent(trackEvent);
                }else{
                    Debug.i("Order "+task.getOrderId()+" not finished .");
                    int counter = task.getCounter()+1;
                    // Checks run at 60, 120 and 300 seconds; after the third unpaid result the
                    // counter reaches 4 and nothing more is queued.
                    if(counter <= 3){
                        putOrderStatusCheckTask(
                                task.getOrderId(),
                                counter,
                                getDelayTime(counter)
                        );
                    }
                }

            }

            // A failed request is only logged and not re-queued, so tracking of that order stops
            // here.
            @Override
            protected void onCheckOrderFailed(int errorCode, String errorMessage) {
                //失败
                Debug.e("Order "+task.getOrderId()+" checked failed "+errorCode+"  , msg : "+errorMessage);
            }
        }.connect();
    }


    @Override
    public void init(GalvolinRunConfig runConfig) {
        for (TrackerConfig config : runConfig.getTrackerList()) {
            initThirdPlatform(config);
        }
        // The worker thread starts only when at least one tracker loaded, and release checks for
        // its absence.
        if(trackerList.size() > 0){
            delayQueue = new DelayQueue<OrderStatusTrackTask>();
            delayQueueThread = new DelayQueueThread();
            delayQueueThread.start();
        }

    }


    public  void initThirdPlatform(TrackerConfig config){
        try {
            // The class name is com.gavegame.ads.track plus the config name plus "Tracker", and
            // the class needs a single-Map constructor; any failure aborts init.
            Class<?> clazz = Class.forName("com.gavegame.ads.track."+config.getName()+"Tracker");
            Class[] parameterTypes = {Map.class};
            Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
            Tracker newTracker = (Tracker) constructor.newInstance(config.getParams());
            trackerList.add(newTracker);
        } catch (Exception e) {
            Debug.e(e);
            throw new RuntimeException("Cannot init this Tracker : "+config.getName());
        }

    }


    @Override
    public void release() {
        if(delayQueueThread != null){
            delayQueueThread.shutdown();
        }
    }


    @Override
    public void trackEvent(TrackEvent trackEvent) {
        // The event must carry an "orderId" extra param; the first check is queued as attempt 1,
        // 60 seconds out, before the event reaches the trackers.
        if(trackEvent.getEventName().equals("FINISH_ORDER")){
            String orderId = trackEvent.getExtraParam("orderId");
            putOrderStatusCheckTask(orderId,1,getDelayTime(1));
        }
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(trackEvent);
        }
    }

    private class DelayQueueThread extends Thread{
            /**
             * Interrupts the blocking take in run, then waits up to five seconds for the thread to
             * end.
             */
            protected void shutdown() {
                try {
                    interrupt();
                    join(5000);
                } catch (InterruptedException e) {
                    Debug.w("TrackManagerImpl-DelayQueue", "Interrupted Exception");
                    Debug.w(e);

                }
            }
            @Override
            public void run() {
                while(true){

                    try {
                        // Blocks until the earliest task is due; an interrupt is the only way out
                        // of this loop.
                        OrderStatusTrackTask task = delayQueue.take();
                        Debug.e("DelayQueue take Element , Order is "+task.getOrderId());
                        requestOrderCheck(task);
                    } catch (InterruptedException e) {
                        Debug.e(e);
                        break;
                    }
                }
            }
        }

}
