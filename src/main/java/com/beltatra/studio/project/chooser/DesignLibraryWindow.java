/*
 * Shows the design library as a grid of lookbooks, with a horizontal header of recommended
 * lookbooks when there are any. Tapping a book in either list pushes a LookbookGridWindow that
 * reports picks back to this window. This window passes each pick on to the parent listener and,
 * when closeOnSelect is set, closes both the nested picker and itself. The search button in the
 * title bar opens a DesignSearchWindow that also reports to this window, so search picks take the
 * same path to the parent.
 */
package com.beltatra.studio.project.chooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.HeaderGridView;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.Titlebar;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.presto.view.UIListView;
import com.beltatra.presto.view.ViewUtils;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.project.design.Lookbook;

public class DesignLibraryWindow extends BaseWindow implements BackgroundPickListener
{
  /**
   * Taken from the app-wide design library when the window is built; backs the main grid.
   */
  private final ObjectList<Lookbook> books;
  private final ObjectList<Lookbook> recommended;
  private final BackgroundPickListener parent;
  private final boolean closeOnSelect;
  
  public DesignLibraryWindow(ObjectList<Lookbook> rec, 
    boolean closeThis, BackgroundPickListener parent)
  {
    super(R.layout.design_library_window, AnalyticsEvent.lookbookLibraryWindow);
    
    Titlebar titlebar = findView(R.id.titlebarId);    
    titlebar.setRightView(ViewUtils.inflateLayout(R.layout.search_tool, null));

    books = BeltatraApp.get().mDesignLibrary.getLookbooks();
    recommended = rec;
    this.parent = parent;
    closeOnSelect = closeThis;

    HeaderGridView gridView = findView(R.id.libraryGridId);
    
    // The header is added only when there are recommendations, so an empty list leaves the grid
    // with no header row.
    if (!recommended.isEmpty())
    {
      View header = ViewUtils.inflateLayout(R.layout.recommended_books_header, null);
      gridView.addHeaderView(header);
      
      UIListView lv = header.findViewById(R.id.recommendedListID);
      lv.setDataProvider(new RecommendedAdapter());
      lv.setSelectedItem(0);
    }
    
    gridView.setDataProvider(new BookAdapter()); 
  }
  
  class RecommendedAdapter implements ItemAdapter
  {
    @Override
    public int getCount()
    {
      return recommended.size();
    }

    @Override
    public int getItemViewType(int position)
    {
      return 0;
    }

    @Override
    public View getView(ViewGroup parent, View cell, int position)
    {
      if (cell == null)
      {
        return ViewUtils.inflateLayout(R.layout.recommeded_book_cell, null);
      }

      Lookbook item = recommended.get(position);
      TextView title = cell.findViewById(R.id.recommendedTitleId);
      title.setText(item.getName());
      
      UIImageView imgView = cell.findViewById(R.id.recommendedImageId);
      imgView.loadUrl(item.getCoverUrl(), 200);
      
      return cell;
    }
    
    @Override
    public void onItemTapped(View cell, int position)
    {
      openLookbook(recommended.get(position));
    }
  }
  
  class BookAdapter implements ItemAdapter
  {    
    @Override
    public int getCount()
    {
      return books.size();
    }

    @Override
    public int getItemViewType(int position)
    {
      return 0;
    }

    @Override
    public View getView(ViewGroup parent, View cell, int position)
    {
      if (cell == null)
      {
        // A new grid cell is inflated against the parent and then bound in the same call.
        cell = ViewUtils.inflateLayout(R.layout.design_book_cell, parent);
      }

      Lookbook item = books.get(position);
      
      TextView title = cell.findViewById(R.id.bookTitleId);
      title.setText(item.getName());
      
      TextView votes = cell.findViewById(R.id.bookDemandId);
      votes.setText(StringUtil.formatInt(item.getPriority()));
      
      UIImageView imgView = cell.findViewById(R.id.bookImageID);
      imgView.loadUrl(item.getCoverUrl(), 400);
      
      return cell;
    }

    @Override
    public void onItemTapped(View cell, int position)
    {
      openLookbook(books.get(position));
    }
  }

  private void openLookbook(Lookbook book)
  {
    // This window is passed as the listener, so picks made inside the lookbook come back through
    // onBackgroundChosen here rather than going straight to the parent.
    BaseWindow bw = new LookbookGridWindow(book, closeOnSelect, this);
    WindowManager.get().pushWindow(bw);
  }

  @Override
  public void onBackgroundChosen(BackgroundItem design, BaseWindow picker)
  {
    // The parent gets null instead of the nested picker window, because closing that window is
    // handled here.
    parent.onBackgroundChosen(design, null);
    
    if (closeOnSelect)
    {
      // Removes the nested picker first and then this window, so neither stays on the stack after
      // a pick.
      WindowManager.get().removeWindow(picker);
      dismiss();
    }
  }

  @Override
  public void onItemSelected(int itemId)
  {
    if (itemId == R.id.searchBtnId)
    {
      // Null initial text makes the search window focus its field when attached, and false keeps
      // it open after a pick; its picks still arrive at onBackgroundChosen here.
      BaseWindow bw = new DesignSearchWindow(null, false, this);
      WindowManager.get().presentWindow(bw);
    }
  }
}
