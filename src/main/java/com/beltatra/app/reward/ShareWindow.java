/*
 * Shows a list of share destinations read from the Sharing.json asset, shares the order's photo to
 * the one the user picks, and claims a credit reward for the share. The window is its own list
 * adapter over the asset's "sharers" entries. A tap first saves the photo through PhotoSaver and
 * then dispatches on the entry's numeric "id" to Facebook, Instagram, a commented gallery post, a
 * file share or a generic social share. Each completed share calls reportShare, which sends a
 * RewardRequest. If the reward comes back positive, it is added to the user's balance and shown.
 * Each reward reply that reaches the listener is also sent as an analytics event.
 */
package com.beltatra.app.reward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.order.photo.PhotoSaver;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.share.FacebookShareHelper;
import com.beltatra.presto.share.InstagramShareHelper;
import com.beltatra.presto.share.MultiShareSender;
import com.beltatra.presto.share.SocialShareHelper;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.user.UserManager;

import java.io.File;
import java.math.BigDecimal;

public class ShareWindow extends BaseWindow implements ItemAdapter
{
    /**
     * Entries from the asset, each read for "id", "name", "desc" and "icon"; a list row's position
     * is its index here.
     */
    private final ObjectList<PropertyBag> sharers;
    private final OrderDetail order;

    public ShareWindow(final OrderDetail order)
    {
        super(R.layout.share_window, AnalyticsEvent.orderShareWindow);

        this.order = order;

        // The prompt shows the offer's credit amount by putting the formatted currency in place of
        // the {credits} key in the string resource.
        String formatted = StringUtil.formatCurrency(BeltatraApp.get().mOffers.getCredits(), true);
        StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.share_window_prompt);
        template.withKeys("{credits}");
        template.replaceKeys(formatted);
        formatted = template.getResult();

        UITextView prompt = findView(R.id.sharePromptId);
        prompt.setText(formatted);

        final PropertyBag json = FileUtil.readAssetProperties("Sharing.json");
        // Assigned before the list gets this adapter, so any getCount or getView call made during
        // setDataProvider already sees the entries.
        sharers = json.getList("sharers");

