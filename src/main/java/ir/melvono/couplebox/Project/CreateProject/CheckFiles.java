/*
 * Binds the shared project's file list to a RecyclerView through a FileAdaptor, and stores that
 * adapter on the owning fragment. A remove callback deletes the file from the shared project and
 * refreshes the adapter.
 */
package ir.melvono.couplebox.Project.CreateProject;

import androidx.recyclerview.widget.RecyclerView;

import ir.melvono.couplebox.FileAdaptor;

import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.frg_manager;

class CheckFiles {
    final frg_create_project3 fragment;
    final RecyclerView FileList;

    CheckFiles(frg_create_project3 fragment, RecyclerView fileList) {
        this.fragment = fragment;
        FileList = fileList;
    }

    /**
     * Runs once from init and again after each finished upload. Each call builds a new adapter and
     * listener, which replace the ones already on the RecyclerView.
     */
    void load() {
        fragment.FileAdp = new FileAdaptor(frg_manager.project.files, fragment.context);
        FileList.setAdapter(fragment.FileAdp);

        fragment.FileAdp.addListener(new FileAdaptor.SelectListener() {
            @Override
            public void done(ItemsClass.File item) {

            }

            @Override
            public void failed() {

            }

            @Override
            public void remove(FileAdaptor mAdapter, final List<ItemsClass.File> files, final ItemsClass.File item) {
                frg_manager.project.files.remove(item);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
