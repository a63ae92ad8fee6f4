/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, with one
 * method per resource type. getIdentifier returns 0 when no resource matches. Every method except
 * getString passes that 0 straight back, while getString then requests the string with id 0, which
 * throws Resources.NotFoundException.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;

public class JallaRenRes {
    public static int getDrawableId(Activity cocos2dxActivity, String drawableName) {
        return cocos2dxActivity.getResources().getIdentifier(drawableName, "drawable", cocos2dxActivity.getPackageName());
    }

    /**
     * Context overload for callers that are not an Activity; it does the same lookup as the
     * Activity version.
     */
    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getAnim(Activity cocos2dxActivity, String animName) {
        return cocos2dxActivity.getResources().getIdentifier(animName, "anim", cocos2dxActivity.getPackageName());
    }

    public static int getColor(Activity cocos2dxActivity, String colorName) {
        return cocos2dxActivity.getResources().getIdentifier(colorName, "color", cocos2dxActivity.getPackageName());
    }

    public static int getId(Activity cocos2dxActivity, String idName) {
        return cocos2dxActivity.getResources().getIdentifier(idName, "id", cocos2dxActivity.getPackageName());
    }

    public static int getLayoutId(Activity cocos2dxActivity, String layoutName) {
        return cocos2dxActivity.getResources().getIdentifier(layoutName, "layout", cocos2dxActivity.getPackageName());
    }

    public static String getString(Context context, String strName) {
        // The name is resolved at runtime, so a misspelled strName is not caught at build time and
        // only shows up as that exception.
        return context.getResources().getString(context.getResources().getIdentifier(strName, "string", context.getPackageName()));
    }

    public static int getStringId(Context context, String strName) {
        return context.getResources().getIdentifier(strName, "string", context.getPackageName());
    }

    public static int getStyleId(Activity cocos2dxActivity, String styleName) {
        return cocos2dxActivity.getResources().getIdentifier(styleName, "style", cocos2dxActivity.getPackageName());
    }
}
