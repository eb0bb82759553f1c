/*
 * A RecyclerView adapter that shows each category's Name in one text item and highlights the item
 * whose Id equals Selected.Id. Tapping an item stores it as Selected, rebinds every item and then
 * passes the category to each registered SelectListener. setSelected changes the highlight without
 * notifying listeners. setSelectedCall notifies listeners without rebinding, so the highlight
 * updates only at the next bind.
 */
package omid.code.item;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapterHor extends RecyclerView.Adapter<CategoryAdapterHor.CategoryHolderHor> {
    private List<ItemsClass.Category> categories;
    private boolean halfWidth = false;
    /**
     * Starts as a fresh Category. Highlighting compares Id only, so any category with the same Id
     * counts as selected.
     */
    public ItemsClass.Category Selected = new ItemsClass.Category();
    Context context;
    private List<CategoryAdapterHor.SelectListener> listeners = new ArrayList<>();

    public CategoryAdapterHor(List<ItemsClass.Category> itemsCategories, Context context) {
        this.categories = itemsCategories;
        this.context = context;
        halfWidth = false;
        // Stable ids here are positions, as returned by getItemId.
        setHasStableIds(true);
    }

    /**
     * When halfWidth is true, every item and its title are stretched to half the screen width with
     * centred text, so two items fill the screen.
     */
    public CategoryAdapterHor(List<ItemsClass.Category> itemsCategories, Context context, boolean halfWidth) {
        this.categories = itemsCategories;
        this.halfWidth = halfWidth;
        this.context = context;
        setHasStableIds(true);
    }

    public void addListener(CategoryAdapterHor.SelectListener listener) {
        listeners.add(listener);
    }

    public void setSelected(ItemsClass.Category item) {
        this.Selected = item;
        // A full rebind is needed so the previously highlighted item loses its selected
        // background.
        notifyDataSetChanged();
    }

    public void setSelectedCall(ItemsClass.Category item) {
        // Nothing is rebound here, so the visible highlight stays as it was until the next bind.
        this.Selected = item;
        // Notify everybody that may be interested.

        for (CategoryAdapterHor.SelectListener listener : listeners)
            listener.done(item);
    }

    @Override
    public CategoryAdapterHor.CategoryHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        return new CategoryAdapterHor.CategoryHolderHor(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapterHor.CategoryHolderHor holder, int position) {
        final ItemsClass.Category category =categories.get(position);
        holder.Name.setText(category.Name);

        if (halfWidth == true)
        {
            // For example, a 1080 px wide screen gives a 540 px wide item, so two items fill the
            // row.
            holder.itemView.getLayoutParams().width = (int) (MainActivity.ScreenWidth / 2f);

            holder.Name.getLayoutParams().width = (int) (MainActivity.ScreenWidth / 2f);
            holder.Name.setGravity(Gravity.CENTER);
        }
        // Rebinding every item lets exactly the matching Id take the selected drawable while the
        // others revert.
        holder.Name.setBackgroundResource(Selected.Id == category.Id ? R.drawable.category_style_selected : R.drawable.category_style_unselected);

        final CategoryAdapterHor adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(category);
                adapter.notifyDataSetChanged();
                // Listeners run after the highlight has been updated, in the order they were
                // added.
                for (CategoryAdapterHor.SelectListener listener : listeners)
                    listener.done(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    private String StringValue(int ResId) {
        return context.getResources().getString(ResId);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions rather than categories when the list
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each position its own view type, so holders are not reused
        // across positions.
        return position;
    }

    class CategoryHolderHor extends RecyclerView.ViewHolder {
        private final TextView Name;

        public CategoryHolderHor(View v) {
            super(v);
            Name = v.findViewById(R.id.Title);
        }
    }

    /**
     * done receives the category that was tapped or passed to setSelectedCall.
     */
    public interface SelectListener {
        public void done(ItemsClass.Category item);

        public void failed();
    }
}
