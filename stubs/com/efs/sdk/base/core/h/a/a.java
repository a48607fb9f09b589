// Stand-in for the EFS base library (not served by any registry): one link of its log interceptor
// chain, with only what the project's interceptor f calls.
package com.efs.sdk.base.core.h.a;

import com.efs.sdk.base.core.f.b;

public abstract class a {

    /** The link that b(data) hands a record on to; null ends the chain. */
    public a next;

    public abstract void a(b data);

    protected void b(b data) {
        if (next != null) {
            next.a(data);
        }
    }
}
