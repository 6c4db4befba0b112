/*
 * Shows a paged carousel of candidate backgrounds, each drawn behind the user's masked foreground
 * photo, with a thumbnail strip and name, description and demand fields kept on the same position.
 * The designs list is the shared state: both adapters and the detail fields index into it. Any
 * step that replaces or grows it (random picks, a lookbook choice, a new camera background, a new
 * foreground mask) ends in showDesign, so the strip and carousel are rebuilt before a page is
 * selected. Options-menu buttons come back as message ids through listenToMessage, and view taps
 * arrive through onItemSelected. Save and default hand the current state to the listener and then
 * dismiss the window.
 */
package com.beltatra.studio.project.chooser;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.ViewPhotoCallback;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.MathUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.util.geometry.Region;
import com.beltatra.presto.view.CarouselView;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ChoicePopup;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.tutorial.RoughDraftWindow;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.design.CameraBackground;
import com.beltatra.studio.project.design.DesignLibrary;
import com.beltatra.studio.project.design.Lookbook;
import com.beltatra.studio.project.photo.ForegroundMasker;
import com.beltatra.studio.project.photo.MaskedPhoto;
import com.beltatra.studio.project.photo.PhotoPicker;

public class DesignChooserWindow extends BaseWindow implements MessageListener, BackgroundPickListener
{
	private final DesignChooserListener callback;
	private final CarouselView carousel;
	private final UIListView thumbnails;

	/**
	 * These four fields are not final because changeForeground replaces all of them and setDesigns
	 * replaces designs. save and useDefaultBackground report whatever values they hold at that
	 * moment.
	 */
	private MaskedPhoto photo;
	private ObjectList<Lookbook> lookbooks;
	private ObjectList<BackgroundItem> designs;
	private int categoryId;

	public DesignChooserWindow(MaskedPhoto photo, BackgroundItem design,
		ObjectList<Lookbook> lookbooks, ObjectList<BackgroundItem> designs, int categoryId,
		boolean isSkippable, DesignChooserListener callback)
	{
		super(R.layout.design_chooser, AnalyticsEvent.backgroundChooserWindow);
		// At least one design must exist so that page 0 and showDesignDetails have an item to
		// read. A null design with a null or empty list is rejected before any view is touched.
		if ((designs == null || designs.isEmpty()) && (design == null)) {
			throw new IllegalArgumentException("Recommended designs cannot be empty if the design is also null.");
		}
		this.callback = callback;
		this.photo = photo;
		this.lookbooks = lookbooks;
		this.designs = designs;
		this.categoryId = categoryId;

		carousel = (CarouselView) findView(R.id.imageCarouselId);
		carousel.setDelegate(new CarouselAdapter());

		thumbnails = (UIListView) findView(R.id.thumnailsId);
		thumbnails.setDataProvider(new ThumbnailAdapter());

		int pageIndex = 0;

		if (design != null) {
			// A lone design may come without a list of recommendations
			if (this.designs == null) {
				this.designs = new ObjectList<>();
			}
			// The stored list is the caller's own object, so inserting here adds the design to the
			// list the caller passed in. A design already in the list keeps its place instead of
			// being duplicated.
			if (!this.designs.contains(design)) {
				this.designs.insert(design, 0);
			}
			// Example: if the design was already at index 3, the carousel opens on page 3; if it
			// was just inserted, it opens on page 0. The max keeps the index at 0 should indexOf
			// report -1.
			pageIndex = MathUtil.max(this.designs.indexOf(design), 0);
		}

		// The page count must be set before setPage, and the strip refreshed before
		// setSelectedItem, so both point at a position that exists in the current list.
		carousel.setNumberOfPages(this.designs.size());
		carousel.setPage(pageIndex);
		thumbnails.refreshData();
		thumbnails.setSelectedItem(pageIndex);
		showDesignDetails(pageIndex);

		UITextButton button = (UITextButton) findView(R.id.chooserCancelBtnId);
		button.setText(StringUtil.getResourceString(isSkippable ? R.string.button_skip : R.string.button_cancel));
	}

