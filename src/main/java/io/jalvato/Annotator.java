/*
 * Reads the activities declared in the app's own package, loads each class by name and registers
 * every path in its DeepLink annotation with the shared Router. Any exception ends the whole scan
 * and is logged, so activities after the failing one stay unregistered.
 */
package io.jalvato;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import io.jalvato.annotation.DeepLink;
import io.jalvato.routing.Router;

class Annotator {
    public static void scanAndRegister(Context context) {
        Router router = Router.getInstance();

        try {
            ActivityInfo[] activities = context.
                    getPackageManager().
                    getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities;

            for (ActivityInfo activityInfo : activities) {
                Class activityClass = Class.forName(activityInfo.name);
                DeepLink annotation = (DeepLink)activityClass.getAnnotation(DeepLink.class);
                // Activities without the annotation are skipped, and an activity listing several
                // paths is registered once for each path.
                if (annotation != null && annotation.value() != null) {
                    for (String path : annotation.value()) {
                        router.register(path, activityClass);
                        Logger.d("Found @DeepLink activity : %s => %s", path, activityClass.getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Failed to register an activity.", e);
        }
    }
}
