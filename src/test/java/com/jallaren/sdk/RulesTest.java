/*
 * Checks small rules that need no full login: the two MD5 cases, text sort of JSON lists, absent
 * meta-data, the fast-click guard, and register checks that fail before any request.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenClickTool;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends SdkTestBase {

    @Test
    public void signsAreMd5InTheCaseEachServerExpects() {
        // The well-known MD5 digest of "abc", in upper case and in lower case.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", JallaRenMD5.upperCaseMd5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JallaRenMD5.lowerCaseMd5("abc"));
    }

    @Test
    public void jsonListsSortByTheFieldAsTextAndKeepTiesInOrder() throws Exception {
        // Compared as text, so "10" sorts before "9"; the object without "d" comes first, and the
        // two "10" entries keep input order, giving [3, 2, 4, 1].
        List<JSONObject> sorted = JallaRenUtils.sortJsonArray(new JSONArray(
                "[{\"d\":\"9\",\"n\":1},{\"d\":\"10\",\"n\":2},{\"n\":3},{\"d\":\"10\",\"n\":4}]"), "d");
        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            order[i] = sorted.get(i).getInt("n");
        }
        assertEquals("[3, 2, 4, 1]", java.util.Arrays.toString(order));
    }

    @Test
    public void aHostWithoutMetaDataReadsEveryKeyAsAbsent() {
        // With no meta-data bundle at all, a key reads as null and the app id as an empty string.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertNull(JallaRenAppInfo.getMetaData(activity, "JallaRenSDK_SERVER_URL"));
        assertEquals("", JallaRenAppInfo.getAppId(activity));
    }

    @Test
    public void aSecondTapWithinTheThresholdIsDropped() {
        // The base class reset lastClickTime to 0, so the first tap passes and the immediate
        // second is dropped.
        assertFalse(JallaRenClickTool.isFastClick());
        assertTrue(JallaRenClickTool.isFastClick());
    }

    @Test
    public void registerInputIsCheckedBeforeAnythingIsSent() {
        JallaRenLoginController login = JallaRenLoginController.instance();
        // Each row holds email, password, confirmation, code and the expected message; the call
        // below passes them in a different order, code second.
        String[][] cases = {
                {"", "123456", "123456", "1", "Please enter your email"},
                {"a@b.c", "123", "123", "1", "The password is too short"},
                {"a@b.c", "123456", "1234567", "1", "The two passwords differ"},
                {"a@b.c", "123456", "123456", "", "Please enter the verification code"},
        };
        for (String[] c : cases) {
            Outcome outcome = new Outcome();
            login.startEmailRegisterCtrl(activity, c[0], c[3], c[1], c[2], "", true, outcome);
            // The answer is read without await: each case fails synchronously, before any request
            // is sent.
            assertEquals("failed: " + c[4], outcome.answer);
        }
        Outcome disagreed = new Outcome();
        login.startEmailRegisterCtrl(activity, "a@b.c", "1", "123456", "123456", "", false, disagreed);
        assertEquals("failed: Please agree to the user agreement and privacy policy", disagreed.answer);
        Outcome badName = new Outcome();
        // A space and "!" fail the letters-and-digits rule.
        login.startNormalRegisterCtrl(activity, "bad name!", "123456", "123456", true, badName);
        assertEquals("failed: The account may hold only letters and digits", badName.answer);
    }
}
