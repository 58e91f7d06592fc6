/*
 * Shows the app's dialogs and toasts on a given Activity, each dialog built with MaterialDialog.
 * Any exception, at build time or in a button callback, goes to Logger.logException instead of
 * propagating. Every button handler dismisses first, then may finish the activity or start a
 * settings, browser or store screen. checkAppUpdate is the one stateful path: it loads a cached
 * response, stored as a string under last_responce_data, into updateMode and updateUrl. Its
 * buttons read those fields when clicked, so values from an earlier call on the same instance
 * carry over when the cache is later empty or unsuccessful.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.prompts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.android.objects.ResponseApp;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.dialog.MaterialDialog;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AppPrompts {

    /**
     * Update mode from the cached response; 2 makes both update buttons set RESULT_OK and finish
     * the activity, while 0 or any other value leaves it open.
     */
    private int updateMode = 0;
    /**
     * Link opened by the update button; null or empty falls back to the app's own store page via
     * AppUtils.openPlayStore.
     */
    private String updateUrl = null;

    /**
     * The third flag goes to cancelable(), so false forces the user to press OK. The fourth flag
     * finishes the activity once OK is pressed.
     */
    public void showMessageDialog(Activity activity, String message, boolean cancelOnTouchOutside, boolean finishActivityOnDialogWhenOkClick) {
        try {
            new MaterialDialog
                    .Builder(activity)
                    .content(message)
                    .cancelable(cancelOnTouchOutside)
                    .positiveText(R.string.btn_ok)
                    .positiveColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                    .onPositive((dialog, which) -> {
                        try {
                            dialog.dismiss();
                            if (finishActivityOnDialogWhenOkClick) {
                                activity.finish();
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Explains the read/write permission with the app name filled into the message's format slot.
     * It is not cancelable, so the user must choose. Allow opens this app's system details page
     * and tags the launch with RequestCodes.APP_SETTINGS so the activity can recognise the return
     * in onActivityResult. Deny only closes the dialog.
     */
    public void showPermissionDialog(Activity activity) {

        try {
            new MaterialDialog
                    .Builder(activity)
                    .content(String.format(
                            activity.getString(R.string.message_read_write_permission),
                            activity.getString(R.string.app_name)))
                    .cancelable(false)
                    .positiveText(R.string.btn_allow)
                    .positiveColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                    .negativeText(R.string.btn_deny)
                    .negativeColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    .onPositive((dialog, which) -> {
                        try {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the details screen show this app rather than a
                            // list of apps.
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, RequestCodes.APP_SETTINGS);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    })
                    .onNegative((dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A short toast; any exception from creating or showing it is logged rather than thrown.
     */
    public void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Not cancelable. Settings opens the general system settings with request code 222, which the
     * calling activity receives in onActivityResult. Cancel finishes the activity only when
     * finishActivityOnCancel is set.
     */
    public void showSettingsDialog(Activity activity, String title, String message, boolean finishActivityOnCancel) {
        try {
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .titleColor(ContextCompat.getColor(activity, R.color.colorAccent))
                    .content(message)
                    .cancelable(false)
                    .positiveText(R.string.btn_settings)
                    .positiveColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                    .negativeText(R.string.btn_cancel)
                    .negativeColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    .onPositive((dialog, which) -> {
                        try {
                            dialog.dismiss();
                            activity.startActivityForResult(new Intent(
                                    android.provider.Settings.ACTION_SETTINGS), 222);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    })
                    .onNegative((dialog, which) -> {
                        try {
                            dialog.dismiss();
                            if (finishActivityOnCancel) {
                                activity.finish();
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void checkAppUpdate(Activity activity) {
        try {
            // The empty default means nothing is cached, which skips parsing and leaves both
            // fields as they were.
            String jsonData = AppUtils.readString(activity, "last_responce_data", "");
            if (jsonData != null && jsonData.length() > 0) {
                // The anonymous TypeToken subclass captures ResponseApp as a runtime Type for the
                // parser.
                Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp response = new JsonParser().fromJson(jsonData, type);
                if (response != null) {
                    // Fields change only on statuscode 1; any other status keeps earlier values.
                    if (response.statuscode == 1) {
                        updateMode = response.update_app;
                        updateUrl = response.update_url;
                    }
                }
            }

            // The dialog is shown whether or not a response was found. On a fresh instance with no
            // cached success, Update opens the store page and neither button closes the activity.
            new MaterialDialog.Builder(activity)
                    .title(R.string.title_app_update)
                    .titleColor(ContextCompat.getColor(activity, R.color.colorAccent))
                    .content(R.string.message_app_update)
                    .cancelable(false)
                    .positiveText(R.string.btn_update)
                    .positiveColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                    .negativeText(R.string.btn_cancel)
                    .negativeColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    .onPositive((dialog, which) -> {
                        try {
                            dialog.dismiss();
                            if (updateUrl != null && updateUrl.length() > 0) {
                                // This inner catch stops a failed link launch, such as no app
                                // handling the URL, from skipping the updateMode check below.
                                try {
                                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)), 108);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            } else {
                                AppUtils.openPlayStore(activity, activity.getPackageName());
                            }
                            // update mode 2 closes the calling screen
                            if (updateMode == 2) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }).onNegative((dialog, which) -> {
                // Cancel in mode 2 also finishes with RESULT_OK, so the caller gets the same
                // result code for Cancel as for Update.
                try {
                    dialog.dismiss();
                    if (updateMode == 2) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }).build().show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
