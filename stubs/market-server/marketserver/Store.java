// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// The one in-memory store behind both APIs. It is seeded from market-data.json and then keeps
// what the app sends: bookmarks, comments, rates, likes, feedback, profile edits, avatars,
// download and install counts, tokens and SMS codes. Purchases and credit change only through
// the Java calls of MarketServer, never through a route.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    // ---- records as the data file holds them (field names are the data file's, not the API's) ----

    static final class Market {
        String packageId;
        int versionCode;
        String versionName;
        double size;
        int updateNotificationDelayHours;
    }

    static final class Gateways {
        int bankSaman;
        int bankMellat;
        int charging;
        int credit;
    }

    static final class Pages {
        String aboutFa;
        String aboutEn;
        String competitionFa;
        String competitionEn;
        String incentivePackages;
        String incentiveGuide;
    }

    static final class Developer {
        long id;
        String firstname;
        String lastname;
        String developerName;
        String username;
        String email;
        String website;
    }

    static final class Category {
        long id;
        Long parentId;
        /** "apps", "games" or "books": which list the category belongs to. */
        String kind;
        String slug;
        String title;
        String titleEn;
    }

    static final class Features {
        String versionName;
        List<String> features = new ArrayList<>();
    }

    static final class Sku {
        String sku;
        /** "inapp" or "subs". */
        String type;
        String title;
        String description;
        long price;
        int trialDays;
        /** How long a subscription runs, in months. */
        int periodMonths;
    }

    static final class App {
        long id;
        String packageId;
        String title;
        String titleFa;
        /** "app" or "game". */
        String kind;
        long developerId;
        long categoryId;
        long price;
        int versionCode;
        String versionName;
        double size;
        /** The lowest Android SDK the app runs on (checksdk answers "no compatible device" below it). */
        int minSdk;
        int screenshots;
        List<String> permissions = new ArrayList<>();
        String description;
        String descriptionFa;
        /** What's new per version, newest first. */
        List<Features> history = new ArrayList<>();
        String publishDate;
        long downloads;
        /** Seeded rating counts for one to five stars; rates users post are added on top. */
        long[] stars = new long[5];
        int hasInapp;
        String shamad;
        String minimumAge;
        /** Lists the app shows up in: "editor", "trend", "mci", "iranian", "suggested", "slider". */
        List<String> tags = new ArrayList<>();
        String website;
        String email;
        List<Sku> skus = new ArrayList<>();

        // kept at run time
        long downloadCompletes;
        long installs;
    }

    static final class Book {
        String id;
        String title;
        String titleFa;
        long developerId;
        long categoryId;
        long price;
        int version;
        double size;
        int tracks;
        String description;
        String descriptionFa;
        String publishDate;
        long downloads;
        long[] stars = new long[5];
        List<String> tags = new ArrayList<>();
        long downloadCompletes;
    }

    static final class CrewMember {
        String role;
        String name;
    }

    static final class Video {
        int id;
        String slug;
        String name;
        long price;
        String genres;
        String description;
        List<CrewMember> crew = new ArrayList<>();
        String publishDate;
    }

    static final class Banner {
        String id;
        /** "SLIDE" (slider) or "ANDROID_ADV" (advertisement rows) for the program's home. */
        String type;
        /** "SINGLE" or "MULTI" (three images) for advertisements. */
        String status;
        String text;
        String title;
        String packageId;
        String videoSlug;
        String link;
        int images;
        /** Where the newer home shows it: "top" (slider) or "banner" (banner row); "" for the program only. */
        String place;
        /** For "banner": the newer screen it opens (e.g. "LotteryCoursesFragment") or "" to open a list by slug. */
        String onAppLink;
        String listSlug;
    }

    static final class News {
        String slug;
        String title;
        String content;
        String image;
        String createdAt;
    }

    static final class FaqItem {
        String question;
        String answer;
    }

    static final class FaqGroup {
        String name;
        List<FaqItem> faqs = new ArrayList<>();
    }

    static final class User {
        long id;
        String tel;
        String email;
        String password;
        String firstname;
        String lastname;
        String gender;
        String username;
        long credit;
        long expiryCharge;
        boolean smsChargeActivated;
    }

    static final class Comment {
        long id;
        /** "app" or "book". */
        String kind;
        String itemId;
        long userId;
        String text;
        int rate;
        int versionCode;
        String versionName;
        String deviceName;
        String date;
        boolean pending;
        Set<Long> likes = new LinkedHashSet<>();
    }

    static final class Link {
        String title;
        String link;
    }

    static final class LotteryCourse {
        int id;
        String title;
        String image;
        List<Link> links = new ArrayList<>();
    }

    static final class Ticket {
        long userId;
        String title;
        String code;
        String per;
        String date;
    }

    static final class Service {
        String sid;
        String title;
    }

    static final class ServiceCharge {
        long userId;
        String sid;
        long price;
        long credit;
        String datetime;
        String expire;
    }

    /** A purchase recorded by MarketServer.markPurchased (never by a route). */
    static final class Purchase {
        long userId;
        /** "app", "book", "video" or "sku". */
        String kind;
        String itemId;
        String sku;
        long amount;
        String date;
        long orderId;
        String token;
        boolean autoRenewing = true;
        boolean consumed;
    }

    static final class Feedback {
        Long userId;
        JsonObject body;
        String received;
    }

    // ---- the data file's shape ----

    static final class Data {
        Market market;
        Gateways gateways;
        Pages pages;
        List<Developer> developers = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<App> apps = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<FaqGroup> faq = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<LotteryCourse> lotteryCourses = new ArrayList<>();
        List<Ticket> tickets = new ArrayList<>();
        List<Service> services = new ArrayList<>();
        List<ServiceCharge> serviceCharges = new ArrayList<>();
    }

    final Data data;

    // ---- what the app sends, kept at run time ----

    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** Operator-charging codes of the program's SMS purchase, by user id. */
    final Map<Long, String> otps = new HashMap<>();
    final Map<String, String> asfIds = new LinkedHashMap<>();
    final Map<Long, LinkedHashSet<String>> appBookmarks = new HashMap<>();
    final Map<Long, LinkedHashSet<String>> bookBookmarks = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<Long, byte[]> avatars = new HashMap<>();
    /** The user who last signed in on each device (by the device-id header of the newer login). */
    final Map<String, Long> deviceUsers = new HashMap<>();
    final List<JsonObject> pushPlayers = new ArrayList<>();
    final List<JsonObject> dorehamiForms = new ArrayList<>();
    final Map<Long, JsonObject> extraProfile = new HashMap<>();
    long marketInstallReports;
    private long nextCommentId = 1;
    private long nextUserId = 1;
    private long nextOrderId = 700000;
    private final SecureRandom random = new SecureRandom();

    Store(Reader reader) {
        this.data = new Gson().fromJson(reader, Data.class);
        for (Comment c : data.comments) nextCommentId = Math.max(nextCommentId, c.id + 1);
        for (User u : data.users) nextUserId = Math.max(nextUserId, u.id + 1);
        for (User u : data.users) u.tel = normalizePhone(u.tel);
    }

    // ---- look-ups ----

    App app(String packageId) {
        if (packageId == null) return null;
        for (App a : data.apps) if (a.packageId.equalsIgnoreCase(packageId)) return a;
        return null;
    }

    Book book(String id) {
        if (id == null) return null;
        for (Book b : data.books) if (b.id.equalsIgnoreCase(id)) return b;
        return null;
    }

    /** A video by numeric id or by slug. */
    Video video(String idOrSlug) {
        if (idOrSlug == null) return null;
        for (Video v : data.videos) {
            if (String.valueOf(v.id).equals(idOrSlug) || v.slug.equalsIgnoreCase(idOrSlug)) return v;
        }
        return null;
    }

    Developer developer(long id) {
        for (Developer d : data.developers) if (d.id == id) return d;
        return null;
    }

    Category category(long id) {
        for (Category c : data.categories) if (c.id == id) return c;
        return null;
    }

    Category categoryBySlug(String slug) {
        for (Category c : data.categories) if (c.slug.equalsIgnoreCase(slug)) return c;
        return null;
    }

    User user(long id) {
        for (User u : data.users) if (u.id == id) return u;
        return null;
    }

    User userByPhone(String phone) {
        String tel = normalizePhone(phone);
        for (User u : data.users) if (tel.equals(u.tel)) return u;
        return null;
    }

    /** A user by id, phone number or email, as the tests name them. */
    User findUser(String idPhoneOrEmail) {
        String key = idPhoneOrEmail.trim();
        for (User u : data.users) {
            if (String.valueOf(u.id).equals(key)) return u;
            if (u.email != null && u.email.equalsIgnoreCase(key)) return u;
        }
        return userByPhone(key);
    }

    User userForToken(String token) {
        if (token == null) return null;
        Long id = tokens.get(token);
        return id == null ? null : user(id);
    }

    // ---- sign-in ----

    /**
     * Phone numbers are kept as the ten digits after the leading 0 (or +98): "09121234567",
     * "+989121234567" and "9121234567" are the same number.
     */
    static String normalizePhone(String phone) {
        if (phone == null) return "";
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("0098")) digits = digits.substring(4);
        else if (digits.startsWith("98") && digits.length() == 12) digits = digits.substring(2);
        while (digits.startsWith("0")) digits = digits.substring(1);
        return digits;
    }

    /** Makes a fresh random code for the number, as the SMS would bring it. */
    String newSmsCode(String phone) {
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        smsCodes.put(normalizePhone(phone), code);
        return code;
    }

    /** Makes a fresh operator-charging code for the user's SMS purchase. */
    String newOtp(long userId) {
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        otps.put(userId, code);
        return code;
    }

    /** True when the code is the one last sent to the number; a used code is spent. */
    boolean takeSmsCode(String phone, String code) {
        String tel = normalizePhone(phone);
        String expected = smsCodes.get(tel);
        if (expected == null || code == null || !expected.equals(code.replaceAll("[^0-9]", ""))) return false;
        smsCodes.remove(tel);
        return true;
    }

    /** The user with this number, made on first sign-in (a phone sign-in also registers). */
    User userForPhoneSignIn(String phone) {
        User user = userByPhone(phone);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.tel = normalizePhone(phone);
            user.username = user.tel;
            data.users.add(user);
        }
        return user;
    }

    String newToken(User user) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user.id);
        return token;
    }

    String newAsfId(String gsfId) {
        String key = gsfId == null ? "" : gsfId;
        return asfIds.computeIfAbsent(key, k -> "ASF-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
    }

    // ---- ratings and comments ----

    /** Counts for one to five stars: the seeded counts plus one per user rate on the item. */
    long[] stars(String kind, String itemId) {
        long[] seeded = "app".equals(kind) ? app(itemId).stars : book(itemId).stars;
        long[] counts = seeded == null ? new long[5] : seeded.clone();
        for (Comment c : comments(kind, itemId)) {
            if (c.rate >= 1 && c.rate <= 5) counts[c.rate - 1]++;
        }
        return counts;
    }

    static long total(long[] counts) {
        long sum = 0;
        for (long c : counts) sum += c;
        return sum;
    }

    /** The average of the star counts, 0 when nobody rated. */
    static float rate(long[] counts) {
        long n = total(counts);
        if (n == 0) return 0f;
        long sum = 0;
        for (int i = 0; i < 5; i++) sum += (i + 1) * counts[i];
        return Math.round(sum * 10f / n) / 10f;
    }

    List<Comment> comments(String kind, String itemId) {
        return data.comments.stream()
                .filter(c -> c.kind.equals(kind) && c.itemId.equalsIgnoreCase(itemId))
                .sorted(Comparator.comparing((Comment c) -> c.date == null ? "" : c.date).reversed()
                        .thenComparing(Comparator.comparingLong((Comment c) -> c.id).reversed()))
                .collect(Collectors.toList());
    }

    Comment comment(long id) {
        for (Comment c : data.comments) if (c.id == id) return c;
        return null;
    }

    Comment commentOf(String kind, String itemId, long userId) {
        for (Comment c : comments(kind, itemId)) if (c.userId == userId) return c;
        return null;
    }

    /** A user has one comment per item: posting again replaces its text and rate. */
    Comment putComment(String kind, String itemId, User user, String text, Integer rate, int versionCode,
                       String versionName, String deviceName, boolean pending) {
        Comment c = commentOf(kind, itemId, user.id);
        if (c == null) {
            c = new Comment();
            c.id = nextCommentId++;
            c.kind = kind;
            c.itemId = itemId;
            c.userId = user.id;
            data.comments.add(c);
        }
        if (text != null) c.text = text;
        if (rate != null) c.rate = rate;
        c.versionCode = versionCode;
        c.versionName = versionName;
        c.deviceName = deviceName;
        c.pending = pending;
        c.date = now();
        return c;
    }

    // ---- purchases (written only by MarketServer's Java calls) ----

    Purchase purchase(long userId, String kind, String itemId, String sku) {
        for (Purchase p : purchases) {
            if (p.userId == userId && p.kind.equals(kind) && p.itemId.equalsIgnoreCase(itemId)
                    && (sku == null ? p.sku == null : sku.equals(p.sku)) && !p.consumed) return p;
        }
        return null;
    }

    boolean owns(User user, String kind, String itemId) {
        return user != null && purchase(user.id, kind, itemId, null) != null;
    }

    Purchase addPurchase(User user, String kind, String itemId, String sku, long amount) {
        Purchase existing = purchase(user.id, kind, itemId, sku);
        if (existing != null) return existing;
        Purchase p = new Purchase();
        p.userId = user.id;
        p.kind = kind;
        p.itemId = itemId;
        p.sku = sku;
        p.amount = amount;
        p.date = now();
        p.orderId = nextOrderId++;
        p.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        purchases.add(p);
        return p;
    }

    List<Purchase> purchasesOf(User user, String kind) {
        List<Purchase> list = new ArrayList<>();
        if (user == null) return list;
        for (Purchase p : purchases) if (p.userId == user.id && p.kind.equals(kind) && !p.consumed) list.add(p);
        return list;
    }

    // ---- lists ----

    List<App> apps(Predicate<App> filter) {
        return data.apps.stream().filter(filter).collect(Collectors.toList());
    }

    /** A search word matches titles, package ids, developer names and descriptions, case-blind. */
    boolean matches(App app, String words) {
        if (words == null || words.trim().isEmpty()) return false;
        Developer dev = developer(app.developerId);
        String hay = (app.title + " " + app.titleFa + " " + app.packageId + " "
                + (dev == null ? "" : dev.developerName) + " " + app.description + " " + app.descriptionFa).toLowerCase(Locale.ROOT);
        for (String word : words.trim().toLowerCase(Locale.ROOT).split("[\\s+]+")) {
            if (!word.isEmpty() && !hay.contains(word)) return false;
        }
        return true;
    }

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        if (pageSize <= 0) pageSize = all.size() == 0 ? 1 : all.size();
        if (page < 1) page = 1;
        int from = (page - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
