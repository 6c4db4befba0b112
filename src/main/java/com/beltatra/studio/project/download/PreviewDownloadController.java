/*
 * Runs a free preview download: it bumps a persisted counter, checks the server balance, saves a
 * rendered JPEG to the gallery, debits the balance and presents DownloadWindow. Control moves
 * through asynchronous callbacks in that order: start, onBalanceLoaded, savePreview, onPathReady,
 * debitDownload, onDebited, showPreviewWindow. The fields set in start are shared by every later
 * step. A zero or negative balance other than -1 stops the flow with a message that names the
 * refresh date.
 */
package com.beltatra.studio.project.download;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.FilePropertyMap;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.AlertWindow;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.presto.window.PhotoChooser;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectData;
import com.beltatra.studio.project.ProjectView;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.user.UserManager;

public class PreviewDownloadController implements PhotoChooser.ResultCallback
{
  private ProjectData project;
  private ProjectView projectView;
  private int categoryId;
  private int downloadCount;
  private String designId;
  
  /**
   * Called only from onPathReady, so the debit starts after the gallery path is ready.
   */
  private void debitDownload()
  {
    DownloadCounter dc = new DownloadCounter();
    
    dc.debitBalance(new DownloadCounter.CountCallback()
    {
      @Override
      public void onDebited(int count, String refreshDate)
      {
        // The balance left after the debit goes to the window, which uses it for the saved
        // message.
        showPreviewWindow(count, refreshDate);
      }
    });
  }
  
  private void showPreviewWindow(int balance, String refreshDate)
  {
    BaseWindow window = new DownloadWindow(
      project, projectView, categoryId, balance, refreshDate, downloadCount);
    
    WindowManager.get().presentWindowAsForm(window, false);
    trackEvent(AnalyticsEvent.freeDownload);
  }
  
  private void trackEvent(AnalyticsEvent ae)
  {
    EventBus.EventBuilder eb = EventBus.begin(ae);
    eb.put("user_id", UserManager.getInstance().getCurrentUser().userId);
    eb.put("design_id", designId);
    eb.send();
  }

  private void savePreview()
  {
    Photo photo = projectView.renderPhoto(1200, 1200, true);
    ByteData bytes = null;
    
    if (photo != null)
    {
      try
      {
        // An encoding exception leaves bytes null, which leads to the failure alert below, the
        // same as a null render.
        bytes = photo.toJpeg(80); 
      }
      catch (Exception ex) 
      { 
        ex.printStackTrace();
      }
    }

    if (bytes != null)
    {
      LoadingWindow.show();
      // The millisecond timestamp gives each saved file a distinct name.
      String fileName = "Acme-Preview-" + AppUtils.nowMillis() + ".jpg";
      String path = PhotoChooser.createGalleryPath(fileName);
      PhotoChooser.savePhoto(path, bytes, this);
    }
    else
    {
      AlertWindow.showMessageById(R.string.err_save_token_photo);
    }
  }
  
  public void start(ProjectData project, ProjectView projectView, int categoryId)
  {
    this.project = project;
    this.projectView = projectView;
    this.categoryId = categoryId;
    BackgroundItem background = project.getBackground();
    this.designId = (background != null ? background.getId() : null);
    
    trackEvent(AnalyticsEvent.freeDownloadStarted);
    
    FilePropertyMap settings = BeltatraApp.get().mSettings;
    // The counter is incremented and saved before the balance check, so a refused or failed
    // download still counts; the very first download gets 1.
    this.downloadCount = settings.getIntOr("totalPreviewDownloads", 0) + 1;
    settings.putInt("totalPreviewDownloads", this.downloadCount);
    settings.save();
    
    BalanceDownloader bd = new BalanceDownloader();
    
    bd.requestBalance(new BalanceDownloader.BalanceCallback()
    {
      @Override
      public void onBalanceLoaded(int balance, String refreshDate)
      {
        // -1 goes through as if the balance were positive: a balance of 0 or -3 shows the
        // insufficient-tokens message, while 2 or -1 continues to savePreview.
        if ((balance != -1) && (balance <= 0))
        {
          StringUtil.TextTemplate tt = StringUtil.createTemplate(R.string.err_insufficient_tokens);
          tt.withKeys("{date}");
          tt.replaceKeys(refreshDate);
          AlertWindow.showMessage(tt.getResult());
        }
        else
        {
          savePreview();
        }
      }
    });
  }
  
  @Override
  public void onPathReady(String temporaryUri)
  {
    // The debit request is started and the loading window is hidden straight away, without waiting
    // for the debit response.
    debitDownload();
    LoadingWindow.hide();
  }

  @Override
  public void onFinished(boolean success)
  {
    // onFinished also hides the loading window, so it is hidden whichever callback arrives.
    LoadingWindow.hide();
    if (!success)
    {
      AlertWindow.showMessageById(R.string.download_save_err);
    }
  }
}
