/*
 * Checks Firebase pushes, shown as a notification only when the message carries one, and the
 * picture a new TikTok account offers to save, kept in app files only when the player refuses the
 * gallery. Tests run the SDK's Firebase service directly and use SdkTestBase helpers to tap the
 * login list and answer the save question.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.services.JallaRenFirebaseMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushAndPictureTest extends SdkTestBase {

    @Test
    public void pushWithANotificationIsShownAndOneWithoutIsNot() {
        JallaRenSDK.init(activity, listener);
        JallaRenFirebaseMessageService service = Robolectric.setupService(JallaRenFirebaseMessageService.class);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("gift", "100");
        // A data-only message must post no notification.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(manager).size());

        Bundle push = new Bundle();
        // "gcm.n.e" set to "1" makes RemoteMessage treat the bundle as a notification, whose title
        // and body come from the gcm.n keys; the notification is looked up under id 1001.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Event");
        push.putString("gcm.n.body", "Double gems today");
        service.onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(manager).getNotification(1001);
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gems today", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A TikTok login makes a new account each time, so each asks about its picture. */
    private void newTiktokAccount(boolean allowPicture) {
        // The login count before the tap tells when the new account has logged in.
        int before = logins().size();
        tapLoginType(3);
        // The Intent the TikTok login started is handed back through onNewIntent, as the returning
        // app would.
        JallaRenSDK.onNewIntent(shadowOf(activity).getNextStartedActivity());
        await(() -> {
            // Answered on every round because the question may appear at any point before the
            // login arrives.
            answerPhotoQuestion(allowPicture);
            return logins().size() > before;
        });
    }

    @Test
    public void allowedPictureGoesToTheGalleryNotToAppFiles() {
        JallaRenSDK.init(activity, listener);
        newTiktokAccount(true);
        // An allowed picture leaves no jallaren_<username>.png in app files.
        assertTrue(!new File(activity.getFilesDir(), "jallaren_" + JallaRenStatus.instance().username + ".png").exists());
    }

    @Test
    public void refusedPictureIsKeptInAppFiles() {
        JallaRenSDK.init(activity, listener);
        newTiktokAccount(false);
        assertTrue(new File(activity.getFilesDir(), "jallaren_" + JallaRenStatus.instance().username + ".png").exists());
    }
}
