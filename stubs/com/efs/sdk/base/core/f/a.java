// Stand-in for the EFS base library (not served by any registry): a log record's header.
package com.efs.sdk.base.core.f;

public class a {
    /** The log type. */
    public String a;
}
