/*
 * Shows a list of categories in a RecyclerView and reports the one the user taps to every
 * registered SelectListener. Each row gets the category's name and description. When Editable is
 * 3, the row also shows a parent-name header and a read-only checkbox, which starts ticked if the
 * category's Id appears in maincontant. A tap stores the category in Selected, rebinds the list,
 * calls each listener's done, and in mode 3 inverts that row's checkbox.
 */
package omid.code.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapterVer extends RecyclerView.Adapter<CategoryAdapterVer.CategoryHolderHor> {

    private boolean fix = false;
    /**
     * Holds the last category chosen by setSelected, setSelectedCall or a row tap, and starts as a
     * freshly constructed Category rather than null.
     */
    public ItemsClass.Category Selected = new ItemsClass.Category();
    /**
     * Holds the categories whose rows start ticked in mode 3. It stays empty unless the second
     * constructor supplies a list, which is kept by reference, so later changes show on the next
     * bind.
     */
    private List<ItemsClass.Category> maincontant = new ArrayList<>();
    /**
     * Records the position of the most recently bound row, which follows scrolling and binding
     * rather than selection.
     */
    private int lastpos = -1;
    private List<SelectListener> listeners = new ArrayList<>();
    int head = -1;

    private List<ItemsClass.Category> categories;
    Context context;

    /**
     * Acts as a mode flag where only the value 3 is tested, and that value turns on the header,
     * the checkbox and the membership check.
     */
    private int Editable;

    public CategoryAdapterVer(List<ItemsClass.Category> categories, Context context, int Editable) {
        this.categories = categories;
        this.context = context;
        this.Editable = Editable;
        this.fix = false;
        setHasStableIds(true);
    }

    public CategoryAdapterVer(List<ItemsClass.Category> categories, Context context, int Editable, List<ItemsClass.Category> maincontant) {
        this.categories = categories;
        this.context = context;
        this.Editable = Editable;
        this.maincontant = maincontant;
        this.fix = false;
        setHasStableIds(true);
    }

    public CategoryAdapterVer(List<ItemsClass.Category> categories, Context context, boolean fix, int Editable) {
        this.categories = categories;
        this.fix = fix;
        this.context = context;
        this.Editable = Editable;
        setHasStableIds(true);
    }

    public void addListener(SelectListener listener) {
        listeners.add(listener);
    }

    /**
     * Rebinds every row but does not notify listeners, while setSelectedCall below notifies
     * listeners without rebinding.
     */
    public void setSelected(ItemsClass.Category s) {
        Selected = s;
        notifyDataSetChanged();
    }

    /**
     * Tells each listener in the order it was added.
     */
    public void setSelectedCall(ItemsClass.Category s) {
        Selected = s;
        for (SelectListener listener : listeners) {
            listener.done(s);
        }
    }

    public ItemsClass.Category Get(int pos) {
        return categories.get(pos);
    }

    @Override
    public CategoryHolderHor onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_veritem, parent, false);
        return new CategoryHolderHor(view);
    }

    @Override
    public void onBindViewHolder(final CategoryHolderHor holder, final int position) {
        final ItemsClass.Category category = categories.get(position);
        holder.Name.setText(category.Name);
        holder.Description.setText(category.Description);
        // Outside mode 3 the header's visibility is never touched, so it stays as the inflated
        // layout set it.
        if (Editable == 3) {
            if (MTC.isTextValid(category.ParentName)) {
                holder.Header.setVisibility(View.VISIBLE);
                holder.Header.setText(category.ParentName);
            } else
                holder.Header.setVisibility(View.GONE);
        }

        lastpos = position;
        holder.check.setVisibility(Editable == 3 ? View.VISIBLE : View.GONE);

        if (Editable == 3) {
            holder.icon.setVisibility(View.GONE);
            holder.check.setChecked(false);
            holder.setIsRecyclable(true);
            // checked when the category is already in the main list
            Boolean checked = false;
            // Runs a linear search by Id: with maincontant holding Ids 5 and 9, a row for Id 9 is
            // ticked and a row for Id 7 is not.
            for (ItemsClass.Category ca : maincontant)
                if (ca.Id == category.Id) {
                    checked = true;
                    break;
                }
            holder.check.setChecked(checked);
            // Disables the box so its state changes only through the row's click handler below,
            // not by touching the box itself.
            holder.check.setEnabled(false);
        }

        final CategoryAdapterVer adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the selection and requests a rebind before listeners run, so a listener
                // reading Selected sees the tapped category.
                setSelected(category);
                adapter.notifyDataSetChanged();

                for (SelectListener listener : listeners) {
                    listener.done(category);
                }

                // Inverts the tick on the tapped holder, but binding sets it again from
                // maincontant, so after the refresh the shown state follows that list.
                if (Editable == 3) {
                    if (!holder.check.isChecked()) {
                        holder.check.setChecked(true);
                        holder.check.setEnabled(false);
                    } else {
                        holder.check.setChecked(false);
                        holder.check.setEnabled(false);
                    }

                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    private String StringValue(int resId) {
        return context.getResources().getString(resId);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the stable id, so ids follow the slot rather than the category, and
        // inserting a row shifts the ids of every row after it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so a recycled holder is only reused for the same
        // position and onCreateViewHolder runs once per distinct position shown.
        return position;
    }

    class CategoryHolderHor extends RecyclerView.ViewHolder {
        private final TextView Name;
        private final TextView Description;
        public ImageView icon;
        private final TextView Header;
        private final AppCompatCheckBox check;

        public CategoryHolderHor(View v) {
            super(v);
            Name = v.findViewById(R.id.Title);
            Header = v.findViewById(R.id.Header);
            icon = v.findViewById(R.id.icon);
            Description = v.findViewById(R.id.Description);
            check = v.findViewById(R.id.check);
        }
    }

    /**
     * Defines the selection callback; the code here calls only done, passing the chosen category.
     */
    public interface SelectListener {
        public void done(ItemsClass.Category s);

        public void failed();
    }
}