        final UIListView list = findView(R.id.shareListId);
        list.setDataProvider(this);
    }

    private void shareFile(final PropertyBag sharer, final String filePath)
    {
        final MultiShareSender sender = new MultiShareSender();
        sender.setSubject(StringUtil.getResourceString(R.string.share_subject));
        sender.setText(StringUtil.getResourceString(R.string.share_body), false);
        sender.addFile(new File(filePath));
        // The reward is claimed only once the sender reports completion, as action 1 with no
        // message.
        sender.share(StringUtil.getResourceString(R.string.share_prompt), new MultiShareSender.ShareCallback()
        {
            @Override
            public void onComplete()
            {
                reportShare(1, sharer, null);
            }
        });
    }

    private void shareToInstagram(final PropertyBag sharer, final String filePath)
    {
        final InstagramShareHelper share = new InstagramShareHelper();
        share.shareToInstagram(StringUtil.getResourceString(R.string.share_subject),
                StringUtil.getResourceString(R.string.share_body),
                filePath, new InstagramShareHelper.InstagramShareCallback()
        {
            @Override
            public void onComplete()
            {
                reportShare(1, sharer, null);
            }
        });
    }

    private void shareToFacebook(final PropertyBag sharer, final String filePath)
    {
        final FacebookShareHelper share = FacebookShareHelper.getInstance();
        share.sharePhoto(filePath, new FacebookShareHelper.FacebookShareCallback()
        {
            @Override
            public void onComplete()
            {
                reportShare(1, sharer, null);
            }
        });
    }

    private void shareGallery(final PropertyBag sharer)
    {
        // Inflated with no parent so it can sit in the alert as its custom view; the button
        // callback reads the comment field from this same view.
        final View view = ViewUtils.inflateLayout(R.layout.share_gallery_view, null);

        AlertWindow.Builder builder = new AlertWindow.Builder();
        builder.setTitleRes(R.string.share_to_beltatra);
        builder.setCustomView(view);
        builder.addButtonRes(R.string.button_cancel, 10407);
        builder.addButtonRes(R.string.button_share, 10406);
        builder.setCancelable(false);
        builder.show(new AlertWindow.AlertCallback()
        {
            @Override
            public void onButtonClick(AlertWindow alert, int buttonId)
            {
                // Only the button registered with 10406, the share button, submits; any other
                // button just dismisses.
                if (buttonId == 10406)
                {
                    final EditText commentField = view.findViewById(R.id.shareCommentTextId);
                    final String text = commentField.getText().toString().trim();
                    // An empty or all-whitespace comment shows a message and returns before
                    // dismiss, so the dialog stays open for another try.
                    if (text.isEmpty())
                    {
                        AlertWindow.showMessageById(R.string.share_invalid_msg);
                        return;
                    }

                    reportShare(0, sharer, text);
                }
                alert.dismiss();
            }
        });
    }

    private void shareViaSocial(final PropertyBag sharer, final String filePath)
    {
        final SocialShareHelper share = new SocialShareHelper();
        share.share(StringUtil.getResourceString(R.string.share_prompt),
                StringUtil.getResourceString(R.string.share_subject),
                StringUtil.getResourceString(R.string.share_body),
                filePath, new SocialShareHelper.SocialShareCallback()
        {
            @Override
            public void onComplete()
            {
                reportShare(1, sharer, null);
            }
        });
    }

    // shareId 0 posts a commented photo to the gallery, 1 reports a share through another service
    private void reportShare(final int shareId, final PropertyBag sharer, final String message)
    {
        // A new request object is made for each share, because RewardRequest keeps its listener in
        // a field.
        final RewardRequest request = new RewardRequest();
        request.requestReward(shareId, order.order.orderId, order.latestPhotoId,
                message, new RewardRequest.RewardListener()
        {
            @Override
            public void onReward(final BigDecimal credits)
            {
                final UserManager manager = UserManager.getInstance();

                // compareTo rather than equals, so 0.00 and 0 both count as zero; only strictly
                // positive credits change the balance.
                boolean reward = credits.compareTo(BigDecimal.ZERO) > 0;
                if (reward)
                {
                    final BigDecimal oldCredits = manager.getCurrentUser().getCredits();
                    // The new balance is computed from the locally cached credits, e.g. a balance
                    // of 5.00 plus a reward of 1.50 stores 6.50.
                    final BigDecimal newCredits = oldCredits.add(credits);
                    manager.setCredits(newCredits);

                    StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.share_thankyou_reward);
                    template.withKeys("{credits}");
                    template.replaceKeys(StringUtil.formatCurrency(credits, false));
                    AlertWindow.showMessage(template.getResult());
                }
                else
                {
                    ToastHelper.showToastRes(R.string.share_to_beltatra_success);
                }

                // analytics
                final EventBus.EventBuilder event = EventBus.begin(AnalyticsEvent.sharedOrder);
                event.put("user_id", manager.getCurrentUser().userId);
                event.put("partner", sharer.getString("name"));
                // Credits are logged even when zero, so shares that earned nothing still appear in
                // analytics.
                event.put("credits", credits.doubleValue());
                event.send();
            }
        });
    }

    //
    // item adapter methods
    //

    @Override
    public View getView(final ViewGroup group, final View cellView, final int position)
    {
        // With no view passed in, a fresh cell is inflated and returned as is; name, description
        // and icon are filled only into a view handed back through cellView.
        if (cellView == null)
        {
            return ViewUtils.inflateLayout(R.layout.share_window_cell, group);
        }

        final PropertyBag sharer = sharers.get(position);

        final UITextView name = cellView.findViewById(R.id.nameId);
        name.setText(sharer.getString("name"));
        final UITextView desc = cellView.findViewById(R.id.descId);
        desc.setText(sharer.getString("desc"));

        final String iconName = sharer.getString("icon");
        final UIImageView icon = cellView.findViewById(R.id.iconId);
        // The asset's "icon" string is used as a resource name, so it has to match an image
        // resource in the app.
        icon.setImageByResourceName(iconName);

        return cellView;
    }

    @Override
    public int getItemViewType(final int index)
    {
        // Every row uses the same cell layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getCount()
    {
        return sharers.size();
    }

    @Override
    public void onItemTapped(final View view, final int position)
    {
        final PropertyBag sharer = sharers.get(position);

        final PhotoSaver helper = new PhotoSaver();
        // The photo is saved to a file first because the Facebook, Instagram, file and social
        // paths share its path; the gallery path ignores it.
        helper.save(order, new PhotoSaver.SaveCallback()
        {
            @Override
            public void onSaved(String filePath)
            {
                // The "id" from Sharing.json picks the service; any id other than 1 to 5 does
                // nothing once the save finishes.
                switch (sharer.getInt("id"))
                {
                    case 1:
                        shareToFacebook(sharer, filePath);
                        break;
                    case 2:
                        shareToInstagram(sharer, filePath);
                        break;
                    case 3:
                        shareGallery(sharer);
                        break;
                    case 4:
                        shareFile(sharer, filePath);
                        break;
                    case 5:
                        shareViaSocial(sharer, filePath);
                        break;
                }
            }
        });
    }
}
