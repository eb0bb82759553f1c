/*
 * Shows a list of offers in a RecyclerView and reports taps to registered listeners. Each bound
 * row shows the offer's user name, price, duration and description, plus an icon whose image and
 * visibility depend on the Editable mode and on whether the offer belongs to the signed-in user.
 * Tapping the icon fires confirm and tapping the row fires done, and both first record the offer
 * as Selected. Binding the last row calls the abstract load, so a subclass decides how more offers
 * are fetched.
 */
package ir.melvono.couplebox.Offer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public abstract class OfferAdaptor extends RecyclerView.Adapter<OfferAdaptor.AppHolderHor> {
    Context context;
    private List<ItemsClass.Offer> offers;
    /**
     * Holds the last offer tapped or passed to setSelected; both click handlers overwrite it
     * before notifying listeners.
     */
    private ItemsClass.Offer Selected;
    /**
     * Callbacks for the two tap targets: confirm for the row icon and done for the row itself;
     * each receives the tapped offer.
     */
    public interface SelectListener {
        void confirm(ItemsClass.Offer selcted);
        void done(ItemsClass.Offer selcted);
    }

    /**
     * Mode flag: 1 shows a done icon on every row, and any other value shows a delete icon only on
     * the current user's own offers. The two-argument constructor leaves it at 0.
     */
    int Editable = 0;
    /**
     * Listeners are called in the order they were added; adding the same one twice makes it run
     * twice per tap.
     */
    private List<SelectListener> listeners = new ArrayList<SelectListener>();

    public void addListener(SelectListener toAdd) {
        listeners.add(toAdd);
    }

    public void setSelected(ItemsClass.Offer item) {

        Selected = item;
    }

    /**
     * The list is stored as given, not copied, and getItemCount and onBindViewHolder read it
     * directly.
     */
    public OfferAdaptor(List<ItemsClass.Offer> offers, Context context) {

        this.offers = offers;
        this.context = context;
    }


    public OfferAdaptor(List<ItemsClass.Offer> offers, Context context, int Editable) {

        this.offers = offers;
        this.context = context;
        this.Editable = Editable;
    }


    @Override
    public OfferAdaptor.AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        adp = this;
        View v = inflater.inflate(R.layout.offer_item, parent, false);
        return new AppHolderHor(v);
    }

    int lastPosition = -1;

    @Override
    public void onBindViewHolder(OfferAdaptor.AppHolderHor holder, int position) {
        final ItemsClass.Offer offer = offers.get(position);
        // A name that is empty or only whitespace is replaced by a fixed placeholder, while a
        // non-blank name is shown untrimmed.
        holder.Title.setText(offer.user.Name.trim().length() == 0 ? "بدون نام" : offer.user.Name);
        holder.Price.setText(MTC.camma(offer.Price) + " " + MTC.StringValue(context, R.string.Toman));
        // DayUnit 0 labels the time in days and any other value in months, so Time 3 with DayUnit
        // 1 reads as 3 followed by the month string.
        holder.Time.setText((offer.Time + " " + MTC.StringValue(context, ((offer.DayUnit == 0) ? R.string.Day : R.string.Month))));

        holder.Description.setText(offer.Description);
        if (Editable == 1) {
            holder.icon.setImageResource(R.drawable.ic_done);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode, the delete icon is visible only when the offer's UserId matches
            // the signed-in user's Id.
            if (offer.UserId != MainActivity.Me.Id)
                holder.icon.setVisibility(View.GONE);
            else
                holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_delete);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTC.CloseKeyboard(context);
                Selected = offer;
                for (SelectListener hl : listeners)
                    hl.confirm(offer);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MTC.CloseKeyboard(context);

                Selected = offer;
                for (SelectListener hl : listeners)
                    hl.done(offer);

            }
        });
        // Binding the last row asks the subclass for more; with 10 offers this fires when position
        // 9 is bound.
        if (position >= getItemCount() - 1)
            load();

    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);
            viewToAnimate.startAnimation(animation);
            // Raising lastPosition to the bound position keeps rows at or above it from animating
            // again when they scroll back into view.
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    OfferAdaptor adp;
    class AppHolderHor extends RecyclerView.ViewHolder {

        private final TextView Title;

        private final TextView Description;
        public final ImageView icon;
        private final TextView Price;
        private final TextView Time;


        public AppHolderHor(final View itemView) {
            super(itemView);


            Title = itemView.findViewById(R.id.Title);

            Description = itemView.findViewById(R.id.Description);
            icon = itemView.findViewById(R.id.icon);
            Price = itemView.findViewById(R.id.Price);
            Time = itemView.findViewById(R.id.Time);

        }
    }

    /**
     * Called from onBindViewHolder when the last row binds; implementations decide how, if at all,
     * more offers are added.
     */
    public abstract void load();
}
