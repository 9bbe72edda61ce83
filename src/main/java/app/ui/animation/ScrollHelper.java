/*
 * Four pixel queries for the scrollbar math; start and end are read for each child view.
 */
package app.ui.animation;

import android.view.View;

/**
 * Pixel measures of a scrolling list, handed in by the caller of the scrollbar math.
 */
public interface ScrollHelper {
    int getTotalSpace();

    int getDecoratedStart(View view);

    int getDecoratedEnd(View view);

    int getStartAfterPadding();
}
