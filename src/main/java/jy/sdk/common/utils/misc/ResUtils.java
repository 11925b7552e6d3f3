/*
 * Resolves resource ids by name and type in the app's own package via getIdentifier. Most lookups
 * use the context stored by init, while getColor uses the context its caller passes. An unknown
 * name resolves to 0.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the app's package. init(Context) must run before any SDK view
 * is built.
 */
public class ResUtils {

    private static final ResUtils instance = new ResUtils();

    /**
     * A static shared by all callers. Before init it is null, and every lookup that relies on it
     * throws NullPointerException.
     */
    private static Context context;

    /**
     * Keeps the application context.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static ResUtils getInstance() {
        return instance;
    }

    public int getLayoutResByName(String name) {
        return getId(context, name, "layout");
    }

    public int getIdResByName(String name) {
        return getId(context, name, "id");
    }

    public int getDrawableResIDByName(String name) {
        return getId(context, name, "drawable");
    }

    public Drawable getDrawable(String name) {
        // A name that resolves to 0 makes getDrawable throw Resources.NotFoundException.
        return context.getDrawable(getDrawableResIDByName(name));
    }

    public int getColor(Context ctx, String name) {
        // Same failure rule: an unknown color name gives id 0, and getColor then throws
        // Resources.NotFoundException.
        return ctx.getResources().getColor(getId(ctx, name, "color"));
    }

    private static int getId(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
