/*
 * Builds endpoint URLs, image URLs and form parameters for the loopj HTTP client, taking every
 * path and parameter name from AppStrings. Each URL method joins the base from getEncodedValue01
 * with one suffix. Each parameter builder fills a RequestParams with decoded key names, and with
 * values from its arguments, the Context, AppUtils or the application object. Nothing is cached:
 * every call creates an AppStrings and decodes afresh, so a change to the server.base.url property
 * shows up in the next URL built.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.alnerel.tattoodesigns.MyApplication;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.R;
import com.loopj.android.http.RequestParams;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.RequestCodes;

import java.util.ArrayList;

public class RequestBuilder {
    /**
     * This is plain concatenation, and no separator is inserted. Any slash between base and path
     * has to come from the decoded suffix itself.
     */
    public static String getAppDataUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue02();
        return baseUrl + path;
    }

    public static String getCategoryUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue03();
        return baseUrl + path;
    }

    /**
     * Lets callers append a path known only at runtime, again with no separator inserted. A null
     * suffix yields the base followed by the text "null".
     */
    public static String prefixBaseUrl(String suffix) {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        return baseUrl + suffix;
    }

    public static String getTagUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue04();
        return baseUrl + path;
    }

    public static String getShareUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue05();
        return baseUrl + path;
    }

    public static String getSearchUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue06();
        return baseUrl + path;
    }

    private static String getImageBasePath() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue07();
        return baseUrl + path;
    }

    /**
     * Reads the same table 07 suffix as getImageBasePath, so both methods return identical
     * strings.
     */
    private static String getThumbBasePath() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue07();
        return baseUrl + path;
    }

    public static String getDirectoryUrl() {
        AppStrings appStrings = new AppStrings();
        String baseUrl = appStrings.getEncodedValue01();
        String path = appStrings.getEncodedValue08();
        return baseUrl + path;
    }

    public static RequestParams buildAppParams(Context context) {
        AppStrings appStrings = new AppStrings();
        // Stays empty if reading the app name fails; the label parameter is still sent either way.
        // For example, a name "Quotes" and a package "a.b" give "Quotes(a.b)".
        String appLabel = "";
        try {
            appLabel = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams requestParams = new RequestParams();
        // The fixed value 256 is sent under the getEncodedValue25 key on every call.
        requestParams.add(appStrings.getEncodedValue25(),
                "256");
        requestParams.add(appStrings.getEncodedValue26(), appLabel);
        requestParams.add(appStrings.getEncodedValue27(), AppUtils.getAppInfo(context));
        requestParams.add(appStrings.getEncodedValue30(), AppUtils.getDeviceInfo(context));
        // A fixed store label is sent; it is not read from the device.
        requestParams.add(appStrings.getEncodedValue28(), "Google Play Store");
        requestParams.add(appStrings.getEncodedValue29(), AppUtils.getInstallInfo(context));
        // If readString ever returned null, this concatenation would send the text "null" rather
        // than an empty value.
        requestParams.add(appStrings.getEncodedValue31(), "" + AppUtils.readString(context, RequestCodes.KEY_FCM_TOKEN, ""));
        return requestParams;
    }


    public static RequestParams buildShayariParams(Context context, String firstValue, String secondValue) {
        AppStrings appStrings = new AppStrings();
        String shayariIds = "";
        try {
            // Copies the application's current image list. Any failure here is logged and leaves
            // shayariIds empty, so the request is still built. Such failures include an
            // application object that is not MyApplication, or a null list making addAll throw.
            ArrayList<ImageData> imageDatas = new ArrayList<>();
            MyApplication application = (MyApplication) context.getApplicationContext();
            imageDatas.clear();
            imageDatas.addAll(application.getImageData());
            shayariIds = AppUtils.joinImageIds(imageDatas);
        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        // firstValue goes under the getEncodedValue15 key and secondValue under the
        // getEncodedValue18 key. Key 16 carries the decoded value of getEncodedValue21, and key 17
        // carries a fixed 20.
        params.add(appStrings.getEncodedValue15(), firstValue);
        params.add(appStrings.getEncodedValue16(), appStrings.getEncodedValue21());
        params.add(appStrings.getEncodedValue17(), String.valueOf(20));
        params.add(appStrings.getEncodedValue18(), secondValue);
        params.add(appStrings.getEncodedValue19(), appStrings.getEncodedValue22());
        // Sends the joined IDs of items the application already holds; this may be an empty
        // string.
        params.add(appStrings.getEncodedValue20(), "" + shayariIds);
        return params;
    }

    public static String buildResizedImageUrl(ImageData data, int size) {
        // For example, size 200, name "my pic" and hash "ab" append "/200x200/my pic/ab.jpg" to
        // the base. The replace then turns the space into %20 across the whole string, base
        // included. Other characters are left unescaped.
        String url = getImageBasePath()+"/" + size + "x" + size + "/" + data.name + "/" + data.hash + ".jpg";
        return url.replace(" ", "%20");
    }

    public static String buildImageUrl(ImageData data) {
        // Uses the same layout as buildResizedImageUrl, but takes the item's own width and height.
        // For example, 640 and 480 give "/640x480/".
        String url = getThumbBasePath() + "/" + data.width + "x" + data.height + "/" + data.name + "/" + data.hash + ".jpg";
        return url.replace(" ", "%20");
    }

    /**
     * Mirrors buildShayariParams, but uses the application's ShayariData list with
     * AppUtils.joinStoryIds and leaves out the getEncodedValue16 parameter.
     */
    public static RequestParams buildShayariListParams(Context context, String firstValue, String secondValue) {
        AppStrings appStrings = new AppStrings();
        String shayariIds = "";
        try {
            ArrayList<ShayariData> shayariDatas = new ArrayList<>();
            MyApplication application = (MyApplication) context.getApplicationContext();
            shayariDatas.clear();
            shayariDatas.addAll(application.getShayariData());
            shayariIds = AppUtils.joinStoryIds(shayariDatas);
        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        params.add(appStrings.getEncodedValue15(), firstValue);
        params.add(appStrings.getEncodedValue17(), String.valueOf(20));
        params.add(appStrings.getEncodedValue18(), secondValue);
        params.add(appStrings.getEncodedValue19(), appStrings.getEncodedValue22());
        params.add(appStrings.getEncodedValue20(), "" + shayariIds);
        return params;
    }

    /**
     * Sends value under the getEncodedValue23 key and a fixed 1 under the getEncodedValue24 key.
     * The getEncodedValue17 and getEncodedValue18 keys, which carry 20 and secondValue in the list
     * builders, get -1 here.
     */
    public static RequestParams buildSingleParams(String value) {
        AppStrings appStrings = new AppStrings();
        RequestParams requestParams = new RequestParams();
        requestParams.add(appStrings.getEncodedValue23(), value);
        requestParams.add(appStrings.getEncodedValue24(), "1");
        requestParams.add(appStrings.getEncodedValue17(), "-1");
        requestParams.add(appStrings.getEncodedValue18(), "-1");
        requestParams.add(appStrings.getEncodedValue19(), appStrings.getEncodedValue22());
        return requestParams;
    }
}
