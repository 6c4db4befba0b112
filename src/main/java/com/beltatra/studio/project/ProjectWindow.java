/*
 * Editing screen for one project: it shows the project's foreground over its chosen background and
 * routes toolbar taps to the background chooser, the enhancement and request forms, the ratio
 * chooser, download and order. Every form and chooser callback writes into the shared ProjectData,
 * then updates the three badge views and the preview. refreshPreview either shows the unmasked
 * foreground image right away or, once a mask and a background exist, calls renderPreview, which
 * loads the background asynchronously behind a loading window. Broadcast messages either save the
 * design or switch the business target, and the back button also saves through ProjectStore.
 */
package com.beltatra.studio.project;

import android.view.View;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.industry.Target;
import com.beltatra.request.CustomRequestWindow;
import com.beltatra.request.Request;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.event.MessageListener;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ChoicePopup;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.marketing.tutorial.RoughDraftWindow;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.Lookbook;
import com.beltatra.studio.project.chooser.DesignChooserWindow;
import com.beltatra.studio.project.download.PreviewDownloadController;
import com.beltatra.studio.project.enhancement.EnhancementSelection;
import com.beltatra.studio.project.enhancement.EnhancementWindow;
import com.beltatra.studio.project.photo.MaskedPhoto;
import com.beltatra.studio.project.order.CheckoutFlow;
import com.beltatra.studio.project.pricing.ChargeType;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

