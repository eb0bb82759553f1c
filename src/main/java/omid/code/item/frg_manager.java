/*
 * Hosts one screen fragment, chosen by the "task" string extra of the launching intent, in the
 * R.id.frgs container and sets whether the status bar is translucent. Public static fields hold
 * shared objects, and Type picks the step of the multi-step create and edit flows and must be set
 * before onCreate runs. Each instance creates its own UploadFile and uploadImage helpers,
 * publishes them through the static fl and ul, restores them on resume and sends picker results to
 * them.
 */
package omid.code.item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ir.melvono.couplebox.Book.frg_book_dialog;
import ir.melvono.couplebox.Chat.FaqChat;
import ir.melvono.couplebox.Chat.frg_ChatList;
import ir.melvono.couplebox.Company.frg_create_company1;
import ir.melvono.couplebox.Company.frg_create_company2;
import ir.melvono.couplebox.Freelanser.frg_Freelanser_dialog;
import ir.melvono.couplebox.Job.CreateJob.frg_create_Job1;
import ir.melvono.couplebox.Job.CreateJob.frg_create_Job2;
import ir.melvono.couplebox.Job.CreateJob.frg_create_Job3;
import ir.melvono.couplebox.Job.frg_MyJobs;
import ir.melvono.couplebox.Job.frg_job_dialog;
import ir.melvono.couplebox.Offer.frg_create_offer;
import ir.melvono.couplebox.Profile.CreateProfile.frg_editprofile1;
import ir.melvono.couplebox.Profile.CreateProfile.frg_editprofile2;
import ir.melvono.couplebox.Profile.CreateProfile.frg_editprofile3;
import ir.melvono.couplebox.Profile.frg_buys;
import ir.melvono.couplebox.Project.CreateProject.frg_create_project1;
import ir.melvono.couplebox.Project.CreateProject.frg_create_project2;
import ir.melvono.couplebox.Project.CreateProject.frg_create_project3;
import ir.melvono.couplebox.Project.frg_MyProject;
import ir.melvono.couplebox.Project.frg_project_dialog;
import ir.melvono.couplebox.R;

public class frg_manager extends AppCompatActivity {

    /**
     * Always points at the helpers of the instance most recently created or resumed.
     */
    public static uploadImage ul;
    public static UploadFile fl;
    /**
     * Static shared state lives for the whole process and is not saved with the activity's
     * instance state.
     */
    public static Object obj;
    public static ItemsClass.Category category;
    public static ItemsClass.Company company;
    public static ItemsClass.Project project;
    public static ItemsClass.Offer offer;
    public static ItemsClass.User user;
    public static ItemsClass.Job job;
    public static ItemsClass.Book book;
    /**
     * Step selector: 0 gives the first fragment, 1 the second, and any other value the third. The
     * company flow has two steps, so any value other than 0 gives its second.
     */
    public static int Type;
    /**
     * Each instance keeps its own helpers so that onResume can put them back into the statics.
     */
    private uploadImage ownUl;
    private UploadFile ownFl;

    /**
     * FLAG_TRANSLUCENT_STATUS lets the content draw under the status bar.
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helpers are published before any fragment is built, so ul and fl already refer to this
        // instance's helpers when it is.
        fl = ownFl = new UploadFile(this);
        ul = ownUl = new uploadImage(this);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.frg_manager_layout);
        // Starts opaque. Most branches then turn translucency on; Job_Detail and book_Detail leave
        // it off.
        setStatusBarTranslucent(false);

        // The launching intent must carry extras with a "task" string.
        Bundle extras = getIntent().getExtras();

        // Task names are matched exactly and case-sensitively; a value matching no branch leaves
        // the container empty.
        if (extras.getString("task").equals("Freelanser_Detail")) {

            frg_Freelanser_dialog fragment = new frg_Freelanser_dialog(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, fragment);
            // Every branch pushes onto the back stack under "next", though the back key here
            // closes the whole activity instead.
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (extras.getString("task").equals("Job_Detail")) {


            frg_job_dialog fragment = new frg_job_dialog(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, fragment);
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();

        } else if (extras.getString("task").equals("book_Detail")) {

            frg_book_dialog fragment = new frg_book_dialog(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, fragment);
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();

        } else if (extras.getString("task").equals("project_Detail")) {

            frg_project_dialog fragment = new frg_project_dialog(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, fragment);
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("CreateProject")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // For example, Type 1 shows frg_create_project2, and 5 falls through to
            // frg_create_project3.
            fragmentTransaction.replace(R.id.frgs, Type == 0 ? new frg_create_project1(this) : Type == 1 ? new frg_create_project2(this) : new frg_create_project3(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("CreateOffer")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new frg_create_offer(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("ChatList")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new frg_ChatList(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("CreateJob")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, Type == 0 ? new frg_create_Job1(this) : Type == 1 ? new frg_create_Job2(this) : new frg_create_Job3(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("EditProfile")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, Type == 0 ? new frg_editprofile1(this) : Type == 1 ? new frg_editprofile2(this) : new frg_editprofile3(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("CreateCompany")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The company flow has two steps: Type 0 gives the first, and any other value the
            // second.
            fragmentTransaction.replace(R.id.frgs, Type == 0 ? new frg_create_company1(this) : new frg_create_company2(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("MyProject")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new frg_MyProject(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        } else if (extras.getString("task").equals("MyJobs")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new frg_MyJobs(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        }else if (extras.getString("task").equals("MyBuys")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new frg_buys(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        }else if (extras.getString("task").equals("Chats")) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frgs, new FaqChat(this));
            fragmentTransaction.addToBackStack("next");
            fragmentTransaction.commit();
            setStatusBarTranslucent(true);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A picker opened from this screen is another frg_manager that replaced ul and fl; this
        // screen's fragments listen on its own instances, so they become current again.
        ul = ownUl;
        fl = ownFl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers are ignored.
        if (resultCode == RESULT_OK) {

            // The file picker answers with UploadFile.REQUEST_CODE; all else goes to the image uploader
            if (requestCode == UploadFile.REQUEST_CODE) {

                if (data == null)
                    return;
                Uri uri = data.getData();
                // Turns the returned Uri into a file path. A null or empty path shows the SD-card
                // error toast and stops.
                String tempPath = new RealPathUtil().getRealPath(this, uri);
                Log.i("UPLOADING", "Selected File Path:" + tempPath);

                if (tempPath == null || tempPath.equals("")) {
                    Toast.makeText(this, MTC.StringValue(this, R.string.Error_SDCARD), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hands the path to the file helper currently published in fl.
                fl.Do(tempPath);
            } else
                ul.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity at once instead of popping the fragment back stack.
        finish();
    }

}
