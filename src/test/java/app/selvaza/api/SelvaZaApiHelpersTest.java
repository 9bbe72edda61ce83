/*
 * Tests SelvaZaApi's RecyclerView scroll helpers and its input-method hint helper against
 * hand-built fakes: a State whose item count the tests change, a LayoutManager that answers child
 * count and positions from a map, and a ScrollHelper with fixed pixel spans. setUp places a first
 * view at position 3 spanning -20 to 40 pixels and a last view at position 7 spanning 220 to 280,
 * inside 250 pixels of total space, and each assertion checks one value derived from that layout.
 * The hint test places an EditText below a HintProvider to check the lookup.
 */
package app.selvaza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.animation.HintProvider;
import app.ui.animation.ScrollHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelvaZaApiHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Item count read by state; a test sets it to 0 and back to 20.
     */
    private int itemCount = 20;
    private final RecyclerView.State state = new RecyclerView.State() {
        @Override
        public int getItemCount() {
            return itemCount;
        }
    };
    /**
     * Shared with layoutManager, so the views put here in setUp are what getChildCount and
     * getPosition report.
     */
    private final Map<View, Integer> positions = new HashMap<>();
    private final RecyclerView.LayoutManager layoutManager = new Children(positions);
    private View first;
    private View last;
    private final Map<View, int[]> spans = new HashMap<>();
    /**
     * Per-view pixel geometry comes from spans; total space is 250 and the start padding is 0.
     */
    private final ScrollHelper helper = new ScrollHelper() {
        @Override
        public int getTotalSpace() {
            return 250;
        }

        @Override
        public int getDecoratedStart(View view) {
            return spans.get(view)[0];
        }

        @Override
        public int getDecoratedEnd(View view) {
            return spans.get(view)[1];
        }

        @Override
        public int getStartAfterPadding() {
            return 0;
        }
    };

    /** The laid-out children and their adapter positions. */
    static class Children extends RecyclerView.LayoutManager {
        private final Map<View, Integer> positions;

        Children(Map<View, Integer> positions) {
            this.positions = positions;
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getChildCount() {
            return positions.size();
        }

        @Override
        public int getPosition(View view) {
            // Unboxing throws NullPointerException for a view that is not in the map, so only
            // views placed in setUp may be asked for.
            return positions.get(view);
        }
    }

    @Before
    public void setUp() {
        first = new View(app);
        last = new View(app);
        positions.put(first, 3);
        positions.put(last, 7);
        spans.put(first, new int[]{-20, 40});
        spans.put(last, new int[]{220, 280});
    }

    @Test
    public void scrollOffsetCountsItemsOrPixelsFromEitherEnd() {
        // Counted in items, the offset is the smaller position, 3.
        assertEquals(3, SelvaZaApi.computeScrollOffset(state, helper, first, last, layoutManager, false, false));
        // In reverse it counts from the other end: 20 items minus the larger position 7 minus 1
        // gives 12.
        assertEquals(12, SelvaZaApi.computeScrollOffset(state, helper, first, last, layoutManager, false, true));
        // In pixels: first to last covers 280 - (-20) = 300 pixels over 7 - 3 + 1 = 5 items, 60
        // each; 3 items before times 60, plus the 20 pixels first sticks out above the start,
        // gives 200.
        assertEquals(200, SelvaZaApi.computeScrollOffset(state, helper, first, last, layoutManager, true, false));
        // A missing end view gives 0.
        assertEquals(0, SelvaZaApi.computeScrollOffset(state, helper, first, null, layoutManager, true, false));
    }

    @Test
    public void rangeExtentAndScrollRange() {
        // In items the extent is the span from position 3 to 7 inclusive, 5.
        assertEquals(5, SelvaZaApi.computeRangeExtent(state, helper, first, last, layoutManager, false));
        // In pixels the 300-pixel span is capped at the total space of 250.
        assertEquals(250, SelvaZaApi.computeRangeExtent(state, helper, first, last, layoutManager, true));
        // In items the range is simply the item count, 20.
        assertEquals(20, SelvaZaApi.computeScrollRange(state, helper, first, last, layoutManager, false));
        // In pixels, 300 pixels over 5 items scaled to all 20 items gives 300 / 5 * 20 = 1200.
        assertEquals(1200, SelvaZaApi.computeScrollRange(state, helper, first, last, layoutManager, true));
    }

    @Test
    public void emptyListsAndMissingViewsGiveZero() {
        // With no items, both offset and range short-circuit to 0.
        itemCount = 0;
        assertEquals(0, SelvaZaApi.computeScrollOffset(state, helper, first, last, layoutManager, false, false));
        assertEquals(0, SelvaZaApi.computeScrollRange(state, helper, first, last, layoutManager, false));
        itemCount = 20;
        // A layout manager with no children gives 0 even when both views are passed.
        RecyclerView.LayoutManager empty = new Children(new HashMap<>());
        assertEquals(0, SelvaZaApi.computeRangeExtent(state, helper, first, last, empty, false));
        // A null start view also gives 0.
        assertEquals(0, SelvaZaApi.computeRangeExtent(state, helper, null, last, layoutManager, true));
    }

    /**
     * A container that supplies the hint "PIN" to editors inside it.
     */
    static class HintLayout extends FrameLayout implements HintProvider {
        HintLayout(Application app) {
            super(app);
        }

        @Override
        public CharSequence getHint() {
            return "PIN";
        }
    }

    @Test
    public void hintComesFromTheNearestProvider() {
        // The EditText sits in a LinearLayout inside the HintLayout, so the lookup has to climb
        // past a parent that is not a provider.
        EditText editor = new EditText(app);
        LinearLayout row = new LinearLayout(app);
        row.addView(editor);
        new HintLayout(app).addView(row);
        InputConnection connection = new BaseInputConnection(editor, true);

        EditorInfo missing = new EditorInfo();
        // The connection comes back unchanged and the empty hint is filled from the provider.
        assertSame(connection, SelvaZaApi.applyHintText(connection, missing, editor));
        assertEquals("PIN", missing.hintText);

        EditorInfo existing = new EditorInfo();
        existing.hintText = "own";
        SelvaZaApi.applyHintText(connection, existing, editor);
        // A hint the editor already has is kept.
        assertEquals("own", existing.hintText);

        EditorInfo noConnection = new EditorInfo();
        // With no connection, null is returned and the hint stays unset.
        assertNull(SelvaZaApi.applyHintText(null, noConnection, editor));
        assertNull(noConnection.hintText);
    }
}
