package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/** Stand-in for cardslib's CardHeader: a title and the layout that a(View) binds. */
public class CardHeader {
    protected String mTitle;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Binds the header's inflated layout. */
    public void a(View view) {
    }
}
