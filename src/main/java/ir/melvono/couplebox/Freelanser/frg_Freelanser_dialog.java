/*
 * Shows the details of the user in frg_manager.user as a RecyclerView holding exactly one row.
 * onCreateView inflates item_continer, and init attaches FreelanserDialogRy with a one-element
 * list. Its onBindViewHolder therefore fills the freelanser_detail layout once: name, talents,
 * description with a Read more expander, banner and logo. The back icon in that row finishes the
 * Activity stored in MContext, which only the Context constructor sets.
 */
package ir.melvono.couplebox.Freelanser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_Freelanser_dialog extends Fragment {

    //xml
    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private RecyclerView MainList;
    private SwipeRefreshLayout MainSwipe;
    private LayoutInflater inflater;
    private Context context;
    private WebService WS;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.item_continer, container, false);
        init();
        return rootView;
    }

    private void init() {
        // Rey is found in the container layout; the detail view itself is inflated later by the
        // adapter.
        RecyclerView Rey=rootView.findViewById(R.id.Rey);

        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);



        // A single placeholder row shows the whole detail view
        ArrayList list=new ArrayList();
        // The adapter never reads the list's contents, only its size, so one element yields one
        // row.
        list.add("");
      // The adapter keeps the frg_manager.user object that is current when init runs.
      Rey.setAdapter(new FreelanserDialogRy(list,frg_manager.user));


    }



    /**
     * Holds the views of one freelanser_detail row, looked up once when the holder is created.
     */
    class FreelanserDialogHolder extends RecyclerView.ViewHolder {
        final TextView Title;
        final LinearLayout Scores;
        final TextView Talent;
        final TextView Code;
        final TextView Description;
        final TextView ReadMore;
        final ImageView Logo;
        final ImageView Banner;
        public TextView Source;
        RelativeLayout MainRel;


        public FreelanserDialogHolder(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.Title);
            Scores = itemView.findViewById(R.id.Scores);
            Talent = itemView.findViewById(R.id.Talent);
            Code = itemView.findViewById(R.id.Code);
            Description = itemView.findViewById(R.id.Description);
            ReadMore = itemView.findViewById(R.id.ReadMore);
            Logo = itemView.findViewById(R.id.Logo);
            Banner = itemView.findViewById(R.id.Banner);
            MainRel = itemView.findViewById(R.id.MainRel);

        }
    }

    private class FreelanserDialogRy extends RecyclerView.Adapter<FreelanserDialogHolder> {
        private List<Object> list;
        private ItemsClass.User user;
        boolean OpenDescription=false;
        public FreelanserDialogRy(ArrayList<Object> list, ItemsClass.User user) {
            this.list = list;
            this.user = user;
        }

        @Override
        public FreelanserDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.freelanser_detail, parent, false);
            return new FreelanserDialogHolder(view);
        }

        @Override
        public void onBindViewHolder(FreelanserDialogHolder holder, int position) {
            holder.Title.setText(user.Name+" "+user.Family);
            // Code shows the fixed Freelanser string resource, not a value from the user.
            holder.Code.setText(MTC.StringValue(context,R.string.Freelanser));
            // Read more hides itself and lifts the description's line limit; nothing here
            // collapses it again.
            holder.ReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.ReadMore.setVisibility(View.GONE);
                    holder.Description.setMaxLines(Integer.MAX_VALUE);
                }
            });
            // A leading newline comes first, and each talent is followed by a newline, a space and
            // another newline. For example, Design and Logo show one name per line with a line
            // holding a single space after each. No talents leaves a single newline.
            String Talent="\n";
            for (ItemsClass.Talent t:user.talents)
                Talent+=t.Name+"\n \n";
            holder.Talent.setText(Talent);
            holder.Description.setText(user.Description);


            // Banner and Scores both take half the screen width, e.g. 540 px on a 1080 px screen,
            // matching the banner height that MainRel adds to below.
            holder.Banner.getLayoutParams().height=(int)(MainActivity.ScreenWidth*.5f);
            holder.Scores.getLayoutParams().height=(int)(MainActivity.ScreenWidth*.5f);
            ImageView Back=holder.itemView.findViewById(R.id.Back);
            // The back icon lives inside the row, so its listener is set on each bind and finishes
            // the whole Activity in MContext.
            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)MContext).finish();
                }
            });
            // The container is the banner height plus MTC.dpToPixel(context, 60), which leaves
            // room for content below the banner.
            holder.MainRel.getLayoutParams().height=(int)(MainActivity.ScreenWidth*.5f)+MTC.dpToPixel(context,60);
            // The logo gets rounded corners of radius 10 and margin 0 from
            // RoundedCornersTransformation, which uses Glide's bitmap pool.
            Glide.with(context).load(user.Logo).placeholder(R.drawable.ic_holder).error(R.drawable.ic_holder).
                    bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0)).into(holder.Logo);
            Glide.with(context).load(user.Banner).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(holder.Banner);

        }

        @Override
        public int getItemCount() {
            // The row count is the list size, which init makes 1.
            return list.size();
        }
    }
    class jobs {

        void Load(boolean canLoad) {
        }

    }
    //constructor
    public frg_Freelanser_dialog() {

    }

    /**
     * MContext is read only by the back icon listener.
     */
    private Context MContext;

    /**
     * Stores the Activity that the back icon casts and finishes.
     */
    public frg_Freelanser_dialog(Context context) {
        MContext = context;
    }
}
