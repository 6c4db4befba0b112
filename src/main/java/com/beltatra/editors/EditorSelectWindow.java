/*
 * Shows a two-section list of editors from EditorChoices and hands the chosen editor, or null for
 * "first available", to an EditorSelectListener before dismissing itself. getCount lays out the
 * rows and sets recentStart and emptyPrevious. getItemViewType, getView and onItemTapped then map
 * list positions back to section titles, a placeholder row or editors using those two fields. When
 * the user taps an editor who is not online, a confirmation alert is shown before the selection.
 */
package com.beltatra.editors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

public class EditorSelectWindow extends BaseWindow implements ItemAdapter {

    private UIListView     editorList;
    private EditorChoices choices;
    /**
     * This is the list position of the "Recent Editors" title row. getCount sets it, and every
     * position mapping depends on it.
     */
    private int			   recentStart;
    /**
     * getCount sets this when there are no previous choices, so row 1 shows the placeholder
     * instead of an editor.
     */
    private boolean        emptyPrevious;
    private EditorSelectListener listener;

    public EditorSelectWindow(EditorChoices choices, EditorSelectListener listener) {
        super(R.layout.select_editor_window, AnalyticsEvent.selectEditorWindow);
        this.choices = choices;
        this.emptyPrevious = false;
        this.recentStart = 0;
        this.listener = listener;

        editorList = (UIListView) findView(R.id.editorsListId);
        editorList.setDataProvider(this);
    }

    /**
     * INVISIBLE keeps the editor cell's space in the layout while the placeholder view is shown.
     */
    private void showEmptyPreviousView(View cell) {
        View editorCell = cell.findViewById(R.id.editorViewId);
        View emptyCell = cell.findViewById(R.id.noPreviousEditorsViewId);

        editorCell.setVisibility(View.INVISIBLE);
        emptyCell.setVisibility(View.VISIBLE);
    }

    /**
     * Only ONLINE gets its own text and colour. IDLE and OFFLINE both show "Offline" in the
     * black_button colour with the offline message visible.
     */
    private void bindEditorCell(View cell, Editor editor) {
        // info text views
        TextView nameView = (UITextView) cell.findViewById(R.id.editorNameId);
        TextView statusView = (UITextView) cell.findViewById(R.id.editorStatusId);
        TextView offlineMsgView = (UITextView) cell.findViewById(R.id.offlineMessageId);
        UIImageView thumbnailView = (UIImageView) cell.findViewById(R.id.orderThumbnailId);

        // set info text views info
        nameView.setText(editor.name);
        offlineMsgView.setVisibility(View.VISIBLE);

        String statusString = "Offline";
        int statusColor = Presto.context().getResources().getColor(R.color.black_button);

        // set status text and color
        switch (editor.status) {
            case ONLINE:
                statusString = "Online";
                statusColor  = Presto.context().getResources().getColor(R.color.toast_success);
                offlineMsgView.setVisibility(View.INVISIBLE );
                break;
        }

        statusView.setText(statusString);
        statusView.setTextColor(statusColor);

        // set image
        if(editor.photoId != null) {
            // The thumbnail URL asks for a 500 by 500 custom edit, for example base +
            // "photo/42/edit/custom/500/500".
            String thumbnailImageSize = String.valueOf(500);
            String thumbnailImageUrl = StringUtil.getResourceString(R.string.beltatra_api_url) + "photo/" + editor.photoId + "/edit/custom/" + thumbnailImageSize + "/" + thumbnailImageSize;
            thumbnailView.loadUrl(thumbnailImageUrl, 500);
        }

        // set ratings
        int rating = editor.rating;
        UIImageView ratingImageView;
        String resourceName;
        // A rating from 1 to 5 sets the matching smile image on its own image view. Any other
        // rating returns without changing any rating image.
        if(rating == 1){
            ratingImageView = (UIImageView) cell.findViewById(R.id.rating1Id);
            resourceName = "smile1.png";
        } else if(rating == 2){
            ratingImageView = (UIImageView) cell.findViewById(R.id.rating2Id);
            resourceName = "smile2.png";
        } else if(rating == 3){
            ratingImageView = (UIImageView) cell.findViewById(R.id.rating3Id);
            resourceName = "smile3.png";
        } else if(rating == 4){
            ratingImageView = (UIImageView) cell.findViewById(R.id.rating4Id);
            resourceName = "smile4.png";
        } else if(rating == 5){
            ratingImageView = (UIImageView) cell.findViewById(R.id.rating5Id);
            resourceName = "smile5.png";
        } else return;
        ratingImageView.setImageByResourceName(resourceName);
    }

