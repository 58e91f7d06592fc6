/*
 * MaterialDialog's buttons send only POSITIVE and NEGATIVE; it never sends NEUTRAL.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog;

/**
 * The dialog button that was pressed, passed to MaterialDialog.SingleButtonCallback.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
