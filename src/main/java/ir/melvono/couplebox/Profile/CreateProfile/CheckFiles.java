package ir.melvono.couplebox.Profile.CreateProfile;

import ir.melvono.couplebox.MainActivity;

import omid.code.item.MTC;

class CheckFiles {
    frg_editprofile3 create;
    CheckFiles(frg_editprofile3 crr)
    {
        create=crr;
    }
    // Shows the file name part of the resume URL
    void load(){
        String Name="";
        // Updates the label only for a non-empty URL that contains a dot. For example,
        // "…/cv/a.pdf" shows "a.pdf".
        if(MTC.isTextValid(MainActivity.Me.Resome) && MainActivity.Me.Resome.contains(".")){
            Name = MainActivity.Me.Resome.substring(MainActivity.Me.Resome.lastIndexOf('/') + 1, MainActivity.Me.Resome.length());
            create.Resome.setText(Name);
        }
    }
}
