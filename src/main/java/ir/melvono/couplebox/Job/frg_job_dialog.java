/*
 * Shows the details of the job held in frg_manager.job as the single row of a RecyclerView inside
 * a scroll view. init hides the list layout and hands the adapter a one-entry row list, so exactly
 * one job_detail view is inflated and bound. Binding fills in the name, the category, the
 * headcount with gender, the joined category names, the text fields and the contact lines, loads
 * the logo with rounded corners, and wires the back and alert buttons. The back button finishes
 * the context passed to the constructor.
 */
package ir.melvono.couplebox.Job;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_job_dialog extends Fragment {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private WebService WS;
    private SwipeRefreshLayout MainSwipe;
    private LinearLayout linlaHeaderProgress;
    private Context MContext;
    private RecyclerView MainList;
    private LinearLayout LoadLayout;

    public frg_job_dialog() {
    }

    @SuppressLint("ValidFragment")
    public frg_job_dialog(Context context) {
        // The back button casts MContext to Activity and finishes it, so the value given here has
        // to be an Activity.
        this.MContext = context;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.item_continer, container, false);
        init();
        return rootView;
    }

    private void init() {
        LinearLayout LayList = this.rootView.findViewById(R.id.LayList);
        LayList.setVisibility(View.GONE);

        RecyclerView Rey = rootView.findViewById(R.id.Rey);
        ScrollView scr = rootView.findViewById(R.id.scr);
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        // The single placeholder entry is never read; only the list size is used, and it makes the
        // item count 1.
        ArrayList<Object> rows = new ArrayList<>();
        rows.add("");
        // The job is read from the static frg_manager.job, so that field has to be set before this
        // fragment's view is created.
        Rey.setAdapter(new JobDialogRy(rows, frg_manager.job, scr));
    }

    class jobs {
        void Load(boolean refresh) {
        }
    }


    private class JobDialogRy extends RecyclerView.Adapter<JobDialogHolder> {
        private List<Object> list;
        private ItemsClass.Job job;
        private ScrollView scr;
        boolean OpenDescription = false;

        public JobDialogRy(ArrayList<Object> list, ItemsClass.Job job, ScrollView scr) {
            this.list = list;
            this.job = job;
            this.scr = scr;
        }

        @NonNull
        @Override
        public JobDialogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.job_detail, parent, false);
            return new JobDialogHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull JobDialogHolder holder, int position) {
            // When frg_manager.category has Id 0, the category field shows the job's own name
            // instead.
            if (frg_manager.category.Id != 0)
                holder.Category.setText(frg_manager.category.Name);
            else
                holder.Category.setText(job.Name);

            holder.Title.setText(job.Name);

            int gender;

            // Gender 0 maps to Man, 1 to Woman, and any other value to TwoGender. Example: Person
            // 3 with Gender 1 reads as 3, the Person string, then the Woman string, separated by
            // spaces.
            if (job.Gender == 0)
                gender = R.string.Man;

            else if (job.Gender == 1)
                gender = R.string.Woman;

            else
                gender = R.string.TwoGender;

            holder.Gender.setText(job.Person + " " + MTC.StringValue(context, R.string.Person) + " " + MTC.StringValue(context, gender));


            LinearLayout Back = holder.itemView.findViewById(R.id.Back);
            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) MContext).finish();
                }
            });
            // Builds a comma-separated list of category names and cuts the trailing comma.
            // Example: names A and B build "A,B," and are trimmed to "A,B". With no categories the
            // string stays empty, and the contains check skips the cut.
            String SCats = "";
            for (ItemsClass.Category c : job.categories) {
                SCats = SCats + c.Name + ",";
            }
            if (SCats.contains(","))
                SCats = SCats.substring(0, SCats.length() - 1);

            holder.Job.setText(SCats);
            holder.Description.setText(job.Description);
            holder.Berif.setText(job.Berif);
            // The label and the value go on separate lines, for email and phone alike.
            holder.Email.setText(MTC.StringValue(context, R.string.Email) + " : \n" + job.Email);
            holder.Phone.setText(MTC.StringValue(context, R.string.Phone) + " : \n" + job.Phone);

            LinearLayout Alert = holder.itemView.findViewById(R.id.Alert);

            // The alert button only shows a confirmation toast and sends no request.
            Alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Done_Alert));
                }
            });

            // The logo gets corner radius 10 and margin 0, and the holder drawable shows both
            // while loading and on error.
            Glide.with(context).load(job.Logo).placeholder(R.drawable.ic_logo_holder).error(R.drawable.ic_logo_holder).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0)).into(holder.Logo);
        }


        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Holds the views of one job_detail row, looked up once when the row is created.
     */
    class JobDialogHolder extends RecyclerView.ViewHolder {
        public TextView Source;
        final TextView Title;
        final TextView Berif;
        final TextView Job;
        final TextView Category;
        final TextView Description;
        final ImageView Logo;
        final TextView Gender;
        final TextView Email;
        final TextView Phone;
        RelativeLayout MainRel;

        public JobDialogHolder(View v) {
            super(v);
            Gender = v.findViewById(R.id.Gender);
            Category = v.findViewById(R.id.Category);
            Title = v.findViewById(R.id.Title);
            Job = v.findViewById(R.id.Job);
            Berif = v.findViewById(R.id.Berif);
            Email = v.findViewById(R.id.Email);
            Phone = v.findViewById(R.id.Phone);
            Description = v.findViewById(R.id.Description);
            Logo = v.findViewById(R.id.Logo);
            MainRel = v.findViewById(R.id.MainRel);
        }
    }
}
