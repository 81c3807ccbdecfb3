/*
 * Two object identifier constants that differ only in the second-to-last arc, 13 versus 14.
 */
package oids;

import t0.p_2;

public interface ObjectIds {
   p_2 firstOid = new p_2("0.4.0.127.0.15.1.1.13.0");
   p_2 secondOid = new p_2("0.4.0.127.0.15.1.1.14.0");
}
