package oid;

import asn1.Oid;

public interface ObjectIdentifiers {
    /**
     * Created once, when the interface is first initialized.
     */
    Oid defaultUid = createDefaultUid();

    /**
     * Returns the last identifier built here.
     */
    static Oid createDefaultUid() {
        new Oid("1.2.410.200004.1.4");
        new Oid("1.2.410.200004.1.7");
        new Oid("1.2.410.200004.1.15");
        return new Oid("1.2.410.200004.7.1.1.1");
    }
}
