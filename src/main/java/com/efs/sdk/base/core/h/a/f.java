/*
 * Sampling interceptor: looks up the sample rate for the data's type in the shared config, draws a
 * random value, and passes the data on through b only when the draw falls within that percentage.
 */
package com.efs.sdk.base.core.h.a;

import com.efs.sdk.base.core.d.a.c;

/**
 * 采样拦截器
 */
public final class f extends a {
    @Override
    public final void a(com.efs.sdk.base.core.f.b data) {
        c config = c.a();
        String type = data.a.a;
        com.efs.sdk.base.core.d.a.b sampling = config.d_2;
        Double rate;
        double sampleRate;
        if (sampling.d.containsKey(type) && (rate = sampling.d.get(type)) != null) {
            sampleRate = rate;
        } else {
            // types without a configured rate are always kept
            sampleRate = 100.0;
        }
        // A draw of 0.25 scales to 25, so it is kept when the rate is 25 or more and dropped below
        // that.
        if (!(c.a_4.nextDouble() * 100.0 <= sampleRate)) {
            return;
        }
        b(data);
    }
}
