package replacement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * What the replacement web service (see ReplacementService) holds for one run, in memory: what the
 * app's screens create, plus a seed of what no screen creates (books, adverts) and the files it
 * serves. Category, talent and city ids are those of the app's database asset; only ids are kept.
 * Tests read (and may set up) these lists directly; the service changes them one request at a time.
 */
public final class Store {

    public static class User {
        public int id, active = 1, perm, freelanser, prod, cityId = 1;
        public long price;
        public String name = "", tags = "", description = "", family = "", key = "", pass = "", phone = "",
                code = "", resome = "", email = "", banner = "", logo = "";
        public LocalDateTime date = LocalDateTime.now();
        public List<Integer> talents = new ArrayList<>(), categorys = new ArrayList<>();
    }

    public static class Company {
        public int id, userId, active = 1;
        public String name = "", logo = "", banner = "", email = "", phone = "", address = "", description = "",
                companyCode = "";
        public List<Integer> categorys = new ArrayList<>();
    }

    public static class Project {
        public int id, userId, person, type, time, active = 1;
        public String price = "", name = "", description = "", logo = "", code = "";
        public LocalDateTime date = LocalDateTime.now();
        public List<Integer> categorys = new ArrayList<>(), talents = new ArrayList<>();
        public List<Attachment> files = new ArrayList<>();
    }

    /** A project file (files[0] the intro PDF, files[1] the proposal). */
    public static class Attachment {
        public int id, belongId, active = 1;
        public String url = "", name = "";
        public LocalDateTime date = LocalDateTime.now();
    }

    public static class Offer {
        public int id, active = 1, userId, time, dayUnit, projectId;
        public String price = "", description = "";
        public LocalDateTime date = LocalDateTime.now();
    }

    public static class Job {
        public int id, userId, companyId, gender, person, active = 1, cityId = 1;
        public String berif = "", logo = "", phone = "", email = "", description = "", name = "";
        public LocalDateTime date = LocalDateTime.now();
        public List<Integer> categorys = new ArrayList<>(), talents = new ArrayList<>();
    }

    public static class Chat {
        public int id, userId, friendId, active;
        public String description = "";
        public LocalDateTime date = LocalDateTime.now();
    }

    public static class Book {
        public int id, categoryId, type, active = 1;
        public String name = "", logo = "", writer = "", description = "", link = "", price = "";
    }

    public static class Adv {
        public int id, active;
        public String name = "", logo = "", url = "";
    }

    /** A CheckPay record: type 0 project, 1 book, 2 PDF, 10 wallet top-up (amount added). */
    public static class Purchase {
        public int id, userId, itemId, type, active;
        public long amount;
        public String callBack = "", resId = "";
        public LocalDateTime date = LocalDateTime.now();
    }

    /** An uploaded file: imageType is the ItemsClass.ImageType code, -1 for UploadFile. */
    public static class Upload {
        public int id, imageType;
        public String name = "", url = "";
        public int size;
    }

