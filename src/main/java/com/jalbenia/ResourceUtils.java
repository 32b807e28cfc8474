/*
 * Resolves an ImageRequest to the Resources that hold its image and to the numeric id inside them.
 * Both methods treat a nonzero id, or a missing Uri, as a resource of this app. Otherwise they
 * read the android.resource Uri, taking its authority as the package and its path as the resource.
 */
package com.jalbenia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.List;

final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The app's own Resources for an id or a Uri naming this app; another package's otherwise.
     */
    static Resources getResources(Context context, ImageRequest request) throws FileNotFoundException {
        if (request.resourceId != 0 || request.uri == null) {
            return context.getResources();
        }
        String pkg = request.uri.getAuthority();
        if (pkg == null) {
            throw new FileNotFoundException("No package given in " + request.uri);
        }
        // This app's own package skips the PackageManager lookup.
        if (pkg.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("Unknown package " + pkg + " in " + request.uri);
        }
    }

    /**
     * The id given, or the one the Uri names by type/name or as a number.
     */
    static int getResourceId(Resources res, ImageRequest request) throws FileNotFoundException {
        if (request.resourceId != 0 || request.uri == null) {
            return request.resourceId;
        }
        List<String> segments = request.uri.getPathSegments();
        int id = 0;
        if (segments.size() == 1) {
            try {
                id = Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                id = 0;
            }
        } else if (segments.size() == 2) {
            // Two segments are type then name, looked up in the Uri's package: drawable/icon
            // becomes getIdentifier("icon", "drawable", pkg), which returns 0 when no such
            // resource exists.
            id = res.getIdentifier(segments.get(1), segments.get(0), request.uri.getAuthority());
        }
        // Any other segment count also reaches this point with id 0.
        if (id == 0) {
            throw new FileNotFoundException("No resource found for " + request.uri);
        }
        return id;
    }
}
