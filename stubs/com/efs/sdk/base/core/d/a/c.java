// Stand-in for the EFS base library (not served by any registry): its config singleton, with only
// the fields the project's interceptor f reads.
package com.efs.sdk.base.core.d.a;

import java.util.Random;

public class c {

    private static final c INSTANCE = new c();

    public static Random a_4 = new Random();

    public b d_2 = new b();

    public static c a() {
        return INSTANCE;
    }
}