    /** A CreateProd redemption of another user's invite code. */
    public static class Redemption {
        public int id, userId, inviterId;
        public String code = "";
        public LocalDateTime date = LocalDateTime.now();
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Company> companies = new CopyOnWriteArrayList<>();
    public final List<Project> projects = new CopyOnWriteArrayList<>();
    public final List<Offer> offers = new CopyOnWriteArrayList<>();
    public final List<Job> jobs = new CopyOnWriteArrayList<>();
    public final List<Chat> chats = new CopyOnWriteArrayList<>();
    public final List<Book> books = new CopyOnWriteArrayList<>();
    public final List<Adv> advs = new CopyOnWriteArrayList<>();
    public final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public final List<Redemption> redemptions = new CopyOnWriteArrayList<>();
    /** Served under /files/<name>: uploads and the seed images and PDFs. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, Integer> lastIds = new ConcurrentHashMap<>();

    /** Next id of a table (ids are never reused, also after deletes). */
    int nextId(String table) {
        return lastIds.merge(table, 1, Integer::sum);
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public Project project(int id) {
        for (Project p : projects) if (p.id == id) return p;
        return null;
    }

    public Company companyOf(int userId) {
        for (Company c : companies) if (c.userId == userId) return c;
        return null;
    }

    /** Parent of a category id, as in the app's CategoryTbl (-1/0 for roots and top level). */
    static int parentOf(int category) {
        if (category >= 10 && category <= 12) return 1;
        if (category >= 20 && category <= 22) return 2;
        if (category >= 62 && category <= 70) return 59 + (category - 62) / 3;
        return 0;
    }

    /** True when the ids hold that category or one of its children; category 0 means all. */
    static boolean inCategory(List<Integer> ids, int category) {
        if (category == 0) return true;
        for (int id : ids) if (id == category || parentOf(id) == category) return true;
        return false;
    }

    /**
     * The seed: six books (Type 0 book and Type 1 PDF in each of categories 10, 11, 12; ids 1..6,
     * Logo /files/book<id>.png, Link /files/book<id>.pdf) and four adverts (ids 1, 2 Active 2 for the
     * projects slider; ids 3, 4 Active 1 for the jobs slider; Logo /files/adv<id>.png).
     */
    void seed(String base) {
        String[][] books = {
                {"10", "0", "اصول برنامه نویسی اندروید", "علی رضایی", "25000"},
                {"10", "1", "راهنمای جاوا", "مریم احمدی", "12000"},
                {"11", "0", "طراحی رابط کاربری", "سارا کریمی", "30000"},
                {"11", "1", "رنگ در طراحی", "رضا محمدی", "9000"},
                {"12", "0", "ترجمه متون فنی", "نرگس موسوی", "18000"},
                {"12", "1", "نگارش محتوای وب", "حمید نوری", "7000"}};
        for (String[] b : books) {
            Book book = new Book();
            book.id = nextId("Book");
            book.categoryId = Integer.parseInt(b[0]);
            book.type = Integer.parseInt(b[1]);
            book.name = b[2];
            book.writer = b[3];
            book.price = b[4];
            book.description = "نمونه " + (book.type == 0 ? "کتاب" : "PDF") + ": " + b[2];
            files.put("book" + book.id + ".png", png(60, 90, 0x3F51B5 + book.id * 0x101010, 0xFFC107));
            files.put("book" + book.id + ".pdf", pdf("Sample book " + book.id));
            book.logo = base + "/files/book" + book.id + ".png";
            book.link = base + "/files/book" + book.id + ".pdf";
            this.books.add(book);
        }
        String[][] advs = {
                {"2", "تبلیغ پروژه ها ۱", "projects-1"}, {"2", "تبلیغ پروژه ها ۲", "projects-2"},
                {"1", "تبلیغ آگهی ها ۱", "jobs-1"}, {"1", "تبلیغ آگهی ها ۲", "jobs-2"}};
        for (String[] a : advs) {
            Adv adv = new Adv();
            adv.id = nextId("Adv");
            adv.active = Integer.parseInt(a[0]);
            adv.name = a[1];
            adv.url = "https://example.com/" + a[2];
            files.put("adv" + adv.id + ".png", png(200, 80, 0x009688 + adv.id * 0x202000, 0xFFFFFF));
            adv.logo = base + "/files/adv" + adv.id + ".png";
            this.advs.add(adv);
        }
    }

    /** A small RGB PNG: a stripe of the second colour across the first. */
    static byte[] png(int w, int h, int rgb, int stripe) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int c = (y > h / 3 && y < h / 2) ? stripe : rgb;
                    raw.write(c >> 16 & 255);
                    raw.write(c >> 8 & 255);
                    raw.write(c & 255);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(n >>> 24); out.write(n >>> 16); out.write(n >>> 8); out.write(n);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24)); out.write((int) (c >>> 16)); out.write((int) (c >>> 8)); out.write((int) c);
    }

    /** A one-page PDF showing the title (ASCII). */
    static byte[] pdf(String title) {
        String content = "BT /F1 18 Tf 30 100 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
