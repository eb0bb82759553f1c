/*
 * Fragment for one intro page that shows a single image chosen by the section number passed to
 * newInstance. newInstance stores the number in the argument Bundle, which survives recreation,
 * and onCreateView reads it back to index drw.
 */
package ir.melvono.couplebox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class hints extends Fragment {


    /**
     * The fragment argument representing the section number for a
     * fragment.
     */

    private static final String ARG_SECTION_NUMBER = "section_number";
    public int[] str = new int[] {
            R.string.SendPm,
            R.string.SendPm,
            R.string.SendPm
    };
    public int[] clr = new int[] {
            R.color.Color_A,
            R.color.Color_A,
            R.color.Color_A
    };
    /**
     * Indexed by section number, so valid numbers run from 0 to 2.
     */
    public int[] drw = new int[] {
            R.drawable.intro1,
            R.drawable.intro2,
            R.drawable.intro3
    };

    public hints() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static hints newInstance(int sectionNumber) {
        // The number travels as an argument because the framework recreates fragments through the
        // empty constructor and restores only the Bundle.
        hints fragment = new hints();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feg_hint, container, false);
        ImageView imageView = rootView.findViewById(R.id.pic);
        // getArguments is non-null only when the fragment was built through newInstance.
        imageView.setImageResource(drw[getArguments().getInt(ARG_SECTION_NUMBER)]);
        return rootView;
    }

    private CharSequence StringValue(int id) {
        return getResources().getString(id);
    }

    private int ColorValue(int id) {
        return getResources().getColor(id);
    }

}
