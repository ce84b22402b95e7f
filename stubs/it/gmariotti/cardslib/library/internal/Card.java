package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** Stand-in for the cardslib library's Card (its members here are the ones this app calls). */
public class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
