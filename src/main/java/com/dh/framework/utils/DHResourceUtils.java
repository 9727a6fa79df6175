/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * which returns 0 for an unknown name. Each public getter fixes the type, and getString also
 * resolves the text.
 */
package com.dh.framework.utils;

import android.content.Context;

public class DHResourceUtils {

    private static final String RESOURCE_DRAWABLE = "drawable";
    private static final String RESOURCE_ID = "id";
    private static final String RESOURCE_LAYOUT = "layout";
    private static final String RESOURCE_STRING = "string";
    private static final String RESOURCE_STYLE = "style";

    private static int gerResourcesId(String resourceName, String resourceType, Context context) {
        int resourceID = 0;
        int count = 0;
        if (context != null) {
            // Repeats the lookup up to three times while it returns 0; a null context gives 0 at
            // once.
            while (resourceID == 0 && count < 3) {
                resourceID = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
                count++;
            }
        }
        return resourceID;
    }

    public static int getDrawable(String drawableName, Context context) {
        return gerResourcesId(drawableName, RESOURCE_DRAWABLE, context);
    }

    public static int getId(String idName, Context context) {
        return gerResourcesId(idName, RESOURCE_ID, context);
    }

    public static int getLayout(String layoutName, Context context) {
        return gerResourcesId(layoutName, RESOURCE_LAYOUT, context);
    }

    public static String getString(String strName, Context context) {
        if (context != null) {
            // An unknown name yields id 0, which Resources.getString rejects with
            // Resources.NotFoundException.
            return context.getResources().getString(getStringId(strName, context));
        }
        return "";
    }

    public static int getStringId(String strName, Context context) {
        return gerResourcesId(strName, RESOURCE_STRING, context);
    }

    public static int getStyle(String styleName, Context context) {
        return gerResourcesId(styleName, RESOURCE_STYLE, context);
    }
}
