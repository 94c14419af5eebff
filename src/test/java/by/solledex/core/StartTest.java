/*
 * Checks what a new user first sees after launch: the onboarding pager sits on page 0, the
 * best-card text is shown, and the toolbar is hidden.
 */
package by.solledex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void newUserStartsOnTheFirstTutorialPage() {
        launch();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_onboarding);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(findText(activity.getString(R.string.best_card)));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
