// Stand-in for the Audience Network SDK: ads never fill, so nothing is cached.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
