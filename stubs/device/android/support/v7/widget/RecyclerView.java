/*
 * Stand-in for the support library's RecyclerView, with only what the scrollbar math calls:
 * State.b() the item count, LayoutManager.x() the child count and LayoutManager.M(View) the
 * adapter position that a child carries in its LayoutParams.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public static class State {
        public int itemCount;

        public int b() {
            return itemCount;
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int position;

        public LayoutParams(int position) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.position = position;
        }
    }

    public static class LayoutManager {
        public final RecyclerView recyclerView;

        public LayoutManager(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public int x() {
            return recyclerView.getChildCount();
        }

        public int M(View child) {
            return ((LayoutParams) child.getLayoutParams()).position;
        }
    }
}