	/**
	 * Builds a new list: the current items that have a photo URI (such as those added by
	 * changeBackground), then newDesigns. Items without a photo URI are dropped.
	 */
	private void setDesigns(ObjectList<BackgroundItem> newDesigns)
	{
		ObjectList<BackgroundItem> merged = new ObjectList<>();
		for (BackgroundItem item : designs) {
			if (item.getUri() != null) {
				merged.add(item);
			}
		}
		merged.addAll(newDesigns);
		designs = merged;
	}

	/**
	 * Used after designs has been replaced or grown. It refreshes the strip and resets the
	 * carousel page count before moving to position, then fills the detail fields, so position
	 * must be a valid index into the new list.
	 */
	private void showDesign(int position)
	{
		thumbnails.refreshData();
		carousel.setNumberOfPages(designs.size());
		carousel.setPage(position);
		showDesignDetails(position);
	}

	/**
	 * The name is underlined, and taps on it are routed to onDesignTapped through onItemSelected.
	 */
	private void showDesignDetails(int position)
	{
		BackgroundItem item = designs.get(position);

		UITextView nameView = (UITextView) findView(R.id.imageNameId);
		nameView.setText(item.getName());
		nameView.underline();

		UITextView descView = (UITextView) findView(R.id.imageDescId);
		descView.setText(item.getDescription());

		UITextView demandView = (UITextView) findView(R.id.imageDemandId);
		demandView.setText(StringUtil.formatInt(item.getDemand()));
	}

	private void openLookbookBrowser()
	{
		DesignLibraryWindow window = new DesignLibraryWindow(lookbooks, true, this);
		WindowManager.get().pushWindow(window);
	}

	private void cancel()
	{
		dismiss();
	}

	/**
	 * Acts on the design on the current carousel page. A design backed by a photo URI is replaced
	 * by a newly picked photo, while a catalog design opens a search for designs by its name.
	 */
	private void onDesignTapped()
	{
		int pageIndex = carousel.getCurrentPage();
		BackgroundItem item = designs.get(pageIndex);
		if (item.getUri() != null) {
			changeBackground();
		}
		else {
			String name = item.getName();
			DesignSearchWindow window = new DesignSearchWindow(name, true, this);
			WindowManager.get().presentWindow(window);
		}
	}

	private void loadRandomDesigns()
	{
		// Asks the app-wide library for 20 random backgrounds. setDesigns puts them after any
		// photo-backed items, so page 0 shows a kept photo item when there is one.
		DesignLibrary library = BeltatraApp.get().mDesignLibrary;
		ObjectList<BackgroundItem> randomDesigns = library.pickRandomBackgrounds(20);
		setDesigns(randomDesigns);
		showDesign(0);
	}

	private void changeBackground()
	{
		PhotoPicker photoPicker = new PhotoPicker();
		photoPicker.pickPhoto(new PhotoPicker.PhotoCallback()
		{
			@Override
			public void onPhotoReady(Photo p, Uri uri)
			{
				// The existing front design, or the first background of the first lookbook in the
				// library when the list is empty, only lends its parent lookbook and id to the new
				// CameraBackground.
				BackgroundItem item = designs.isEmpty() ? null : designs.get(0);
				if (item == null) {
					BeltatraApp app = BeltatraApp.get();
					Lookbook lookbook = app.mDesignLibrary.getLookbooks().get(0);
					item = lookbook.getBackgrounds().get(0);
				}
				CameraBackground bg = new CameraBackground(uri, item.getParent(), item.getId());
				// The new background goes to the front and is shown on page 0, so repeated picks
				// stack up newest first.
				designs.insert(bg, 0);
				showDesign(0);
			}
		});
	}

	private void changeForeground()
	{
		PhotoPicker photoPicker = new PhotoPicker();
		photoPicker.pickPhoto(new PhotoPicker.PhotoCallback()
		{
			@Override
			public void onPhotoReady(Photo p, Uri uri)
			{
				// Masking starts only once a photo is picked. On error the message is shown, and
				// this window's photo and lists are left as they were.
				ForegroundMasker masker = new ForegroundMasker(p, new ForegroundMasker.MaskingCallback()
				{
					@Override
					public void onSuccess(Photo mask, float scale,
						ObjectList<Lookbook> books, ObjectList<BackgroundItem> backgrounds, int categoryId)
					{
						// The new mask replaces the foreground. The masker's lists and category id
						// replace this window's lists and category id.
						photo = new MaskedPhoto(uri, null, mask, scale);
						lookbooks = books;
						designs = backgrounds;
						DesignChooserWindow.this.categoryId = categoryId;
						showDesign(0);
					}

					@Override
					public void onError(String error)
					{
						AlertWindow.showMessage(error);
					}
				});
				masker.start(false);
			}
		});
	}

