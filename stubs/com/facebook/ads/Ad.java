// Stand-in for the Audience Network SDK: ads never fill.
package com.facebook.ads;

/** Type handed back to listeners; the stand-in ads carry no state worth exposing. */
public interface Ad {
}
