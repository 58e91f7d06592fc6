/*
 * Checks, only in debuggable builds, that every class name in DependencyList.CLASS_NAMES can be
 * loaded, logging each result and throwing an unchecked exception if any name is missing.
 * validateDependencies asks isDebuggable first and returns early in release builds.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

public class DependencyValidator {

    public static void validateDependencies(Context context) {
        // Release builds skip the whole check and never throw.
        if (!isDebuggable(context)) {
            Log.e("AN Validation", "Dependency not check");
            return;
        }
        Log.e("AN Validation", "Dependency check");

        String[] dependencies = DependencyList.CLASS_NAMES;
        // Stays true only if every name loads; the loop does not stop early, so all missing
        // classes are logged before the throw.
        boolean result = true;
        for (String dependency : dependencies) {
            try {
                Class.forName(dependency);
                Log.e("AN Validation", "Dependency found ok: " + dependency);
            } catch (ClassNotFoundException e) {
                Log.e("AN Validation", "Dependency not found: " + dependency);
                result = false;
            } catch (Exception e) {
                Log.e("AN Validation", "Dependency Exception validating " + dependency);
                result = false;
            }
        }
        if (!result) {
            // Unchecked, so it reaches the caller without a declared throws clause.
            throw new DependencyException();
        } else {
            Log.d("AN Validation", "Dependency Success");
        }
    }



    private static boolean isDebuggable(Context context) {
        // Below API level 4 the flag is not read and the app counts as debuggable.
        boolean debuggable = true;
        if (Build.VERSION.SDK_INT >= 4)
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }

    /**
     * Private, so outside code can catch it only as a RuntimeException.
     */
    private static class DependencyException extends RuntimeException {
    }

}
