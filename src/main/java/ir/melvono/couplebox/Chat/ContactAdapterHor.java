/*
 * Binds the user's contacts to contact_item rows, each showing the contact's full name, or a fixed
 * placeholder, and their last chat text. A tap hides the keyboard, records the contact in the
 * static Selected field and reports it to each SelectListener added through addListener. The
 * colour of the last-chat text depends on values FaqChat writes to MainActivity.sharedPrefs under
 * "LastChat" plus the friend's Id. After a conversation is loaded or a message is sent, a matching
 * stored text turns that contact gray.
 */
package ir.melvono.couplebox.Chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.dialogplus.DialogPlus;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public class ContactAdapterHor extends RecyclerView.Adapter<ContactAdapterHor.AppHolderHor> {
    /**
     * Static, so it is shared by every instance and read without an adapter reference. It starts
     * as an empty User rather than null and is replaced both by setSelected and by row taps.
     */
    public static ItemsClass.User Selected = new ItemsClass.User();
    public DialogPlus DialogP;
    Context context;
    private List<ItemsClass.User> contacts;

    public ContactAdapterHor(List<ItemsClass.User> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    public void setSelected(ItemsClass.User user) {
        ContactAdapterHor.Selected = user;
    }

    private String StringValue(int k) {
        return context.getResources().getString(k);
    }

    public interface SelectListener {

        void done(ItemsClass.User user);

        void failed();
    }

    /**
     * Listeners are kept for the adapter's lifetime with no way to remove them. One listener added
     * twice is called twice per tap.
     */
    private List<SelectListener> listeners = new ArrayList<SelectListener>();

    public void addListener(SelectListener toAdd) {
        listeners.add(toAdd);
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(context).
                inflate(R.layout.contact_item, parent, false);

        return new AppHolderHor(itemView);
    }

    @Override
    public void onBindViewHolder(AppHolderHor holder, final int position) {
        final ItemsClass.User user = contacts.get(position);

        // The validity test runs on the combined "Name Family" string. When it fails, the fixed
        // placeholder text is shown instead.
        holder.Name.setText(MTC.isTextValid(user.Name + " " + user.Family) ? user.Name + " " + user.Family : "کاربر جدید");
        // Blue marks a contact whose LastChat differs from the value stored under "LastChat" + Id.
        // A contact with no stored value and a non-empty LastChat therefore shows blue.
        if (!(MainActivity.sharedPrefs.getString("LastChat" + user.Id, "")).equals(user.LastChat))
            holder.Description.setTextColor(Color.BLUE);
        else
            holder.Description.setTextColor(Color.GRAY);
        holder.Description.setText(user.LastChat);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                // Selected is set before the listeners run, so a listener that reads the static
                // field sees the tapped user.
                ContactAdapterHor.Selected = user;
                for (SelectListener hl : listeners)
                    hl.done(user);
            }
        });
    }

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
        return contacts.size();
    }

    /**
     * Caches the two text views of a contact row.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {
        private final TextView Name;
        private final TextView Description;

        public AppHolderHor(View itemView) {
            super(itemView);

            Name = itemView.findViewById(R.id.Name);
            Description = itemView.findViewById(R.id.Description);

        }
    }
}
