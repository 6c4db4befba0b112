/*
 * Previews one feed item: the background's own image, the larger populated photo, its name, demand
 * count, description and a request comment built from templates. Picking the background with the
 * choose button or the isolated photo hands the item's project to the listener, together with this
 * window. Search opens a DesignSearchWindow seeded with the current name, and its picks call back
 * into onBackgroundChosen, which replaces what is shown. Tapping the populated photo or the
 * description either pushes the parent lookbook or, when showParent is false, just closes the
 * preview.
 */
package com.beltatra.studio.project.chooser;

import com.beltatra.AnalyticsEvent;
import com.beltatra.feed.FeedItem;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UITextView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;

public class DesignPreviewWindow extends BaseWindow implements BackgroundPickListener
{
  /**
   * Current item on display; each showDesign call replaces it, and every action in onItemSelected
   * reads it.
   */
  private FeedItem design;
  private final boolean showParent;
  private final BackgroundPickListener listener;
 
  public DesignPreviewWindow(FeedItem source, boolean showParent, BackgroundPickListener listener)
  {
    super(R.layout.design_preview_window, AnalyticsEvent.lookbookPreviewWindow);
    
    Titlebar titlebar = findView(R.id.titlebarId);
    titlebar.setRightView(ViewUtils.inflateLayout(R.layout.search_tool, null));

    this.showParent = showParent;
    this.listener = listener;
    showDesign(source);
  }

  /**
   * Returns HTML from one of two templates: the trimmed request comment when it has any non-blank
   * text, otherwise the project name. It returns null when there is neither, for example a comment
   * of only spaces and no project.
   */
  private CharSequence buildRequestComment(FeedItem item)
  {
    String comment = item.getRequestComment();
    if ((comment != null) && !comment.trim().isEmpty())
    {
      comment = comment.trim();
      StringUtil.TextTemplate web = StringUtil.createTemplate(R.string.feed_request_comment);
      web.withKeys("{comment}");
      web.replaceKeys(comment);
      return web.toHtml();
    }
    else
    {
      // No request comment
      BackgroundItem project = item.getProject();
      if (project != null)
      {
        StringUtil.TextTemplate plain = StringUtil.createTemplate(R.string.feed_no_request_comment);
        plain.withKeys("{design}");
        plain.replaceKeys(project.getName());
        return plain.toHtml();
      }
    }
    
    return null;
  }
  
  private void showDesign(FeedItem item)
  {
    design = item;
    
    BackgroundItem project = design.getProject();
    UIImageView imgView = findView(R.id.isolatedPhotoId);
    project.loadImageInto(imgView, 300, null);

    imgView = findView(R.id.populatedPhotoId);
    PhotoLoader.getInstance().loadUrlInto(design.getLargeImageUrl(), 512, null, imgView);

    UITextView txtView = findView(R.id.designNameId);
    txtView.setText(project.getName());
    
    txtView = findView(R.id.demandId);
    txtView.setText(StringUtil.formatInt(project.getDemand()));
    
    txtView = findView(R.id.descriptionId);
    txtView.setText(project.getDescription());
    txtView.underline();
    
    txtView = findView(R.id.requestComment);
    CharSequence html = buildRequestComment(item);
    txtView.setText(html);
  }
  
  @Override
  public void onBackgroundChosen(BackgroundItem background, BaseWindow nestedWindow)
  {
    // Shows the picked background in place of the current item; the design field now points to it,
    // so later actions use it.
    showDesign(background);
  }
  
  @Override
  public void onItemSelected(int itemId)
  {
    switch (itemId)
    {
      case R.id.searchBtnId:

        String searchText = design.getProject().getName();
        // True makes the search window close after a pick, which returns the user straight to this
        // preview.
        BaseWindow bw = new DesignSearchWindow(searchText, true, this);
        WindowManager.get().presentWindow(bw);
        break;
        
      case R.id.isolatedPhotoId:
      case R.id.chooseBtnId:
        
        // This window is passed as the picker so that the listener can close it.
        listener.onBackgroundChosen(design.getProject(), this); 
        break;
        
      case R.id.populatedPhotoId:
      case R.id.descriptionId:
        
        if (showParent)
        {
          // The lookbook reports back to this window, so a pick made in it also re-renders this
          // preview through onBackgroundChosen.
          BaseWindow lookbookWindow = 
            new LookbookGridWindow(design.getProject().getParent(), true, this);
          
          WindowManager.get().pushWindow(lookbookWindow);
        }
        else
        {
          dismiss();
        }
        break;
    }
  }
}
