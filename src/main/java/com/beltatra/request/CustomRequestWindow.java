/*
 * Edits one Request's message and photo attachments and reports the outcome through SaveListener.
 * Edits go into draft, a separate Request built from the one passed in, while original keeps the
 * passed object for comparison. refreshState compares the two to enable Save and hides the
 * attachment list when it is empty. Cancel and back dismiss at once when nothing changed and
 * otherwise ask whether to keep changes. Alert buttons return through onButtonClick keyed by
 * numeric ids.
 */
package com.beltatra.request;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.StringUtil.TextTemplate;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIEditText;
import com.beltatra.presto.view.UIEditText.TextChangeListener;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.AlertWindow.AlertCallback;
import com.beltatra.presto.window.AlertWindow.Builder;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.web.WebWindow;

public class CustomRequestWindow extends BaseWindow implements TextChangeListener, AlertCallback, ItemAdapter {
	/**
	 * Called both for a save and for a delete; a delete passes a Request whose message and
	 * attachments have been cleared.
	 */
	public interface SaveListener {
		void onSave(BaseWindow window, Request request);
	}
	
	private static final int MaxAttachments = 2;
	private final SaveListener listener;
	private final UIListView attachmentList;
	private final UITextButton saveButton;
	private final UIEditText editText;
	
	private final Request draft;
	private final Request original;
	
	/**
	 * Attachment chosen in onItemTapped, kept until the removal alert answers with id 10607.
	 */
	private String selectedAttachment;
	
	public CustomRequestWindow(Request request, boolean enableDelete, SaveListener listener) {
		super(R.layout.custom_request_window, AnalyticsEvent.customRequestWindow);
		this.listener = listener;
		draft = new Request(request);
		original = request;
		
		UITextButton deleteButton = findView(R.id.addRequestDeleteBtnId);
		// Delete only applies to a request that already has a message, and is shown only when the
		// caller also allows it.
		deleteButton.setEnabled(original.hasMsg());
		deleteButton.setVisibility(original.hasMsg() && enableDelete ? View.VISIBLE : View.GONE);
		
		editText = findView(R.id.addRequestEditTextId);
		if (original.hasMsg()) {
			editText.setText(original.getMsg());
		}
		editText.setChangeListener(this, 0L);
		
		attachmentList = findView(R.id.addRequestAttachmentListId);
		attachmentList.setDataProvider(this);
		
		Titlebar titlebar = findView(R.id.titlebarId);
		titlebar.setLeftButton(this, StringUtil.getResourceString(R.string.button_cancel), R.id.cancelBtnId);
		titlebar.setRightButton(this, StringUtil.getResourceString(R.string.button_save), R.id.saveBtnId);
		// saveButton must be assigned before refreshState runs below, since refreshState sets its
		// enabled state.
		saveButton = (UITextButton) titlebar.getRightView();
		
		refreshState();
	}
	
	/**
	 * Clearing the draft before handing it over is what tells the listener the request was
	 * deleted; this method does not dismiss the window.
	 */
	private void notifySaved() {
		draft.clear();
		listener.onSave(this, draft);
	}
	
	private void addAttachment() {
		// With two attachments already present the chooser is skipped, and an alert shows the
		// template with {max} replaced by "2".
		if (draft.getAttachments().size() < MaxAttachments) {
			String title = StringUtil.getResourceString(R.string.photo_src_attachment);
			PhotoChooser.ChoiceCallback callback = new PhotoChooser.ChoiceCallback() {
				@Override
				public void onPhotoSelected(Uri uri) {
					String path = uri.toString();
					// Choosing a photo whose URI string is already attached changes nothing.
					if (!draft.getAttachments().contains(path)) {
						draft.getAttachments().add(path);
						attachmentList.refreshData();
						refreshState();
					}
				}
				
				@Override
				public void onCancelled() {
				}
			};
			PhotoChooser.askUserForPhoto(title, PhotoChooser.PHOTO_CHOOSER_SOURCE_LIBRARY | PhotoChooser.PHOTO_CHOOSER_SOURCE_CAMERA, Presto.activity(), callback);
		} else {
			TextTemplate template = StringUtil.createTemplate(R.string.max_attachments_err);
			template.withKeys("{max}");
			template.replaceKeys(Integer.toString(MaxAttachments));
			AlertWindow.showMessage(template.getResult());
		}
    }
    
