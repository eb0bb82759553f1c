/*
 * Shows a list of File items in a RecyclerView, one file_item row each, with the file's Name as
 * the title. Clicks become callbacks. Tapping the icon calls remove on every registered
 * SelectListener with this adaptor, the backing list and the file. Tapping anywhere else on the
 * row calls done with the file. Both paths first call MTC.CloseKeyboard and record the file as
 * Selected. The list is held by reference, so a listener that receives it in remove works on the
 * same list this adaptor reads its items and count from.
 */
package ir.melvono.couplebox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass.File;
import omid.code.item.MTC;

public class FileAdaptor extends RecyclerView.Adapter<FileAdaptor.AppHolderHor> {
    Context context;
    int lastPosition = -1;
    private List<File> files;
    private File Selected;
    /**
     * Listeners are called in the order they were added; adding the same one twice makes it fire
     * twice per click.
     */
    private List<SelectListener> listeners = new ArrayList();

    public void addListener(SelectListener toAdd) {
        listeners.add(toAdd);
    }

    public interface SelectListener {
        void done(File file);
        void remove(FileAdaptor adaptor, List<File> files, File Sel);
        void failed();
    }

    public FileAdaptor(List<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    public void setSelected(File Selected) {
        this.Selected = Selected;
    }

    @Override
    public AppHolderHor onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new AppHolderHor(itemView);
    }

    @Override
    public void onBindViewHolder(AppHolderHor appHolder, int position) {
        // Final so the click listeners below capture this row's file; a recycled holder gets fresh
        // listeners on each bind, so an old row's file is never reported.
        final File file = files.get(position);
        appHolder.Title.setText(file.Name);
        FileAdaptor adp = this;
        appHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                Selected = file;
                for (SelectListener sl : listeners)
                    sl.remove(adp, files, file);
            }
        });
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                Selected = file;
                for (SelectListener sl : listeners)
                    sl.done(file);
            }
        });

    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.items);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so changes to that list appear only after
        // this adaptor is notified.
        return files.size();
    }

    private String StringValue(int id) {
        return context.getResources().getString(id);
    }

    class AppHolderHor extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView Title;

        public AppHolderHor(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            Title = v.findViewById(R.id.Title);
        }
    }
}
