/*
 * Searches backgrounds as the user types and lists the matches in a grid that uses the lookbook
 * cell layout. Text changes arrive through the change listener registered here. A query of at
 * least three trimmed characters fills a reused results list from the design library and logs a
 * search event; a shorter query empties the list. A tap hands the item to the listener with this
 * window, and closes the search when closeOnSelect is set. Focus goes to the field on attach only
 * when no initial text was given, and touching the grid takes it away.
 */
package com.beltatra.studio.project.chooser;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltatra.AnalyticsEvent;
import com.beltatra.BeltatraApp;
import com.beltatra.presto.analytics.EventBus;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.view.HeaderGridView;
import com.beltatra.presto.view.ItemAdapter;
import com.beltatra.presto.view.UIEditText;
import com.beltatra.presto.window.BaseWindow;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.BackgroundPickListener;
import com.beltatra.studio.user.UserAccount;
import com.beltatra.studio.user.UserManager;

class DesignSearchWindow extends BaseWindow 
  implements UIEditText.TextChangeListener, View.OnTouchListener, ItemAdapter
{
  private final UIEditText searchField;
  private final HeaderGridView resultGrid;
  private final BackgroundPickListener listener;
  private final ObjectList<BackgroundItem> results;
  private String lastQuery;
  private final boolean autoFocus;
  private final boolean closeOnSelect;
  
  DesignSearchWindow(String initialText, boolean closeThis, BackgroundPickListener listener)
  {
    super(R.layout.design_search_window, AnalyticsEvent.lookbookSearchWindow);
    
    this.listener = listener;
    closeOnSelect = closeThis;
    // Only a window opened without initial text takes focus in onAttached.
    autoFocus = (initialText == null);
    // The same list is reused and filled in place by each search.
    results = new ObjectList<>(50);
    // Starts empty so the first query of three or more characters is never skipped as a repeat.
    lastQuery = "";
    
    searchField = findView(R.id.searchTextId);
    searchField.setChangeListener(this, 600L);
    
    resultGrid = findView(R.id.searchGridId);
    resultGrid.setDataProvider(this);
    resultGrid.setOnTouchListener(this);
    
    if (initialText != null)
    {
      searchField.setText(initialText);
    }
  }

  @Override
  public int getCount()
  {
    return results.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    return 0;
  }

  @Override
  public View getView(ViewGroup parent, View cell, int position)
  {
    BackgroundItem item = results.get(position);
    // Reuses the lookbook grid's cell binding, so search hits look like lookbook items.
    return LookbookGridWindow.bindCell(cell, item);
  }

  @Override
  public void onItemTapped(View cell, int position)
  {
    BackgroundItem item = results.get(position);
    listener.onBackgroundChosen(item, this);
    
    if (closeOnSelect)
    {
      dismiss();
    }
  }

  @Override
  public void onTextUpdated(UIEditText source, String text)
  {
    // For example, " ab " trims to two characters and takes the clearing branch, while " sofa "
    // becomes "sofa" and is searched unless it matches lastQuery.
    String query = text.trim();
    
    // Queries under 3 characters after trimming clear the results and forget the last query. If
    // the results are already empty, nothing happens and the grid is not refreshed.
    if (query.length() < 3)
    {
      if (!results.isEmpty())
      {
        results.clear();
        lastQuery = "";
      }
      else
      {
        return;
      }
    }
    else
    {
      if (query.equals(lastQuery))
      {
        // Same query as last time
        return;
      }
      else
      {
        lastQuery = query;
      }
      
      BeltatraApp app = BeltatraApp.get();
      // Fills results in place for the query; the hit count logged below is read after this call.
      app.mDesignLibrary.searchBackgrounds(query, results);
      
      UserAccount user = UserManager.getInstance().getCurrentUser();
      
      EventBus.EventBuilder eb = EventBus.begin(AnalyticsEvent.lookbookSearch);
      // user_id is sent as null when no user is signed in.
      eb.put("user_id", (user != null ? user.userId : null));
      eb.put("text", query);
      eb.put("hits", results.size());
      eb.send();
    }
    
    // Reached after a search or after a non-empty list is cleared, so the grid redraws in both
    // cases.
    resultGrid.notifyHeadersChanged();
  }

  @Override
  public void onItemSelected(int itemId)
  {
    switch (itemId)
    {
      case R.id.searchCancelBtnId:
        dismiss();
        break;
    }
  }
  
  @Override
  public void onAttached()
  {
    super.onAttached();
    
    if (autoFocus)
    {
      WindowManager.get().becomeFirstResponder(searchField);
    }
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Any touch on a view other than the field hides the keyboard; performClick keeps the touched
    // view's click handling going.
    if (view != searchField)
    {
      WindowManager.get().resignFirstResponder(searchField);
    }
    
    return view.performClick();
  }
}
