// Stand-in for SimpleCropView's load callback: told on the main thread how a Uri load ended.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    /** The image was decoded and is now shown by the crop view. */
    void onSuccess();

    /** The image could not be opened or decoded; the crop view is left as it was. */
    void onError(Throwable e);
}
