/*
 * Shows a list of jobs as rows and reports which job the user taps. Each row shows the job's name,
 * its city's name, a date formatted by MTC.Left, a gender icon and a person count, plus a logo
 * that Glide loads square at one sixth of the screen width. A tap stores the job as Selected and
 * passes it to every SelectListener in the order they were added. Binding the last row calls the
 * abstract load(), which the subclass implements to fetch the next page.
 */
package ir.melvono.couplebox.Job;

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
import java.util.List;

import omid.code.item.CircleTransform;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public abstract class JobAdaptor extends RecyclerView.Adapter<JobAdaptor.AppHolderHor> {

    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * run twice per tap.
     */
    private List<SelectListener> listeners = new ArrayList<>();

    public interface SelectListener {
        void done(ItemsClass.Job Job);
    }

    public void addListener(SelectListener toAdd) {
        listeners.add(toAdd);
    }

    Context context;
    int Editable = 0;

    private List<ItemsClass.Job> jobs;
    private ItemsClass.Job Selected;

    public void setSelected(ItemsClass.Job selected) {
        Selected = selected;
    }

    public JobAdaptor(List<ItemsClass.Job> Jobs, Context context) {
        this.jobs = Jobs;
        this.context = context;
    }

    public JobAdaptor(List<ItemsClass.Job> Jobs, Context context, int Editable) {
        this.jobs = Jobs;
        this.context = context;
        this.Editable = Editable;
    }

    // Called when the last item is bound, to fetch the next page
    public abstract void load();

    JobAdaptor adp;

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        adp = this;
        View listItem = layoutInflater.inflate(R.layout.job_item, parent, false);
        return new AppHolderHor(listItem);
    }

    @Override
    public void onBindViewHolder(AppHolderHor holder, int position) {
        final ItemsClass.Job Job = jobs.get(position);

        holder.Title.setText(Job.Name);
        holder.City.setText(Job.city.Name);
        holder.Date.setText(MTC.Left(Job.Date));
        // Gender 0 gives ic_man and 1 gives ic_woman. Any other value, such as 2 or -1, gives the
        // neutral ic_gender.
        holder.GenderIcon.setImageResource((Job.Gender == 0 ? R.drawable.ic_man : Job.Gender == 1 ? R.drawable.ic_woman : R.drawable.ic_gender));
        holder.Person.setText(Job.Person + " " + MTC.StringValue(context, R.string.Person));

        // Holders are reused, so the size is set again on every bind. With ScreenWidth 1080 the
        // logo is 180 by 180; the int cast drops any fraction.
        holder.Logo.getLayoutParams().width = (int) (MainActivity.ScreenWidth / 6f);
        holder.Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 6f);

        // The same drawable is shown while the image loads and when loading fails, so a missing
        // Logo URL still leaves a filled slot.
        Glide.with(context).load(Job.Logo).placeholder(R.drawable.ic_logo_holder)
                .transform(new CircleTransform(context)).error(R.drawable.ic_logo_holder).into(holder.Logo);

        // The click listener is replaced on every bind, so a reused holder reports the job now
        // bound to it and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                Selected = Job;
                for (SelectListener hl : listeners)
                    hl.done(Job);
            }
        });

        // This is true only for the last row. That row can be bound many times while scrolling, so
        // load() implementations must avoid sending duplicate requests; frg_Jobs uses its asked
        // flag for this.
        if (position >= getItemCount() - 1)
            load();
    }

    /**
     * Holds the highest position already animated. Each row slides in only the first time it
     * appears, not when scrolling back up.
     */
    int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);

            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no findViewById calls.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {
        private final TextView Title, City, Date, Person;
        private final ImageView Logo;
        private final ImageView GenderIcon;

        public AppHolderHor(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.Title);
            Date = itemView.findViewById(R.id.Date);
            City = itemView.findViewById(R.id.City);
            Person = itemView.findViewById(R.id.Person);
            GenderIcon = itemView.findViewById(R.id.gendericon);
            Logo = itemView.findViewById(R.id.Logo);
        }
    }
}
