/*
 * Asks the server to create the member first; only if it answers with no refusal does sign-in run
 * with the same name and password.
 */
package com.wellaren.activity.forum;

/** Adds a member to the forum of ARG_MODULE_ID, then signs in as that member. */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected String send(String userName, String userPassword) throws Exception {
        String refusal = appContext.forumManager.signUp(moduleId, userName, userPassword);
        return refusal != null ? refusal : super.send(userName, userPassword);
    }
}
