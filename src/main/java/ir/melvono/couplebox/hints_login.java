/*
 * Fragment for one login-screen page that shows an image and a text, both picked by the section
 * number given to newInstance. The number travels in the argument Bundle, and onCreateView uses it
 * as the index into drw and into the hints string-array resource.
 */
package ir.melvono.couplebox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class hints_login extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */

    private static final String ARG_SECTION_NUMBER = "section_number";
    public int[] str = new int[] {
            R.string.SendPm,
            R.string.SendPm,
            R.string.SendPm,
            R.string.SendPm,
            R.string.SendPm
    };
    public int[] clr = new int[] {
            R.color.Color_A,
            R.color.Color_A,
            R.color.Color_A,
            R.color.Color_A,
            R.color.Color_A
    };
    /**
     * Holds one drawable, so section number 0 is the only index it accepts.
     */
    public int[] drw = new int[] {
            R.drawable.ic_logo

    };

    public hints_login() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static hints_login newInstance(int sectionNumber) {
        // Same argument pattern as hints: the framework rebuilds the fragment through the empty
        // constructor and restores this Bundle, so the number outlives recreation.
        hints_login fragment = new hints_login();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feg_hint_login, container, false);
        TextView textView = rootView.findViewById(R.id.section_label);
        ImageView imageView = rootView.findViewById(R.id.pic);
        imageView.setImageResource(drw[getArguments().getInt(ARG_SECTION_NUMBER)]);
        // The same index selects the entry of R.array.hints, so the number must also lie within
        // that array.
        textView.setText(getResources().getStringArray(R.array.hints)[getArguments().getInt(ARG_SECTION_NUMBER)]);
        return rootView;
    }

    private CharSequence StringValue(int id) {
        return getResources().getString(id);
    }

    private int ColorValue(int id) {
        return getResources().getColor(id);
    }

}