	private void save()
	{
		// The saved design is whatever page the carousel shows now, not the last thumbnail tapped.
		// The listener runs before dismiss.
		int pageIndex = carousel.getCurrentPage();
		BackgroundItem item = designs.get(pageIndex);
		// Hands back the current lists and category id, including any changes from the masker or
		// from picks.
		callback.onChosen(item, photo, lookbooks, designs, categoryId);
		dismiss();
	}

	private void showOptionsMenu()
	{
		String prompt = StringUtil.getResourceString(R.string.bkg_optionsprompt);
		ChoicePopup menu = new ChoicePopup(this, prompt);
		// The numbers are message ids that come back through listenToMessage: 10300 browses
		// lookbooks, 10301 changes the foreground, 10302 changes the background, 10304 uses the
		// default background and 10303 loads random backgrounds. A new button needs a matching
		// case there.
		menu.addStyledButton(StringUtil.getResourceString(R.string.bkg_browse_lookbooks), 10300, UITextButton.ButtonStyle.PRIMARY);
		menu.addStyledButton(StringUtil.getResourceString(R.string.bkg_change_foreground), 10301, UITextButton.ButtonStyle.SECONDARY);
		menu.addStyledButton(StringUtil.getResourceString(R.string.bkg_change_background), 10302, UITextButton.ButtonStyle.SECONDARY);
		menu.addStyledButton(StringUtil.getResourceString(R.string.bkg_default_background), 10304, UITextButton.ButtonStyle.SECONDARY);
		menu.addStyledButton(StringUtil.getResourceString(R.string.bkg_random_backgrounds), 10303, UITextButton.ButtonStyle.SECONDARY);
		menu.show();
	}

	private void useDefaultBackground()
	{
		// A null item tells the listener to use the default background. The photo, lists and
		// category id still go back as they are now.
		callback.onChosen(null, photo, lookbooks, designs, categoryId);
		dismiss();
	}

	@Override
	public void onPrepare(Orientation orient, Region region)
	{
		super.onPrepare(orient, region);

		// The info area and thumbnails are hidden only on a phone in landscape. Portrait on any
		// device, or landscape on a tablet, keeps them visible.
		boolean largeMode = ((orient != Orientation.LANDSCAPE) || AppUtils.isTablet());
		int v = largeMode ? View.VISIBLE : View.GONE;
		findView(R.id.infoAreaId).setVisibility(v);
		thumbnails.setVisibility(v);
	}

	@Override
	public void onBackgroundChosen(BackgroundItem item, BaseWindow window)
	{
		// Called when a design is picked in a lookbook window. The list becomes the photo-backed
		// items followed by every background of the chosen design's lookbook. Example: with one
		// camera item and siblings A, B, C, choosing B gives [camera, A, B, C] and opens page 2.
		ObjectList<BackgroundItem> siblings = item.getParent().getBackgrounds();
		setDesigns(siblings);
		showDesign(Math.max(designs.indexOf(item), 0));
	}

	@Override
	public void onItemSelected(int viewId)
	{
		// Taps on views in the layout arrive by view id, and ids not listed here are ignored.
		switch (viewId) {
			case R.id.lookbookBrowseBtnId:
				openLookbookBrowser();  break;
			case R.id.imageNameId:
				onDesignTapped();  break;
			case R.id.chooserCancelBtnId:
				cancel();  break;
			case R.id.chooserSaveBtnId:
				save();  break;
			case R.id.chooserOptionsBtnId:
				showOptionsMenu();  break;
		}
	}

	@Override
	public void onAttached()
	{
		super.onAttached();

		// Check if we need to show the rough draft notice.

		FilePropertyMap settings = BeltatraApp.get().mSettings;
		// The flag is set and saved before the notice is presented, so the notice appears only at
		// the first attach while the setting is unset.
		if (!settings.getBoolean("roughDraftNotice")) {
			settings.putBoolean("roughDraftNotice", true);
			settings.save();

			RoughDraftWindow tutorialWindow = new RoughDraftWindow();
			WindowManager.get().presentFloater(tutorialWindow);
		}
	}

