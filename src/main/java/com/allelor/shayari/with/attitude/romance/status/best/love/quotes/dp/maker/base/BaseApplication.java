package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.base;

import android.app.Application;

/**
 * The application class that MyApplication builds on.
 */
public class BaseApplication extends Application {
}
