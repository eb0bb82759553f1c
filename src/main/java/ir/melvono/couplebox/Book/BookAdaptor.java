/*
 * Binds a list of ItemsClass.Book into RecyclerView rows that show the title, a formatted price
 * and a rounded cover image, and reports row taps to registered SelectListener objects. Subclasses
 * supply load(). onBindViewHolder calls it whenever the last row is bound, so a subclass can fetch
 * more books and extend the shared list. The Editable value chosen at construction decides which
 * row layout every holder inflates.
 */
package ir.melvono.couplebox.Book;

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
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;

public abstract class BookAdaptor extends RecyclerView.Adapter<BookAdaptor.AppHolderHor> {

    BookAdaptor adp;
    Context context;
    /**
     * Zero selects R.layout.book_item; any other value selects R.layout.book_item_1.
     */
    int Editable = 0;
    /**
     * Stored as passed and read directly by getItemCount and binding, so a caller that changes
     * this list (for example in load) sees the change once the adapter is notified.
     */
    private List<ItemsClass.Book> books;
    /**
     * Called in insertion order on every row tap; duplicates are not filtered, so a listener added
     * twice is called twice.
     */
    private List<SelectListener> listeners = new ArrayList<SelectListener>();

    public BookAdaptor(List<ItemsClass.Book> books, Context context) {
        this.books = books;
        this.context = context;
    }

    public BookAdaptor(List<ItemsClass.Book> books, Context context, int Edit) {
        this.books = books;
        this.context = context;
        this.Editable = Edit;
    }

    public void addListener(final SelectListener toAdd) {
        listeners.add(toAdd);
    }

    /**
     * Holds the book of the most recent tap, or the value last given to setSelected.
     */
    private ItemsClass.Book Selected;

    public void setSelected(ItemsClass.Book selected) {
        Selected = selected;
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        adp = this;

        View cv = inflater.inflate(Editable == 0 ? R.layout.book_item : R.layout.book_item_1, parent, false);

        return new AppHolderHor(cv);
    }

    @Override
    public void onBindViewHolder(AppHolderHor Holder, int position) {
        final ItemsClass.Book book = books.get(position);
        Holder.Title.setText((book.Name));

        // The price goes through MTC.camma and then MTC.arabicToDecimalPer before the Toman string
        // resource is appended after a space.
        Holder.Price.setText((MTC.arabicToDecimalPer(MTC.camma(book.Price)) + " " + MTC.StringValue(context, R.string.Toman)));
        // Cover size follows the screen width that Splash stores in MainActivity.ScreenWidth: with
        // 1080 px the width is 1080/6 = 180 and the height is 1080/5 = 216.
        Holder.Logo.getLayoutParams().width = (int) (MainActivity.ScreenWidth / 6f);
        Holder.Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 5f);

        // Glide shows holder_book while loading and also when loading fails, and rounds the bitmap
        // corners with radius 7 and margin 0.
        Glide.with(context)
                .load(book.Logo)
                .placeholder(R.drawable.holder_book)
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 7, 0))
                .error(R.drawable.holder_book)
                .into(Holder.Logo);


        // The book captured here comes from this bind, so a recycled holder reports the book of
        // its latest bind, not its first.
        Holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                Selected = book;
                Iterator<SelectListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    BookAdaptor.SelectListener listener = iterator.next();
                    listener.done(book);
                }
            }
        });


        // Triggers paging when the final row is bound: with 10 books, binding position 9 calls
        // load(). Rebinding that row, for example after scrolling back, calls it again, so load()
        // must tolerate repeated calls.
        if (position >= getItemCount() - 1) {
            load();
        }
    }

    int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Runs inside onBindViewHolder, on the UI thread; implementations decide whether and how to
     * append books.
     */
    public abstract void load();

    /**
     * Finds the row views by id once per inflated row, so binding does not repeat the lookups.
     */
    class AppHolderHor extends RecyclerView.ViewHolder {
        private final TextView Title, Price, Date;
        private final ImageView Logo;

        public AppHolderHor(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.Title);
            Price = itemView.findViewById(R.id.Price);
            Logo = itemView.findViewById(R.id.Logo);
            Date = itemView.findViewById(R.id.Date);

        }
    }


    /**
     * Receives the Book of the tapped row, after the keyboard has been closed and Selected
     * updated.
     */
    public interface SelectListener {
        void done(ItemsClass.Book book);
    }


}