    /**
     * An editor who is not online needs confirmation: OK (101) selects them, and Cancel (100)
     * closes the alert without a selection. An online editor is selected at once.
     */
    private void confirmSelection(final Editor editor) {
        if(editor.status != EditorStatus.ONLINE){
            AlertWindow.Builder builder = new AlertWindow.Builder();
            builder.setTitle(StringUtil.getResourceString(R.string.select_editor_offline_title));
            builder.setMessage(StringUtil.getResourceString(R.string.select_editor_offline_message));
            builder.addButton(StringUtil.getResourceString(R.string.button_cancel), 100);
            builder.addButton(StringUtil.getResourceString(R.string.button_ok), 101);
            builder.show(new AlertWindow.AlertCallback() {
                @Override
                public void onButtonClick(AlertWindow dialog, int buttonId) {
                    switch (buttonId) {
                        case 100:
                            //cancel
                            break;
                        case 101:
                            selectEditor(editor);
                            break;
                    }
                }
            });
        } else {
            selectEditor(editor);
        }
    }

    /**
     * The listener is notified before the window is dismissed. A null editor means the
     * first-available option.
     */
    private void selectEditor(Editor editor){
        this.listener.onEditorSelected(editor);
        WindowManager.get().dismissWindow(EditorSelectWindow.this);
    }

    /**
     * The rows are a title, the previous choices (or one placeholder row if there are none), a
     * second title, the recent editors, and one more row.
     */
    @Override
    public int getCount() {
        // Example: 2 choices and 3 recent give recentStart 3 and a count of 7. Rows 1-2 are
        // choices, row 3 is the title and rows 4-6 are recent. With 0 choices and 0 recent, prev
        // becomes 1, recentStart becomes 2 and the count is 3.
        int prev = this.choices.choices.size();
        if(prev==0) {
            prev++;
            emptyPrevious = true;
        }

        // choice title + choice editors
        this.recentStart = 1 + prev;

        int recentSize = this.choices.recent.size();

        // recent title + recent editors
        return this.recentStart + recentSize + 1;
    }

    /**
     * This returns layout resource ids. Row 0 and row recentStart are section titles, and every
     * other row uses the cell layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < this.recentStart) {
            // prev editors
            if (position == 0) {
                return R.layout.select_editor_section_title;
            }
        } else {
            // recent editors
            if (position - this.recentStart == 0) {
                return R.layout.select_editor_section_title;
            }
        }
        return R.layout.select_editor_cell;
    }

    @Override
    public View getView(ViewGroup parent, View view, int position) {
        // without a view, a new one is only inflated and left unfilled
        if (view == null) {
            return ViewUtils.inflateLayout(position, parent);
        }

        Editor editor = null;

        if (position < this.recentStart) {
            // prev editors
            if (position == 0) {
                TextView sectionTitle = (UITextView) view.findViewById(R.id.sectionTitleId);
                sectionTitle.setText("My Previous Choice");
            } else {
                if (!emptyPrevious) {
                    // Row n in the first section maps to choices index n-1. Row p in the recent
                    // section maps to recent index p-recentStart-1.
                    editor = (Editor) this.choices.choices.get(position - 1);
                } else {
                    showEmptyPreviousView(view);
                }
            }
        } else {
            // recent editors
            if (position - this.recentStart == 0) {
                TextView sectionTitle = (UITextView) view.findViewById(R.id.sectionTitleId);
                sectionTitle.setText("Recent Editors");
            } else {
                editor = (Editor) this.choices.recent.get(position - this.recentStart - 1);
            }
        }

        if (editor != null) {
            bindEditorCell(view, editor);
        }

        return view;
    }

    /**
     * Title rows and the placeholder row give no editor, so tapping them does nothing. Example:
     * with recentStart 3, position 5 selects recent.get(1).
     */
    @Override
    public void onItemTapped(View view, int position) {
        Editor editor = null;

        if (position < this.recentStart) {
            // prev editors
            if (position > 0) {
                if(!emptyPrevious) {
                    editor = (Editor) this.choices.choices.get(position - 1);
                }
            }
        } else {
            // recent editors
            if (position - this.recentStart > 0) {
                editor = (Editor) this.choices.recent.get(position - this.recentStart - 1);
            }
        }

        if (editor != null) {
            confirmSelection(editor);
        }
    }

    //==========================
    //  ItemAdapter
    //==========================
    @Override
    public void onItemSelected(int id) {
        // The first-available button skips the confirmation alert and passes null to the listener.
        if (id == R.id.firstAvailableBtnId) {
            selectEditor(null);
        }
    }

    //==========================
    //  EditorSelectListener
    //==========================
    public interface EditorSelectListener {
        /**
         * The editor is null when the user picked the first-available button.
         */
        void onEditorSelected(Editor editor);
    }

}
