/*
 * Binds a list of projects to RecyclerView rows, showing each project's name and a labelled price.
 * In mode -1 it inflates a different row layout and colours a status icon and flag by the
 * project's Type. A row click closes the keyboard, records the project as selected and calls every
 * registered SelectListener. Binding the last row calls the abstract load(), so each subclass
 * decides whether and how to fetch more rows. The adapter reads the caller's list directly, so
 * rows added to it appear after a notify call.
 */
package ir.melvono.couplebox.Project;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public abstract class ProjectAdaptor extends RecyclerView.Adapter<ProjectAdaptor.AppHolderHor> {
    private List<ItemsClass.Project> projects;
    Context context;
    int Editable=0; /// -1 uses the own-project layout with status icon and flag
    private ItemsClass.Project Selected;
    /**
     * Listeners run in the order they were added; adding the same listener twice makes it run
     * twice per click.
     */
    private List<SelectListener> listeners = new ArrayList<SelectListener>();
    public interface SelectListener {
        void done(ItemsClass.Project project);
    }
    public void addListener(SelectListener listener) {
        listeners.add(listener);
    }
    public ProjectAdaptor(List<ItemsClass.Project> projects, Context context) {
        this.projects = projects;
        this.context = context;
    }
    public ProjectAdaptor(List<ItemsClass.Project> projects, Context context, int Editable) {
        this.projects = projects;
        this.context = context;
        this.Editable=Editable;
    }

    public void setSelected(ItemsClass.Project selected) {
        Selected = selected;
    }

    @NonNull
    @Override
    public AppHolderHor onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        adp=this;
        // Only Editable == -1 picks myproject_item; any other value, including the default 0,
        // picks project_item. The -1 layout must contain the icon and Flag views that
        // onBindViewHolder looks up.
        View contactView = inflater.inflate((Editable==-1? R.layout.myproject_item:R.layout.project_item), parent, false);
        return new AppHolderHor(contactView);
    }
    ProjectAdaptor adp;
    @Override
    public void onBindViewHolder(@NonNull AppHolderHor holder, int position) {
        final ItemsClass.Project project = projects.get(position);
        holder.Title.setText(project.Name);
        // The label comes from the Pro_Price string resource, followed by a space and the raw
        // price value.
        holder.Price.setText(MTC.StringValue(context,R.string.Pro_Price) + " "+project.Price);
        if(Editable==-1) {
            // The rotation is reset to 0 on every bind, because a recycled row view may still
            // carry an earlier rotation.
            holder.itemView.findViewById(R.id.icon).setRotation(0);
            ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(project.Type == 3 ? R.drawable.pro_progress:project.Type==4? R.drawable.ic_cancel: R.drawable.ic_done);
            ((ImageView) holder.itemView.findViewById(R.id.icon)).setColorFilter(project.Type == 3 ? Color.GRAY:project.Type==4? Color.RED: Color.BLUE);
            // Type 3 gives a gray progress icon and a yellow flag, Type 4 a red cancel icon and a
            // red flag, and any other Type a blue done icon and a green flag.
            holder.itemView.findViewById(R.id.Flag).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.Flag).setBackgroundColor( project.Type == 3 ? Color.YELLOW:project.Type==4? Color.RED: Color.GREEN);
        }
        // Attach a click listener to the entire row view
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTC.CloseKeyboard(context);
                // Selected is updated before the listeners run, so it already holds the clicked
                // project when they are called.
                Selected = project;
                for (ProjectAdaptor.SelectListener listener : listeners) {
                    listener.done(project);
                }
            }
        });
        // With 20 rows, binding position 19 calls load(). It is called again each time that last
        // row is re-bound, for example after scrolling back, so load() must guard against repeat
        // requests. An empty list binds no rows and never triggers it.
        if(position>= getItemCount()-1)load();
    }
    public abstract void load();
    @Override
    public int getItemCount() {
        return projects.size();
    }

    /**
     * Finds the Title, Price and Person views once for each inflated row, so later binds skip the
     * lookups.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {

        private final TextView Title;private final TextView Price;private final TextView Person;
        public AppHolderHor(View view) {
            super(view);

            Title = view.findViewById(R.id.Title);
            Price = view.findViewById(R.id.Price);
            Person = view.findViewById(R.id.Person);
        }

    }
    int lastPosition = -1;

    /**
     * Animates only positions above the highest one animated so far. After rows 0 to 5 have
     * appeared, scrolling back to row 3 does not animate it again.
     */
    private void setAnimation(View viewToAnimate,int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
