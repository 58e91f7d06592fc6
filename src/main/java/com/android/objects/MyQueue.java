/*
 * A plain mutable record; nothing here checks share_type against the listed values.
 */
package com.android.objects;

/**
 * One pending download: the image, what to do with it once saved (0 only reports the download,
 * 1 set as, 2 app chooser, 3 WhatsApp, 4 Instagram, 5 return the path) and its row position.
 */
public class MyQueue {
    public ImageData photo;
    public int share_type;
    public int position;

    public MyQueue() {
    }
}
