/*
 * Supplies the role map that the platform tests send through uploadRole.
 */
package com.talvalio.dingdingmao;

import java.util.HashMap;
import java.util.Map;

/** The Platform*Test classes' role. */
abstract class PlatformFixture extends HostFixture {

    /**
     * Only type and level vary; the fixed role id and zone name "一区" are what
     * roleReportMapsDataType looks for in the server's role rows.
     */
    protected static Map<String, Object> role(String type, String level) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("role_id", "r9");
        m.put("role_name", "阿强");
        m.put("level", level);
        m.put("server_id", "s1");
        m.put("server_name", "一区");
        m.put("type", type);
        return m;
    }
}
