/*
 * Resolves resource ids by name and type within the app's own package through
 * Resources.getIdentifier. The other getters either fix the type (id, layout, drawable, dimen) or
 * are plain aliases of getIdentifier, and getString also reads the string's text.
 */
package com.galneza.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, so that the SDK needs no R class of its own.
 */
public class ResourceUtils {

    public static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, so
        // callers get 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name, String type) {
        return getIdentifier(context, name, type);
    }

    public static int getResId(Context context, String name, String type) {
        return getIdentifier(context, name, type);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static String getString(Context context, String name) {
        // For an unknown name the id is 0, and Context.getString then throws
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