    private void showDeleteConfirm() {
		Builder builder = new Builder();
		builder.setMessageRes(R.string.delete_req_prompt);
		builder.addButtonRes(R.string.button_no, 10604);
		builder.addButtonRes(R.string.button_delete, 10603);
		builder.show(this);
	}
	
	private void confirmDiscard() {
		Builder builder = new Builder();
		builder.setMessageRes(R.string.keep_changes_prompt);
		// Cancel uses id 0, which onButtonClick has no case for, so it triggers no action there;
		// the No ids 10604 and 10608 of the other prompts likewise fall through.
		builder.addButtonRes(R.string.button_cancel, 0);
		builder.addButtonRes(R.string.button_no, 10601);
		builder.addButtonRes(R.string.button_yes, 10600);
		builder.show(this);
	}
	
	private void save() {
		// Whitespace-only text arrives here as empty because onTextUpdated stores the trimmed
		// message; an empty message only shows an alert.
		if (draft.getMsg().isEmpty()) {
			AlertWindow.showMessageById(R.string.empty_req_msg);
		} else {
			listener.onSave(this, draft);
		}
	}
	
	private void refreshState() {
		// Save is enabled only while the draft differs from the original in message or attachment
		// set.
		saveButton.setEnabled(!draft.equals(original));
		attachmentList.setVisibility(draft.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public int getCount() {
		return draft.getAttachments().size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(ViewGroup parent, View convertView, int position) {
		if (convertView == null) {
			// New cells are handed back unfilled
			return ViewUtils.inflateLayout(R.layout.custom_request_attachment_cell, null);
		} else {
			String attachment = draft.getAttachments().get(position);
			Uri uri = Uri.parse(attachment);
			UIImageView view = convertView.findViewById(R.id.attachmentImageId);
			int orientation = Photo.readOrientation(uri);
			view.loadUri(uri, 200, orientation);
			return convertView;
		}
	}
	
	@Override
	public void onItemTapped(View view, int position) {
		selectedAttachment = draft.getAttachments().get(position);
		Builder builder = new Builder();
		builder.setMessageRes(R.string.remove_attachment);
		builder.addButtonRes(R.string.button_cancel, 10608);
		builder.addButtonRes(R.string.button_yes, 10607);
		builder.show(this);
	}
	
	@Override
	public void onTextUpdated(UIEditText editText, String text) {
		// The text is trimmed and passed through stripAccents before it is stored, so both the
		// comparison with original and the empty check in save see this normalised form.
		draft.setMsg(StringUtil.stripAccents(text.trim()));
		refreshState();
	}
	
	@Override
	public void onButtonClick(AlertWindow sender, int id) {
		switch (id) {
			case 10600: // keep changes
				save();
				break;
			case 10601: // discard changes
				dismiss();
				break;
			case 10603: // delete request
				notifySaved();
				break;
			case 10607: {
				draft.getAttachments().remove(selectedAttachment);
				attachmentList.refreshData();
				refreshState();
				break;
			}
		}
	}
	
	@Override
	public void onItemSelected(int id) {
		switch (id) {
			case R.id.addRequestAttachBtnId:
				addAttachment();
				break;
			case R.id.addRequestDeleteBtnId:
				showDeleteConfirm();
				break;
			case R.id.cancelBtnId:
				if (draft.equals(original))
					dismiss();
				else
					confirmDiscard();
				break;
			case R.id.saveBtnId:
				save();
				break;
			case R.id.addRequestIdeasBtnId: {
				// Pushes a bundled HTML help page on top of this window.
				WebWindow window = new WebWindow("file:///android_asset/html/help/addrequest.html", false, false, false);
				WindowManager.get().pushWindow(window);
			}
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false when unchanged, leaving back handling to the caller; otherwise it shows
		// the keep-changes prompt and returns true.
		if (draft.equals(original)) {
			return false;
		}
		confirmDiscard();
		return true;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		WindowManager.get().becomeFirstResponder(editText);
	}
}
