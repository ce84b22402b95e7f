package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** Stand-in for cardslib's CardWithList: a header and one row a child, each with a click listener. */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> children;
    /** Whether an empty list shows an empty view (the library's a(boolean)); this stand-in keeps it only. */
    protected boolean useEmptyView = true;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public List<ListObject> getChildren() {
        return children;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    /** Binds a child to its inflated row and returns the row. */
    public abstract View a(ListObject child, View row);

    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void a(ListObject child);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The card is dropped in this stub, while cardslib's list object keeps it as its parent
         * card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
