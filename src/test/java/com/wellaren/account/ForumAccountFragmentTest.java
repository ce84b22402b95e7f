/*
 * Tests the forum module's account screen against a local ForumServer loaded from the forum.json
 * stub. Before each test, forum 3's account URL is pointed at the stub's port. The helpers build a
 * MainActivity on that module, wait for the cards and read or click rows by their row_label text,
 * so the expected strings are the visible labels. Tests then follow rows into the sign-in,
 * sign-up, profile, list and search screens and check the credential store, the forum manager and
 * the stub's own session handling.
 */
package com.wellaren.account;

import static com.wellaren.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.korastar.myapp.android.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;

import forumstub.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * The forum module's id. It is both the key for forumManager.getForum and the ARG_MODULE_ID
     * the screens receive.
     */
    private static final long FORUM = 3;
    private ForumServer forum;
    private ApplicationContext app;
    private ForumAccount account;
    private MainActivity activity;

    @Before
    public void startForum() throws Exception {
        forum = new ForumServer("stubs/forumstub/forum.json");
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        account = app.forumManager.getForum(FORUM);
        // start(0) returns the port the stub listens on. It goes into the account URL before any
        // screen reads it.
        account.url = "http://127.0.0.1:" + forum.start(0) + "/";
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /**
     * Builds a fresh MainActivity on every call. Calling it again after credentials or config
     * change therefore shows cards built from the new state. The wait covers the account card
     * becoming visible only after the fragment has filled it.
     */
    private void openForum() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showModule(app.dataManager.getModule(FORUM));
        await(() -> activity.findViewById(R.id.card_account) != null
                && activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
    }

    private void storeCredentials(String name, String password) {
        app.credentialStore.setUsername(account, name);
        app.credentialStore.setPassword(account, password);
    }

    /**
     * Starts at child 1 and skips the card's first child, which is not a row. Each later child's
     * row_label text is collected in display order.
     */
    private List<String> labels(int card) {
        List<String> labels = new ArrayList<String>();
        CardViewNative view = activity.findViewById(card);
        for (int i = 1; i < view.getChildCount(); i++) {
            labels.add(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    /**
     * Clicks the first row whose label matches exactly. If none does, the test fails naming the
     * label instead of hitting a null.
     */
    private void click(int card, String label) {
        CardViewNative view = activity.findViewById(card);
        for (int i = 1; i < view.getChildCount(); i++) {
            if (((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                view.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + label);
    }

    /**
     * The fragment now in the content container. The cast throws if a module other than the forum
     * is shown.
     */
    private ForumAccountFragment fragment() {
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void cardsFollowSignInStateAndConfig() throws Exception {
        // Signed out, the account card offers only Sign in and Sign up, and the header reads
        // Account.
        openForum();
        assertEquals(Arrays.asList("Sign in", "Sign up"), labels(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), labels(R.id.card_forum));
        assertEquals("Account", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());

        account.config = null;
        // With config cleared and anna's credentials stored, the next open signs her in. The
        // header shows her name and the account card switches to member rows.
        storeCredentials("anna", "anna-secret");
        openForum();
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), labels(R.id.card_account));
        assertEquals("anna", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());

        // A restricted member sees no People entry.
        account.user = null;
        // Clearing the cached user and the manager's credentials makes the next open sign in again
        // with ben's stored ones rather than anna's.
        app.forumManager.setCredentials(null, null);
        storeCredentials("ben", "ben-secret");
        openForum();
        // Only the forum card is checked here. For ben it keeps Statistics alone.
        assertEquals(Arrays.asList("Statistics"), labels(R.id.card_forum));
    }

    @Test
    public void refreshLoadsStoredCredentials() throws Exception {
        openForum();
        // Credentials stored after the cards are built are picked up only once refresh reloads the
        // screen.
        storeCredentials("carla", "carla-secret");
        // A MenuBuilder gives the fragment a real menu to inflate into, so its option handlers can
        // be called directly without an action bar.
        Menu menu = new MenuBuilder(activity);
        fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment().onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        await(() -> labels(R.id.card_account).contains("Sign out"));
    }

    @Test
    public void signInRefusesAWrongPasswordThenReloadsTheCards() throws Exception {
        openForum();
        click(R.id.card_account, "Sign in");
        // The Sign in row starts the sign-in screen for a result, carrying the module id.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));

        // The sign-in activity is built from the same intent, so it gets the same module id.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        TextView name = signIn.findViewById(R.id.name);
        TextView password = signIn.findViewById(R.id.password);
        TextView message = signIn.findViewById(R.id.message);
        // An empty name is caught on the screen itself: the field shows "Required" and the forum
        // manager gets no username.
        signIn.findViewById(R.id.submit).performClick();
        assertEquals("Required", name.getError().toString());
        assertNull(app.forumManager.username);

        // A wrong password reaches the stub. Its refusal appears in the message view and nothing
        // is written to the credential store.
        name.setText("anna");
        password.setText("wrong");
        signIn.findViewById(R.id.submit).performClick();
        await(() -> message.getText().toString().equals("Wrong name or password"));
        assertNull(app.credentialStore.getUsername(account));

        // The right password stores the name and finishes the screen with RESULT_OK.
        password.setText("anna-secret");
        signIn.findViewById(R.id.submit).performClick();
        await(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("anna", app.credentialStore.getUsername(account));

        // Delivering the result to MainActivity is what makes its fragment reload the cards as
        // signed in.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> labels(R.id.card_account).contains("Sign out"));
    }

    @Test
    public void signUpAddsTheMemberAndReloadsTheCards() throws Exception {
        openForum();
        // Sign up also starts its screen for a result.
        click(R.id.card_account, "Sign up");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignUpActivity.class.getName(), intent.getComponent().getClassName());

        ForumSignUpActivity signUp = Robolectric.buildActivity(ForumSignUpActivity.class, intent).setup().get();
        ((TextView) signUp.findViewById(R.id.name)).setText("anna");
        ((TextView) signUp.findViewById(R.id.password)).setText("new-secret");
        // The stub already knows anna, so the first attempt is refused with a "taken" message and
        // the screen stays open.
        signUp.findViewById(R.id.submit).performClick();
        await(() -> ((TextView) signUp.findViewById(R.id.message)).getText().toString().equals("The name anna is taken"));

        ((TextView) signUp.findViewById(R.id.name)).setText("dora");
        // The new name dora is accepted: the screen finishes and dora's name is stored.
        signUp.findViewById(R.id.submit).performClick();
        await(signUp::isFinishing);
        assertEquals("dora", app.credentialStore.getUsername(account));

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        // After the result, the card header shows the new member's name.
        await(() -> "dora".equals(((TextView) activity.findViewById(R.id.card_header_title)).getText().toString()));
    }

    @Test
    public void signOutClearsCredentialsAndEndsTheSession() throws Exception {
        storeCredentials("anna", "anna-secret");
        openForum();
        // The session id is kept so it can be checked later that the server really ended it.
        String session = account.session;
        click(R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Sign out asks first; the positive button confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the manager's username, the account's session and both stored
        // credentials, and the card falls back to Sign in.
        await(() -> app.forumManager.username == null && account.session == null);
        assertFalse(account.isSignedIn());
        assertNull(app.credentialStore.getUsername(account));
        assertNull(app.credentialStore.getPassword(account));
        await(() -> labels(R.id.card_account).contains("Sign in"));

        // Putting the old session back and making a request shows that the stub rejects it, not
        // only that the app forgot it.
        account.session = session;
        try {
            app.forumManager.getList(FORUM, "messages");
            fail("the server kept the session");
        } catch (IOException expected) {
            assertEquals("Not signed in", expected.getMessage());
        }
    }

    @Test
    public void entriesAndSearchStartTheirScreens() throws Exception {
        storeCredentials("anna", "anna-secret");
        openForum();
        // Each row gives a card, a row label and the screen that row must start.
        Object[][] rows = {
            {R.id.card_account, "Messages", ForumMessageActivity.class},
            {R.id.card_account, "Conversations", ForumConversationActivity.class},
            {R.id.card_account, "Profile", ForumProfileActivity.class},
            {R.id.card_forum, "People", ForumPeopleActivity.class},
            {R.id.card_forum, "Statistics", ForumStatisticsActivity.class},
        };
        for (Object[] row : rows) {
            click((Integer) row[0], (String) row[1]);
            // Each click must start exactly that screen with the module id. The profile row also
            // carries anna's name and the user id 1 the stub gives her.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
            assertEquals(FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));
            if (row[2] == ForumProfileActivity.class) {
                assertEquals("anna", intent.getStringExtra("ARG_USER_NAME"));
                assertEquals(1, intent.getLongExtra("ARG_USER_ID", 0));
            }
        }

        Menu menu = new MenuBuilder(activity);
        fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("tomatoes", true);
        // Submitting a query in the fragment's SearchView starts the search screen with the query
        // as ARG_SEARCH_QUERY.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("tomatoes", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void themeChoosesLayoutTitleColourAndIcons() throws Exception {
        // With a DARK primary background, row labels and the card header take the theme_dark_title
        // colour. findViewById returns the first row label found.
        app.config.theme.PrimaryBgColor = "DARK";
        openForum();
        TextView label = activity.findViewById(R.id.row_label);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), label.getCurrentTextColor());
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());

        // The action bar colour chooses the search icon: the darker #3F51B5 gets the white icon,
        // the lighter #FFEB3B the black one.
        String[][] colours = {{"#3F51B5", "ic_search_white_24dp"}, {"#FFEB3B", "ic_search_black_24dp"}};
        for (String[] colour : colours) {
            app.config.theme.ActionBarBgColor = colour[0];
            // A fresh menu is built for each colour, so onCreateOptionsMenu reads the theme again
            // every time.
            Menu menu = new MenuBuilder(activity);
            fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
            assertTrue(menu.findItem(R.id.menu_search).isVisible());
            int icon = shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId();
            assertEquals(colour[1], activity.getResources().getResourceEntryName(icon));
        }
    }

    @Test
    public void listScreensShowTheServersAnswerOrItsRefusal() throws Exception {
        // The list screens need only the module id in their intent.
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", FORUM);
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The screen's list is the first child of the content frame. Its adapter is set only once
        // the load finishes, hence the wait.
        ListView list = (ListView) ((ViewGroup) statistics.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getAdapter() != null);
        // The stub's statistics become four label/value maps. The first is Members, with its count
        // held as the string "3".
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Members", ((Map<?, ?>) list.getAdapter().getItem(0)).get("label"));
        assertEquals("3", ((Map<?, ?>) list.getAdapter().getItem(0)).get("value"));

        // No credentials are stored, so the stub refuses the messages request. The screen reports
        // the refusal in a toast that prefixes the server's text.
        Robolectric.buildActivity(ForumMessageActivity.class, intent).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The forum could not be loaded: Not signed in", ShadowToast.getTextOfLatestToast());
    }
}
