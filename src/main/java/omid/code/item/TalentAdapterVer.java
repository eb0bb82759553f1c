/*
 * Binds a list of talents to rows and reports row clicks. A click stores the talent as Selected,
 * asks every row to rebind, and calls done on each listener in the order they were added. In mode
 * 3 each bind works out the checkbox from maincontant, so listeners that add or remove the talent
 * there decide how the box ends up.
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

/**
 * Lists talents in the category row layout. When Editable is 3, each row shows a read-only
 * checkbox, checked when the talent is in maincontant, and no icon or header. Otherwise the
 * checkbox is hidden.
 */
public class TalentAdapterVer extends RecyclerView.Adapter<TalentAdapterVer.TalentHolderVer> {

    /**
     * Starts as an empty Talent and changes only through setSelected; binding never reads it.
     */
    public ItemsClass.Talent Selected = new ItemsClass.Talent();
    private List<ItemsClass.Talent> maincontant = new ArrayList<>();
    private List<SelectListener> listeners = new ArrayList<>();

    /**
     * Must not be null, because getItemCount reads its size.
     */
    private List<ItemsClass.Talent> talents;
    Context context;

    private int Editable;

    /**
     * maincontant decides which rows start checked (matched by Id).
     */
    public TalentAdapterVer(List<ItemsClass.Talent> talents, Context context, int Editable, List<ItemsClass.Talent> maincontant) {
        this.talents = talents;
        this.context = context;
        this.Editable = Editable;
        // The caller's list is kept, not copied, so whatever the caller changes in it shows on the
        // next bind.
        this.maincontant = maincontant;
        // Ids are positions, so an id follows a row, not a talent.
        setHasStableIds(true);
    }

    public void addListener(SelectListener listener) {
        listeners.add(listener);
    }

    public void setSelected(ItemsClass.Talent s) {
        Selected = s;
        notifyDataSetChanged();
    }

    @Override
    public TalentHolderVer onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_veritem, parent, false);
        return new TalentHolderVer(view);
    }

    @Override
    public void onBindViewHolder(final TalentHolderVer holder, final int position) {
        final ItemsClass.Talent talent = talents.get(position);
        holder.Name.setText(talent.Name);
        holder.Description.setText(talent.Description);
        holder.check.setVisibility(Editable == 3 ? View.VISIBLE : View.GONE);

        // Outside mode 3, Header and icon keep whatever visibility the layout gives them.
        if (Editable == 3) {
            holder.Header.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            // checked when the talent is already in the main list
            boolean checked = false;
            // A null maincontant leaves every box unchecked.
            if (maincontant != null)
                for (ItemsClass.Talent ta : maincontant)
                    if (ta.Id == talent.Id) {
                        checked = true;
                        break;
                    }
            holder.check.setChecked(checked);
            // Disabled so the user cannot tick it directly; only a row click changes it.
            holder.check.setEnabled(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // notifyDataSetChanged only queues the rebind, so the listeners below run before
                // any row is redrawn.
                setSelected(talent);

                // The listeners change maincontant; the refresh above then redraws the box from it.
                for (SelectListener listener : listeners) {
                    listener.done(talent);
                }

                // The box is flipped now; the queued rebind then sets it again from maincontant.
                if (Editable == 3) {
                    holder.check.setChecked(!holder.check.isChecked());
                    holder.check.setEnabled(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.talents.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    class TalentHolderVer extends RecyclerView.ViewHolder {
        private final TextView Name;
        private final TextView Description;
        public ImageView icon;
        private final TextView Header;
        private final AppCompatCheckBox check;

        public TalentHolderVer(View v) {
            super(v);
            Name = v.findViewById(R.id.Title);
            Header = v.findViewById(R.id.Header);
            icon = v.findViewById(R.id.icon);
            Description = v.findViewById(R.id.Description);
            check = v.findViewById(R.id.check);
        }
    }

    /**
     * This adapter itself only calls done; it never calls failed.
     */
    public interface SelectListener {
        public void done(ItemsClass.Talent s);

        public void failed();
    }
}
