package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.view.JuHeAgeTipsPage;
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
        JallaRenSDK.init(activity, listener);
        Intent[] privacy = new Intent[1];
        await(() -> (privacy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(JuHePrivacyView.class.getName(), privacy[0].getComponent().getClassName());
        JuHePrivacyView view = Robolectric.buildActivity(JuHePrivacyView.class, privacy[0]).setup().get();
        view.agreeButton.performClick();

        Intent[] ageTips = new Intent[1];
        await(() -> (ageTips[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(JuHeAgeTipsPage.class.getName(), ageTips[0].getComponent().getClassName());
        assertNotNull(JallaRenSDKImp.instance().ipInfo);
        Robolectric.buildActivity(JuHeAgeTipsPage.class, ageTips[0]).setup().get().closeButton.performClick();
        await(() -> JallaRenSDKImp.instance().inited);
    }
}
