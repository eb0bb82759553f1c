/*
 * Builds confirmation dialogs with up to three buttons, whose labels and handlers are stored by
 * SetPositive, SetNegative and SetCancel and read later by one of the two Show methods.
 * Show(String) uses the standard builder and honours only DialogInterface handlers. The
 * three-argument Show inflates a custom layout and casts each handler to a View listener. A setter
 * given null installs a handler that calls the static Dismiss, which closes the dialog held in
 * LastAlert, shared by every instance.
 */
package omid.code.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melvono.couplebox.R;

public class DialogTip {

    Context context;
    /**
     * Typed as Object so each slot can hold either listener kind, depending on which Show will be
     * used.
     */
    Object On1;
    Object On2;
    Object On3;

    String Answer1;
    String Answer2;
    String Answer3;
    /**
     * Only the three-argument Show assigns this, so Dismiss closes the most recent custom-layout
     * dialog opened from any instance.
     */
    public static AlertDialog LastAlert;

    public DialogTip(Context context) {
        this.context = context;
        try {
            Answer1 = "";
            Answer2 = "";
            Answer3 = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called before Show, because Show reads the stored label and handler only while
     * building.
     */
    public void SetPositive(String Text, Object go){
        if (go == null)
            go = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                DialogTip.Dismiss();
                }
            } ;
        Answer1 = Text;
        On1 = go;
    }

    public void SetNegative(String Text, Object go){
        if (go == null)
            go = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogTip.Dismiss();
                }
            } ;
        Answer2 = Text;
        On2 = go;
    }

    public void SetCancel(String Text, Object go){
        if (go == null)
            go = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogTip.Dismiss();
                }
            } ;
        Answer3 = Text;
        On3 = go;
    }

    public AlertDialog Show(String Text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setMessage(Text);

        // Handlers are DialogInterface.OnClickListener here; a setter's default (a View listener)
        // leaves the button to just close the dialog.
        builder.setPositiveButton(Answer1,
                listener(On1));
        // Adds the negative and neutral buttons only when their labels pass the check, whereas the
        // positive button is always added, even with the empty default label.
        if (MTC.isTextValid(Answer2))
            builder.setNegativeButton(Answer2,
                    listener(On2));
        if (MTC.isTextValid(Answer3))
            builder.setNeutralButton(Answer3,
                    listener(On3));

        return builder.show();
    }

    public AlertDialog Show(String Title, String Text, int Icon) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.alert, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
        // Makes the window background transparent so the inflated layout's own background shows
        // instead of the dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView Description = v.findViewById(R.id.Description);
        TextView tvTitle = v.findViewById(R.id.Title);
        TextView yes = v.findViewById(R.id.yes);
        TextView no = v.findViewById(R.id.no);
        ImageView icon = v.findViewById(R.id.icon);
        TextView cancel = v.findViewById(R.id.cancel);
        Description.setText(Text);
        tvTitle.setText(Title);
        yes.setText(Answer1);
        yes.setOnClickListener((View.OnClickListener) On1);
        // Passing -1 leaves the icon with whatever visibility the layout declares.
        if (Icon != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(Icon);
        }
        LastAlert = dialog;
        // Makes the no and cancel views visible only when their labels pass the check; otherwise
        // the layout's visibility stands.
        if (MTC.isTextValid(Answer2)) {
            no.setVisibility(View.VISIBLE);
            no.setOnClickListener((View.OnClickListener)On2);
            no.setText(Answer2);
        }

        if (MTC.isTextValid(Answer3)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener((View.OnClickListener)On3);
            cancel.setText(Answer3);
        }
        return dialog;
    }

    /**
     * Returns null for any other type, including null input, so this path never casts a View
     * listener.
     */
    private static DialogInterface.OnClickListener listener(Object go) {
        return go instanceof DialogInterface.OnClickListener ? (DialogInterface.OnClickListener) go : null;
    }

    /**
     * Checks isShowing first, so a second call or a call after the user closed the dialog does
     * nothing.
     */
    public static void Dismiss() {
        if (LastAlert != null && LastAlert.isShowing())
            LastAlert.dismiss();
    }
}
