// Stand-in for the Sina Weibo SDK, not the real SDK: the named parameters of a Weibo request, in
// the order they were added.
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    final Map<String, String> values = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        values.put(key, value);
    }
}
