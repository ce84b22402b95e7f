/*
 * Validates the two fields, then runs send in a BackgroundTask and turns its result into either
 * RESULT_OK and finish, or a message on screen. send is the step subclasses replace: it returns
 * null for success and a text for refusal, and any exception becomes the load_failed text. Sign-in
 * works through the app-wide ForumManager, which holds one set of credentials for all forums.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.korastar.myapp.android.R;
import com.wellaren.account.ForumManager;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/**
 * Takes a name and a password and signs in to the forum of ARG_MODULE_ID; on success the
 * credentials are stored and the result is RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity {
    /**
     * Protected so ForumSignUpActivity's send can reach the manager and the module.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    private EditText name;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_sign_in);
        name = findViewById(R.id.name);
        password = findViewById(R.id.password);
        message = findViewById(R.id.message);
        Button submit = findViewById(R.id.submit);
        // The button shows the activity's title, so a subclass with its own label reuses this
        // layout unchanged.
        submit.setText(getTitle());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        final String userName = name.getText().toString();
        final String userPassword = password.getText().toString();
        // Both checks run before the return so each empty field shows its own error at once.
        if (userName.isEmpty()) name.setError(getString(R.string.required));
        if (userPassword.isEmpty()) password.setError(getString(R.string.required));
        if (userName.isEmpty() || userPassword.isEmpty()) return;
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return send(userName, userPassword);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return getString(R.string.load_failed);
                }
            }

            @Override
            protected void onPostExecute(Object refusal) {
                if (refusal == null) {
                    // MainActivity sees RESULT_OK for requests 3 and 7 and refreshes the shown
                    // fragment.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message.setText((String) refusal);
                }
            }
        }.execute();
    }

    /** Signs in; returns null, or why the forum refused. */
    protected String send(String userName, String userPassword) throws Exception {
        ForumManager forumManager = appContext.forumManager;
        // Set before loadUser because loadUser signs in with the manager's credentials, not with
        // arguments.
        forumManager.setCredentials(userName, userPassword);
        forumManager.loadUser(moduleId);
        ForumAccount account = forumManager.getForum(moduleId);
        if (!account.isSignedIn()) {
            // Cleared on refusal so the rejected pair is not reused by later loadUser calls.
            forumManager.setCredentials(null, null);
            return getString(R.string.sign_in_refused);
        }
        // Only a successful sign-in is written to the CredentialStore.
        appContext.credentialStore.setUsername(account, userName);
        appContext.credentialStore.setPassword(account, userPassword);
        return null;
    }
}
