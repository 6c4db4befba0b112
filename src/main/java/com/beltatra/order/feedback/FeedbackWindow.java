/*
 * Shows a window where the user picks a rating from one to five for an order and may add a
 * comment, then sends both to the server and follows up based on the score. The submit button
 * reaches submit through onItemSelected. submit reads the comment, turns the selected radio button
 * into a number, and passes a valid rating to RatingSubmitter. Only after the server accepts the
 * rating does the listener show a follow-up alert and close this window. A back press asks for
 * confirmation whenever a rating or comment would be lost.
 */
package com.beltatra.order.feedback;

import android.view.View;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.view.RadioGroupController;
import com.beltatra.presto.view.UIEditText;
import com.beltatra.presto.view.UIImageRadioButton;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.reedit.RevisionFlow;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class FeedbackWindow extends BaseWindow
{
    /**
     * Holds the five rating buttons; selectedRating turns the selected view back into a score by
     * its view id.
     */
    private final RadioGroupController ratingGroup;
    private final OrderDetail order;

    public FeedbackWindow(OrderDetail order, String comment)
    {
        super(R.layout.order_feedback_window, AnalyticsEvent.orderFeedbackWindow);

        this.order = order;
        final TextView comm = (UITextView) findView(R.id.ratingMessageId);
        comm.setText(comment);
        // The message label is removed from the layout when no comment is given, so a null comment
        // leaves no empty gap.
        comm.setVisibility(comment != null ? View.VISIBLE : View.GONE);

        // The buttons are added in score order, but selectedRating takes the score from each
        // view's id, not from this order.
        ratingGroup = new RadioGroupController(false);
        ratingGroup.addItem((UIImageRadioButton) findView(R.id.rating1Btn));
        ratingGroup.addItem((UIImageRadioButton) findView(R.id.rating2Btn));
        ratingGroup.addItem((UIImageRadioButton) findView(R.id.rating3Btn));
        ratingGroup.addItem((UIImageRadioButton) findView(R.id.rating4Btn));
        ratingGroup.addItem((UIImageRadioButton) findView(R.id.rating5Btn));
    }

    /**
     * Runs once a rating from 1 to 5 is chosen; the window is dismissed only from the success
     * listener, so a failed request leaves it open.
     */
    private void submitRating(final int rating, String comment)
    {
        RatingSubmitter submitter = new RatingSubmitter();
        submitter.submit(order, rating, comment, new RatingSubmitter.SubmitListener()
        {
            @Override
            public void onSubmitted()
            {
                // Scores 1 to 3 count as poor: if the order still has re-edits left the user is
                // offered one, otherwise only a thank-you is shown.
                if (rating <= 3)
                {
                    // Ask to re-edit
                    if (order.remainingReedit > 0)
                    {
                        AlertWindow.Builder builder = new AlertWindow.Builder();
                        builder.setMessageRes(R.string.order_poor_rating);
                        builder.addButtonRes(R.string.button_no, 0);
                        // The callback below does not look at the button id; No uses id 0 and Yes
                        // uses 10400, and the callback starts the revision purchase flow for this
                        // order.
                        builder.addButtonRes(R.string.button_yes, 10400);
                        builder.show(new AlertWindow.AlertCallback()
                        {
                            @Override
                            public void onButtonClick(AlertWindow w, int id)
                            {
                                new RevisionFlow(order).confirmPurchase();
                            }
                        });
                    }
                    else
                        AlertWindow.showMessageById(R.string.feedbackwindow_thanks);
                }
                else
                {
                    final UserAccount user = UserManager.getInstance().getCurrentUser();
                    // Scores 4 and 5 lead to a prompt to rate the app only when the current user
                    // account says it should be shown; otherwise a thank-you is shown.
                    if (user.shouldPromptRating())
                    {
                        AlertWindow.Builder builder = new AlertWindow.Builder();
                        builder.setMessageRes(R.string.feedbackwindow_appstore);
                        builder.addButtonRes(R.string.button_later, 10152);
                        builder.addButtonRes(R.string.button_yes, 10151);
                        builder.show(new AlertWindow.AlertCallback()
                        {
                            @Override
                            public void onButtonClick(AlertWindow w, int id)
                            {
                                // Either answer is recorded on the account, true for Yes (id
                                // 10151) and false for Later, and only Yes opens the app rating.
                                if (id == 10151)
                                {
                                    user.recordRatingPrompt(true);
                                    AppUtils.rateApp();
                                }
                                else
                                    user.recordRatingPrompt(false);
                            }
                        });
                    }
                    else
                        AlertWindow.showMessageById(R.string.feedbackwindow_thanks);
                }

                // Close the feedback
                dismiss();
            }
        });
    }

    /**
     * Returns 1 to 5 for the selected button, or 0 when nothing is selected or the selected view's
     * id matches none of the five; callers treat 0 as no rating.
     */
    private int selectedRating()
    {
        View view = (View) ratingGroup.getSelected();
        if (view != null)
        {
            switch (view.getId())
            {
                case R.id.rating1Btn:
                    return 1;
                case R.id.rating2Btn:
                    return 2;
                case R.id.rating3Btn:
                    return 3;
                case R.id.rating4Btn:
                    return 4;
                case R.id.rating5Btn:
                    return 5;
            }
        }

        return 0;
    }

    private void submit()
    {
        UIEditText edit = (UIEditText) findView(R.id.ratingCommentTextId);
        // Trimming makes a comment of only spaces count as empty; an empty comment is still sent
        // along with a rating.
        String comment = edit.getText().toString().trim();

        int rating = selectedRating();
        // With no rating, the comment only decides which reminder appears: one message when
        // nothing was entered, another when a comment was written without a score.
        if (rating > 0)
            submitRating(rating, comment);
        else
            AlertWindow.showMessageById(comment.isEmpty() ? R.string.order_rating_missing : R.string.order_rating_missing2);
    }

    /**
     * Only the submit button is handled; any other view id does nothing here.
     */
    @Override
    public void onItemSelected(int viewId)
    {
        switch (viewId)
        {
            case R.id.submitBtnId:
                submit();
                break;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        UIEditText edit = (UIEditText) findView(R.id.ratingCommentTextId);
        String comment = edit.getText().toString().trim();

        int rating = selectedRating();
        // A rating or a non-blank comment counts as input worth confirming before the window
        // closes.
        if (rating > 0 || !comment.isEmpty())
        {
            AlertWindow.Builder builder = new AlertWindow.Builder();
            builder.setMessageRes(R.string.feedbackwindow_confirmclose);
            builder.addButtonRes(R.string.button_cancel, 0);
            builder.addButtonRes(R.string.button_close, 10153);
            builder.show(new AlertWindow.AlertCallback()
            {
                @Override
                public void onButtonClick(AlertWindow alertWindow, int buttonId)
                {
                    // Only Close calls back (Cancel's id 0 just closes the alert), so only Close
                    // dismisses the window.
                    dismiss();
                }
            });
            // Returning true consumes the back press so the window stays open while the
            // confirmation shows; returning false leaves the back press to be handled as usual.
            return true;
        }
        else
            return false;
    }
}
