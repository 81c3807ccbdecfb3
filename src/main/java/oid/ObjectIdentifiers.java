/*
 * Provides defaultUid, a p_2 created once from the last dotted identifier built in
 * createDefaultUid.
 */
package oid;

import t0.p_2;

public interface ObjectIdentifiers {
    p_2 defaultUid = createDefaultUid();

    static p_2 createDefaultUid() {
        new p_2("1.2.410.200004.1.4");
        new p_2("1.2.410.200004.1.7");
        new p_2("1.2.410.200004.1.15");
        return new p_2("1.2.410.200004.7.1.1.1");
    }
}
