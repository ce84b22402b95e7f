package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Stand-in for cardslib's CardViewNative: shows a CardWithList's header and its rows. */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card that is not a CardWithList throws ClassCastException here, whereas cardslib's
        // view shows any Card.
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.getCardHeader();
        View headerView = inflater.inflate(header.getLayoutId(), this, false);
        header.a(headerView);
        addView(headerView);
        for (final CardWithList.ListObject child : listCard.getChildren()) {
            View row = listCard.a(child, inflater.inflate(listCard.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) child.getOnItemClickListener().a(child);
                }
            });
            addView(row);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
