/*
 * Robolectric tests of LoginActivity's first screen. A new device picks a gender and is signed up;
 * a device whose login already exists goes straight on; a taken login signs into that account; a
 * failed sign-up shows a toast. Pop-up ads are enabled only once more than two days have passed
 * since the stored first start. Host runs the CallService the app starts, so the login result
 * comes back and the app moves on to MainActivity.
 */
package com.hello.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.hello.hellochat.activities.LoginActivity;
import com.hello.hellochat.activities.MainActivity;
import com.hello.hellochat.constant.AppConst;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.helper.Utils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Signs a user up in the service, as another start of this device would have, with the app's login. */
    static void signUpElsewhere(Context app, String password) {
        QBUser user = new QBUser();
        // The device id plus LOGIN_CHAT_CODE gives the same login this device's app builds, so the
        // account collides with it.
        user.setLogin(Utils.generateDeviceId(app) + app.getString(R.string.LOGIN_CHAT_CODE));
        user.setPassword(password);
        // The gender tag "MEN" differs from the female button the tests click, which lets
        // takenLoginSignsInToTheExistingAccount tell the existing account from a new one.
        user.setTags(new StringifyArrayList<>(Arrays.asList("robin", "MEN", "true", "P100", "NUS")));
        // The outcome is ignored through QBEntityCallbackImpl's empty methods.
        QBUsers.signUp(user).performAsync(new com.hello.hellochat.utils.QBEntityCallbackImpl<QBUser>());
    }

    @Test
    public void newDeviceSignsUpAndOpensMain() throws Exception {
        LoginActivity login = Host.launch(LoginActivity.class, null).get();
        // A fresh device shows the login view and its background with the intro hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_background).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_intro).getVisibility());

        login.findViewById(R.id.gender_femalebtn).performClick();
        // Running the started service performs CallService's chat login and delivers its result,
        // after which LoginActivity starts MainActivity and finishes.
        Host.runServices();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        QBUser user = QBChatService.getInstance().getUser();
        // Choosing female stores "WOMEN" among the tags, with "P100" as the starting points.
        assertEquals(Arrays.asList("robin", "WOMEN", "true", "P100", "NUS"), user.getTags());
        // The signed-in user's id is also kept as a string under "qb_user_id" in the "qb"
        // preferences.
        assertEquals(String.valueOf(user.getId()),
                app.getSharedPreferences("qb", Context.MODE_PRIVATE).getString("qb_user_id", null));
    }

    @Test
    public void knownDeviceGoesStraightToMain() throws Exception {
        // Because an account with this device's login exists, launching signs in with no gender
        // choice, hides login_view and opens MainActivity.
        signUpElsewhere(app, "x6Bt0VDy5");
        LoginActivity login = Host.launch(LoginActivity.class, null).get();
        Host.runServices();

        assertEquals(View.GONE, login.findViewById(R.id.login_view).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenLoginSignsInToTheExistingAccount() throws Exception {
        LoginActivity login = Host.launch(LoginActivity.class, null).get();
        // The account appears after the screen opens but before the click, so the sign-up hits a
        // taken login and the app signs into that account; its gender tag stays "MEN" although
        // female was clicked.
        signUpElsewhere(app, "x6Bt0VDy5");

        login.findViewById(R.id.gender_femalebtn).performClick();
        Host.runServices();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MEN", QBChatService.getInstance().getUser().getTags().get(AppConst.USERTAG_GENDER));
    }

    @Test
    public void failedSignUpToasts() {
        LoginActivity login = Host.launch(LoginActivity.class, null).get();
        // This account's password differs from the one the signing-in tests use, so signing into
        // the taken login fails too: the sign_up_error toast shows and no activity starts.
        signUpElsewhere(app, "another password");

        login.findViewById(R.id.gender_malebtn).performClick();

        assertEquals(app.getString(R.string.sign_up_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void startTwoDaysAfterTheFirstAllowsPopUpAds() {
        // POPUPADVISIBLE is static and survives between launches, so it is reset to false before
        // each one.
        AppConst.POPUPADVISIBLE = false;
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putLong("init-date", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000 - 1000).commit();
        Host.launch(LoginActivity.class, null);
        assertTrue(AppConst.POPUPADVISIBLE);

        AppConst.POPUPADVISIBLE = false;
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putLong("init-date", System.currentTimeMillis() - 24 * 60 * 60 * 1000).commit();
        Host.launch(LoginActivity.class, null);
        assertFalse(AppConst.POPUPADVISIBLE);
    }
}
