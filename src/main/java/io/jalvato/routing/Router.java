/*
 * Maps a deep-link path to its @DeepLink activity class through one lazily created shared
 * instance; register fills the map and find reads it.
 */
package io.jalvato.routing;

import java.util.HashMap;
import java.util.Map;

/**
 * The @DeepLink activities by path.
 */
public class Router {

    private static Router instance;

    private final Map<String, Class> routes = new HashMap<>();

    public static Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }
        return instance;
    }

    public void register(String path, Class activity) {
        // A second registration of the same path replaces the first.
        routes.put(path, activity);
    }

    public Class find(String path) {
        return routes.get(path);
    }
}
