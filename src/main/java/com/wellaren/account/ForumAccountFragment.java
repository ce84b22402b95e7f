/*
 * Shows a forum module's account screen as two list cards: one with the user's account actions and
 * one with forum-wide pages, both rebuilt from the shared ForumAccount after a background load.
 * onActivityCreated reads the module id, looks up the account, hides both cards and starts
 * LoadAccountTask. That task loads any missing config and user off the UI thread, then swaps in
 * freshly built cards and fades out the progress bar. The refresh menu item, a result with request
 * code 111 and the end of ClearAccountTask each start a new load. Every card row carries an action
 * string that its click listener maps to an activity launched with the module id.
 */
package com.wellaren.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;
import com.wellaren.web.BaseFragment;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.korastar.myapp.android.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the search view's query and close listener, so a submitted query opens the search
 * activity for this module. The inner cards and tasks read moduleId, account and appContext from
 * here, so cards can only be built once onActivityCreated has set them.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from "ARG_MODULE_ID" in onActivityCreated and passed to every launched activity and to
     * each forumManager call. It stays 0 until then.
     */
    protected long moduleId;
    /** Search */
    protected MenuItem searchItem = null;
    /**
     * Application context, set in onCreate. It is used for theme config, the forum manager, the
     * credential store and starting activities.
     */
    protected ApplicationContext appContext;
    /**
     * The cards read config, user and sign-in state from this object each time they are rebuilt.
     * The sign-out dialog sets its user to null directly.
     */
    private ForumAccount account;
    private SearchView searchView;

    //CARDS
    private CardViewNative accountCard, forumCard;

    //TASKS
    private LoadAccountTask loadTask;

    /**
     * Calls setHasOptionsMenu(true) so onCreateOptionsMenu is invoked. appContext is set here,
     * ahead of onCreateView, which reads its theme.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // A PrimaryBgColor of exactly "DARK" picks the dark layout. Any other value, including a
        // different case, gives the light one.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return layoutinflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return layoutinflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Runs after the views exist, because it looks up the card views and starts the first load.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent. The arguments bundle itself must be
        // non-null.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = appContext.forumManager.getForum(this.moduleId);
        // Looked up through the activity rather than the fragment's own view. The same two
        // CardViewNative instances are reused by every reload.
        accountCard = this.getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first LoadAccountTask finishes, so an empty card never
        // shows.
        accountCard.setVisibility(View.GONE);

        forumCard = this.getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Kept in loadTask so the refresh item can tell whether a load is already running.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    /**
     * The whole body is wrapped in a try, so a failure such as a null account or an unparseable
     * colour string is only logged. When that happens, the menu keeps its inflated defaults.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            //PREPARE SEARCH
            if (account.isGuestSearchEnabled() || account.isSignedIn()) {
                // Search is offered only when guests may search or the user is signed in, and only
                // when the host is MainActivity. In every other case the item is hidden.
                if (this.getActivity() instanceof MainActivity) {
                    searchItem.setVisible(true);
                    searchView = (SearchView) searchItem.getActionView();

                    // A failure while configuring the search view is logged separately, so the
                    // icon tinting below still runs.
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));
                        // The searchable info is taken from the hosting activity's component. If
                        // no search service is returned, the view gets no searchable info, but its
                        // listeners are still attached.
                        SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                        if (searchManager != null) {
                            SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                            searchView.setSearchableInfo(info);
                        }

                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);

                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }

                    // Color.parseColor throws on a malformed ActionBarBgColor, which the outer
                    // catch logs. When the contrast colour is white, both icons use the white
                    // drawables; otherwise they use the black ones. The icons are set only in this
                    // branch, so a hidden search item leaves the refresh icon at its default.
                    if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                        //WHITE ICONS
                        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                        //BLACK ICONS
                        refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                } else {
                    searchItem.setVisible(false);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Always returns the superclass result, so a refresh does not consume the menu event.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();

        if (i == R.id.menu_refresh) {
            // A refresh is ignored while the previous load has not reached FINISHED. This avoids
            // two loads updating the same cards at once.
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying request code 111 reloads, whatever its resultCode. This path
        // replaces loadTask without checking whether one is running.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    /**
     * Starts ForumSearchActivity with the module id and the raw query, then collapses the search
     * action view. Returning true tells SearchView the submit was handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the search view close normally.
        return false;
    }

    //FadeOutListener
    final class FadeOutListener implements Animation.AnimationListener {
        /**
         * The bar is hidden when the fade ends. Without this, it would be drawn visible again once
         * the animation stops.
         */
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar p) {
            progressBar = p;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {}

        @Override
        public final void onAnimationStart(Animation animation) {}
    }

    //TASK
    private final class LoadAccountTask extends BackgroundTask {
        /**
         * Shows the progress bar, runs loadAccount in the background, then rebuilds both cards on
         * completion.
         */
        private LoadAccountTask() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() may be null if the fragment has no view yet. The resulting exception
                // is logged and the load still proceeds.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccount is not inspected afterwards. The cards are rebuilt from
            // whatever state the account holds, even after a failed load.
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The task can finish after the fragment is detached. getString and getActivity inside
            // the card builders need it attached, so nothing is touched otherwise.
            if (isAdded()) {
                // create AccountCard
                AccountCard newAccountCard = new AccountCard(appContext);
                // init builds the header and rows from the account's state at this moment, so
                // sign-in changes show up only through a reload.
                newAccountCard.init();
                // The first load attaches the card with setCard; later loads swap it with
                // replaceCard on the same view.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.replaceCard(newAccountCard);

                }
                accountCard.setVisibility(View.VISIBLE);

                // create ForumCard
                ForumCard newForumCard = new ForumCard(appContext);
                newForumCard.init();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(newForumCard);
                } else {
                    forumCard.replaceCard(newForumCard);
                }
                forumCard.setVisibility(View.VISIBLE);

                try {
                    // Checked again because the view can go away between the load starting and
                    // finishing.
                    if (getView() != null) {
                        ProgressBar progressbar = getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new FadeOutListener(progressbar));
                        progressbar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Calls into forumManager only for what is missing. Config is loaded before the user, and
         * credentials are supplied before loadUser. For example, a first open with nothing cached
         * loads config, copies the stored username and password into the manager, then loads the
         * user. A refresh with both present makes none of these calls.
         */
        private Boolean loadAccount() {
            try {
                if (account.config == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }

                if (account.user == null) {
                    // Credentials already held by the manager take precedence over the credential
                    // store.
                    if (!appContext.forumManager.hasCredentials()) {
                        //get username password
                        String username = appContext.credentialStore.getUsername(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.setCredentials(username, password);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // Any exception from config, credential or user loading ends the attempt with
                // false, after logging.
                return false;
            }
        }
    }

    /**
     * Signs out on the server in the background, then clears forumManager's in-memory username and
     * password, and reloads the cards.
     */
    private final class ClearAccountTask extends BackgroundTask {
        private boolean result;

        private ClearAccountTask() {
        }

        /**
         * Reloads only if the fragment is still attached. Because the dialog has already cleared
         * account.user, the rebuilt account card shows the signed-out rows.
         */
        @Override
        protected final void onPostExecute(Object obj) {
            try {
                if (ForumAccountFragment.this.isAdded() == false) return;
                loadTask = new LoadAccountTask();
                loadTask.execute();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs off the UI thread. The manager's credentials are nulled whatever signOut
            // returns, so the next load falls back to the credential store, which the dialog has
            // already cleared.
            result = appContext.forumManager.signOut(ForumAccountFragment.this.moduleId);
            appContext.forumManager.username = null;
            appContext.forumManager.password = null;
            return null;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Forum-wide card. People is shown when allowed; Statistics is always shown.
     */
    public final class ForumCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // No iconUrl is assigned here, so the header hides its icon view.
            ForumHeaderCard cardHeader = new ForumHeaderCard(this.getContext());
            cardHeader.setTitle(getString(R.string.forum));
            return cardHeader;
        }

        @Override
        protected final void initCard() {
            this.a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();
            boolean canViewOutBuddy = false;
            // People needs loaded config and an unrestricted account, plus either peopleEnabled
            // equal to "1" or a signed-in user. For example, with peopleEnabled "0", a signed-out
            // user sees only Statistics and a signed-in user sees both.
            if (account.config != null && !account.isRestricted() && ((account.config.peopleEnabled != null && account.config.peopleEnabled.equals("1")) || (account.isSignedIn()))) {
                canViewOutBuddy = true;
            }

            if (canViewOutBuddy) {
                ForumListItem item = new ForumListItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;

                items.add(item);
            }

            // Statistics is added unconditionally, so this card always has at least one row.
            ForumListItem item = new ForumListItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same dark/light test as onCreateView, so rows match the fragment's layout.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Binds one row from its ForumListItem. value is never assigned by initChildren, so the
         * value text is null and TextView shows it as empty.
         */
        @Override
        public final View a(CardWithList.ListObject listObject, View row) {
            // Retrieve elements
            TextView label = row.findViewById(R.id.row_label);
            TextView value = row.findViewById(R.id.row_value);
            ImageView icon = row.findViewById(android.support.v4.R.id.icon);

            ForumListItem item = (ForumListItem) listObject;

            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every row icon gets the same tint, with alpha 200 of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return row;
        }

        /**
         * The action string decides what a click opens. An action matching no branch does nothing.
         */
        public final class ForumListItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public String action;
            public int iconRes;

            public ForumListItem(Card card) {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void a(CardWithList.ListObject listObject) {
                        // The listener receives the clicked object and casts it back, so only
                        // ForumListItem instances may use this listener.
                        ForumListItem item = (ForumListItem) listObject;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header for the forum card. Its iconUrl decides between loading a remote image and hiding
         * the icon.
         */
        public final class ForumHeaderCard extends CardHeader {
            public String iconUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Tolerates a missing view, icon view or title view by skipping that part. An
             * exception while building the image controller is logged and the title is still set.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    //Icon
                    SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        if (!TextUtils.isEmpty(iconUrl)) {
                            try {
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                                controller.d_3 = false;
                                // Passes the view's current controller so Fresco can reuse it when
                                // the header is bound again.
                                controller = controller.setOldController(iconView.getController());
                                iconView.setController(controller.build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        } else {
                            // With no URL, the icon is hidden rather than left empty.
                            iconView.setVisibility(View.GONE);
                        }
                    }

                    //Title
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds the value given to setTitle in initCardHeader.
                        title.setText(mTitle);

                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }

                    }
                }
            }
        }
    }


    /**
     * Account card. Its rows depend on sign-in state and on flags in the loaded config.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeaderCard cardHeader = new AccountHeaderCard(this.getContext());
            // The username and avatar are used only when signed in with a non-empty name.
            // Otherwise the title is the generic account string and iconUrl stays null, so the
            // header falls back to the default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                cardHeader.setTitle(account.user.userName);
                cardHeader.iconUrl = account.user.avatarUrl;
            } else {
                cardHeader.setTitle(getString(R.string.account));
            }
            return cardHeader;
        }

        @Override
        protected final void initCard() {
            this.a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<>();

            // Row order is fixed by the order of these checks. Signed out, the card shows Sign in,
            // plus Sign up if enabled. Signed in, it shows Messages and Conversations when
            // enabled, then Profile and Sign out. For example, signed in with messages on and
            // conversations off gives Messages, Profile, Sign out.
            if (!account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up is offered only when config is loaded and signUpEnabled is exactly "1". A
            // null config omits it.
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Messages and Conversations each need both sign-in and their own enabled flag.
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final int getChildLayoutId() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Same binding as the forum card's rows, but for AccountListItem. A row object of another
         * type would fail the cast.
         */
        @Override
        public final View a(CardWithList.ListObject listObject, View row) {
            // Retrieve elements
            TextView label = row.findViewById(R.id.row_label);
            TextView value = row.findViewById(R.id.row_value);
            ImageView icon = row.findViewById(android.support.v4.R.id.icon);

            AccountListItem item = (AccountListItem) listObject;

            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return row;
        }

        /**
         * Each row's action string is dispatched in its click listener.
         */
        public final class AccountListItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public String action;
            public int iconRes;

            public AccountListItem(Card card) {
                super(card);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void a(CardWithList.ListObject listObject) {
                        AccountListItem item = (AccountListItem) listObject;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in is re-checked at click time because state may have changed
                            // since the card was built. The profile activity gets the current
                            // user's name and id.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the hosting activity with request code 3.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the hosting activity with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first. The negative button has no
                            // listener, so "no" just dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        // Clears account.user first, so the reload started by
                                        // ClearAccountTask builds the signed-out card. It then
                                        // clears the stored credentials so loadAccount cannot
                                        // restore the session, starts the server sign-out in the
                                        // background and refreshes the navigation. The final cast
                                        // assumes the host is MainActivity.
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            //Clear
                                            account.user = null;
                                            appContext.credentialStore.setUsername(account, null);
                                            appContext.credentialStore.setPassword(account, null);

                                            (new ClearAccountTask()).execute();

                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }

                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Account header. It loads the user's avatar when a URL is set and otherwise a bundled
         * default avatar matching the theme.
         */
        public final class AccountHeaderCard extends CardHeader {
            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    //Icon
                    SimpleDraweeView iconView = view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        // A single try covers every icon branch, so a failure is logged and the
                        // title is still set below.
                        try {
                            if (!TextUtils.isEmpty(iconUrl)) {
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                                controller.d_3 = false;
                                controller = controller.setOldController(iconView.getController());
                                iconView.setController(controller.build());
                            } else {
                                // Without an avatar URL, the drawable resource is turned into a
                                // URI so the same Fresco path can load it. The dark or light
                                // default follows PrimaryBgColor.
                                if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
                                    controller.d_3 = false;
                                    controller = controller.setOldController(iconView.getController());
                                    iconView.setController(controller.build());
                                } else {
                                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
                                    controller.d_3 = false;
                                    controller = controller.setOldController(iconView.getController());
                                    iconView.setController(controller.build());
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    //Title
                    TextView title = view.findViewById(R.id.card_header_title);
                    // The title colour follows the theme in the same way as the forum header.
                    if (title != null) {
                        title.setText(mTitle);

                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
