/*
 * Drives LoginActivity under Robolectric through its id and password form and its Kakao button,
 * then checks toasts, the next started activity, what DBManger holds afterwards and which paths
 * reached the backend server. Each test starts a fresh backend with BackendServer.start() and
 * builds a freshly set-up activity, while the Kakao account on the shared UserApiClient instance
 * is cleared after every test. The logIn and kakaoLogin helpers hide the click sequences. Outcomes
 * that arrive after the click returns are waited for with BackgroundWork.await on a condition
 * before they are asserted.
 */
package com.sydeno.app.kunglin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;
import com.sydeno.app.kunglin.BackgroundWork;
import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.common.Preferences;
import com.sydeno.app.kunglin.database.DBManger;
import com.sydeno.app.kunglin.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Login with id and password and Kakao login, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Its requests(path) list shows whether a given endpoint was called at all.
     */
    private BackendServer backend;
    private Context context;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to performClick.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // UserApiClient is a shared instance, so without this reset a Kakao account set in one
        // test would still be signed in for the next.
        UserApiClient.getInstance().setAccount(null);
    }

    /** The first tap shows the id fields; each later tap logs in with what they hold. */
    private void logIn(String id, String password) {
        // The shown Kakao button is taken as the sign that the form is still closed; once the form
        // is open this click is skipped, so every call ends in exactly one login click with the
        // given texts.
        if (login.findViewById(R.id.bt_kakao_login).isShown()) {
            login.findViewById(R.id.bt_login).performClick();
        }
        ((EditText) login.findViewById(R.id.et_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /**
     * ShadowToast is reset after the check, so a later assertion cannot pass on a toast left over
     * from an earlier attempt.
     */
    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void idAndPasswordAreCheckedBeforeTheBackend() throws Exception {
        logIn("", "secret1");
        assertToast(R.string.input_id);
        logIn("tester", "");
        assertToast(R.string.input_pw);
        // An id containing '!' is refused as login_false, and the empty request list below shows
        // that none of these three attempts reached czLogin.php.
        logIn("tester!", "secret1");
        assertToast(R.string.login_false);
        assertTrue(backend.requests("/m/czapp/czLogin.php").isEmpty());
    }

    @Test
    public void goodPairSavesTheUserAndOpensMain() throws Exception {
        // A saved push token under pref_regid_key is expected to travel as RegID=token-1 in the
        // login request body.
        new Preferences(context).put("pref_regid_key", "token-1");
        logIn("tester", "secret1");
        // The activity finishes only after the login reply is handled and MainActivity is started,
        // so this wait comes before every check.
        BackgroundWork.await(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = new DBManger().getUserInfo(context);
        assertEquals("tester", user.getUserId());
        assertEquals("univ01", user.getUid());
        assertTrue(backend.requests("/m/czapp/czLogin.php").get(0).contains("RegID=token-1"));
    }

    @Test
    public void wrongPasswordShowsMismatch() throws Exception {
        logIn("tester", "wrong");
        // The mismatch toast appears only after the backend answers, so any toast is awaited
        // before checking which one it is.
        BackgroundWork.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(R.string.confirm_id_pw);
        assertFalse(login.isFinishing());
        // No user was saved: DBManger gives an empty string here, not null.
        assertEquals("", new DBManger().getUserId(context));
    }

    private Intent kakaoLogin(Long id) throws InterruptedException {
        // A null id leaves no account on the client, which is how a failed Kakao sign-in is
        // produced.
        UserApiClient.getInstance().setAccount(id == null ? null
                : new User(id, new Account("kim@mail.example", new Profile("Kim"))));
        login.findViewById(R.id.bt_kakao_login).performClick();
        // Only a successful sign-in starts an activity, so waiting when id is null would never
        // end.
        if (id != null) {
            BackgroundWork.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        // Returns null when nothing was started, as in the failed sign-in case.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void kakaoMemberIsSavedAndGoesToMain() throws Exception {
        // Account 1001 is known to the backend, so the user row is saved as kakaomember with
        // univ02 and MainActivity opens.
        Intent main = kakaoLogin(1001L);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("kakaomember", new DBManger().getUserId(context));
        assertEquals("univ02", new DBManger().getUnivId(context));
    }

    @Test
    public void newKakaoUserGoesToSignUp() throws Exception {
        Intent join = kakaoLogin(2002L);
        assertEquals(JoinMembershipActivity.class.getName(), join.getComponent().getClassName());
        // The long id is passed on as its decimal text, 2002L becoming "2002", next to the Kakao
        // profile name and email.
        assertEquals("2002", join.getStringExtra("key_kidx"));
        assertEquals("Kim", join.getStringExtra("key_kname"));
        assertEquals("kim@mail.example", join.getStringExtra("key_kemail"));
        assertEquals("", new DBManger().getUserId(context));
    }

    @Test
    public void failedKakaoSignInStays() throws Exception {
        assertNull(kakaoLogin(null));
        assertFalse(login.isFinishing());
        // Without an account no user lookup is sent to userInfo.php.
        assertTrue(backend.requests("/m/czapp/userInfo.php").isEmpty());
    }
}