public class ProjectWindow extends BaseWindow implements MessageListener,
                                                         DesignChooserWindow.DesignChooserListener
{
    /**
     * Shared model for every action in this window; forms and the chooser write their results here
     * rather than into fields of the window.
     */
    private final ProjectData     project;
    private ProjectView           projectView;
    /**
     * Lookbooks, backgrounds and categoryId are handed to the chooser and saved with the project;
     * onChosen replaces all three with the chooser's latest state.
     */
    private ObjectList<Lookbook>  lookbooks;
    private ObjectList<BackgroundItem> backgrounds;
    private int                   categoryId;
    /**
     * The badge views mirror project state: a background is set, enhancements are selected, or the
     * custom request has a message.
     */
    private View                  backgroundBadge;
    private View                  enhanceBadge;
    private View                  requestBadge;
    /**
     * Consumed in onAttached, which opens the picker once and then clears the flag; it is also
     * passed to the chooser.
     */
    private boolean               showPickerOnResume;


    /**
     * The project's foreground must be non-null here, because setupViews calls refreshPreview,
     * which reads the foreground's mask.
     */
    public ProjectWindow(final ProjectData project,
                         final ObjectList<Lookbook> lookbooks,
                         final ObjectList<BackgroundItem> backgrounds,
                         final int categoryId,
                         final boolean showPickerOnResume) {
        super(R.layout.project_window, AnalyticsEvent.newProjectWindow);
        this.project = project;
        this.lookbooks = lookbooks;
        this.backgrounds = backgrounds;
        this.categoryId = categoryId;
        this.showPickerOnResume = showPickerOnResume;
        // The listener is removed again in onShown, so broadcasts reach this window only until it
        // is shown.
        BeltatraApp.get().mBroadcaster.addListener(this);
        setupViews();
    }


    /**
     * On save, the form is dismissed and the request is stored, and the badge shows only when the
     * new request has a message.
     */
    private void showRequestForm() {
        final CustomRequestWindow form = new CustomRequestWindow(
            project.getCustomRequest(),
            true,
            new CustomRequestWindow.SaveListener() {
                @Override
                public void onSave(final BaseWindow window,
                                   final Request request) {
                    window.dismiss();
                    project.setCustomRequest(request);
                    requestBadge.setVisibility(request.hasMsg() ? View.VISIBLE : View.GONE);
                }
            });
        WindowManager.get().presentWindowAsForm(form, false);
    }


    /**
     * A saved selection that carries a background also becomes the project background and triggers
     * a full re-render; the enhance badge then follows hasSelection either way.
     */
    private void showEnhanceForm() {
        final EnhancementWindow form = new EnhancementWindow(
            project.getEnhancements(),
            new EnhancementWindow.OnSaveListener() {
                @Override
                public void onSave(final EnhancementSelection selection) {
                    project.setEnhancements(selection);
                    final BackgroundItem enhancementBackground = selection.getEnhancements();
                    if (null != enhancementBackground) {
                        Log2.logIf(null != project.getForeground(), "No foreground design (mask).");
                        project.setBackground(enhancementBackground);
                        renderPreview();

                        // A background was just assigned, so the background badge is shown without
                        // checking again.
                        backgroundBadge.setVisibility(View.VISIBLE);
                    }

                    enhanceBadge.setVisibility(selection.hasSelection() ? View.VISIBLE : View.GONE);
                }
            });
        WindowManager.get().presentWindowAsForm(form, false);
    }


    /**
     * Render a high-resolution version of the design using currently selected
     * background, then display it in the project view.
     */
    private void renderPreview() {
        // Precondition: callers reach this only through refreshPreview's background check or right
        // after setBackground.
        if (null == project.getBackground()) {
            throw new IllegalStateException("Cannot build preview with null background.");
        }
        LoadingWindow.show();
        // The view stays hidden until the photo is applied; after a load failure it remains hidden
        // and only the error alert appears.
        projectView.setVisibility(View.INVISIBLE);

        // load the preview image
        final BackgroundItem background = project.getBackground();
        // Requests the background at size 1024; the result arrives later on the callback, not
        // before this method returns.
        background.loadImage(1024, new PhotoCallback() {
            @Override
            public void onSuccess(final Photo photo) {
                try {
                    // Without a business target, an aspect of 0.0f is passed on.
                    final Target target = project.getBusinessTarget();
                    projectView.setPhotos(photo,
                                          project.getForeground().getMask(),
                                          project.getForeground().getScale(),
                                          (null != target) ? target.aspect :0.0f);
                    projectView.setVisibility(View.VISIBLE);
                } catch (final Exception e ) {
                    Log2.logThrowable(e);
                }
                LoadingWindow.hide();
            }
            @Override
            public void onFailure() {
                LoadingWindow.hide();
                AlertWindow.showMessageById(R.string.err_process_image);
            }
        });
    }


    /**
     * An empty background list gives an alert instead of a chooser; otherwise the chooser reports
     * back through onChosen on this window.
     */
    private void showBackgroundPicker() {
        if (backgrounds.isEmpty()) {
            AlertWindow.showMessage("Sorry, no recommended backgrounds are available.");
        } else {
            final MaskedPhoto foreground = project.getForeground();
            Log2.logIf(null != foreground, "No foreground design (mask).");
            final DesignChooserWindow dialog = new DesignChooserWindow(foreground,
                                                                       project.getBackground(),
                                                                       lookbooks,
                                                                       backgrounds,
                                                                       categoryId,
                                                                       showPickerOnResume,
                                                                       this);
            WindowManager.get().presentWindow(dialog);
        }
    }


    /**
     * Two paths: with no mask or no background, the foreground's plain image is shown at once with
     * scale 1.0 and no background photo; with both, the asynchronous renderPreview runs.
     */
    private void refreshPreview() {
        Log2.logIf(null != projectView, "No UI to update.");
        if (null == project.getForeground().getMask()
         || null == project.getBackground()) {
            // without a background, the "preview" will display the
            // original photo
            final Target target = project.getBusinessTarget();
            projectView.setPhotos(null,
                                  project.getForeground().getImage(),
                                  1.0f,
                                  (null != target) ? target.aspect :0.0f);
        } else {
            renderPreview();
        }
    }


    /**
     * A new controller is made per download; it receives the live project, view and category.
     */
    private void startDownload() {
        final PreviewDownloadController downloader = new PreviewDownloadController();
        downloader.start(this.project, this.projectView, this.categoryId);
    }


    /**
     * The views must be looked up before refreshPreview runs, since it draws into projectView; the
     * badges start from the project's current state.
     */
    private void setupViews() {
        // download button
        final Titlebar titlebar = (Titlebar) findView(R.id.titlebarId);
        titlebar.setRightView(ViewUtils.inflateLayout(R.layout.download_tool, null));

        projectView = (ProjectView) findView(R.id.projectViewId);
        backgroundBadge = findView(R.id.backgroundBadgeId);
        enhanceBadge = findView(R.id.enhanceBadgeId);
        requestBadge = findView(R.id.requestBadgeId);

        backgroundBadge.setVisibility((null != project.getBackground()) ? View.VISIBLE : View.GONE);
        enhanceBadge.setVisibility(project.getEnhancements().hasSelection() ? View.VISIBLE : View.GONE);
        requestBadge.setVisibility(project.getCustomRequest().hasMsg() ? View.VISIBLE : View.GONE);

        refreshPreview();

        // Outside the business app the ratio button is hidden, so showRatioChooser, which reads
        // the business target, can't be reached from it.
        if (! BeltatraApp.get().isBusinessApp()) {
            findView(R.id.changeRatioBtnId).setVisibility(View.GONE);
        }
    }


    /**
     * Saves a 640x640 render of the view with the chooser lists and category, so a reopened
     * project gets its chooser state back; any failure is ignored and back navigation still goes
     * on.
     */
    private void saveDesign() {
        try {
            // render a 640x640 thumbnail of the current view
            final Photo icon = projectView.renderPhoto(640, 640, false);
            ProjectStore.save(project, icon, lookbooks, backgrounds, categoryId);
        } catch (final Throwable t) {
            // ignore failures
        }
    }


    /**
     * Each target's button id is 10510 plus its index, and listenToMessage turns ids 10510–10519
     * back into an index: the third target gets 10512, which selects targets.get(2); only indexes
     * 0–9 have matching cases.
     */
    private void showRatioChooser() {
        final ChoicePopup popup;
        popup = new ChoicePopup(this, StringUtil.getResourceString(R.string.platform_choose_target));
        final ObjectList<Target> list = this.project.getBusinessTarget().platform.targets;
        final int count = list.size();

        for (int i = 0; i < count; i++) {
            final String name = list.get(i).name;
            // target choices use message ids starting at 10510
            final int buttonId = 10510 + i;
            popup.addStyledButton(name, buttonId, UITextButton.ButtonStyle.SECONDARY);
        }
        popup.show();
    }


    //------------------------------------------------------------
    // INTERFACE DesignChooserListener

    @Override
    public void onChosen(final BackgroundItem background,
                         final MaskedPhoto mask,
                         final ObjectList<Lookbook> newLookbooks,
                         final ObjectList<BackgroundItem> newBackgrounds,
                         final int newCategoryId) {
        // All chooser results are stored before refreshPreview, because that method reads both the
        // new background and the new foreground mask.
        project.setBackground(background);
        project.setForeground(mask);
        this.lookbooks = newLookbooks;
        this.backgrounds = newBackgrounds;
        this.categoryId = newCategoryId;

        refreshPreview();
        backgroundBadge.setVisibility((null != background) ? View.VISIBLE : View.GONE);

        // enhancements made for a different background are cleared
        final EnhancementSelection selection = project.getEnhancements();
        final BackgroundItem enhancementBackground = selection.getEnhancements();
        // The check compares references, so enhancements are kept only when they were made for
        // this same BackgroundItem object; a null enhancement background is never cleared.
        if (enhancementBackground != null && enhancementBackground != background) {
            selection.clearAll();
            enhanceBadge.setVisibility(selection.hasSelection() ? View.VISIBLE : View.GONE);
            AlertWindow.showMessageById(R.string.removed_background_enhancements);
        }
    }


    @Override
    public void onItemSelected(final int viewId) {
        // View ids that have no case here are ignored.
        switch (viewId) {
            case R.id.changeRatioBtnId:
                showRatioChooser();
                break;
            case R.id.backgroundBtnId:
                showBackgroundPicker();
                break;
            case R.id.enhanceBtnId:
                showEnhanceForm();
                break;
            case R.id.requestBtnId:
                showRequestForm();
                break;
            case R.id.downloadBtnId: {
                // A null charge type means there is nothing to charge for, so the download is
                // refused with the not-dirty message.
                if (null == ChargeType.resolve(project)) {
                    AlertWindow.showMessageById(R.string.project_not_dirty);
                } else {
                    final UserAccount user = UserManager.getInstance().getCurrentUser();
                    // The analytics event goes out before the sign-in check, with a null user_id
                    // when nobody is signed in.
                    final EventBus.EventBuilder freeDownloadAction = EventBus.begin(AnalyticsEvent.freeDownloadAction);
                    freeDownloadAction.put("user_id", (null != user) ? user.userId : null);
                    freeDownloadAction.send();
                    // user must be signed in to download
                    UserManager.getInstance().requireUser(R.string.signup_prompt_download,
                                                          new UserManager.UserCallback() {
                        // startDownload runs only from this callback, after requireUser has a user
                        // ready.
                        @Override
                        public void onUserReady(final UserAccount user) {
                            startDownload();
                        }
                    });
                }
                break;
            }
            case R.id.orderBtnId: {
                // The order uses a 512x512 render of the current view; any exception during render
                // or checkout shows its message in an alert.
                if (null != ChargeType.resolve(project)) {
                    try {
                        // render a 512x512 image of the current view for the order
                        final Photo icon = projectView.renderPhoto(512, 512, false);
                        final CheckoutFlow checkout = new CheckoutFlow(project, icon);
                        checkout.promptPurchase();
                    } catch (final Exception e) {
                        AlertWindow.showMessage(e.getMessage());
                    }
                } else {
                    AlertWindow.showMessageById(R.string.project_not_dirty);
                }
                break;
            }
        }
    }

    @Override
    public void onShown() {
        // stop listening for broadcasts
        BeltatraApp.get().mBroadcaster.removeListener(this);
        super.onShown();
    }


    @Override
    public boolean onBackPressed() {
        // Every back press saves first.
        saveDesign();
        return false;
    }


    @Override
    public void onAttached() {
        super.onAttached();

        // Stored project state is cleared each time the window is attached; it is written again by
        // saveDesign.
        ProjectStore.clear();

        // show the background picker once, if requested
        if (showPickerOnResume && ! backgrounds.isEmpty()) {
            showBackgroundPicker();
            showPickerOnResume = false;
        }

        // show tutorial once a background is set, if we haven't shown it before
        final FilePropertyMap settings = BeltatraApp.get().mSettings;
        final boolean hasBackground = (null != project.getBackground());

        // The flag is written and saved before the tutorial is presented, so it appears at most
        // once for this settings store, and only after a background exists.
        if (hasBackground && ! settings.getBoolean("roughDraftNotice")) {
            settings.putBoolean("roughDraftNotice", true);
            settings.save();

            final RoughDraftWindow tutorial = new RoughDraftWindow();
            WindowManager.get().presentFloater(tutorial);
        }
    }


    //------------------------------------------------------------
    // INTERFACE MessageListener

    @Override
    public void listenToMessage(final int what,
                                final Object o,
                                final Object sender) {
        // Message 10001 saves the design; 10510–10519 pick the business target at index what -
        // 10510 and redraw the preview.
        switch (what) {
            case 10001: {
                saveDesign();
                break;
            }
            case 10510:
            case 10511:
            case 10512:
            case 10513:
            case 10514:
            case 10515:
            case 10516:
            case 10517:
            case 10518:
            case 10519: {
                // Example: what = 10513 selects targets.get(3) of the current target's platform,
                // and that becomes the new business target.
                final Target target = this.project.getBusinessTarget().platform.targets.get(what - 10510);
                this.project.setBusinessTarget(target);
                refreshPreview();
                break;
            }
        }
    }
}
