/*
 * Shows the designer's message for an order and lets the user type and send a reply. The
 * constructor fills the message template and disables Send, and onTextUpdated enables it only
 * while the reply has non-blank text. Send passes the trimmed reply to a new MessageSender with
 * this window as listener. onSent, which runs only after a successful post, broadcasts the event,
 * shows a toast and closes the window.
 */
package com.beltatra.order.message;

import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.order.detail.OrderDetail;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIEditText;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.studio.biz.R;

public class MessageWindow extends BaseWindow implements MessageSender.SentListener, UIEditText.TextChangeListener
{
    private final UIEditText responseField;
    private final UITextButton sendButton;
    private final OrderDetail order;

    public MessageWindow(OrderDetail order)
    {
        super(R.layout.order_message_window, AnalyticsEvent.orderQuestionWindow);
        this.order = order;
        TextView messageView = (TextView) findView(R.id.designerMessageId);
        StringUtil.TextTemplate message = StringUtil.createTemplate(R.string.ordermsg_designer);
        message.withKeys("{msg}");
        message.replaceKeys(this.order.message);
        messageView.setText(message.getResult());
        // Only enabling send if there's content in response field
        sendButton = (UITextButton) findView(R.id.submitOrderMessageId);
        sendButton.setEnabled(false);
        responseField = (UIEditText) findView(R.id.responseTextId);
        responseField.setChangeListener(this, 0L);
    }

    @Override
    public void onTextUpdated(UIEditText editText, String text)
    {
        sendButton.setEnabled(!text.trim().isEmpty());
    }

    @Override
    public void onSent()
    {
        // Broadcasting the sent event
        Presto.get().mBroadcaster.dispatch(10701, this, order);
        ToastHelper.showToastRes(R.string.ordermsg_sent);
        dismiss();
    }

    @Override
    public void onItemSelected(int i)
    {
        switch (i)
        {
            case R.id.cancelOrderMessageId:
                dismiss();
                break;
            case R.id.submitOrderMessageId:
                String msg = responseField.getText().toString().trim();
                // The reply is checked again after trimming, so a reply of only spaces is rejected
                // with a prompt and never sent.
                if (msg.isEmpty())
                    AlertWindow.showMessageById(R.string.ordermsg_missing);
                else
                    // Send message
                    new MessageSender().send(order.order.orderId, msg, this);
        }
    }
}
