/*
 * Wraps RecyclerView as a vertical or horizontal list fed by an ItemAdapter. Layout attributes or
 * the code constructor set the orientation, fixed size, divider and selection highlight.
 * setDataProvider must come before setSelectedItem or refreshData, since both go through the inner
 * adapter. The inner adapter has the ItemAdapter create and fill the row views and passes taps
 * back to it. It also tracks one selected position and shows it through each row's selected state.
 */
package com.beltatra.presto.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.presto.Presto;
import com.beltatra.presto.window.WindowManager;
import com.beltatra.studio.biz.R;

public class UIListView extends RecyclerView {
    
    private DataProviderAdapter adapter;
    private boolean highlightSelected;

    public UIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the exact strings count: orientation must be "horizontal", and fixedCellSize and
        // hasDivider must be "true". Highlighting is on unless hilight is present with a value
        // other than "true".
        boolean horizontal = "horizontal".equals(attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "orientation"));
        String cellSize = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "fixedCellSize");
        boolean fixedCellSize = cellSize != null && "true".equals(cellSize);
        String divider = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "hasDivider");
        boolean hasDivider = divider != null && "true".equals(divider);
        String highlight = attrs.getAttributeValue("http://schemas.beltatra.com/android/presto", "hilight");
        boolean hilight = highlight == null || "true".equals(highlight);
        configure(horizontal, fixedCellSize, hasDivider, hilight);
    }

    public UIListView(Context context) {
        super(context);
        // Built in code, the list is vertical with fixed size, a divider and highlighting.
        configure(false, true, true, true);
    }
    
    private void configure(boolean horizontal, boolean fixedCellSize, boolean hasDivider, boolean hilight) {
        highlightSelected = hilight;
        setLayoutManager(new LinearLayoutManager(Presto.context(), 
                (horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL), false));
        setHasFixedSize(fixedCellSize);
        // The divider is drawn only between rows of a vertical list; a horizontal list never gets
        // one.
        if (hasDivider && !horizontal) {
            DividerItemDecoration div = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable divDrawable = ContextCompat.getDrawable(Presto.context(), R.drawable.list_divider);
            // If the custom divider drawable cannot be loaded, the decoration's own default is
            // kept.
            if (divDrawable != null) div.setDrawable(divDrawable);
            addItemDecoration(div);
        }
    }

    public void setSelectedItem(int i) {
        adapter.setSelection(i);
    }
    
    public void setDataProvider(ItemAdapter dataProvider) {
        adapter = new DataProviderAdapter(dataProvider);
        setAdapter(adapter);
    }
    
    public void refreshData() {
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The ItemAdapter's getView does two jobs. Given a parent and a null view, it creates a row
     * for a view type. Given a null parent and an existing view, it fills that view for a
     * position.
     */
    class DataProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ItemAdapter dataProvider;
        private int selectedPosition;
        
        DataProviderAdapter(ItemAdapter dataProvider) {
            this.dataProvider = dataProvider;
            selectedPosition = RecyclerView.NO_POSITION;
        }
        
        /**
         * Both the old and the new row are refreshed so only one shows as selected; moving from 2
         * to 5 rebinds rows 2 and 5, and selecting 5 again rebinds row 5 alone.
         */
        void setSelection(int i) {
            int prev = selectedPosition;
            selectedPosition = i;
            if (prev != selectedPosition) notifyItemChanged(prev);
            notifyItemChanged(selectedPosition);
        }
        
        @Override
        public int getItemCount() {
            return dataProvider.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return dataProvider.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final View view = holder.itemView;
            dataProvider.getView(null, view, pos);
            // The highlight background is added only to rows without one, so a background set by
            // the ItemAdapter is kept.
            if (highlightSelected && view.getBackground() == null) {
                view.setBackgroundResource(R.drawable.list_highlight);
            }
            // The selected state is what the highlight drawable reacts to; every rebind sets it
            // again, so recycled views do not keep a stale selection.
            view.setSelected(selectedPosition == pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed where a position goes when binding, since getView is called
            // here only to create a view.
            return new ItemViewHolder(dataProvider.getView(parent, null, viewType));
        }
        
        private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ItemViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The tap reaches the ItemAdapter only when WindowManager reports a single tap;
                // getLayoutPosition gives the row as currently laid out.
                if (WindowManager.get().isSingleTap())
                    dataProvider.onItemTapped(view, getLayoutPosition());
            }
            
        }

    }
}
