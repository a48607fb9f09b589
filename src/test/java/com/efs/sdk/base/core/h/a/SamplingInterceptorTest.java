/*
 * f is given a recording next link and fed one record per type. It is expected to pass a record on
 * to next.a unless the shared rate map reached through c.a() holds rate 0 for that record's type:
 * crash is set to 0, pageview has no entry. The finally removes the crash entry because that map
 * is static state that outlives the test.
 */
package com.efs.sdk.base.core.h.a;

import static org.junit.Assert.assertEquals;

import com.efs.sdk.base.core.d.a.c;
import com.efs.sdk.base.core.f.b;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The sampling interceptor f, chained to a next link as the EFS log library chains it. */
public class SamplingInterceptorTest {

    @Test
    public void aTypeWithRateZeroIsDroppedAndOneWithoutARateIsPassedOn() {
        List<String> passed = new ArrayList<>();
        f sampling = new f();
        sampling.next = new a() {
            @Override
            public void a(b data) {
                passed.add(data.a.a);
            }
        };
        c.a().d_2.d.put("crash", 0.0);
        try {
            for (String type : new String[] {"crash", "pageview"}) {
                b record = new b();
                record.a.a = type;
                sampling.a(record);
            }
        } finally {
            c.a().d_2.d.remove("crash");
        }
        assertEquals(List.of("pageview"), passed);
    }
}
