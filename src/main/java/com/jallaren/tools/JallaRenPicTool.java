package com.jallaren.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws the player's new account and password on a picture, under a title such as "Quick login".
 * With the player's consent (toGallery) it goes to the gallery; otherwise it stays in the app's own
 * files. Gives the picture's location, or null when it could not be kept.
 */
public class JallaRenPicTool {
    public static String createPic(Activity activity, String title, String userName, String password, boolean toGallery) {
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        canvas.drawText(title, 40, 80, paint);
        canvas.drawText(userName, 40, 160, paint);
        canvas.drawText(password, 40, 240, paint);
        String name = "jallaren_" + userName + ".png";
        try {
            if (toGallery) {
                return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, title);
            }
            File file = new File(activity.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
