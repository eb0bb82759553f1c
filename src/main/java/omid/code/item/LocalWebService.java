/*
 * Runs a database query on a background thread and hands the result to registered listeners,
 * showing and hiding progress UI around the work. The request's Pro field picks the UI. 0 uses the
 * views given to the constructor, 1 uses a modal progress dialog, and 2 uses views carried on the
 * request itself. The ReadDatabase constructor shows progress on the calling thread,
 * doInBackground runs calculate, and onPostExecute hides the progress and notifies the listeners.
 * LastRequest is shared between calls so that a Pro 0 result superseded by a newer Pro 0 request
 * is dropped.
 */
package omid.code.item;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass.CreateRequest;
import omid.code.item.ItemsClass.Requests;
import omid.code.item.ItemsClass.ResultReadDataBase;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalWebService {

    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private RecyclerView ProGrid;
    private SwipeRefreshLayout Swip;
    private ListView ProList;
    private Context mContext;
    /**
     * Starts as an empty request that no task carries, and is compared by reference in
     * onPostExecute.
     */
    private CreateRequest LastRequest = new CreateRequest();
    /**
     * Holds the latest request passed to either Pro 2 overload.
     */
    private CreateRequest ProLastRequest = new CreateRequest();

    /**
     * Listeners are notified in the order they were added.
     */
    private List<ReadListener> listeners = new ArrayList<>();


    public LocalWebService(Context context, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, SwipeRefreshLayout swip) {

        this.linlaHeaderProgress = linlaHeaderProgress;
        this.LoadLayout = LoadLayout;
        this.Swip = swip;
        mContext = context;


    }

    /**
     * Only Pro 0 requests replace LastRequest, so Pro 1 and Pro 2 results are never discarded as
     * stale. Call this on the main thread, because the task constructor changes views.
     */
    public void ReadFromWebService(CreateRequest MyReq) {

        if (MyReq.Pro == 0) {

            LastRequest = MyReq;
        }


        // Each call builds a new task, because an AsyncTask instance can execute only once.
        new ReadDatabase(MyReq).execute(MyReq);
    }

    public void ReadFromWebService(CreateRequest MyReq, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, ListView li) {

        // Forces Pro to 2 whatever the caller set, so the task uses the Pro views stored on the
        // request.
        MyReq.Pro = 2;
        MyReq.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
        MyReq.ProLoadLayout = ProLoadLayout;
        MyReq.ProSwip = ProSwip;

        ProLastRequest = MyReq;

        // Shared field: a later call replaces it, and onPostExecute copies whatever value is
        // current into every result.
        ProList = li;

        new ReadDatabase(MyReq).execute(MyReq);
    }

    public void ReadFromWebService(CreateRequest MyReq, LinearLayout ProlinlaHeaderProgress, LinearLayout ProLoadLayout, SwipeRefreshLayout ProSwip, RecyclerView li) {

        MyReq.Pro = 2;
        MyReq.ProlinlaHeaderProgress = ProlinlaHeaderProgress;
        MyReq.ProLoadLayout = ProLoadLayout;
        MyReq.ProSwip = ProSwip;

        ProLastRequest = MyReq;


        ProGrid = li;

        new ReadDatabase(MyReq).execute(MyReq);
    }

    private boolean isTextValid(String text) {
        if (TextUtils.isEmpty(text) || text == null || text == "" || text.equals("null") || text.equals(null)) {
            return false;
        } else {
            return true;
        }
    }

    private String StringValue(int resId) {

        return mContext.getResources().getString(resId);
    }

    private ResultReadDataBase calculate(CreateRequest creq) {
        ResultReadDataBase res = new ResultReadDataBase();
        res.MyReq = creq;
        Requests MyReq = creq.MyReq;

        res.result = ResultReadDataBase.Error.Succsess;

        try {

            String query = "";
            JSONArray rows;

            // The query is fixed. It takes the rows of Tbl whose Pro column is 1, ordered by Id,
            // and does not use the request's contents.
            query = String.format("SELECT * FROM %s as A where Pro=1 order by Id", "Tbl");


            rows = MTC.cur2Json(ConnectToSQL.database.rawQuery(query, null));


            res.resultObjects = GetClasses(res, rows);
            // An empty list is reported as ERROR_Empty. Any exception inside the try, including a
            // JSONException from GetClasses, becomes ERROR_Failed instead.
            if (res.resultObjects.size() == 0) {
                res.result = ResultReadDataBase.Error.ERROR_Empty;
            }
        } catch (Exception ex) {

            res.result = ResultReadDataBase.Error.ERROR_Failed;
        }


        return res;
    }

    /**
     * onPostExecute calls only done, and it does so for error results too, so implementations must
     * check res.result.
     */
    public interface ReadListener {

        void done(ResultReadDataBase res);

        void failed();

    }

    public void addListener(ReadListener toAdd) {
        listeners.add(toAdd);
    }


    /**
     * getJSONObject throws JSONException when an entry is not an object, and ordinal throws when
     * the request's MyReq is null. calculate turns both into ERROR_Failed.
     */
    private List<Object> GetClasses(ResultReadDataBase res, JSONArray rows) throws JSONException {
        List<Object> output = new ArrayList<>();
        // rows are read and checked but not yet mapped to objects
        for (int i = 0; i < rows.length(); i++) {
            rows.getJSONObject(i);
            res.MyReq.MyReq.ordinal();
        }


        return output;
    }

    private class ReadDatabase extends AsyncTask<CreateRequest, Void, ResultReadDataBase> {
        /**
         * Created only for Pro 1 and stays null otherwise, which onPostExecute checks before
         * dismissing.
         */
        Dialog dialog;

        public ReadDatabase(CreateRequest creq) {

            switch (creq.Pro) {
                case 0:
                    // A swipe refresh already shows its own spinner, so the header progress is
                    // skipped. The flag is then cleared so the next request on this request object
                    // shows the header.
                    if (linlaHeaderProgress != null && !creq.IsSwipRefresh) {
                        linlaHeaderProgress.setVisibility(View.VISIBLE);
                    }
                    creq.IsSwipRefresh = false;


                    if (LoadLayout != null)
                        LoadLayout.setVisibility(View.GONE);

                    break;
                case 1:

                    dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progress);
                    ImageView logo = dialog.findViewById(R.id.iconLogo);

                    Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.scale);

                    logo.startAnimation(scale);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                    dialog.show();
                    break;
                case 2:
                    if (creq.ProlinlaHeaderProgress != null && !creq.IsSwipRefresh) {
                        creq.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);
                    }

                    if (creq.ProLoadLayout != null)
                        creq.ProLoadLayout.setVisibility(View.GONE);

                    break;
            }
        }

        @Override
        protected ResultReadDataBase doInBackground(CreateRequest... params) {
            ResultReadDataBase res;

            try {
                // Errors outside calculate's try, such as a null request at its creq.MyReq access,
                // are caught here and reported as ERROR_UnKnowenResult.
                res = calculate(params[0]);

            } catch (Exception e) {
                res = new ResultReadDataBase();
                res.MyReq = params[0];
                res.result = ResultReadDataBase.Error.ERROR_UnKnowenResult;
            }


            return res;
        }

        @Override
        protected void onPostExecute(ResultReadDataBase res) {
            // Both fields are set whatever Pro is. ProLoadLayout takes the constructor's
            // LoadLayout, not the request's.
            res.ProList = ProList;
            res.ProLoadLayout = LoadLayout;

            Requests MyRequests = res.MyReq.MyReq;

            switch (res.MyReq.Pro) {
                case 0:

                    if (linlaHeaderProgress != null) {
                        linlaHeaderProgress.setVisibility(View.GONE);
                    }
                    if (Swip != null) {
                        Swip.setRefreshing(false);
                    }

                    // Stale-result check by reference. If request A starts, then B, and A finishes
                    // first, LastRequest is B, so A's result is dropped after its spinner is
                    // hidden and no listener sees it.
                    if (LastRequest != res.MyReq) {
                        return;
                    }
                    break;
                case 1:

                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    break;
                case 2:

                    if (res.MyReq.ProlinlaHeaderProgress != null) {
                        res.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);
                    }
                    if (res.MyReq.ProSwip != null) {
                        res.MyReq.ProSwip.setRefreshing(false);
                    }

                    break;
            }


            if (res != null) {
                // Every listener receives the same result object, error codes included.
                for (ReadListener listener : listeners)
                    listener.done(res);

            }
        }
    }
}
