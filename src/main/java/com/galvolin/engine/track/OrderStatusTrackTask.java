/*
 * Represents one scheduled status check for an order as a DelayQueue element. It fixes an absolute
 * due time in epoch milliseconds at construction, reports the remaining delay against the current
 * clock, and orders tasks by due time. The counter records which check attempt this is.
 */
package com.galvolin.engine.track;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class OrderStatusTrackTask implements Delayed {
    protected int counter;
    protected String orderId ;
    /**时间 单位毫秒 */
    private final long time;

    public OrderStatusTrackTask(final String orderId,final int counter,long delay, TimeUnit unit){
        this.counter = counter;
        this.orderId = orderId;
        // A zero or negative delay makes the task due at once.
        this.time =  System.currentTimeMillis()+(delay > 0 ? unit.toMillis(delay):0);
    }


    public int getCounter() {
        return counter;
    }

    @Override
    public int compareTo(Delayed delayed) {
        OrderStatusTrackTask task = (OrderStatusTrackTask) delayed;
        if (this.time-task.time == 0L) {
            return 0;
        }
        return this.time-task.time>0L?1:-1;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public String getOrderId() {
        return orderId;
    }



    @Override
    public String toString() {
        return "OrderStatusTrackTask{" +
                "orderId='" + orderId + '\'' +
                ", counter=" + counter +
                ", time=" + time +
                '}';
    }
}
