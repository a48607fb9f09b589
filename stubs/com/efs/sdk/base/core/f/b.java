// Stand-in for the EFS base library (not served by any registry): a log record.
package com.efs.sdk.base.core.f;

public class b {
    public a a = new a();
}
