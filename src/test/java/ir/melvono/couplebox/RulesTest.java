/*
 * Checks the app's parsing and helper rules directly, without opening pages. One test runs
 * WebService against a local HTTP server that wraps whatever answer is set in a SOAP envelope, and
 * reads how each reply is classified. The others give JSON to the SetIn parsers and call MTC's
 * static checks for phones, e-mail, numbers, digits, dates and category filters. USER is the full
 * user object shared by the service and parser tests.
 */
package ir.melvono.couplebox;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.ItemsClass.ResultReadDataBase.Error;
import omid.code.item.MTC;
import omid.code.item.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs (and the others) rest on: replies, parsers, MTC's checks, digits, dates, filters. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Holds every User key, the optional ones and a nested company included, so removing keys in
     * the parser test shows which are required.
     */
    static final String USER = "{\"Id\":5,\"Price\":1500,\"Name\":\"Ali\",\"Tags\":\"java|sql\",\"Description\":\"d\","
            + "\"Family\":\"Rezaei\",\"Key\":\"k5\",\"Pass\":\"\",\"Active\":1,\"Perm\":0,\"Phone\":\"09121234567\","
            + "\"Code\":\"U1005\",\"Resome\":\"\",\"Email\":\"a@b.co\",\"Date\":\"1/5/2024 9:00:00 AM\",\"Banner\":\"\","
            + "\"Logo\":\"\",\"Freelanser\":1,\"LastChat\":\"hi\",\"Prod\":1,\"CityId\":1,\"talents\":[],"
            + "\"company\":[{\"Id\":2,\"Name\":\"Co\",\"Logo\":\"\",\"Banner\":\"\",\"Active\":1,\"Email\":\"\",\"Phone\":\"\","
            + "\"Address\":\"\",\"Description\":\"\",\"CompanyCode\":\"C2\"}],\"categorys\":[]}";

    /** WebService: data, Result 1 (done, no objects), other Result, [] and an unreachable service. */
    @Test
    public void webServiceClassifiesTheReply() throws Exception {
        // A one-slot array lets the handler lambda read the answer each step sets; the server
        // sends whatever it holds at request time.
        String[] answer = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // Only & and < are escaped, enough to carry the JSON as the text of MResult.
            byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><MResponse xmlns=\"http://service.example/\"><MResult>"
                    + answer[0].replace("&", "&amp;").replace("<", "&lt;")
                    + "</MResult></MResponse></soap:Body></soap:Envelope>").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.getResponseHeaders().set("Connection", "close"); // the app asks for it, as the service does
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            // Points the app's service property at this server.
            System.setProperty("couplebox.service", "http://127.0.0.1:" + server.getAddress().getPort() + "/CoupleBox/BuyApp.asmx");
            // A JSON array read as a list gives Succsess with parsed Chat objects.
            answer[0] = "[{\"Id\":3,\"UserId\":5,\"Description\":\"سلام\",\"Key\":\"\",\"Active\":1,\"Date\":\"1/5/2024 9:00:00 AM\"}]";
            ItemsClass.ResultReadDataBase r = read(ItemsClass.Requests.Chats, false);
            assertEquals(Error.Succsess, r.result);
            assertEquals("سلام", ((ItemsClass.Chat) r.resultObjects.get(0)).Description);

            // With isObject true the reply is an object; resultObjects holds the User first and
            // then the list of Adv.
            answer[0] = "{\"User\":[" + USER + "],\"Advs\":[{\"Id\":1,\"Name\":\"a\",\"Logo\":\"\",\"Url\":\"u\",\"Active\":2}]}";
            r = read(ItemsClass.Requests.Confirm, true);
            assertEquals(Error.Succsess, r.result);
            assertEquals(5, ((ItemsClass.User) r.resultObjects.get(0)).Id);
            assertEquals("u", ((List<ItemsClass.Adv>) r.resultObjects.get(1)).get(0).Url);

            // An empty array is ERROR_Empty, and the reply reports Projects as its request type
            // although RelProjects was asked.
            answer[0] = "[]";
            r = read(ItemsClass.Requests.RelProjects, false);
            assertEquals(Error.ERROR_Empty, r.result);
            assertEquals("RelProjects answers as Projects", ItemsClass.Requests.Projects, r.MyReq.MyReq);

            // Result 1 means done: Succsess with no objects.
            answer[0] = "[{\"Result\":\"1\"}]";
            r = read(ItemsClass.Requests.SelectOffer, false);
            assertEquals(Error.Succsess, r.result);
            assertTrue(r.resultObjects.isEmpty());

            // Any other Result is ERROR_Result, with the code passed back as the only object, here
            // 0.
            answer[0] = "[{\"Result\":\"0\"}]";
            r = read(ItemsClass.Requests.Confirm, true);
            assertEquals(Error.ERROR_Result, r.result);
            assertEquals(Arrays.asList((Object) 0), r.resultObjects);
        } finally {
            server.stop(0);
        }
        // After the server stops, the property points at AccountTest.deadPort(), and the read ends
        // in ERROR_Failed.
        System.setProperty("couplebox.service", "http://127.0.0.1:" + AccountTest.deadPort() + "/CoupleBox/BuyApp.asmx");
        assertEquals(Error.ERROR_Failed, read(ItemsClass.Requests.Projects, false).result);
    }

    /**
     * Runs one request through a fresh WebService and waits until the listener's done has stored
     * the result; failed records nothing, so the wait relies on done being called.
     */
    static ItemsClass.ResultReadDataBase read(ItemsClass.Requests method, boolean object) throws Exception {
        ItemsClass.ResultReadDataBase[] got = new ItemsClass.ResultReadDataBase[1];
        WebService ws = new WebService(RuntimeEnvironment.getApplication(), null, null, null);
        ws.addListener(new WebService.ReadListener() {
            @Override
            public void done(ItemsClass.ResultReadDataBase res) {
                got[0] = res;
            }

            @Override
            public void failed() {
            }
        });
        ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(method, ItemsClass.CreateRequest.LoadType.None);
        // isObject selects between reading the reply as an object or as an array.
        req.isObject = object;
        ws.ReadFromWebService(req);
        // Polls because the reply comes back asynchronously.
        AppHost.until(() -> got[0] != null);
        return got[0];
    }

    /** SetIn: the first missing required key stops parsing; User's optional keys do not. */
    @Test
    public void parsersStopAtTheFirstMissingKey() throws Exception {
        JSONObject json = new JSONObject(USER);
        ItemsClass.User full = new ItemsClass.User().SetIn(json);
        assertEquals("Rezaei", full.Family);
        assertEquals("C2", full.company.CompanyCode);
        assertEquals(1, full.Prod);

        // Removing only optional keys still parses the rest; the missing ones take defaults, ""
        // for Tags and 0 for Prod.
        for (String optional : new String[]{"Tags", "LastChat", "Prod", "talents", "company", "categorys"})
            json.remove(optional);
        ItemsClass.User some = new ItemsClass.User().SetIn(json);
        assertEquals("", some.Tags);
        assertEquals(0, some.Prod);
        assertEquals(1, some.Freelanser);
        assertEquals("09121234567", some.Phone);

        // Price is required and comes right after Id, so Id is read while every later field, Name
        // and Phone included, stays at its default.
        json.remove("Price");
        ItemsClass.User cut = new ItemsClass.User().SetIn(json);
        assertEquals(5, cut.Id);
        assertEquals("", cut.Name);
        assertEquals("", cut.Phone);

        JSONObject project = new JSONObject("{\"Id\":9,\"Person\":0,\"Price\":\"1,000\",\"Name\":\"App\",\"Description\":\"\","
                + "\"Date\":\"\",\"Type\":0,\"Time\":\"3\",\"Logo\":\"\",\"Active\":1,\"Code\":\"P9\",\"user\":[" + USER + "],"
                + "\"talents\":[],\"offers\":[{\"Id\":4,\"Active\":1,\"UserId\":5,\"Time\":2,\"DayUnit\":0,\"ProjectId\":9,"
                + "\"Price\":\"900\",\"Description\":\"\",\"Date\":\"\",\"Name\":\"Ali\",\"Key\":\"k5\"}],\"files\":[],\"categorys\":[]}");
        // The project JSON has no Offers or Pay key, yet the nested user and offers are read.
        ItemsClass.Project p = new ItemsClass.Project().SetIn(project); // without Offers and Pay
        assertEquals("P9", p.Code);
        assertEquals(5, p.user.Id);
        assertEquals("Ali", p.offers.get(0).user.Name);
        // Without the required Time, Name is still read but Code, user and offers are not.
        project.remove("Time");
        p = new ItemsClass.Project().SetIn(project);
        assertEquals("App", p.Name);
        assertEquals("", p.Code);
        assertEquals(0, p.user.Id);
        assertTrue(p.offers.isEmpty());

        // Active is read but parsing stops at a missing required key before Time, so Time stays 0
        // although it is present.
        ItemsClass.Offer o = new ItemsClass.Offer().SetIn(new JSONObject("{\"Id\":4,\"Active\":2,\"Time\":5}"));
        assertEquals(2, o.Active);
        assertEquals(0, o.Time);
        // Price is kept as text; Buy is absent and stays 0 while the earlier fields are read.
        ItemsClass.Book b = new ItemsClass.Book().SetIn(new JSONObject("{\"Id\":1,\"Name\":\"B\",\"Logo\":\"\",\"Writer\":\"W\","
                + "\"Description\":\"\",\"Link\":\"l\",\"Active\":1,\"Type\":1,\"Price\":\"2000\"}"));
        assertEquals("2000", b.Price);
        assertEquals(0, b.Buy);
    }

    /** MTC's checks of phone, e-mail, numbers and text (Persian digits count). */
    @Test
    public void validation() {
        // Accepted: eleven digits starting 09, Persian digits, and surrounding spaces.
        for (String good : new String[]{"09121234567", "۰۹۱۲۱۲۳۴۵۶۷", " 09351234567 "})
            assertTrue(good, MTC.isPhoneValid(good));
        // Rejected: no leading 0, ten or twelve digits, a prefix other than 09, a hyphen, empty
        // and null.
        for (String bad : new String[]{"9121234567", "0912123456", "091212345678", "08121234567", "0912-123456", "", null})
            assertFalse(bad, MTC.isPhoneValid(bad));
        assertTrue(MTC.isEmailValid("ali.r@mail.co"));
        // The literal text null is rejected like an empty one.
        for (String bad : new String[]{"ali@", "ali@mail", "mail.co", "", "null", null})
            assertFalse(bad, MTC.isEmailValid(bad));
        assertTrue(MTC.isNumValid("2500"));
        assertTrue(MTC.isNumValid("۲۵۰۰"));
        // Only unsigned, ungrouped digits pass; Persian digits count.
        for (String bad : new String[]{"", "25a", "-5", "2,500", null})
            assertFalse(bad, MTC.isNumValid(bad));
        assertFalse(MTC.isTextValid("null"));
        assertFalse(MTC.isTextValid(""));
        assertTrue(MTC.isTextValid("a"));
    }

    /** Digits: Persian in and out, grouping by threes (also as the user types into a price field). */
    @Test
    public void digits() {
        // Persian digits become Latin digits and everything else is dropped.
        assertEquals("1203", MTC.stripNonDigits("۱۲a0-3"));
        assertEquals(1500000, MTC.stripNonDigitsLong("1,500,000 تومان"));
        // Text without digits gives 0.
        assertEquals(0, MTC.stripNonDigitsLong("تومان"));
        // camma groups by threes, turns Persian digits into Latin, keeps a minus sign, leaves
        // fewer than four digits unchanged, and returns non-numeric text as it is.
        assertEquals("1,500,000", MTC.camma("1500000"));
        assertEquals("1,500", MTC.camma("۱۵۰۰"));
        assertEquals("-12,345", MTC.camma("-12345"));
        assertEquals("100", MTC.camma("100"));
        assertEquals("رایگان", MTC.camma("رایگان"));
        // The other direction: digits become Persian while commas and words stay.
        assertEquals("۱,۵۰۰ تومان", MTC.arabicToDecimalPer("1,500 تومان"));

        // Given an EditText, camma formats the current text and keeps formatting on later edits,
        // as the grouped 1234567 shows.
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.setText("25000");
        assertEquals("25,000", MTC.camma(price));
        price.setText("1234567");
        assertEquals("1,234,567", price.getText().toString());
    }

    /** Dates: the service's en-US text, never null, whole days, the date part, AM/PM of an hour. */
    @Test
    public void dates() {
        Calendar c = Calendar.getInstance();
        // Month/day/year with a 12-hour clock; 4 PM reads as hour 16.
        c.setTime(MTC.ConvertStringToDate("1/7/2024 4:05:09 PM"));
        assertEquals(Arrays.asList(2024, Calendar.JANUARY, 7, 16, 5, 9), Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        // Empty, unparseable and null text all give the current time, within 5 seconds, and never
        // null.
        for (String bad : new String[]{"", "not a date", null})
            assertTrue(Math.abs(MTC.ConvertStringToDate(bad).getTime() - new Date().getTime()) < 5000);

        Date d1 = MTC.ConvertStringToDate("1/7/2024 4:05:09 PM");
        // Whole days only: one second short of three days counts as 2, exactly three days as 3,
        // and a day earlier as -1.
        assertEquals(2, MTC.getDifferenceDays(d1, MTC.ConvertStringToDate("1/10/2024 4:05:08 PM")));
        assertEquals(3, MTC.getDifferenceDays(d1, MTC.ConvertStringToDate("1/10/2024 4:05:09 PM")));
        assertEquals(-1, MTC.getDifferenceDays(d1, MTC.ConvertStringToDate("1/6/2024 4:05:09 PM")));

        // Left keeps the date part before the space, or the whole string when there is no space.
        assertEquals("1/7/2024", MTC.Left("1/7/2024 4:05:09 PM"));
        assertEquals("1/7/2024", MTC.Left("1/7/2024"));
        // Hours 0 to 11 are AM and 12 to 23 are PM.
        assertEquals(Arrays.asList("AM", "AM", "PM", "PM"),
                Arrays.asList(MTC.TimeAM_PM("0"), MTC.TimeAM_PM("11"), MTC.TimeAM_PM("12"), MTC.TimeAM_PM("23")));
    }

    /** SetFilter: categories under a parent; talents of the chosen categories; new lists the caller may grow. */
    @Test
    public void setFilter() {
        List<ItemsClass.Category> all = new ArrayList<>();
        // Parent 0 marks top-level categories; the entry with parent -1 is under none of the
        // parents asked for.
        for (int[] idParent : new int[][]{{59, 0}, {60, 0}, {62, 59}, {63, 59}, {65, 60}, {1, -1}})
            all.add(category(idParent[0], idParent[1]));
        // SetFilter keeps the list's order and returns a new list: adding to it leaves the source
        // at six.
        List<ItemsClass.Category> top = MTC.SetFilter(all, 0);
        assertEquals(Arrays.asList(59, 60), ids(top));
        top.addAll(MTC.SetFilter(all, 59));
        assertEquals(Arrays.asList(59, 60, 62, 63), ids(top));
        assertEquals(6, all.size());
        // A leaf category has no children.
        assertTrue(MTC.SetFilter(all, 62).isEmpty());

        List<ItemsClass.Talent> talents = new ArrayList<>();
        for (int[] idParent : new int[][]{{1, 62}, {2, 62}, {3, 63}, {7, 65}})
            talents.add(talent(idParent[0], idParent[1]));
        // Keeps the talents whose Parent is one of the given ids, in the talents list's order: 1
        // and 2 under 62 and 7 under 65, while 3 is dropped.
        List<ItemsClass.Talent> picked = MTC.SetFilter(talents, Arrays.asList(category(62, 59), category(65, 60)));
        List<Integer> pickedIds = new ArrayList<>();
        for (ItemsClass.Talent t : picked) pickedIds.add(t.Id);
        assertEquals(Arrays.asList(1, 2, 7), pickedIds);
        // No categories give no talents.
        assertTrue(MTC.SetFilter(talents, new ArrayList<ItemsClass.Category>()).isEmpty());
    }

    static ItemsClass.Category category(int id, int parent) {
        ItemsClass.Category c = new ItemsClass.Category();
        c.Id = id;
        c.Parent = parent;
        return c;
    }

    static ItemsClass.Talent talent(int id, int parent) {
        ItemsClass.Talent t = new ItemsClass.Talent();
        t.Id = id;
        t.Parent = parent;
        return t;
    }

    static List<Integer> ids(List<ItemsClass.Category> list) {
        List<Integer> out = new ArrayList<>();
        for (ItemsClass.Category c : list) out.add(c.Id);
        return out;
    }
}
