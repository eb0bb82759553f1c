/*
 * Shows a three-page swipeable introduction with a dot indicator and one button that pages
 * forward. The button reads Next until the pager reaches the last page, where it reads Skip.
 * Pressing it there stores Hint = true through MainActivity.editor and opens Login. Current, set
 * while scrolling, is the only state the click handler reads to decide between advancing and
 * leaving.
 */
package ir.melvono.couplebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

public class Intro extends AppCompatActivity {

    /**
     * Index of the leftmost visible page as last reported by onPageScrolled; it starts at 0, the
     * first page.
     */
    int Current;
    /**
     * Provides a fragment for each intro page.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Turns the translucent status bar on or off.
     *
     * @param on Translucent.
     */
    protected void setStatusBarTranslucent(boolean on) {
        if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        // Any exception from setting the translucent flag is ignored so the screen still opens.
        try {
            setStatusBarTranslucent(true);
        } catch (Exception e) {
        }
        // These flags let the content lay out behind the status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        TextView Skip = findViewById(R.id.Skip);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        Skip.setText(StringValue(R.string.Next));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // With three pages, only index 2 passes i > 1. While dragging from page 1 toward
                // page 2, i stays 1 until page 2 fully settles, so the label and Current change
                // only then.
                if (i > 1) {
                    Skip.setText(StringValue(R.string.Skip));
                } else
                    Skip.setText(StringValue(R.string.Next));
                Current = i;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        Skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on page 0 a tap moves to page 1, and on page 1 it moves to page 2. Only
                // on page 2 does it save the flag and start Login, with commit writing the
                // preference before the activity starts.
                if (Current == 2) {
                    MainActivity.editor.putBoolean("Hint", true);
                    MainActivity.editor.commit();
                    startActivity(new Intent(Intro.this, Login.class));
                } else {
                    mViewPager.setCurrentItem(Current + 1);
                }
            }
        });
    }

    private CharSequence StringValue(int id) {
        return getResources().getString(id);
    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds one fragment per position from hints.newInstance.
            return hints.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay at three for the Current == 2 check in the click handler to mean the last
            // page.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
            }
            return null;
        }
    }
}
