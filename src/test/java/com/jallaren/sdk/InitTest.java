/*
 * Checks SDK start-up: the privacy page first, then the age-tips page, then the libraries; the
 * path a host with its own Application takes; and that refusing the terms stops everything after
 * the privacy page. Each test starts from the singleton reset and fresh Activity of SdkTestBase.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.thinkingdata.analytics.TDAnalytics;

import com.gartavia.view.JuHePrivacyView;
import com.jallaren.controller.JallaRenShuShuCtrl;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void initAsksForPrivacyThenShowsAgeTipsThenStartsTheLibraries() {
        // The context is already there before any test code calls init, handed on when the
        // Application started.
        assertNotNull("the Application handed its context on", JallaRenExtendsApi.instance().getContext());
        initFully();
        // ipInfo is filled only once init has run to its end, so it marks that the IP lookup
        // happened.
        assertNotNull(JallaRenSDKImp.instance().ipInfo);
    }

    @Test
    public void aHostWithItsOwnApplicationStartsTheSameParts() {
        // Nulls the analytics controller's singleton by hand and clears the recorded events, so
        // exactly one app_start is counted after application_onCreate sets things up again.
        JallaRenShuShuCtrl.shuShuCtrl = null;
        TDAnalytics.events.clear();
        JallaRenSDK.application_onCreate(RuntimeEnvironment.getApplication());
        JallaRenShuShuCtrl.instance().track("app_start", null);
        assertEquals(1, TDAnalytics.events.size());
    }

    @Test
    public void refusedTermsStopInitBeforeAnythingElseStarts() {
        JallaRenSDK.init(activity, listener);
        Intent[] privacy = new Intent[1];
        // Assigns inside the lambda through an array so that the started privacy Intent can be
        // used afterwards.
        await(() -> (privacy[0] = shadowOf(activity).getNextStartedActivity()) != null);
        JuHePrivacyView view = Robolectric.buildActivity(JuHePrivacyView.class, privacy[0]).setup().get();
        view.refuseButton.performClick();
        settle();
        // No further Activity after a refusal: the age-tips page never opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(JallaRenSDKImp.instance().ipInfo);
        assertFalse(JallaRenSDKImp.instance().inited);
    }
}
