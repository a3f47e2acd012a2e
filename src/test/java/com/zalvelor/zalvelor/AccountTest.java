/*
 * Drives the account screens of MainActivity and ShareActivity under Robolectric against the
 * server that AppTest starts. Accounts are registered through ZalvelorService first. Each test
 * then fills fields, clicks buttons and runs the main looper until the server's answer shows. It
 * checks which fragment fills the container, the Snackbar text and the stored login token. Each
 * test builds its own email, so its account is new to the server that all tests share.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import retrofit.Callback;

public class AccountTest extends AppTest {

    /**
     * Successive calls give different addresses because System.nanoTime keeps advancing.
     */
    private static String email() {
        return "t5u" + System.nanoTime() + "@mail.online";
    }

    /** Registers a user on the server through the app's ApiService. */
    private static void register(String name, String email, String password) {
        User u = new User();
        u.setName(name);
        u.setEmail(email);
        u.setPassword(password);
        // The await call rethrows a RetrofitError, so a failed registration fails the test here
        // rather than at the later sign-in.
        await((Callback<Token> cb) -> ZalvelorService.getInstance().registerUser(u, cb));
    }

    /** MainActivity with the menu stored, on its account screen. */
    private static MainActivity account() {
        // The meals are stored before setup, as SplashActivity leaves them. The idle call runs the
        // fragment transaction that the menu click commits.
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.setup().get();
        shadowOf(a).clickMenuItem(R.id.action_account);
        idle();
        return a;
    }

    private static Fragment shown(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // Returns null while the view is absent, so waitUntil can poll a field of a screen that is
        // not shown yet.
        return v == null ? null : v.getText().toString();
    }

    private static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void signIn(Activity a, String email, String password) {
        fill(a, R.id.login_email, email);
        fill(a, R.id.login_pass, password);
        click(a, R.id.btn_sign_in);
    }

    /** Opens the account screen's register form and sends it with a new email. */
    private static void registerFromAccount(MainActivity a, String name) {
        // The account item first brings back the sign-in screen, whose register link opens the
        // form. Each idle lets a transaction finish before its views are looked up.
        shadowOf(a).clickMenuItem(R.id.action_account);
        idle();
        click(a, R.id.register);
        idle();
        fill(a, R.id.register_name, name);
        fill(a, R.id.register_email, email());
        fill(a, R.id.register_password, "secret1");
        click(a, R.id.btn_register);
    }

    @Test
    public void signInStoresTokenAndShowsProfile() {
        String email = email();
        register("Asha Rao", email, "secret1");
        MainActivity a = account();
        assertTrue(shown(a) instanceof SignInFragment);
        signIn(a, email, "secret1");
        waitUntil(() -> "Asha Rao".equals(text(a, R.id.signedin_name)));
        assertTrue(shown(a) instanceof SignedInFragment);
        assertEquals(email, text(a, R.id.signedin_email));
        assertNotNull(StorageUtils.getLoginToken(a));
    }

    @Test
    public void registerFromSignInLinkStoresTokenAndShowsProfile() {
        String email = email();
        MainActivity a = account();
        click(a, R.id.register);
        idle();
        assertTrue(shown(a) instanceof RegisterUserFragment);
        fill(a, R.id.register_name, "Kiran Das");
        fill(a, R.id.register_email, email);
        fill(a, R.id.register_password, "secret1");
        click(a, R.id.btn_register);
        waitUntil(() -> "Kiran Das".equals(text(a, R.id.signedin_name)));
        assertEquals(email, text(a, R.id.signedin_email));
        assertNotNull(StorageUtils.getLoginToken(a));
    }

    @Test
    public void forgotPasswordRequestsMailAndReturnsToSignIn() {
        String email = email();
        register("Meera Iyer", email, "secret1");
        MainActivity a = account();
        click(a, R.id.forgot);
        idle();
        assertTrue(shown(a) instanceof ForgotPassFragment);
        fill(a, R.id.forgot_email, email);
        click(a, R.id.btn_forgot);
        assertSnackbar(a, "Please Check your Mail to reset the Password");
        idle();
        assertTrue(shown(a) instanceof SignInFragment);
    }

    @Test
    public void profileShowsFacebookUserAndLogoutClearsIt() {
        // The Facebook user and token are saved before setup, so they are in place when onCreate
        // runs. Logout must then clear both of them.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        User fb = new User();
        fb.setName("Farah Khan");
        fb.setEmail("farah@fb.com");
        StorageUtils.saveFacebookUser(c.get(), fb);
        StorageUtils.saveLoginToken(c.get(), "fb-token");
        storeMeals(c.get());
        MainActivity a = c.setup().get();
        shadowOf(a).clickMenuItem(R.id.action_account);
        idle();
        assertEquals("Farah Khan farah@fb.com", text(a, R.id.signedin_name) + " " + text(a, R.id.signedin_email));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_logout).getVisibility());
        click(a, R.id.btn_logout);
        idle();
        assertNull(StorageUtils.getLoginToken(a));
        assertNull(StorageUtils.getUser(a));
        assertTrue(shown(a) instanceof SignInFragment);
    }

    @Test
    public void shareSignsInThenSharesReferralCode() {
        String email = email();
        register("Asha Rao", email, "secret1");
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity main = c.setup().get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        ShareActivity a = start(ShareActivity.class, nextStarted(main));
        assertTrue(shown(a) instanceof SignInFragment);
        assertEquals(View.GONE, a.findViewById(R.id.forgot).getVisibility());
        signIn(a, email, "secret1");
        waitUntil(() -> text(a, R.id.referral_code) != null && text(a, R.id.referral_code).matches("ASHA\\d+"));
        String code = text(a, R.id.referral_code);
        click(a, R.id.share_logo);
        Intent sent = nextStarted(a);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + code + " "));
    }

    @Test
    public void signInChecksPasswordThenEmailAndShowsServerAnswers() throws Exception {
        String email = email();
        register("Ravi Shah", email, "secret1");
        MainActivity a = account();
        signIn(a, "not-an-email", "");
        assertSnackbar(a, "Please enter a Password");
        signIn(a, "not-an-email", "secret1");
        assertSnackbar(a, "Enter a valid Email");
        signIn(a, email, "wrong12");
        assertSnackbar(a, "This password is not correct.");
        signIn(a, email(), "secret1");
        assertSnackbar(a, "This email is not registered.");
        // Requests go to a proxy port that never listens, so each connection fails.
        withServerUnreachable(() -> {
            signIn(a, email, "secret1");
            assertSnackbar(a, "Network Error !");
        });
        assertNull(StorageUtils.getLoginToken(a));
        assertTrue(shown(a) instanceof SignInFragment);
    }

    @Test
    public void registerChecksNameEmailPasswordAndTakenEmail() {
        String email = email();
        register("Taken User", email, "secret1");
        MainActivity a = account();
        click(a, R.id.register);
        idle();
        click(a, R.id.btn_register);
        assertSnackbar(a, "Please Enter Your Name !");
        fill(a, R.id.register_name, "Neha");
        fill(a, R.id.register_email, "neha@mail");
        click(a, R.id.btn_register);
        assertSnackbar(a, "Enter a Valid Email");
        fill(a, R.id.register_email, email);
        fill(a, R.id.register_password, "12345");
        click(a, R.id.btn_register);
        assertSnackbar(a, "Minimum 6 characters needed for the Password");
        fill(a, R.id.register_password, "123456");
        click(a, R.id.btn_register);
        assertSnackbar(a, "User with specified Email already exists");
        assertNull(StorageUtils.getLoginToken(a));
    }

    @Test
    public void forgotPasswordChecksEmailAndShowsServerError() {
        MainActivity a = account();
        click(a, R.id.forgot);
        idle();
        fill(a, R.id.forgot_email, "nobody@");
        click(a, R.id.btn_forgot);
        assertSnackbar(a, "Please enter a valid email");
        fill(a, R.id.forgot_email, email());
        click(a, R.id.btn_forgot);
        assertSnackbar(a, "No account with that email");
        assertTrue(shown(a) instanceof ForgotPassFragment);
    }

    @Test
    public void serverErrorsWithAnEmptyBodyAreShownOnEachAccountScreen() throws Exception {
        MainActivity a = account();
        withEmptyServerErrors(() -> {
            signIn(a, email(), "secret1");
            assertSnackbar(a, "Incorrect Credentials");
            click(a, R.id.forgot);
            idle();
            fill(a, R.id.forgot_email, email());
            click(a, R.id.btn_forgot);
            assertSnackbar(a, "Netwrok Error !");
            registerFromAccount(a, "Neha");
            assertSnackbar(a, "User with specified Email already exists");
            // With a token stored, the account item opens the signed-in screen, and its profile
            // request fails in the same way.
            StorageUtils.saveLoginToken(a, "some-token");
            shadowOf(a).clickMenuItem(R.id.action_account);
            assertSnackbar(a, "Netwrok Error !");
            assertSnackbar(start(ShareActivity.class), "Netwrok Error !");
        });
    }

    @Test
    public void repliesThatComeWhileTheAppIsAwayOrAfterTheUserLeft() {
        String email = email();
        register("Asha Rao", email, "secret1");
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.setup().get();
        shadowOf(a).clickMenuItem(R.id.action_account);
        idle();
        signIn(a, email, "secret1");
        // The reply is awaited while the activity is stopped; after restart the profile must still
        // appear.
        c.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> StorageUtils.getLoginToken(a) != null);
        settle();
        c.restart().resume();
        waitUntil(() -> "Asha Rao".equals(text(a, R.id.signedin_name)));

        shadowOf(a).clickMenuItem(R.id.action_account);
        idle();
        shadowOf(a).clickMenuItem(R.id.action_home);
        settle();
        StorageUtils.clearLoginToken(a);
        // With the token cleared, the account item leads back to the register form. The user goes
        // home before the reply comes, and that reply must not replace the home screen.
        registerFromAccount(a, "Kiran Das");
        shadowOf(a).clickMenuItem(R.id.action_home);
        settle();
        assertTrue(shown(a) instanceof MainFragment3);
    }
}
