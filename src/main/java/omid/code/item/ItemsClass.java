/*
 * Holds the app's data model as static nested types, most of which fill themselves from a JSON
 * object returned by the server, plus enums and holder classes that describe a server request and
 * its outcome. Every SetIn reads its keys in a fixed order and returns the same instance, so a
 * missing required key stops the fill partway and later fields keep their defaults. Project, Job
 * and User nest these readers and resolve talent, category and city ids against static lists in
 * MainActivity, so those lists must be loaded before such parses run. Company and User serialize
 * back to JSON with Gson, while CreateRequest and ResultReadDataBase carry a request kind, a
 * loading mode, key/value parameters and the read result.
 */
package omid.code.item;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a namespace: every member is a static nested type or enum, so no ItemsClass instance is
 * needed to use any of them.
 */
public class ItemsClass {

    // شروع بروزرسانی نسخه
    public static class Update{
        public int Id = 0 ;
        public float Version = 0.1f;
        public String Date = "" ;
        public String Name = "" ;
        public String Description = "" ;
        public String Address = "" ;
        public Update() {}
        /**
         * Id arrives as a string through Integer.parseInt and Version through Float.valueOf, so a
         * non-numeric value throws NumberFormatException, which the catch below does not take and
         * which leaves SetIn. A missing key raises JSONException instead, which is printed, and
         * fields not yet reached keep their defaults; for example, without "Address" the Name,
         * read last, stays empty.
         */
        public Update SetIn(JSONObject Object) {
            try {
                this.Id = Integer.parseInt(Object.getString("Id"));
                this.Version = Float.valueOf(Object.getString("Version"));
                this.Date = Object.getString("Date");
                this.Description = Object.getString("Description");
                this.Address = Object.getString("Address");
                this.Name = Object.getString("Name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
    // پایان بروزرسانی نسخه

    // شروع تغییر محتوای دکمه
    public static class AlertListener{
        public String Name = "" ;
        public DialogInterface.OnClickListener On ;
        /**
         * Both constructors are package-private, so only code in omid.code.item can create one;
         * the no-argument form leaves On null.
         */
        AlertListener() {}
        AlertListener(String Name, DialogInterface.OnClickListener On) {
            this.Name = Name;
            this.On = On ;
        }
    }
    // پایان تغییر محتوای دکمه

    public static class Images {
        public int Id = 0 ;
        public int Type = 0 ;
        public int PlanId = 0 ;
        /**
         * Format starts at 1, not 0, and is read last, so an image row that stops early reports
         * Format 1.
         */
        public int Format = 1 ;
        public String Image = "";
        public int Active = 0;

        public Images() {}

        /**
         * Reads six keys in order inside one catch-all block that silently swallows any exception;
         * a failing key ends the fill there, later fields keep their defaults, and the same
         * instance is still returned.
         */
        public Images SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Image = Object.getString("Image");
                this.Active = Object.getInt("Active");
                this.PlanId = Object.getInt("PlanId");
                this.Type = Object.getInt("Type");
                this.Format = Object.getInt("Format");
            } catch (Exception e) {
            }
            return this;
        }

    }

    // شروع نمونه کار
    public static class Project {
        public int Id = 0;
        public int Pay = 0;
        public String Name = "";
        public String Price = "" ;
        public String Time = "" ;
        public String Code = "" ;
        public String Description = "";
        public int Person = 0;
        public int Type = 0 ;
        public int Active = 1 ;
        public User user = new User() ;
        public String Date = "" ;
        /**
         * SetIn only appends to these four lists and never clears them, so calling SetIn twice on
         * one Project duplicates their entries.
         */
        public List<Category> categories = new ArrayList<>();
        public List<File> files = new ArrayList<>();
        public List<Talent> talents = new ArrayList<>();
        public List<Offer> offers = new ArrayList<>() ;
        /**
         * Offers has no initializer and stays 0 when the "Offers" key is absent; Logo likewise
         * stays null, not empty, when the fill stops before "Logo".
         */
        public int Offers;
        public String Logo;

        public Project() {}

        /**
         * Scalar keys from Id through Code are required: a missing one jumps to the silent outer
         * catch and skips every later step, including all nested lists. Offers and Pay are
         * optional, each in its own try that prints and continues. Each nested section has its own
         * try too, so a missing array skips only that section, while a bad element ends its loop
         * with the earlier elements already added.
         */
        public Project SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Person = Object.getInt("Person");
                this.Price = Object.getString("Price");
                this.Name = Object.getString("Name");
                this.Description = Object.getString("Description");
                this.Date = Object.getString("Date");
                this.Type = Object.getInt("Type");
                try {
                this.Offers = Object.getInt("Offers");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Time = Object.getString("Time");
                this.Logo = Object.getString("Logo");
                this.Active = Object.getInt("Active");
                this.Code = Object.getString("Code");
                try {
                this.Pay = Object.getInt("Pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // شروع خواندن اطلاعات کاربر جاری
                try {
                    // Only the first element of the "user" array is parsed; SetIn fills the
                    // existing User in place and returns it, so the assignment keeps the same
                    // object.
                    this.user = this.user.SetIn(Object.getJSONArray("user").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن اطلاعات کاربر جاری

                // شروع خواندن استعداد های نمونه کار
                try {
                    JSONArray arrayTalents = Object.getJSONArray("talents");
                    for (int i = 0; i < arrayTalents.length(); i++) {
                        JSONObject item = arrayTalents.getJSONObject(i);
                        // Each row carries a TalentId that SetInUser resolves against
                        // MainActivity.Talent_Array, so a talent gets its name only if that array
                        // is loaded before this parse.
                        this.talents.add(new Talent().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن استعداد های نمونه کار

                // شروع خواندن پیشنهادات
                try {
                    JSONArray arrayOffers = Object.getJSONArray("offers");
                    for (int i = 0; i < arrayOffers.length(); i++) {
                        JSONObject item = arrayOffers.getJSONObject(i);
                        this.offers.add(new Offer().SetIn(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن پیشنهادات

                // شروع خواندن فایل های نمونه کار
                try {
                    JSONArray arrayFiles = Object.getJSONArray("files");
                    for (int i = 0; i < arrayFiles.length(); i++) {
                        JSONObject item = arrayFiles.getJSONObject(i);
                        this.files.add(new File().SetIn(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن فایل های نمونه کار

                // شروع خواندن دسته بندی های نمونه کار
                try {
                    JSONArray CategorysArray = Object.getJSONArray("categorys");
                    for (int i = 0; i < CategorysArray.length(); i++) {
                        JSONObject item = CategorysArray.getJSONObject(i);
                        // Rows are matched by CategoryId against MainActivity.Category_Array; an
                        // id not found there is kept as a bare Category with the default name.
                        this.categories.add(new Category().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن دسته بندی های نمونه کار

            } catch (Exception e) {
            }
            return this;
        }

    }

    /**
     * One bid on a project; SetIn fills it from a flat JSON row that also carries the bidder's
     * Name and Key.
     */
    public static class Offer{
        public int Id = 0;
        public int UserId = 0 ;
        public int ProjectId = 0 ;
        public int Time = 0 ;
        public int DayUnit = 0 ;
        public String Date = "" ;
        /**
         * Price defaults to the string "0" rather than an empty string, so an offer whose fill
         * stops before "Price" still shows zero.
         */
        public String Price = "0" ;
        public String Description = "";
        public User user = new User() ;
        public int Active = 0;
        public Offer() {}

        /**
         * All scalar keys are required and read in order under a silent catch-all. The bidder's
         * Name and Key are copied into the nested User from this same object, not from a
         * sub-array, in their own try, so their absence only prints a trace. The nested User's Id
         * stays 0; the bidder's id is read only into UserId.
         */
        public Offer SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Active = Object.getInt("Active");
                this.UserId = Object.getInt("UserId");
                this.Time = Object.getInt("Time");
                this.DayUnit = Object.getInt("DayUnit");
                this.ProjectId = Object.getInt("ProjectId");
                this.Price = Object.getString("Price");
                this.Description = Object.getString("Description");
                this.Date = Object.getString("Date");

                try {
                    this.user.Name = Object.getString("Name");
                    this.user.Key = Object.getString("Key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
            }
            return this;        }
    }

    // پایان نمونه کار

    // شروع جزئیات شرکت
    public static class Company {
        public int Id = 0;
        public int UserId = 0;
        public String Name = "";
        public String Logo = "";
        public int Active = 0;
        public String Banner = "";
        public String Address = "";
        public String Description = "";
        public String Phone = "" ;
        public String CompanyCode = "" ;
        public String Email = "";
        /**
         * SetIn fills neither categories nor UserId, so they keep whatever the caller set, and
         * GetIn still serializes them.
         */
        public List<Category> categories = new ArrayList<>();

        public Company() {
        }

        /**
         * Runs all six checks without stopping at the first failure, so a single toast with the
         * R.string.Empty_Company text is shown however many fields fail, and false is returned.
         * Phone and Email go through their own MTC validators; the other four use the text check.
         */
        public boolean IsValid(Context context) {
            boolean Result = true;
            if (!MTC.isTextValid(Name)) Result = false;
            if (!MTC.isTextValid(CompanyCode)) Result = false;
            if (!MTC.isTextValid(Description)) Result = false;
            if (!MTC.isTextValid(Address)) Result = false;
            if (!MTC.isPhoneValid(Phone)) Result = false;
            if (!MTC.isEmailValid(Email)) Result = false;
            if (!Result)
                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Empty_Company));
            return Result;
        }

        /**
         * Gson serializes every non-transient field, the categories list included, into one JSON
         * string.
         */
        public String GetIn() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Reads ten keys in order; a missing one silently ends the fill, leaving the rest at their
         * defaults, and the same Company is returned.
         */
        public Company SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Logo = Object.getString("Logo");
                this.Banner = Object.getString("Banner");
                this.Active = Object.getInt("Active");
                this.Email = Object.getString("Email");
                this.Phone = Object.getString("Phone");
                this.Address = Object.getString("Address");
                this.Description = Object.getString("Description");
                this.CompanyCode = Object.getString("CompanyCode");
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان جزئیات شرکت


    public enum ImageType {
        /**
         * Each constant carries a fixed integer code, from 0 for None to 4 for Job, exposed
         * through the public type field; as declared, these codes match ordinal().
         */
        None(0), Profile(1), Project(2), Company(3), Job(4);
        public int type = 0;
        ImageType(int type) {
            this.type = type;
        }
    }

    // شروع پیام ها
    public static class Chat {
        public int Id = 0;
        public String Description = "";
        public String Key = "";
        /**
         * Date holds the converted calendar form of the server date, while date keeps the raw
         * string; SetIn never sets dateTime, so it stays null unless a caller assigns it.
         */
        public CalendarTool Date = new CalendarTool();
        public String date = "" ;
        public Date dateTime = null;
        public int UserId = 0;
        public int Active = 0;
        public Chat() {}

        /**
         * Keys are read in order under a catch-all that swallows any exception, including one
         * thrown by MTC.DateConverter. Conversion runs last, so a failed conversion still leaves
         * every other field filled, the raw date string included.
         */
        public Chat SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.UserId = Object.getInt("UserId");
                this.Description = Object.getString("Description");
                this.Key = Object.getString("Key");
                this.Active = Object.getInt("Active");
                this.date = Object.getString("Date");
                // This assigns the CalendarTool field named Date; the java.util.Date import serves
                // only as the type of dateTime.
                Date = MTC.DateConverter(Object.getString("Date"));
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان پیام ها

    // شروع جزئیات آگهی
    public static class Job {
        public int Id = 0;
        public String Name = "";
        public String Berif = "" ;
        public String Description = "";
        /**
         * Person defaults to 1, not 0, so a job whose fill stops before "Person" reports one
         * person.
         */
        public int Person = 1;
        public int Active = 0;
        public Company company = new Company();
        public City city = new City();
        public String Date = "" ;
        public int Gender = 0 ;
        public List<Category> categories = new ArrayList<>();
        public List<Talent> talents = new ArrayList<>();
        public String Email = "";
        public String Phone = "" ;
        public String Logo = "";
        public Job() {}

        /**
         * Scalar keys from Id through Active are required and end the fill silently if missing.
         * City and company share one try: the city is resolved first from CityId on the job object
         * itself, so a missing "company" array still leaves the city set. Talents and categories
         * follow in separate tries and are resolved against MainActivity's static lists.
         */
        public Job SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Gender = Object.getInt("Gender");
                this.Berif = Object.getString("Berif");
                this.Logo = Object.getString("Logo");
                this.Phone = Object.getString("Phone");
                this.Email = Object.getString("Email");
                this.Description = Object.getString("Description");
                this.Name = Object.getString("Name");
                this.Date = Object.getString("Date");
                this.Person = Object.getInt("Person");
                this.Active = Object.getInt("Active");


                // شروع خواندن شهر و شرکت
                try {
                    // City.SetInUser catches its own errors, so without CityId it returns this
                    // city unchanged, with the default Id 1 and the default name.
                    this.city = this.city.SetInUser(Object);
                    // The return value is not needed because Company.SetIn fills this.company in
                    // place; only the first element of the "company" array is used.
                    this.company.SetIn(Object.getJSONArray("company").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن شهر و شرکت

                // شروع خواندن استعداد های آگهی
                try {
                    JSONArray arrayTalents = Object.getJSONArray("talents");
                    for (int i = 0; i < arrayTalents.length(); i++) {
                        JSONObject item = arrayTalents.getJSONObject(i);
                        this.talents.add(new Talent().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن استعداد های آگهی

                // شروع خواندن دسته بندی های آگهی
                try {
                    JSONArray CategorysArray = Object.getJSONArray("categorys");
                    for (int i = 0; i < CategorysArray.length(); i++) {
                        JSONObject item = CategorysArray.getJSONObject(i);
                        this.categories.add(new Category().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // پایان خواندن دسته بندی های آگهی

            } catch (Exception e) {
            }
            return this;
        }
    }


    // شروع استعداد ها
    public static class Talent {
        public int Id = 0;
        /**
         * Name starts as a fixed non-empty label, and a Talent that is never resolved keeps it.
         */
        public String Name = "همه";
        public String Description = "";
        public int Active = 0;
        public int Parent = 0;

        public Talent() {}

        /**
         * Reads a full talent record keyed by Id, unlike SetInUser, which reads only a TalentId
         * reference and looks the rest up.
         */
        public Talent SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Description = Object.getString("Description");
                this.Parent = Object.getInt("Parent");
                this.Active = Object.getInt("Active");
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Resolves a TalentId by linear search of MainActivity.Talent_Array. On a match it returns
         * a new Talent holding the master Id and Name with Active forced to 1, while Description
         * and Parent keep their defaults; for example, TalentId 7 with master entry 7 yields a
         * fresh Talent with Id 7, that entry's name and Active 1. With no match it returns this
         * with only Id changed. A missing TalentId, or a null list, which makes the loop throw, is
         * swallowed and returns this.
         */
        public Talent SetInUser(JSONObject Object) {
            try {
                this.Id = Object.getInt("TalentId");
                for (Talent Temp : MainActivity.Talent_Array) {
                    if (Temp.Id == this.Id) {
                        Talent MyResult = new Talent();
                        MyResult.Id = Temp.Id;
                        MyResult.Active = 1;
                        MyResult.Name = Temp.Name;
                        return MyResult;
                    }
                }
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان استعداد ها

    // شروع شهر ها
    public static class City {
        /**
         * Id starts at 1, not 0, and Name at a fixed label, so an unresolved City carries these
         * values instead of empty ones.
         */
        public int Id = 1;
        public String Name = "تهران";
        public int Active = 0;

        public City() {}

        public City SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Active = Object.getInt("Active");
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Same lookup as Talent.SetInUser, keyed by CityId against MainActivity.City_Array: a
         * match yields a new City with Active 1. With no match it returns this with the new Id but
         * the default name; for example, CityId 5 missing from the list gives Id 5 with the
         * default name.
         */
        public City SetInUser(JSONObject Object) {
            try {
                this.Id = Object.getInt("CityId");
                for (City Temp : MainActivity.City_Array) {
                    if (Temp.Id == this.Id) {
                        City MyResult = new City();
                        MyResult.Id = Temp.Id;
                        MyResult.Active = 1;
                        MyResult.Name = Temp.Name;
                        return MyResult;
                    }
                }
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان شهر ها

    // شروع دسته بندی ها
    public static class Category {
        public int Id = 0;
        public String Name = "همه";
        public String Description = "";
        public int Active = 0;
        public int Parent = 0;
        /**
         * Neither reader sets ParentName, so it stays empty unless a caller assigns it.
         */
        public String ParentName = "";
        public Category() {}

        public Category SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Description = Object.getString("Description");
                this.Parent = Object.getInt("Parent");
                this.Active = Object.getInt("Active");
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Resolves a CategoryId the same way as Talent.SetInUser, against
         * MainActivity.Category_Array; the returned copy has Id, Name and Active 1, but Parent
         * stays 0 even if the master entry has a parent.
         */
        public Category SetInUser(JSONObject Object) {
            try {
                this.Id = Object.getInt("CategoryId");
                for (Category Temp : MainActivity.Category_Array) {
                    if (Temp.Id == this.Id) {
                        Category MyResult = new Category();
                        MyResult.Id = Temp.Id;
                        MyResult.Active = 1;
                        MyResult.Name = Temp.Name;
                        return MyResult;
                    }
                }
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان دسته بندی ها

    // شروع جزئيات کتاب ها
    public static class Book {
        public int Id = 0;
        public String Name = "";
        public String Description = "";
        public int Active = 0;
        public int Type = 0;
        public String Logo = "";
        public String Writer = "";
        public String Link = "";
        public String Price = "";
        public int Buy = 0;
        public Book() {}

        /**
         * Ten keys are read in order under a silent catch-all; Buy is read last, so any earlier
         * missing key leaves it at 0, while Price stays a string.
         */
        public Book SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Logo = Object.getString("Logo");
                this.Writer = Object.getString("Writer");
                this.Description = Object.getString("Description");
                this.Link = Object.getString("Link");
                this.Active = Object.getInt("Active");
                this.Type = Object.getInt("Type");
                this.Price = Object.getString("Price");
                this.Buy = Object.getInt("Buy");
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان جزئيات کتاب ها

    // شروع تبلیغات سایت ها ها
    public static class Adv {
        public int Id = 0;
        public int Active = 0;
        public String Name ="";
        public String Logo ="";
        public String Url ="";
        public Adv() {}

        /**
         * Active is read last, so a row missing any other key keeps Active at 0.
         */
        public Adv SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Name = Object.getString("Name");
                this.Logo = Object.getString("Logo");
                this.Url = Object.getString("Url");
                this.Active = Object.getInt("Active");
            } catch (Exception e) {
            }
            return this;
        }
    }
    // پایان تبلیغات سایت ها ها

    // شروع فایل های نمونه کار ها
    public static class File {
        public int Id = 0;
        /**
         * SetIn never fills user, so it stays a default User unless a caller sets it.
         */
        public User user = new User() ;
        public String Url ="";
        public String Date = "" ;
        public int Active = 0 ;
        public int BelongId = 0 ;
        public String Name = "";
        public File() {}

        public File SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.BelongId = Object.getInt("BelongId");
                this.Url = Object.getString("Url");
                this.Date = Object.getString("Date");
                this.Name = Object.getString("Name");
                this.Active = Object.getInt("Active");
            } catch (Exception e) {
            }
            return this;
        }

    }
    // پایان فایل های نمونه کار ها

    // شروع کاربر ها
    public static class User {
        public int  Id = 0;
        public String Name = "";
        public String Family = "" ;
        public int Active = 0;
        /**
         * Date has no initializer, so it stays null, not empty, when the fill stops before "Date".
         */
        public String Date ;
        public int Prod = 0;
        public String Key = "";
        public int Perm = 0;
        public String Phone = "" ;
        public String Email = "";
        public String Code = "" ;
        public Company company = new Company();
        public String Logo ="";
        public String Talent = "";
        public String Resome = "";
        public String Description = "";
        public String Banner = "";
        public List<Category> categories = new ArrayList<>();
        public List<Talent> talents = new ArrayList<>();
        public City city = new City();
        public int Freelanser = 0;
        public int Price;
        public String Pass = "";
        public String LastChat = "";
        public String Tags = "";
        public User() {}

        /**
         * Id and Price come first and are required, as are the scalars through Freelanser; Tags,
         * LastChat and Prod are optional, each in its own try. A missing required key silently
         * ends the whole fill and also skips city, talents, company and categories. City and
         * talents share one try, with the city resolved first from CityId on this object. The
         * company comes from the first element of its array, and the lists are appended to, so a
         * second SetIn duplicates them.
         */
        public User SetIn(JSONObject Object) {
            try {
                this.Id = Object.getInt("Id");
                this.Price = Object.getInt("Price");
                this.Name = Object.getString("Name");
                try {
                    this.Tags = Object.getString("Tags");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.Description = Object.getString("Description");
                this.Family = Object.getString("Family");
                this.Key = Object.getString("Key");
                this.Pass = Object.getString("Pass");
                this.Active = Object.getInt("Active");
                this.Perm = Object.getInt("Perm");
                this.Phone = Object.getString("Phone");
                this.Code = Object.getString("Code");
                this.Resome = Object.getString("Resome");
                this.Email = Object.getString("Email");
                this.Date = Object.getString("Date");
                this.Banner = Object.getString("Banner");
                this.Logo = Object.getString("Logo");
                this.Freelanser = Object.getInt("Freelanser");
                try {
                    this.LastChat = Object.getString("LastChat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    this.Prod = Object.getInt("Prod");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    this.city = this.city.SetInUser(Object);
                    JSONArray arrayTalents = Object.getJSONArray("talents");
                    for (int i = 0; i < arrayTalents.length(); i++) {
                        JSONObject item = arrayTalents.getJSONObject(i);
                        this.talents.add(new Talent().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    this.company.SetIn(Object.getJSONArray("company").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray CategorysArray = Object.getJSONArray("categorys");
                    for (int i = 0; i < CategorysArray.length(); i++) {
                        JSONObject item = CategorysArray.getJSONObject(i);
                        this.categories.add(new Category().SetInUser(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Gson serializes every non-transient field, including the nested company, city and lists,
         * so the output also contains Pass and Key.
         */
        public String GetIn() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public void Open(final Context context, final LayoutInflater inflater) {
        }

        public void Insert(final Context context, final LayoutInflater inflater) {
        }

        /**
         * All four checks run before a single toast with the R.string.Empty_Profile text. On
         * failure it also calls Insert with a null inflater, then returns false.
         */
        public boolean IsValid(Context context) {
            boolean Result = true;
            if (!MTC.isTextValid(Name)) Result = false;
            if (!MTC.isTextValid(Family)) Result = false;
            if (!MTC.isEmailValid(Email)) Result = false;
            if (!MTC.isTextValid(Phone)) Result = false;
            if (!Result) {
                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Empty_Profile));
                Insert(context, null);
            }
            return Result;
        }
    }
    // پایان کاربر ها

    // شروع مقادیر نتیجه خواندن از پایگاه داده ها
    public static class ResultReadDataBase{

        public enum Error {
            Succsess, ERROR_Empty, ERROR_Failed, ERROR_Result, ERROR_UnKnowenResult
        }

        public CreateRequest MyReq;
        /**
         * Starts as ERROR_UnKnowenResult, so a result that nobody sets is reported as unknown, not
         * as success.
         */
        public Error result = Error.ERROR_UnKnowenResult;
        /**
         * Objects of any model type are stored as Object, so readers must cast each one to the
         * type they expect.
         */
        public List<Object> resultObjects;
        public LinearLayout ProLoadLayout;
        public ListView ProList;

        /**
         * MyReq and resultObjects are both non-null from construction; the placeholder request
         * uses Requests.None and LoadType.None, whose code is 3.
         */
        public ResultReadDataBase() {
            MyReq = new CreateRequest(Requests.None, CreateRequest.LoadType.None);
            resultObjects = new ArrayList<>();
        }

    }
    // پایان مقادیر نتیجه خواندن از پایگاه داده ها

    // شروع درخواست ها
    public enum Requests {
        /**
         * None carries 0, which Android never assigns as a resource id; every other constant
         * carries an R.string id, which getPm returns.
         */
        None (0),
        Confirm(R.string.PM_Confirm),
        RelFreelansers(R.string.RelFreelansers),
        Find(R.string.Find),
        RelProjects(R.string.RelProject),
        Projects(R.string.PM_Projects),
        Books(R.string.PM_Books),
        Freelansers(R.string.PM_Freelansers),
        Jobs(R.string.PM_Jobs),
        CreateProject(R.string.PM_CreateProject),
        CreateCompany(R.string.PM_CreateCompany),
        CreateJob(R.string.PM_CreateJob),
        CreateProfile(R.string.PM_CreateProfile),
        ChengeJob(R.string.PM_ChangeJob),
        SetChat(R.string.SendPm),
        Chats(R.string.PM_Chats),
        CreateOffer(R.string.CreateOffer),
        SelectOffer(R.string.SelectOffer),
        ChatList(R.string.ChatList),
        CheckPay(R.string.CheckPay),
        CreateProd(R.string.CreateProd),
        ;
        /**
         * pm is package-private and non-final; outside this package it can be read only through
         * getPm.
         */
        int pm = 0;
        Requests(int pm) {
            this.pm = pm ;
        }
        public int getPm() {
            return pm;
        }
    }

    public static class CreateRequest{
        public enum LoadType {
            /**
             * Codes do not follow declaration order: None is 3, while Loading, Progress and
             * MyLoading are 0, 1 and 2, so compare getCode() values, not ordinal().
             */
            None(3), Loading(0), Progress(1), MyLoading(2) ;
            private final int code;
            LoadType(int code) {this.code = code;}
            public int getCode() {
                return code;
            }
        }
        /**
         * Null only until a constructor runs; both constructors assign it, the no-argument one to
         * Requests.None.
         */
        public Requests MyReq = null;
        public List<Object> Info = new ArrayList<>();
        /**
         * Parameters are kept as ordered name/value pairs; AddKey only appends, so a repeated name
         * gives two entries.
         */
        public List<Pair<String, Object>> listKey = new ArrayList<>();
        /**
         * Pro stores the LoadType code, not the enum; for example, Progress is stored as 1.
         */
        public int Pro = 0;
        public boolean Flag = false ;
        public LinearLayout ProLoadLayout;
        public SwipeRefreshLayout ProSwip;
        public LinearLayout ProlinlaHeaderProgress;
        public boolean isObject;
        public boolean offset;
        public boolean IsSwipRefresh = false;

        /**
         * Package-private, so code outside omid.code.item must use the two-argument constructor.
         */
        CreateRequest() {
            this.MyReq = Requests.None;
            this.Pro = ItemsClass.CreateRequest.LoadType.None.getCode();
        }

        /**
         * A null pro throws NullPointerException at getCode(); myReq is stored as given, null
         * included.
         */
        public CreateRequest(Requests myReq, LoadType pro) {
            MyReq = myReq;
            this.Pro = pro.getCode();

        }

        /**
         * The int is boxed to Integer inside the Pair, so readers of listKey see either Integer or
         * String values, depending on which overload added them.
         */
        public void AddKey(String Table, int Value) {
            this.listKey.add(new Pair<>(Table, Value));
        }

        public void AddKey(String Table, String Value) {
            this.listKey.add(new Pair<>(Table, Value));
        }
    }
    // پایان درخواست ها

}
