/*
 * Shows the detail of the book held in frg_manager.book and handles buying and downloading it. A
 * one-row RecyclerView adapter binds the book into a layout picked by its Type and wires the Pay
 * button to send a CheckPay request. The WebService listener reads the reply: an Active value of 2
 * queues a DownloadManager download of the book's Link into the public Downloads folder, and any
 * other value starts a payment through PayClass, whose success sends CheckPay again with the
 * result code. The bound holder is kept in MainHolser so the reply handler can relabel the Pay
 * button.
 */
package ir.melvono.couplebox.Book;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import omid.code.item.PayClass;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_book_dialog extends Fragment {
    /**
     * Activity context from the second constructor; the payment and the Back button use it.
     */
    private Context MContext;

    private View rootView;
    private Context context;
    private LayoutInflater inflater;

    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;

    private WebService WS;

    /**
     * Holder last bound by BookDialogRy; the CheckPay reply relabels its Pay button after a
     * download starts.
     */
    private BookDialogHolder MainHolser;


    /**
     * The framework needs a no-argument constructor to recreate the fragment.
     */
    public frg_book_dialog() {

    }

    public frg_book_dialog(Context MContext) {
        this.MContext = MContext;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.item_continer, container, false);

        init();

        return rootView;
    }

    private void init() {
        // The shared item_continer layout is used only through its Rey list here; LayList stays
        // hidden.
        rootView.findViewById(R.id.LayList).setVisibility(View.GONE);
        final RecyclerView RY = rootView.findViewById(R.id.Rey);
        final ScrollView SC = rootView.findViewById(R.id.scr);

        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            int visibleItemCount, totalItemCount, firstVisibleItem;
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            Parcelable recyclerViewState;

            @Override
            public void failed() {
            }

            @Override
            public void done(final ItemsClass.ResultReadDataBase Result) {
                ItemsClass.Requests req = Result.MyReq.MyReq;
                switch (Result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {
                            case CheckPay:
                                // The first result object is the purchase state; 2 is treated as
                                // already bought, so the file is downloaded.
                                int Active = (int) Result.resultObjects.get(0);
                                if (Active == 2) {
                                    DownloadManager mManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    Uri downloadUri = Uri.parse(frg_manager.book.Link);
                                    DownloadManager.Request mRequest = new DownloadManager.Request(downloadUri);
                                    mRequest.setTitle(frg_manager.book.Name);
                                    mRequest.setDescription("Downloading");
                                    mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    // The file is named by book Id, e.g. Id 15 is saved as 15.pdf
                                    // in Downloads.
                                    mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, frg_manager.book.Id + ".pdf");
                                    mManager.enqueue(mRequest);
                                    MainHolser.Pay.setText(MTC.StringValue(context, R.string.Download));
                                    MTC.Toast_Print(context, R.string.DownloadStart);
                                } else {
                                    // A new PayClass is created for each purchase and stored in
                                    // MainActivity.payment.
                                    MainActivity.payment = new PayClass(MContext);
                                    MainActivity.payment.Payment(Long.valueOf(frg_manager.book.Price));
                                    MainActivity.payment.addListener(new PayClass.EndListener() {
                                        @Override
                                        public void done(final String ResCode) {
                                            // After payment, CheckPay is sent with Active 1 and
                                            // the result code as both CallBack and ResId; its
                                            // reply comes back to this listener, and an Active of
                                            // 2 there starts the download.
                                            ItemsClass.CreateRequest temp = new ItemsClass.CreateRequest(ItemsClass.Requests.CheckPay, ItemsClass.CreateRequest.LoadType.Progress);
                                            temp.AddKey("ProjectId", frg_manager.book.Id);
                                            temp.AddKey("UserId", MainActivity.Me.Id);
                                            temp.AddKey("CallBack", ResCode);
                                            temp.AddKey("Active", 1);
                                            // The server's type is the book's Type plus one, e.g.
                                            // a Type 0 book sends 1.
                                            temp.AddKey("Type", frg_manager.book.Type + 1);
                                            temp.AddKey("ResId", ResCode);
                                            WS.ReadFromWebService(temp);
                                        }

                                        @Override
                                        public void failed(String ErrorResCode) {
                                            MTC.Toast_Print(context, ErrorResCode + " FAILED!");
                                        }
                                    });
                                }
                                break;
                        }
                        break;
                    // Every error kind shows the same connection-failed toast.
                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    case ERROR_Result:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    default:
                        break;
                }
            }
        });

        // One placeholder item makes the adapter show exactly one row; its content comes from the
        // book, not from the list.
        ArrayList<Object> temp = new ArrayList<>();
        temp.add("");
        RY.setAdapter(new BookDialogRy(temp, frg_manager.book, SC));
    }

    class jobs {
        void Load(boolean Refresh) {
        }
    }

    /**
     * Finds the same view ids in both detail layouts, so one holder serves either.
     */
    class BookDialogHolder extends RecyclerView.ViewHolder {
        final TextView Pay, Category, Title, Writer, Price, Description;
        final ImageView Logo;

        public BookDialogHolder(View view) {
            super(view);
            Pay = view.findViewById(R.id.Pay);
            Category = view.findViewById(R.id.Category);
            Title = view.findViewById(R.id.Title);
            Writer = view.findViewById(R.id.Writer);
            Price = view.findViewById(R.id.Price);
            Description = view.findViewById(R.id.Description);
            Logo = view.findViewById(R.id.Logo);
        }
    }

    private class BookDialogRy extends RecyclerView.Adapter<BookDialogHolder> {
        private List<Object> list;
        private ItemsClass.Book book;
        private ScrollView scr;
        boolean OpenDescription = false;

        public BookDialogRy(ArrayList<Object> list, ItemsClass.Book book, ScrollView scr) {
            this.list = list;
            this.book = book;
            this.scr = scr;
        }

        @Override
        public BookDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 uses book_detail and any other Type uses pdf_detail.
            View view = LayoutInflater.from(context).inflate(book.Type == 0 ? R.layout.book_detail : R.layout.pdf_detail, parent, false);
            return new BookDialogHolder(view);
        }

        @Override
        public void onBindViewHolder(final BookDialogHolder holder, int position) {
            // The label comes from the category picked in the book list; when its Id is 0 the
            // book's name is shown instead.
            if (frg_manager.category.Id != 0)
                holder.Category.setText(frg_manager.category.Name);
            else
                holder.Category.setText(book.Name);
            holder.Title.setText(book.Name);
            MainHolser = holder;
            // Buy 1 labels the button Download, otherwise Pay; either way the click sends CheckPay
            // and the reply decides between downloading and paying.
            holder.Pay.setText(MTC.StringValue(context, book.Buy == 1 ? R.string.Download : R.string.Pay));
            holder.Pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.CheckPay, ItemsClass.CreateRequest.LoadType.Progress);
                    req.AddKey("UserId", MainActivity.Me.Id);
                    req.AddKey("ProjectId", book.Id);
                    req.AddKey("CallBack", "");
                    // Active -1 with empty CallBack and ResId is the first check, before any
                    // payment result exists.
                    req.AddKey("Active", -1);
                    req.AddKey("Type", book.Type + 1);
                    req.AddKey("ResId", "");
                    WS.ReadFromWebService(req);
                    req.Info.add(book.Type + 1);
                }
            });
            LinearLayout exit = holder.itemView.findViewById(R.id.Back);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) MContext).finish();
                }
            });

            holder.Description.setText(book.Description);


            // The price is formatted by the MTC helpers and followed by the Toman string.
            holder.Price.setText(MTC.arabicToDecimalPer(MTC.camma(book.Price)) + " " + MTC.StringValue(context, R.string.Toman));
            holder.Writer.setText(book.Writer);

            // The logo is sized from screen width, e.g. a 1080 px wide screen gives 180 px by 270
            // px.
            holder.Logo.getLayoutParams().width = ((int) (MainActivity.ScreenWidth / 6f));
            holder.Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 4f);
            Glide
                    .with(context)
                    .load(book.Logo)
                    .placeholder(R.drawable.holder_book)
                    .error(R.drawable.holder_book)
                    .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
                    .into(holder.Logo);
        }

        @Override
        public int getItemCount() {
            // Always 1 here, from the single placeholder set in init.
            return list.size();
        }
    }
}
