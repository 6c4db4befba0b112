/*
 * Shown after a preview is saved. It either plays a bundled video or loads an image for the
 * category, then enables the close button and reports the save once a delay has passed.
 * setupContent makes the choice and sets the delay once, from the download count and the category
 * id, and showSavedMessage posts the delayed step on a Handler. The purchase button renders the
 * project and starts the checkout flow. The video is paused when the window is detached and
 * resumed when it is attached.
 */
package com.beltatra.studio.project.download;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.presto.Presto;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageButton;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextButton;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.ToastHelper;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectData;
import com.beltatra.studio.project.ProjectView;
import com.beltatra.studio.project.order.CheckoutFlow;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

class DownloadWindow extends BaseWindow
{
  private ProjectData project;
  private ProjectView projectView;
  /**
   * Holds the category id the controller passed in. A value of 0 or below forces the video path.
   */
  private int categoryId;
  private VideoView videoView;
  private UIImageButton playButton;
  /**
   * Remaining balance from the debit; -1 turns the saved message into a toast instead of an alert
   * that shows the balance and refresh date.
   */
  private int balance;
  private String refreshDate;
  /**
   * Running total of preview downloads, counted from 1, which decides between video and image.
   */
  private int downloadCount;
  
  DownloadWindow(ProjectData data, ProjectView view, int categoryId, 
    int balance, String refreshDate, int downloadCount)
  {
    super(R.layout.download_window, null);
    EventBus.getInstance().dispatch(AnalyticsEvent.projectPreviewWindow);
    
    this.project = data;
    this.projectView = view;
    this.categoryId = categoryId;
    this.balance = balance;
    this.refreshDate = refreshDate;
    this.downloadCount = downloadCount;
    
    setupContent();
  }
  
  private void showSavedMessage(long delayMs)
  {
    Titlebar titlebar = findView(R.id.titlebarId);
    WindowManager.get().addCloseButton(this);
    
    // The close button stays disabled until the delay has passed
    final UITextButton doneBtn = (UITextButton)titlebar.getLeftView();
    doneBtn.setEnabled(false);

    // new Handler() binds to the calling thread's looper, so the runnable runs on that thread
    // after delayMs.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        doneBtn.setEnabled(true);
        
        if (balance == -1)
        {
          ToastHelper.showToastRes(R.string.photo_saved_msg);
        }
        else
        {
          StringUtil.TextTemplate tt = 
            StringUtil.createTemplate(R.string.photo_saved_balance_msg);
          
          tt.withKeys("{balance}", "{date}");
          tt.replaceKeys(Integer.toString(balance), refreshDate);
          
          String message = tt.getResult();
          AlertWindow.showAlert(StringUtil.getResourceString(R.string.photo_saved_title), message);
        }
      }
    }, delayMs);    
  }
  
  private void playVideo()
  {
    // Users with orders get the mip2 clip; everyone else, including a signed-out user, gets mip3.
    int resourceId = R.raw.mip3;
    UserAccount user = UserManager.getInstance().getCurrentUser();
    
    if ((user != null) && user.hasOrders)
    {
      resourceId = R.raw.mip2;
    }
    
    // An android.resource URI built from the package name and the raw resource id lets VideoView
    // play the bundled file.
    String uri = "android.resource://" + Presto.context().getPackageName() + "/" + resourceId;
    videoView = findView(R.id.videoViewId);
    videoView.setVideoURI(Uri.parse(uri));
    videoView.requestFocus();
    videoView.start();
    
    // When playback ends the play button is shown again, so the video can be replayed through
    // onItemSelected.
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        playButton.setVisibility(View.VISIBLE);
      }
    });
  }

  private void setupContent()
  {
    long delayMs;
    
    // Show video every 5 downloads or if there is no category id
    if (((downloadCount - 1) % 5 == 0) || (categoryId <= 0))
    {
      // For counts 1, 6, 11 and so on, (downloadCount - 1) % 5 is 0, so the first download and
      // every fifth one after it play the video; a count of 3 with categoryId 7 loads the image
      // instead.
      findView(R.id.imageViewId).setVisibility(View.GONE);
          
      // Show video
      playButton = findView(R.id.playButtonId);
      // Hidden while the video plays; the completion listener shows it again.
      playButton.setVisibility(View.GONE);
      playVideo();
      // On the video path the close button stays disabled for 5000 ms; on the image path it is
      // enabled with no delay.
      delayMs = 5000;
    }
    else
    {
      findView(R.id.videoViewId).setVisibility(View.GONE);
      findView(R.id.playButtonId).setVisibility(View.GONE);
      
      StringUtil.TextTemplate tt = 
        StringUtil.createTemplate(R.string.niki_describe_images_url);
      tt.withKeys("{id}");
      tt.replaceKeys(Integer.toString(categoryId));
      String url = tt.getResult();
      
      // Load image for the category
      UIImageView imgView = findView(R.id.imageViewId);
      imgView.loadUrl(url, 1000);
      delayMs = 0;
    }
    
    showSavedMessage(delayMs);
  }
  
  private void savePhoto()
  {
    try
    {
      // Renders at 512 by 512 for checkout, smaller than the 1200 by 1200 preview saved by the
      // controller.
      Photo photo = projectView.renderPhoto(512, 512, false);
      CheckoutFlow flow = new CheckoutFlow(project, photo);
      flow.promptPurchase();
    }
    catch (Exception ex) 
    { 
      // Any failure in rendering or checkout is shown to the user as its message.
      AlertWindow.showMessage(ex.getMessage());
    }
  }
  
  @Override
  public void onItemSelected(int itemId)
  {
    switch (itemId)
    {
      case R.id.purchaseBtnId:
        savePhoto();
        break;
        
      case R.id.playButtonId:
        // videoView is set only on the video path, so on the image path this button does nothing.
        if (videoView != null)
        {
          playButton.setVisibility(View.GONE);
          videoView.start();
        }
        break;
    }
  }

  @Override
  public void onAttached()
  {
    // Both lifecycle hooks check videoView, which stays null on the image path.
    if (videoView != null)
    {
      videoView.resume();
    }
  }

  @Override
  public void onDetached()
  {
    if (videoView != null)
    {
      videoView.pause();
    }
  }
}
