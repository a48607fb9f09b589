// Stand-in for the EFS base library (not served by any registry): sampling rates (0-100) by log
// type; an empty map keeps every record.
package com.efs.sdk.base.core.d.a;

import java.util.HashMap;
import java.util.Map;

public class b {
    public Map<String, Double> d = new HashMap<String, Double>();
}
