/*
 * Binds a list of users to rows that show the full name, comma-joined talent names, an online icon
 * and a circular logo. Tapping a row stores the user in Selected and calls every registered
 * SelectListener in the order they were added. When the last row is bound, the abstract load is
 * called, so fetching more rows is left to subclasses. The adapter keeps the list passed to its
 * constructor, so getItemCount follows that list's current size.
 */
package ir.melvono.couplebox.Freelanser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import omid.code.item.CircleTransform;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public abstract class FreelanserAdaptor extends RecyclerView.Adapter<FreelanserAdaptor.AppHolderHor> {

    private List<ItemsClass.User> users;
    Context context;
    int Editable = 0;
    public interface SelectListener {
        public void done(ItemsClass.User user);
    }

    /**
     * Listeners are kept in the order they were added, and none is removed here.
     */
    private List<SelectListener> listeners = new ArrayList<SelectListener>();

    public void addListener(SelectListener toAdd) {
        listeners.add(toAdd);
    }

    private ItemsClass.User Selected;

    public FreelanserAdaptor(List<ItemsClass.User> users, Context mcontext) {
        this.users = users;
        context=mcontext;
    }

    public FreelanserAdaptor(List<ItemsClass.User> users, Context mcontext, int editable) {
        this.users = users;
        context=mcontext;
        Editable=editable;
    }

    /**
     * Selected is also overwritten by each row click, so whichever happens last wins.
     */
    public void setSelected(ItemsClass.User selected) {
        Selected = selected;
    }

    FreelanserAdaptor adp;
    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        adp=this;
        View view = inflater.inflate(R.layout.freelanser_item, parent, false);
        return new AppHolderHor(view);
    }

    int lastPosition = -1;
    @Override
    public void onBindViewHolder(AppHolderHor holder, int position) {

        final ItemsClass.User user = users.get(position);
        holder.Title.setText(user.Name + " " + user.Family);
        String TalentNames = "";
        // Talent names are joined with commas and the trailing comma is removed. For example,
        // Design and Logo give Design,Logo, and then Design,Logo. A user with no talents gets an
        // empty string.
        for (ItemsClass.Talent t : user.talents)
            TalentNames += t.Name + ",";
        if (TalentNames.contains(","))
            TalentNames = TalentNames.substring(0, TalentNames.length() - 1);


        holder.Talent.setText(TalentNames);
        // The reference time is 72 hours before now. The online icon is set only when
        // MTC.getDifferenceDays between the user's Date and that time is positive, else cleared.
        Calendar OnlineCutoff=Calendar.getInstance() ;
        OnlineCutoff.setTime(new Date());
        OnlineCutoff.add(Calendar.HOUR_OF_DAY,-72);
        if (MTC.getDifferenceDays(MTC.ConvertStringToDate(user.Date),OnlineCutoff.getTime())>0)
            holder.Status.setImageResource(R.drawable.ic_online);
        else
            holder.Status.setImageDrawable(null);

        // The logo is a square one sixth of the screen width, e.g. 1080 / 6 = 180 px.
        holder.Logo.getLayoutParams().width = (int) (MainActivity.ScreenWidth / 6f);
        holder.Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 6f);

        Glide.with(context).load(user.Logo).placeholder(R.drawable.ic_holder_circle).transform(new CircleTransform(context)).error(R.drawable.ic_holder_circle).into(holder.Logo);
    
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);

                Selected = user;
                for (SelectListener listener : listeners)
                    listener.done(user);
            }
        });


        // Ask for more items once the last one is shown
        if (position>=getItemCount()-1)
        {
            // This runs on every bind of the last position, including rebinds when scrolling back.
            // An empty list binds nothing and never calls load from here.
            load();
        }

    }

    /**
     * Animates only positions beyond the highest one animated so far. For example, after row 5,
     * scrolling back to row 2 plays nothing. lastPosition starts at -1 so that row 0 counts.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    public abstract void load();
    @Override
    public int getItemCount() {
        return users.size();
    }


    class AppHolderHor extends RecyclerView.ViewHolder {

        private final TextView Title;
        private final TextView Talent;
        private final ImageView Status;
        private final ImageView Logo;

        public AppHolderHor(View itemView) {
            super(itemView);

            Title = itemView.findViewById(R.id.Title);
            Talent = itemView.findViewById(R.id.Talent);
            Status = itemView.findViewById(R.id.Status);
            Logo = itemView.findViewById(R.id.Logo);

        }
    }
}
