/*
 * Runs calls to a remote SOAP web service on a background task and hands the parsed replies to
 * registered listeners. A caller fills an ItemsClass.CreateRequest and passes it to one of the
 * ReadFromWebService overloads. ReadDatabase shows the progress UI chosen by the request's Pro
 * mode, calls calculate off the main thread and then hides that UI. calculate sends the call and
 * turns the JSON reply into objects through GetClasses or GetClassesObj, and onPostExecute then
 * passes the result to every listener. LastRequest keeps the newest mode-0 request so that replies
 * to older mode-0 requests are dropped.
 */
package omid.code.item;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

    /**
     * Compared by reference in onPostExecute: a mode-0 result whose request is not this exact
     * object is not passed to the listeners.
     */
    private ItemsClass.CreateRequest LastRequest = new ItemsClass.CreateRequest();
    /**
     * Most recent request started through either overload that takes its own progress views.
     */
    private ItemsClass.CreateRequest ProLastRequest = new ItemsClass.CreateRequest();
    /**
     * Endpoint comes from the system property couplebox.service, with the built-in default used
     * when the property is unset.
     */
    String WebServiceAddress = System.getProperty("couplebox.service", "http://203.0.113.10/CoupleBox/BuyApp.asmx");
    /**
     * Prefixed to each method name to form the SOAP action, and used as the namespace of the
     * request element.
     */
    String NAMESPACE = "http://service.example/";
    String SERVERNAME = "203.0.113.10";
    /**
     * Shared progress views that mode-0 requests toggle; any of them may be null.
     */
    private LinearLayout LoadLayout, linlaHeaderProgress;
    private SwipeRefreshLayout Swip;
    private List<ReadListener> listeners = new ArrayList<>();
    private ListView ProList;
    private RecyclerView ProGrid;
    /**
     * Needed for the mode-1 progress dialog and for the string lookups in StringValue.
     */
    private Context mContext;

    public WebService(Context context, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, final SwipeRefreshLayout Swip) {

        this.linlaHeaderProgress = linlaHeaderProgress;
        this.LoadLayout = LoadLayout;
        this.Swip = Swip;
        this.mContext = context;
    }

    /**
     * Runs with whatever Pro mode the caller already set. Only mode 0 replaces LastRequest, so a
     * newer mode-0 call silences the reply to any earlier one.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest req) {

        if (req.Pro == 0)
            LastRequest = req;

        // The task constructor runs here on the calling thread, so the progress UI is shown before
        // the background work starts.
        new ReadDatabase(req).execute(req);
    }

    /**
     * Forces mode 2 and stores the caller's own progress views on the request, so this screen's
     * spinners are toggled instead of the shared ones.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest req, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, final SwipeRefreshLayout Swip, ListView ProList) {
        req.Pro = 2;
        req.ProlinlaHeaderProgress = linlaHeaderProgress;
        req.ProLoadLayout = LoadLayout;
        req.ProSwip = Swip;

        this.ProLastRequest = req;
        // Copied into every later result's ProList in onPostExecute, whatever that result's mode.
        this.ProList = ProList;

        new ReadDatabase(req).execute(req);
    }

    /**
     * Same as the ListView overload, but it keeps a RecyclerView instead.
     */
    public void ReadFromWebService(ItemsClass.CreateRequest req, LinearLayout linlaHeaderProgress, LinearLayout LoadLayout, final SwipeRefreshLayout Swip, RecyclerView ProGrid) {
        req.Pro = 2;
        req.ProlinlaHeaderProgress = linlaHeaderProgress;
        req.ProLoadLayout = LoadLayout;
        req.ProSwip = Swip;

        this.ProLastRequest = req;
        this.ProGrid = ProGrid;

        new ReadDatabase(req).execute(req);
    }

    /**
     * One task per call: the request goes in, no progress is reported, and a ResultReadDataBase
     * comes out on the main thread.
     */
    private class ReadDatabase extends AsyncTask<ItemsClass.CreateRequest, Void, ItemsClass.ResultReadDataBase> {

        /**
         * Created in mode 1 only, and dismissed when the task finishes.
         */
        Dialog dialog;

        // Pro selects the progress UI: 0 = shared header, 1 = dialog, 2 = request's own layouts
        public ReadDatabase(ItemsClass.CreateRequest req) {

            switch (req.Pro) {
                case 0:
                    // A swipe refresh already shows its own spinner, so the header is shown only
                    // when IsSwipRefresh is false. The flag is then cleared so that the next call
                    // with this request shows the header again.
                    if (linlaHeaderProgress != null && !req.IsSwipRefresh)
                        linlaHeaderProgress.setVisibility(View.VISIBLE);
                    req.IsSwipRefresh = false;
                    if (LoadLayout != null)
                        LoadLayout.setVisibility(View.GONE);


                    break;

                case 1:

                    // Mode 1 blocks the screen with a title-less dialog from R.layout.progress and
                    // animates its logo.
                    dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.progress);
                    ImageView img = dialog.findViewById(R.id.iconLogo);
                    Animation scale = AnimationUtils.loadAnimation(mContext, R.anim.scale);
                    img.startAnimation(scale);
                    TextView txtMessage = dialog.findViewById(R.id.pm);
                    // Pm is a string resource id, and 0 is never a valid resource id, so 0 leaves
                    // the message blank.
                    txtMessage.setText(req.MyReq.getPm() == 0 ? "" : StringValue(req.MyReq.getPm()));
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
                    dialog.show();

                    break;

                case 2:

                    // Same swipe rule as mode 0, but IsSwipRefresh is not cleared here.
                    if (req.ProlinlaHeaderProgress != null && !req.IsSwipRefresh)
                        req.ProlinlaHeaderProgress.setVisibility(View.VISIBLE);

                    if (req.ProLoadLayout != null)
                        req.ProLoadLayout.setVisibility(View.GONE);

                    break;
            }
        }

        @Override
        protected ItemsClass.ResultReadDataBase doInBackground(ItemsClass.CreateRequest... params) {
            // Any exception that escapes calculate becomes ERROR_UnKnowenResult with MyReq set, so
            // onPostExecute still gets a result tied to its request.
            try {
                return calculate(params[0]);
            } catch (Exception e) {
                ItemsClass.ResultReadDataBase ret = new ItemsClass.ResultReadDataBase();
                ret.MyReq = params[0];
                ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_UnKnowenResult;
                return ret;
            }
        }

        @Override
        protected void onPostExecute(ItemsClass.ResultReadDataBase res) {

            // Every result carries ProList and the shared LoadLayout, whatever its mode.
            res.ProList = ProList;
            res.ProLoadLayout = LoadLayout;
            ItemsClass.Requests req = res.MyReq.MyReq;

            // Undoes the progress UI that the constructor showed for the same mode.
            switch (res.MyReq.Pro) {

                case 0:

                    if (linlaHeaderProgress != null)
                        linlaHeaderProgress.setVisibility(View.GONE);

                    if (Swip != null)
                        Swip.setRefreshing(false);

                    // only the latest shared request notifies the listeners
                    if (LastRequest != res.MyReq)
                        return;

                    break;

                case 1:

                    // Checking isShowing keeps an already closed dialog from being dismissed
                    // again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    break;

                case 2:

                    if (res.MyReq.ProlinlaHeaderProgress != null)
                        res.MyReq.ProlinlaHeaderProgress.setVisibility(View.GONE);

                    if (res.MyReq.ProSwip != null)
                        res.MyReq.ProSwip.setRefreshing(false);

                    break;
            }

            // Listeners run on the main thread in the order they were added, and they also receive
            // error results.
            if (res != null) {
                for (ReadListener listener : listeners) {
                    listener.done(res);
                }
            }
        }
    }

    /**
     * A null SoapPrimitive becomes the text "null" through String.valueOf, so this check also
     * rejects a missing response.
     */
    private boolean isTextValid(String string) {
        return (!TextUtils.isEmpty(string) && string != null && string != "" && !string.equals("null") && !string.equals(null));
    }

    private String StringValue(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Runs on the background thread. The method name is the enum constant's name: for example,
     * Books gives the action NAMESPACE + "Books". The result starts as Succsess and is lowered to
     * an error status where needed.
     */
    private ItemsClass.ResultReadDataBase calculate(ItemsClass.CreateRequest req) {

        ItemsClass.ResultReadDataBase ret = new ItemsClass.ResultReadDataBase();
        ret.MyReq = req;
        ItemsClass.Requests request = req.MyReq;
        ret.result = ItemsClass.ResultReadDataBase.Error.Succsess;


        try {

            String function_name = request.name();

            String SOAP_ACTION = NAMESPACE + function_name;

            SoapObject Request_Soap = new SoapObject(NAMESPACE, function_name);

            // Each pair becomes a named SOAP parameter. Values must be Integer or String; any
            // other type throws ClassCastException, which the outer catch turns into ERROR_Failed.
            for (Pair<String, Object> next : req.listKey) {
                Request_Soap.addProperty(next.first, next.second instanceof Integer ? (int) next.second : (String) next.second);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form an ASP.NET service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request_Soap);

            List<HeaderProperty> headerList = new ArrayList<>();
            // Asks the server to close the connection after the reply instead of keeping it open.
            headerList.add(new HeaderProperty("Connection", "close"));
            HttpTransportSE httpTransport = new HttpTransportSE(WebServiceAddress);

            httpTransport.call(SOAP_ACTION, envelope, headerList);

            // Assumes a primitive reply; a complex one fails the cast and ends as ERROR_Failed.
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
            String resultString = String.valueOf(result);

            // A payload longer than 3 characters that is not a status array is parsed into
            // objects. Anything that mentions Result is read as a status array. Everything else,
            // such as "[]" (2 characters, no Result), gives ERROR_Empty.
            if (isTextValid(resultString) && resultString.length() > 3 && !resultString.contains("[{\"Result\":")) {

                // isObject chooses between a top-level JSON array and a top-level JSON object.
                if (!req.isObject)
                    ret.resultObjects = GetClasses(ret, resultString);
                else
                    ret.resultObjects = GetClassesObj(ret, resultString);

            } else if (resultString.contains("Result")) {

                // For example, [{"Result":"3"}] yields ERROR_Result with 3 added to resultObjects,
                // while a Result of 1 counts as success.
                JSONArray resultObj = new JSONArray(resultString);
                JSONObject jObj = resultObj.getJSONObject(0);

                if (Integer.parseInt(jObj.getString("Result")) != 1) {
                    ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Result;
                    ret.resultObjects.add(Integer.parseInt(jObj.getString("Result")));
                } else
                    ret.result = ItemsClass.ResultReadDataBase.Error.Succsess;
            } else {
                ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Empty;
            }

        } catch (Exception e) {
            // Network errors, SOAP faults and JSON parse errors all end here, replacing any status
            // set earlier.
            ret.result = ItemsClass.ResultReadDataBase.Error.ERROR_Failed;
        }

        // Runs after parsing, so GetClasses still saw RelProjects, but listeners see the request
        // as Projects.
        if (ret.MyReq.MyReq == ItemsClass.Requests.RelProjects)
            ret.MyReq.MyReq = ItemsClass.Requests.Projects;

        return ret;
    }

    /**
     * No duplicate check is made, so a listener added twice is called twice per result.
     */
    public void addListener(ReadListener l) {
        this.listeners.add(l);
    }

    /**
     * Builds one item per array element, with the item type chosen by request kind. A kind not
     * listed adds nothing, so the list comes back empty while the status stays Succsess.
     */
    private List<Object> GetClasses(ItemsClass.ResultReadDataBase ret, String result) throws JSONException {
        List<Object> items = new ArrayList<>();
        JSONArray resultObj = new JSONArray(result);
        // Logs the raw reply under a tag named after the request kind.
        Log.d("RESULTMY_" + ret.MyReq.MyReq.name(), result + ":::");
        for (int i = 0; i < resultObj.length(); i++) {
            JSONObject jObj = resultObj.getJSONObject(i);

            switch (ret.MyReq.MyReq) {
                case Books:
                    items.add(new ItemsClass.Book().SetIn(jObj));
                    break;
                case Freelansers:
                case ChatList:
                    items.add(new ItemsClass.User().SetIn(jObj));
                    break;
                case Find:
                case RelProjects:
                case Projects:
                    items.add(new ItemsClass.Project().SetIn(jObj));
                    break;
                case Jobs:
                    items.add(new ItemsClass.Job().SetIn(jObj));
                    break;
                case CreateOffer:
                    items.add(new ItemsClass.Offer().SetIn(jObj));
                    break;
                case CreateProfile:
                    items.add(new ItemsClass.User().SetIn(jObj));
                    break;
                case CreateProject:
                    // Create and set calls return only the new record's Id as an Integer. CheckPay
                    // returns its Active value and RelFreelansers returns Key strings.
                    items.add(jObj.getInt("Id"));
                    break;

                case CheckPay:
                    items.add(jObj.getInt("Active"));
                    break;
                case Chats:
                    items.add(new ItemsClass.Chat().SetIn(jObj));
                    break;
                case SetChat:
                    items.add(jObj.getInt("Id"));
                    break;
                case RelFreelansers:
                    items.add(jObj.getString("Key"));
                    break;


            }
        }

        return items;
    }

    /**
     * Handles replies whose top level is a JSON object. For Confirm the list holds the User at
     * index 0 and a List of Adv at index 1; any other kind returns an empty list.
     */
    private List<Object> GetClassesObj(ItemsClass.ResultReadDataBase ret, String result) throws JSONException {
        List<Object> items = new ArrayList<>();
        JSONObject jobj = new JSONObject(result);
        Log.d("RESULTMY_" + ret.MyReq.MyReq.name(), result + ":::");
        switch (ret.MyReq.MyReq) {
            case Confirm:

                // The User and Advs fields hold JSON arrays encoded as strings, so they are read
                // with getString and parsed a second time.
                JSONArray userArray = new JSONArray(jobj.getString("User"));

                items.add(new ItemsClass.User().SetIn(userArray.getJSONObject(0)));

                JSONArray advArray = new JSONArray(jobj.getString("Advs"));

                List<ItemsClass.Adv> advs = new ArrayList<>();
                for (int i = 0; i < advArray.length(); i++) {
                    JSONObject jObj = advArray.getJSONObject(i);

                    advs.add(new ItemsClass.Adv().SetIn(jObj));
                }

                items.add(advs);

                break;

        }

        return items;
    }

    /**
     * Callback for finished requests; done receives successful and failed results alike.
     */
    public interface ReadListener {
        public void done(ItemsClass.ResultReadDataBase res);

        public void failed();
    }
}
