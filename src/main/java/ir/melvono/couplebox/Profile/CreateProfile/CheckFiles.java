/*
 * Fills the fragment's Resome label from the global user's resume URL; it runs once at setup and
 * again after each file upload.
 */
package ir.melvono.couplebox.Profile.CreateProfile;

import ir.melvono.couplebox.MainActivity;

import omid.code.item.MTC;

class CheckFiles {
    frg_editprofile3 fragment;
    CheckFiles(frg_editprofile3 fragment)
    {
        this.fragment = fragment;
    }
    // Shows the file name part of the resume URL
    void load(){
        if(MTC.isTextValid(MainActivity.Me.Resome) && MainActivity.Me.Resome.contains(".")){
            // Keeps the text after the last slash, so "files/cv.pdf" shows "cv.pdf"; with no
            // slash, lastIndexOf gives -1 and the whole string is kept.
            fragment.Resome.setText(MainActivity.Me.Resome.substring(MainActivity.Me.Resome.lastIndexOf('/') + 1, MainActivity.Me.Resome.length()));
        }
    }
}