	@Override
	public void listenToMessage(int type, Object arg1, Object arg2)
	{
		// Receives the ids given to the options-menu buttons in showOptionsMenu, and unlisted
		// types are ignored.
		switch (type) {
			case 10300:
				openLookbookBrowser();  break;
			case 10303:
				loadRandomDesigns();  break;
			case 10301:
				changeForeground();  break;
			case 10302:
				changeBackground();  break;
			case 10304:
				useDefaultBackground();  break;
		}
	}

	/**
	 * Feeds the thumbnail strip straight from designs, so the strip must be refreshed whenever
	 * that list changes. All cells share one view type.
	 */
	class ThumbnailAdapter implements ItemAdapter
	{
		@Override
		public int getCount()
		{
			return designs.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public View getView(ViewGroup parent, View convertView, int position)
		{
			if (convertView == null) {
				return ViewUtils.inflateLayout(R.layout.design_chooser_thumbnail_cell, null);
			}
			// A recycled cell has its image replaced with the preview of the design now at this
			// position, loaded at an ideal size of 300.
			UIImageView imageView = (UIImageView) convertView.findViewById(R.id.thumbnailImageId);
			BackgroundItem item = designs.get(position);
			item.loadPreviewInto(imageView, 300, null);
			return convertView;
		}

		@Override
		public void onItemTapped(View view, int position)
		{
			carousel.setPage(position);
		}
	}

	/**
	 * Builds carousel pages from designs and keeps the detail fields and thumbnail strip on the
	 * selected page.
	 */
	private class CarouselAdapter implements CarouselView.CarouselDelegate
	{
		@Override
		public void onPageSelected(int page, CarouselView view)
		{
			showDesignDetails(page);
			thumbnails.scrollToPosition(page);
			thumbnails.setSelectedItem(page);
		}

		@Override
		public ViewGroup createPageView(int position, CarouselView view)
		{
			ViewGroup pageView = ViewUtils.inflateLayout(R.layout.design_chooser_carousel_cell, null);

			final UIImageView backgroundView = (UIImageView) pageView.findViewById(R.id.backgroundImageId);

			final UIImageView foregroundView = (UIImageView) pageView.findViewById(R.id.foregroundImageId);
			// The foreground and overlay stay hidden until the background has loaded at an ideal
			// size of 1024, and they stay hidden if that load fails. The mask's scale comes from
			// the photo held when the page is created.
			foregroundView.setVisibility(View.INVISIBLE);
			foregroundView.setScaleX(photo.getScale());
			foregroundView.setScaleY(photo.getScale());

			final ImageView overlayView = (ImageView) pageView.findViewById(R.id.viewBackgroundId);
			overlayView.setVisibility(View.INVISIBLE);

			BackgroundItem item = designs.get(position);
			item.loadImageInto(backgroundView, 1024, new ViewPhotoCallback()
			{
				@Override
				public void onSuccess(Photo p)
				{
					// Reads the photo field when the load finishes, so the mask shown is the one
					// held at that moment.
					foregroundView.setPhoto(photo.getMask());
					foregroundView.setVisibility(View.VISIBLE);
					overlayView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure()
				{
					foregroundView.setVisibility(View.INVISIBLE);
					overlayView.setVisibility(View.INVISIBLE);
				}
			});

			return pageView;
		}

		@Override
		public void onPageClicked(View pageView, int position)
		{
			UIImageView imageView = (UIImageView) pageView.findViewById(R.id.backgroundImageId);
			Drawable drawable = imageView.getDrawable();
			// The full view opens only once the background image has loaded into the page.
			if (drawable != null) {
				PhotoViewWindow window = new PhotoViewWindow(drawable);
				WindowManager.get().pushWindow(window);
			}
		}
	}

	/**
	 * Receives the final choice. item is null when the user picks the default background.
	 */
	public interface DesignChooserListener 
	{
		public void onChosen(
			BackgroundItem item, MaskedPhoto photo,
			ObjectList<Lookbook> lookbooks, ObjectList<BackgroundItem> backgrounds,
			int categoryId
		);
	}
}
