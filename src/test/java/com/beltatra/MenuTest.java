/*
 * Checks the side menu. The hamburger or, on home, the back key reveals it, and its rows must
 * match the module titles of the HomeMenu.json asset, or of HomeMenuNoMembership.json when the
 * server config turns membership off. rows() collects the titles from the list on screen, and
 * titlesOf() collects them from the asset.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.beltatra.home.HomeWindow;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J2: the side menu. */
public class MenuTest extends AppTest
{
    private boolean menuOpen()
    {
        return activity.getRevealController().isRevealed();
    }

    /** The row titles that the menu shows. */
    private List<String> rows()
    {
        // Each position is scrolled to and idled on first, so that its row view exists when
        // findViewByPosition is called; a row off screen has no view.
        UIListView list = view(R.id.modulelistwindowtable);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            list.scrollToPosition(i);
            idle(50);
            titles.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.modulelistwindowlistcelltitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> titlesOf(String asset)
    {
        List<String> titles = new ArrayList<>();
        // The asset's "modules" list holds one PropertyBag per row, each with a title.
        for (Object module : FileUtil.readAssetProperties(asset).getList("modules"))
            titles.add(((PropertyBag) module).getString("title"));
        return titles;
    }

    @Test
    public void theHamburgerAndTheBackKeyOpenTheMenuOfHomeMenuJsonWithTheCredits()
    {
        startToHome();
        assertFalse(menuOpen());
        tapHamburger();
        assertTrue(menuOpen());
        assertEquals(titlesOf("HomeMenu.json"), rows());
        // A user with no credits sees $0.00.
        assertEquals("$0.00", text(R.id.modulelistwindow_credits));
    }

    @Test
    public void withMembershipOffTheMenuListsHomeMenuNoMembershipJson() throws Exception
    {
        post("admin/config", "{\"membershipEnabled\":false}");
        startToHome();
        // On home the back key opens the menu instead of leaving.
        back();
        assertTrue(menuOpen());
        assertEquals(titlesOf("HomeMenuNoMembership.json"), rows());
        assertFalse(rows().contains("Membership"));
    }
}
