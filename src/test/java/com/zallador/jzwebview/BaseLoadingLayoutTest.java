/*
 * Tests the loading layout in the launched activity, whose three pages are looked up by child ids
 * 0 (loading), 1 (retry) and 2 (content). It checks which pages each show call leaves visible, and
 * that the layout rejects a second content child.
 */
package com.zallador.jzwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loading layout of the launched activity: loading 0, retry 1, content 2. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoadingLayoutTest {

    private FullScreenActivity activity;
    private BaseLoadingLayout layout;

    @Before
    public void launch() throws Exception {
        activity = TestApp.launch();
        layout = activity.findViewById(R.id.baseLoadingLayout);
    }

    /**
     * Checks all three pages at once by id rather than by child index, because the show calls may
     * reorder the children.
     */
    private void assertPages(int loading, int retry, int content) {
        assertEquals(loading, layout.findViewById(0).getVisibility());
        assertEquals(retry, layout.findViewById(1).getVisibility());
        assertEquals(content, layout.findViewById(2).getVisibility());
    }

    @Test
    public void eachPageShowsAloneButTranslucentLoadingKeepsTheContent() {
        layout.showRetry();
        assertPages(View.GONE, View.VISIBLE, View.GONE);
        // bringToFront has reordered the children: the content is still found by its id.
        layout.showLoading(true);
        assertPages(View.VISIBLE, View.GONE, View.VISIBLE);
        // Translucent loading is expected to draw its background at alpha 173, where LaunchTest
        // expects 255 for the opaque one.
        assertEquals(173, layout.findViewById(0).getBackground().getAlpha());
        layout.showContent();
        assertPages(View.GONE, View.GONE, View.VISIBLE);
        layout.showLoading(false);
        assertPages(View.VISIBLE, View.GONE, View.GONE);
    }

    @Test
    public void moreThanOneContentChildThrowsWhenAttached() {
        BaseLoadingLayout second = new BaseLoadingLayout(activity);
        second.addView(new FrameLayout(activity));
        second.addView(new FrameLayout(activity));
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The root is already on screen, so attaching the layout with two children is expected to
        // throw from addView itself.
        assertThrows(IllegalStateException.class, () -> root.addView(second));
    }
}
