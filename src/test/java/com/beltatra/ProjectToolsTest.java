/*
 * Exercises two tools of a project left on its own photo. The enhancement list's toggles set
 * badges and can clash with a chosen background. The custom request keeps its text and attachments
 * and answers deletion and cancel with prompts. Each test begins from projectWithoutBackground,
 * then opens and closes tools through openTool and closeTool, which wait on the top window so
 * later reads see the right one. toggle reads a row's switch from the view laid out at that
 * position in the list.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Checkable;
import android.webkit.WebView;

import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.studio.biz.R;

import org.junit.Test;

/** J17 enhancements and J18 the custom request of a project. */
public class ProjectToolsTest extends ProjectTestBase
{
    /** A new project left on its original photo (the chooser skipped). */
    private void projectWithoutBackground() throws Exception
    {
        newProject();
        // Cancelling the chooser leaves no background chosen, so the background badge starts off.
        click(R.id.chooserCancelBtnId);
        waitUntil("the project", () -> top() == window("ProjectWindow"));
    }

    private View toggle(int row)
    {
        UIListView list = view(R.id.enhancementListId);
        return list.getLayoutManager().findViewByPosition(row).findViewById(R.id.enhanceToggleId);
    }

    private void openTool(int button, String window)
    {
        click(button);
        // The tool counts as open only once its window is on top.
        waitUntil(window, () -> top() == window(window));
    }

    private void closeTool(int button)
    {
        click(button);
        // Closing counts as done once the project is back on top and any loading window has gone.
        waitUntil("the project", () -> top() == window("ProjectWindow") && !showing("LoadingWindow"));
    }

    @Test
    public void aWhiteBackgroundEnhancementSetsEcommerceWhiteUntilAnotherBackgroundIsChosen() throws Exception
    {
        projectWithoutBackground();
        openTool(R.id.enhanceBtnId, "EnhancementWindow");
        // Row 0 is the white background enhancement: saving it also sets the background badge, and
        // the chooser opens on Ecommerce White.
        tap(toggle(0));
        closeTool(R.id.saveBtnId);
        assertTrue(badge(R.id.backgroundBadgeId) && badge(R.id.enhanceBadgeId));
        openTool(R.id.backgroundBtnId, "DesignChooserWindow");
        assertEquals("Ecommerce White", text(R.id.imageNameId));

        ((CarouselView) view(R.id.imageCarouselId)).setCurrentItem(0);
        // The idle lets the carousel settle on item 0 before its name is read.
        idle(300);
        assertEquals("Deep Blue", text(R.id.imageNameId));
        click(R.id.chooserSaveBtnId);
        waitUntil("the notice", () -> alertText() != null);
        assertEquals("The white background options were removed because you chose another background.", alertText());
        tapButton("OK");
        // After the notice, the background badge stays but the enhancement badge goes, since the
        // white options were dropped.
        assertTrue(badge(R.id.backgroundBadgeId));
        assertFalse(badge(R.id.enhanceBadgeId));
    }

    @Test
    public void theTogglesAreKeptPerCodeAndCancelDropsTheChanges() throws Exception
    {
        projectWithoutBackground();
        openTool(R.id.enhanceBtnId, "EnhancementWindow");
        tap(toggle(3));
        closeTool(R.id.saveBtnId);
        assertTrue(badge(R.id.enhanceBadgeId));
        assertFalse("colour correction keeps the photo's own background", badge(R.id.backgroundBadgeId));

        openTool(R.id.enhanceBtnId, "EnhancementWindow");
        assertTrue(((Checkable) toggle(3)).isChecked());
        assertFalse(((Checkable) toggle(0)).isChecked());
        // Row 3 is switched off and row 1 on, then cancelled: the saved state must come back
        // unchanged.
        tap(toggle(3));
        tap(toggle(1));
        closeTool(R.id.cancelBtnId);
        assertTrue(badge(R.id.enhanceBadgeId));
        openTool(R.id.enhanceBtnId, "EnhancementWindow");
        assertTrue(((Checkable) toggle(3)).isChecked());
        assertFalse(((Checkable) toggle(1)).isChecked());
    }

    @Test
    public void aRequestKeepsItsTextAndUpToTwoAttachmentsAndCanBeDeleted() throws Exception
    {
        projectWithoutBackground();
        openTool(R.id.requestBtnId, "CustomRequestWindow");
        type(R.id.addRequestEditTextId, "Remove the label");
        for (int colour : new int[] {Color.RED, Color.GREEN})
        {
            click(R.id.addRequestAttachBtnId);
            // Two reference photos, each picked through the attach button.
            pickFromLibrary(photo(600, 600, colour));
        }
        // A third attach is refused with an alert.
        click(R.id.addRequestAttachBtnId);
        assertEquals("You can attach up to 2 reference photos.", alertText());
        tapButton("OK");
        UIListView attachments = view(R.id.addRequestAttachmentListId);
        // Tapping an attachment asks to remove it; Yes leaves one in the list.
        tapListCell(attachments, 0);
        assertEquals("Remove this reference photo?", alertText());
        tapButton("Yes");
        assertEquals(1, attachments.getAdapter().getItemCount());
        closeTool(R.id.saveBtnId);
        assertTrue(badge(R.id.requestBadgeId));

        openTool(R.id.requestBtnId, "CustomRequestWindow");
        assertEquals("Remove the label", text(R.id.addRequestEditTextId));
        assertEquals(1, ((UIListView) view(R.id.addRequestAttachmentListId)).getAdapter().getItemCount());
        // Delete removes the whole request after confirmation, and the project then shows no
        // request badge.
        click(R.id.addRequestDeleteBtnId);
        assertEquals("Delete this request?", alertText());
        tapButton("Delete");
        waitUntil("the project", () -> top() == window("ProjectWindow"));
        assertFalse(badge(R.id.requestBadgeId));
    }

    @Test
    public void anEmptyTextIsRefusedAndCancelAsksToKeepTheChanges() throws Exception
    {
        projectWithoutBackground();
        openTool(R.id.requestBtnId, "CustomRequestWindow");
        click(R.id.addRequestIdeasBtnId);
        waitUntil("the ideas", () -> showing("WebWindow"));
        // The ideas button loads a bundled help page in a web window; back returns to the request.
        assertEquals("file:///android_asset/html/help/addrequest.html",
                shadowOf((WebView) view(R.id.webwindowwebview)).getLastLoadedUrl());
        back();
        waitUntil("the request", () -> top() == window("CustomRequestWindow"));

        click(R.id.addRequestAttachBtnId);
        pickFromLibrary(photo(600, 600, Color.RED));
        // An attachment alone isn't enough: saving with no text is refused.
        click(R.id.saveBtnId);
        assertEquals("Please describe your request first.", alertText());
        tapButton("OK");
        click(R.id.cancelBtnId);
        assertEquals("Keep your changes to this request?", alertText());
        // No discards the changes, so the project gets no request badge.
        tapButton("No");
        waitUntil("the project", () -> top() == window("ProjectWindow"));
        assertFalse(badge(R.id.requestBadgeId));
    }
}
