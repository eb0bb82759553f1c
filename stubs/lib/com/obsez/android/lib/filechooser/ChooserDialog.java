// Stand-in for obsez's com.obsez.android.lib.filechooser.ChooserDialog (the library is not served
// by any registry). A small AlertDialog listing the files of a folder (folders first, then files,
// by name; ".." goes up): tapping a folder opens it, tapping a file closes the dialog and hands its
// path and File to the chosen listener. Cancel (button, back) calls the cancel listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private File currentDir;
    private Result result;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withStartFile(String startFile) {
        File file = new File(startFile);
        currentDir = file.isDirectory() || file.getParentFile() == null ? file : file.getParentFile();
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null)
            currentDir = new File("/");
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    currentDir = file;
                    refresh();
                } else {
                    dialog.dismiss();
                    if (result != null)
                        result.onChoosePath(file.getAbsolutePath(), file);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(currentDir.getAbsolutePath())
                .setView(list)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null)
            build();
        dialog.show();
        return this;
    }

    private void refresh() {
        entries.clear();
        File[] files = currentDir.listFiles();
        List<File> children = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        File parentDir = currentDir.getParentFile();
        if (parentDir != null) {
            entries.add(parentDir);
            names.add("..");
        }
        for (File child : children) {
            entries.add(child);
            names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(currentDir.getAbsolutePath());
    }
}
