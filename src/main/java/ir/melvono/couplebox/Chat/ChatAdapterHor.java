/*
 * Binds a list of chat messages to rows inflated from chat_item for a RecyclerView. Each bind
 * fills in the message text and makes its hashtags tappable. It also formats a time from the
 * message date and puts the bubble on the left or right, with a matching background, depending on
 * whether MainActivity.Me sent it. A tapped hashtag sends a Find request through a WebService of
 * its own and, on success, opens the project detail screen through frg_manager. The list passed in
 * is kept by reference, not copied, so the owner's later changes show only once the adapter is
 * notified or replaced.
 */
package ir.melvono.couplebox.Chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.dialogplus.DialogPlus;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.Calendar;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class ChatAdapterHor extends RecyclerView.Adapter<ChatAdapterHor.AppHolderHor> {
    public DialogPlus DialogP;
    int active = 1;
    Context context;
    private List<ItemsClass.Chat> chats;
    private WebService WS;

    public ChatAdapterHor(List<ItemsClass.Chat> chats, Context context) {
        this.chats = chats;
        this.context = context;
    }

    /**
     * Reads a string resource through the adapter's context. Nothing in this class calls it.
     */
    private String StringValue(int k) {
        return context.getResources().getString(k);
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(context).
                inflate(R.layout.chat_item, parent, false);

        return new AppHolderHor(itemView);
    }

    /**
     * Values are in pixels. If the view's layout params are not MarginLayoutParams, nothing
     * changes. requestLayout is needed so the new margins are measured on the next pass.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onBindViewHolder(AppHolderHor holder, final int position) {
        // The Chat object is taken from the shared list, so the dateTime cached below is written
        // back onto that object.
        final ItemsClass.Chat chat = chats.get(position);
        holder.Name.setText(chat.Description);
        // A new helper is built on each bind. It colours hashtags in the message with Color_A and
        // attaches the tap listener once handle is called on the Name view.
        HashTagHelper hashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.Color_A), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(final String HashT) {
                // A fresh service per tap, so each tap's Find has exactly one listener. No progress,
                // load or swipe views are passed: it is used only for this hashtag lookup.
                WS = new WebService(context, null, null, null);
                ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.Find,
                        ItemsClass.CreateRequest.LoadType.Progress);
                Req.AddKey("ProjectId", HashT);
                WS.ReadFromWebService(Req);
                // On success, the first result is stored in the static frg_manager.project and the
                // detail screen is opened, which needs this adapter to be built with an Activity
                // context. Any other result only shows a toast.
                WS.addListener(new WebService.ReadListener() {
                    @Override
                    public void done(ItemsClass.ResultReadDataBase results) {
                        switch (results.result) {
                            case Succsess:

                                // Only the first result is used. The cast assumes a successful
                                // Find returns Project objects.
                                frg_manager.project = (ItemsClass.Project) (results.resultObjects.get(0));
                                Intent In = new Intent(context, frg_manager.class);
                                In.putExtra("task", "project_Detail");
                                context.startActivity(In);

                                break;
                            default:
                                MTC.Toast_Print(context, R.string.Failed_Connect);

                                break;
                        }
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        });
        hashTagHelper.handle(holder.Name);
        // The date text is parsed once and cached on the chat, so later binds of the same message
        // skip the parse.
        if (chat.dateTime == null) {
            chat.dateTime = MTC.ConvertStringToDate(chat.date);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(chat.dateTime);
        // Calendar.HOUR is the 12-hour field, 0 to 11. The afternoon is found from the raw date
        // text instead. For example, a text containing "3:05 PM" gives 3, then 15.
        int hh = cal.get(Calendar.HOUR);
        if (chat.date.toString().toLowerCase().contains("pm")) {
            hh += 12;
        }
        int mm = cal.get(Calendar.MINUTE);
        // Minutes are not zero-padded, so 15 and 5 print as "15:5", followed by what MTC.TimeAM_PM
        // returns for "15".
        holder.Time.setText(hh + ":" + mm + " " + MTC.TimeAM_PM(hh + ""));

        holder.Logo.setVisibility(View.GONE);
        // Messages from anyone other than MainActivity.Me go to the left with left-to-right
        // layout. The user's own messages go to the right with right-to-left layout, which mirrors
        // the row's children. Layout direction exists only from API 17, hence the version check.
        if (chat.UserId != MainActivity.Me.Id) {
            holder.MainItem.setGravity(Gravity.LEFT);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.MainItem.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        } else {
            holder.MainItem.setGravity(Gravity.RIGHT);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.MainItem.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // Uses the same sender test as above, so each side also gets its own bubble drawable.
        holder.ChatItem.setBackground(context.getResources().getDrawable(chat.UserId == MainActivity.Me.Id ? R.drawable.chat_me : R.drawable.chat_aria));

        // Tapping any row only hides the keyboard.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
            }
        });

        // The test compares object identity with the list's last element. The last row gets a
        // 200-pixel bottom margin, presumably to keep it clear of the input bar. When the list has
        // one item, position 0 is excluded and keeps the normal 5-pixel margin.
        if (chats.get(chats.size() - 1) == chats.get(position) && position != 0) {
            setMargins(holder.ChatItem, 10, 0, 10, 200);
        } else {
            setMargins(holder.ChatItem, 10, 0, 10, 5);
        }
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
        return chats.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind can reuse them.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {
        private final LinearLayout ChatItem, MainItem;
        private final TextView Name, Time;
        private final ImageView Logo;

        public AppHolderHor(View itemView) {
            super(itemView);
            Name = itemView.findViewById(R.id.Name);
            Time = itemView.findViewById(R.id.Time);
            Logo = itemView.findViewById(R.id.Logo);
            ChatItem = itemView.findViewById(R.id.ChatItem);
            MainItem = itemView.findViewById(R.id.MainItem);
        }
    }
}
