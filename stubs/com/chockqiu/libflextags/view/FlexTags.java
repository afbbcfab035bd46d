// Stand-in for com.chockqiu:libflextags, which no registry serves: tags in wrapping rows, laid out
// by the served flexbox library.
package com.chockqiu.libflextags.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

/** Shows the views that its adapter makes, in rows that wrap. */
public class FlexTags extends FlexboxLayout {

    public FlexTags(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    /** Replaces the tags with one view for each of the adapter's items. */
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.onCreateView(this);
            adapter.onBindView(view, i);
            addView(view);
        }
    }

    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract View onCreateView(ViewGroup parent);

        public abstract void onBindView(View view, int position);
    }
}
