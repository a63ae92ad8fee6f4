package com.jallaren.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartavia.view.JuHePrivacyView;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void initAsksForPrivacyThenShowsAgeTipsThenStartsTheLibraries() {
        assertNotNull("the Application handed its context on", JallaRenExtendsApi.instance().getContext());
        initFully();
        assertNotNull(JallaRenSDKImp.instance().ipInfo);
    }

    @Test
    public void refusedTermsStopInitBeforeAnythingElseStarts() {
        JallaRenSDK.init(activity, listener);
        Intent[] privacy = new Intent[1];
        await(() -> (privacy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        JuHePrivacyView view = Robolectric.buildActivity(JuHePrivacyView.class, privacy[0]).setup().get();
        view.refuseButton.performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(JallaRenSDKImp.instance().ipInfo);
        assertFalse(JallaRenSDKImp.instance().inited);
    }
}
