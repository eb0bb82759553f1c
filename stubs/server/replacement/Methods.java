/*
 * Each request goes through call, which stores its parameters in the shared field p before
 * dispatching, so every helper reads that request's values; the replies are built from the
 * in-memory Store as ordered maps turned into JSON, and because p is shared, one Methods instance
 * answers only one call at a time (ReplacementService holds the store's lock around each request).
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.Store.*;

/**
 * The SOAP methods of the replacement web service (see ReplacementService): each
 * takes the request's parameters by name and answers the text the app reads (JSON: lists `[]`
 * when empty, a `[{"Result":"N"}]` code otherwise, never null), computed from the Store.
 */
final class Methods {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a", Locale.US);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String OK = "[{\"Result\":\"1\"}]", NO = "[{\"Result\":\"0\"}]";

    private final Store store;
    private Map<String, String> p;

    Methods(Store store) {
        this.store = store;
    }

    /** Answers one call; null for a method the service does not have. */
    String call(String method, Map<String, String> params) {
        p = params;
        switch (method) {
            case "Confirm": return confirm();
            case "Projects": return projects();
            case "RelProjects": return relProjects();
            case "Find": return find();
            case "Freelansers": return freelansers();
            case "CreateProject": return createProject();
            case "CreateOffer": return createOffer();
            case "SelectOffer": return selectOffer();
            case "CheckPay": return checkPay();
            case "CreateCompany": return createCompany();
            case "CreateJob": return createJob();
            case "Jobs": return jobs();
            case "ChengeJob": return chengeJob();
            case "CreateProfile": return createProfile();
            case "Books": return books();
            case "SetChat": return setChat();
            case "Chats": return chats();
            case "ChatList": return chatList();
            case "CreateProd": return createProd();
            case "RelFreelansers": return relFreelansers();
            default: return null;
        }
    }

    // ---- parameters: missing or nil = "" or 0

    private String str(String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private int num(String name) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    /** Ids from loose text such as `[{Id:3},{Id:7}]`. */
    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("Id\"?\\s*:\\s*\"?(-?\\d+)").matcher(text);
        while (m.find()) ids.add(Integer.parseInt(m.group(1)));
        return ids;
    }

    private static boolean has(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static <T> List<T> page(List<T> rows, int limit, int offset) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        int to = limit > 0 ? Math.min(from + limit, rows.size()) : rows.size();
        return rows.subList(from, to);
    }

    // ---- reply shapes (keys in the order ItemsClass.*.SetIn reads them)

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static String date(LocalDateTime d) {
        return d == null ? "" : DATE.format(d);
    }

    private static List<Object> refs(String key, List<Integer> ids) {
        List<Object> l = new ArrayList<>();
        for (int id : ids) l.add(obj(key, id));
        return l;
    }

    private Map<String, Object> user(User u, boolean self, String lastChat) {
        Map<String, Object> m = obj("Id", u.id, "Price", u.price, "Name", u.name, "Tags", u.tags,
                "Description", u.description, "Family", u.family, "Key", u.key, "Pass", self ? u.pass : "",
                "Active", u.active, "Perm", u.perm, "Phone", u.phone, "Code", u.code, "Resome", u.resome,
                "Email", u.email, "Date", date(u.date), "Banner", u.banner, "Logo", u.logo,
                "Freelanser", u.freelanser);
        if (lastChat != null) m.put("LastChat", lastChat);
        m.put("Prod", u.prod);
        m.put("CityId", u.cityId);
        m.put("talents", refs("TalentId", u.talents));
        Company c = store.companyOf(u.id);
        m.put("company", c == null ? List.of() : List.of(company(c)));
        m.put("categorys", refs("CategoryId", u.categorys));
        return m;
    }

    private static Map<String, Object> company(Company c) {
        return obj("Id", c.id, "Name", c.name, "Logo", c.logo, "Banner", c.banner, "Active", c.active,
                "Email", c.email, "Phone", c.phone, "Address", c.address, "Description", c.description,
                "CompanyCode", c.companyCode);
    }

    private Map<String, Object> offer(Offer o) {
        User a = store.user(o.userId);
        return obj("Id", o.id, "Active", o.active, "UserId", o.userId, "Time", o.time, "DayUnit", o.dayUnit,
                "ProjectId", o.projectId, "Price", o.price, "Description", o.description, "Date", date(o.date),
                "Name", a == null ? "" : a.name, "Key", a == null ? "" : a.key);
    }

    private List<Offer> offersOf(int projectId) {
        List<Offer> l = new ArrayList<>();
        for (Offer o : store.offers) if (o.projectId == projectId) l.add(o);
        return l;
    }

    private Map<String, Object> project(Project pr) {
        List<Offer> offers = offersOf(pr.id);
        List<Object> offerRows = new ArrayList<>(), files = new ArrayList<>();
        for (Offer o : offers) offerRows.add(offer(o));
        for (Attachment f : pr.files)
            files.add(obj("Id", f.id, "BelongId", f.belongId, "Url", f.url, "Date", date(f.date), "Name", f.name,
                    "Active", f.active));
        User owner = store.user(pr.userId);
        return obj("Id", pr.id, "Person", pr.person, "Price", pr.price, "Name", pr.name,
                "Description", pr.description, "Date", date(pr.date), "Type", pr.type, "Offers", offers.size(),
                "Time", String.valueOf(pr.time), "Logo", pr.logo, "Active", pr.active, "Code", pr.code, "Pay", 0,
                "user", owner == null ? List.of() : List.of(user(owner, false, null)),
                "talents", refs("TalentId", pr.talents), "offers", offerRows, "files", files,
                "categorys", refs("CategoryId", pr.categorys));
    }

    private String projectList(List<Project> rows) {
        List<Object> l = new ArrayList<>();
        for (Project pr : rows) l.add(project(pr));
        return json(l);
    }

    private static List<Project> newestFirst(List<Project> l) {
        l.sort(Comparator.comparing((Project x) -> x.date).thenComparingInt(x -> x.id).reversed());
        return l;
    }

    private Map<String, Object> job(Job j) {
        Company c = null;
        for (Company x : store.companies) if (x.id == j.companyId) c = x;
        return obj("Id", j.id, "Gender", j.gender, "Berif", j.berif, "Logo", j.logo, "Phone", j.phone,
                "Email", j.email, "Description", j.description, "Name", j.name, "Date", date(j.date),
                "Person", j.person, "Active", j.active, "CityId", j.cityId,
                "company", c == null ? List.of() : List.of(company(c)),
                "talents", refs("TalentId", j.talents), "categorys", refs("CategoryId", j.categorys));
    }

    private boolean bought(int userId, Book b) {
        for (Purchase x : store.purchases)
            if (x.userId == userId && x.itemId == b.id && x.type == b.type + 1 && x.active >= 1) return true;
        return false;
    }

    // ---- methods

    /** isObject reply: {"User":[me],"Advs":[every advert]}. */
    private String confirm() {
        String phone = str("Phone"), key = str("Key"), pass = str("Pass");
        User u = null;
        for (User x : store.users)
            if (pass.isEmpty() ? !phone.isEmpty() && x.phone.equals(phone)
                    : x.pass.equals(pass) && (phone.isEmpty() || x.phone.equals(phone))) u = x;
        if (u == null) {
            if (!pass.isEmpty() || phone.isEmpty()) return NO;
            u = new User();
            u.id = store.nextId("User");
            u.phone = phone;
            u.code = "U" + (1000 + u.id);
            store.users.add(u);
        }
        if (!key.isEmpty()) u.key = key;
        u.date = LocalDateTime.now();
        List<Object> advs = new ArrayList<>();
        for (Adv a : store.advs) advs.add(obj("Id", a.id, "Name", a.name, "Logo", a.logo, "Url", a.url, "Active", a.active));
        return json(obj("User", List.of(user(u, true, null)), "Advs", advs));
    }

    /** Type 3: owned by user CategoryId; 5: offered on by him; else in category CategoryId matching Name. */
    private String projects() {
        int cat = num("CategoryId"), type = num("Type");
        String name = str("Name").trim();
        if (cat == -10) return "[]";
        List<Project> rows = new ArrayList<>();
        for (Project pr : store.projects) {
            boolean in;
            if (type == 3) in = pr.userId == cat;
            else if (type == 5) {
                in = false;
                for (Offer o : offersOf(pr.id)) if (o.userId == cat) in = true;
            } else in = Store.inCategory(pr.categorys, cat)
                    && (has(pr.name, name) || has(pr.description, name) || has(pr.code, name));
            if (in) rows.add(pr);
        }
        return projectList(page(newestFirst(rows), num("Limit"), num("Offset")));
    }

    /** Others' projects matching any of the tags `[{"Name":"tag"}...]`. */
    private String relProjects() {
        List<String> tags = new ArrayList<>();
        Matcher m = Pattern.compile("\"Name\"\\s*:\\s*\"(.*?)\"\\s*}").matcher(str("categorys"));
        while (m.find()) if (!m.group(1).trim().isEmpty()) tags.add(m.group(1).trim());
        List<Project> rows = new ArrayList<>();
        for (Project pr : store.projects) {
            if (pr.userId == num("UserId")) continue;
            for (String t : tags)
                if (has(pr.name, t) || has(pr.description, t) || has(pr.code, t)) {
                    rows.add(pr);
                    break;
                }
        }
        return projectList(newestFirst(rows));
    }

    /** ProjectId holds a hashtag's text: the project with that Code (or Id). */
    private String find() {
        String tag = str("ProjectId").trim();
        for (Project pr : store.projects)
            if (pr.code.equalsIgnoreCase(tag) || String.valueOf(pr.id).equals(tag)) return projectList(List.of(pr));
        return "[]";
    }

    private String freelansers() {
        int cat = num("CategoryId");
        String name = str("Name").trim();
        List<User> rows = new ArrayList<>();
        for (User u : store.users)
            if (u.freelanser == 1 && Store.inCategory(u.categorys, cat) && (has(u.name + " " + u.family, name)
                    || has(u.tags, name) || has(u.description, name))) rows.add(u);
        rows.sort(Comparator.comparingInt((User u) -> u.id).reversed());
        List<Object> out = new ArrayList<>();
        for (User u : page(rows, num("Limit"), num("Offset"))) out.add(user(u, false, null));
        return json(out);
    }

    /** Id 0 inserts (new Code "P" + (1000 + id)); else updates the caller's project. `[{"Id":N}]`. */
    private String createProject() {
        Project pr;
        if (num("Id") == 0) {
            pr = new Project();
            pr.id = store.nextId("Project");
            pr.userId = num("UserId");
            pr.code = "P" + (1000 + pr.id);
            store.projects.add(pr);
        } else {
            pr = store.project(num("Id"));
            if (pr == null || pr.userId != num("UserId")) return NO;
        }
        pr.name = str("Name");
        pr.logo = str("Logo");
        pr.price = str("Price");
        pr.time = num("Time");
        pr.person = num("Person");
        pr.description = str("Description");
        if (pr.active < 2) pr.active = num("Active"); // a closed project (offer chosen) stays closed
        pr.categorys = ids(str("categorys"));
        pr.talents = ids(str("talents"));
        List<Attachment> files = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(str("files")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Attachment f = new Attachment();
                int id = o.has("Id") ? (int) digits(o.get("Id").getAsString()) : 0;
                f.id = id > 0 ? id : store.nextId("File");
                f.belongId = pr.id;
                f.name = o.has("Name") ? o.get("Name").getAsString() : "";
                f.url = o.has("Url") ? o.get("Url").getAsString() : "";
                files.add(f);
            }
        } catch (RuntimeException e) {
            // no readable file list: the project keeps none
        }
        pr.files = files;
        return json(List.of(obj("Id", pr.id)));
    }

    /** Upsert on (UserId, ProjectId); `[this offer, the project's other offers...]`. */
    private String createOffer() {
        Project pr = store.project(num("ProjectId"));
        if (pr == null) return NO;
        Offer of = null;
        for (Offer o : offersOf(pr.id)) if (o.userId == num("UserId")) of = o;
        if (of == null) {
            of = new Offer();
            of.id = store.nextId("Offer");
            of.userId = num("UserId");
            of.projectId = pr.id;
            store.offers.add(of);
        }
        of.price = str("Price");
        of.time = num("Time");
        of.dayUnit = num("DayUnit");
        of.description = str("Description");
        of.date = LocalDateTime.now();
        List<Object> out = new ArrayList<>();
        out.add(offer(of));
        for (Offer o : offersOf(pr.id)) if (o != of) out.add(offer(o));
        return json(out);
    }

    /** ProjectId -1 withdraws the offer; else the owner pays its price from his balance and both close (Active 2). */
    private String selectOffer() {
        Offer of = null;
        for (Offer o : store.offers) if (o.id == num("OfferId")) of = o;
        if (of == null) return NO;
        if (num("ProjectId") == -1) {
            store.offers.remove(of);
            return OK;
        }
        Project pr = store.project(of.projectId);
        User owner = pr == null ? null : store.user(pr.userId);
        long price = digits(of.price);
        if (owner == null || owner.price < price) return NO;
        owner.price -= price;
        of.active = 2;
        pr.active = 2;
        return OK;
    }

    /**
     * Always `[{"Active":level}]`. Type 10 is a top-up (ResId "": CallBack is the amount, added to the
     * balance). Other types (0 project, 1 book, 2 PDF): Active -1 asks the level, Active >= 1 records a
     * purchase; the level is the highest recorded Active, and 2 for a bought book or PDF.
     */
    private String checkPay() {
        int userId = num("UserId"), item = num("ProjectId"), type = num("Type"), active = num("Active");
        if (type == 10 || active >= 1) {
            Purchase x = new Purchase();
            x.id = store.nextId("Purchase");
            x.userId = userId;
            x.itemId = item;
            x.type = type;
            x.active = type == 10 ? 1 : active;
            x.callBack = str("CallBack");
            x.resId = str("ResId");
            if (type == 10 && x.resId.isEmpty()) {
                x.amount = digits(x.callBack);
                User u = store.user(userId);
                if (u != null) u.price += x.amount;
            }
            store.purchases.add(x);
            if (type == 10) return json(List.of(obj("Active", 1)));
        }
        int level = 0;
        for (Purchase x : store.purchases)
            if (x.userId == userId && x.itemId == item && x.type == type) level = Math.max(level, x.active);
        if ((type == 1 || type == 2) && level >= 1) level = 2;
        return json(List.of(obj("Active", level)));
    }

    /** One company per user (CompanyCode "C" + (1000 + id)). */
    private String createCompany() {
        Company c = store.companyOf(num("UserId"));
        if (c == null) {
            c = new Company();
            c.id = store.nextId("Company");
            c.userId = num("UserId");
            c.companyCode = "C" + (1000 + c.id);
            store.companies.add(c);
        }
        c.name = str("Name");
        c.logo = str("Logo");
        c.banner = str("Banner");
        c.address = str("Address");
        c.email = str("Email");
        c.phone = str("Phone");
        c.description = str("Description");
        c.categorys = ids(str("categorys"));
        return OK;
    }

    private String createJob() {
        Job j = new Job();
        j.id = store.nextId("Job");
        j.userId = num("UserId");
        Company c = store.companyOf(j.userId);
        j.companyId = c == null ? 0 : c.id;
        j.name = str("Name");
        j.email = str("Email");
        j.berif = str("Berif");
        j.phone = str("Phone");
        j.logo = str("Logo");
        j.person = num("Person");
        j.gender = num("Gender");
        j.cityId = num("City");
        j.description = str("Description");
        j.categorys = ids(str("categorys"));
        j.talents = ids(str("talents"));
        store.jobs.add(j);
        return OK;
    }

    /** Type 3: jobs of user CategoryId; else jobs in category CategoryId matching Name. Newest first. */
    private String jobs() {
        int cat = num("CategoryId");
        String name = str("Name").trim();
        List<Job> rows = new ArrayList<>();
        for (Job j : store.jobs)
            if (num("Type") == 3 ? j.userId == cat : Store.inCategory(j.categorys, cat)
                    && (has(j.name, name) || has(j.berif, name) || has(j.description, name))) rows.add(j);
        rows.sort(Comparator.comparing((Job x) -> x.date).thenComparingInt(x -> x.id).reversed());
        List<Object> out = new ArrayList<>();
        for (Job j : page(rows, num("Limit"), num("Offset"))) out.add(job(j));
        return json(out);
    }

    /** Task -1 deletes the job, 1 renews it (Date now, Active 1). */
    private String chengeJob() {
        for (Job j : store.jobs)
            if (j.id == num("JobId")) {
                if (num("Task") == -1) store.jobs.remove(j);
                else if (num("Task") == 1) {
                    j.date = LocalDateTime.now();
                    j.active = 1;
                }
                return OK;
            }
        return NO;
    }

    private String createProfile() {
        User u = store.user(num("Id"));
        if (u == null) return NO;
        u.name = str("Name");
        u.logo = str("Logo");
        u.banner = str("Banner");
        u.family = str("Family");
        u.freelanser = num("Freelanser");
        u.email = str("Email");
        u.resome = str("Resome");
        u.tags = str("Tags");
        u.cityId = num("City");
        u.description = str("Description");
        u.pass = str("Pass");
        u.categorys = ids(str("categorys"));
        u.talents = ids(str("talents"));
        return json(List.of(user(u, true, null)));
    }

    /** Type 0/1: books of that type in category CategoryId (Buy 1 if UserId bought it); 3/4: type 0/1 bought by user CategoryId. */
    private String books() {
        int cat = num("CategoryId"), type = num("Type");
        int buyer = type >= 3 ? cat : num("UserId");
        String name = str("Name").trim();
        List<Object> out = new ArrayList<>();
        List<Book> rows = new ArrayList<>();
        for (Book b : store.books)
            if (type >= 3 ? b.type == type - 3 && bought(cat, b)
                    : b.type == type && Store.inCategory(List.of(b.categoryId), cat)
                    && (has(b.name, name) || has(b.writer, name) || has(b.description, name))) rows.add(b);
        for (Book b : page(rows, num("Limit"), num("Offset")))
            out.add(obj("Id", b.id, "Name", b.name, "Logo", b.logo, "Writer", b.writer, "Description", b.description,
                    "Link", b.link, "Active", b.active, "Type", b.type, "Price", b.price,
                    "Buy", bought(buyer, b) ? 1 : 0));
        return json(out);
    }

    private String setChat() {
        Chat c = new Chat();
        c.id = store.nextId("Chat");
        c.userId = num("UserId");
        c.friendId = num("FriendId");
        c.description = str("Description");
        c.active = num("Active");
        store.chats.add(c);
        return json(List.of(obj("Id", c.id)));
    }

    private List<Chat> conversation(int a, int b) {
        List<Chat> l = new ArrayList<>();
        for (Chat c : store.chats)
            if ((c.userId == a && c.friendId == b) || (c.userId == b && c.friendId == a)) l.add(c);
        l.sort(Comparator.comparingInt((Chat c) -> c.id).reversed());
        return l;
    }

    /** The messages between UserId and FriendId, newest first (the app reverses them). */
    private String chats() {
        List<Object> out = new ArrayList<>();
        for (Chat c : conversation(num("UserId"), num("FriendId"))) {
            User s = store.user(c.userId);
            out.add(obj("Id", c.id, "UserId", c.userId, "Description", c.description, "Key", s == null ? "" : s.key,
                    "Active", c.active, "Date", date(c.date)));
        }
        return json(out);
    }

    /** The users UserId has chatted with, latest conversation first, each with LastChat. */
    private String chatList() {
        int me = num("UserId");
        List<Chat> mine = new ArrayList<>();
        for (Chat c : store.chats) if (c.userId == me || c.friendId == me) mine.add(c);
        mine.sort(Comparator.comparingInt((Chat c) -> c.id).reversed());
        Map<Integer, String> last = new LinkedHashMap<>();
        for (Chat c : mine) last.putIfAbsent(c.userId == me ? c.friendId : c.userId, c.description);
        List<Object> out = new ArrayList<>();
        last.forEach((id, text) -> {
            User u = store.user(id);
            if (u != null && id != me) out.add(user(u, false, text));
        });
        return json(out);
    }

    /** Code is another user's invite Code and the caller has not redeemed one yet: Prod 1. */
    private String createProd() {
        User me = store.user(num("UserId"));
        String code = str("Code").trim();
        if (me == null || me.prod != 0) return NO;
        for (User u : store.users)
            if (u != me && !code.isEmpty() && u.code.equalsIgnoreCase(code)) {
                me.prod = 1;
                Redemption r = new Redemption();
                r.id = store.nextId("Redemption");
                r.userId = me.id;
                r.inviterId = u.id;
                r.code = u.code;
                store.redemptions.add(r);
                return OK;
            }
        return NO;
    }

    /** Push ids of freelancers (not the owner) sharing a category or talent with project ProjectId. */
    private String relFreelansers() {
        Project pr = store.project(num("ProjectId"));
        List<Object> out = new ArrayList<>();
        if (pr == null) return "[]";
        for (User u : store.users) {
            if (u.freelanser != 1 || u.key.isEmpty() || u.id == pr.userId) continue;
            boolean meets = false;
            for (int c : u.categorys) if (pr.categorys.contains(c)) meets = true;
            for (int t : u.talents) if (pr.talents.contains(t)) meets = true;
            if (meets) out.add(obj("Key", u.key));
        }
        return json(out);
    }
}
