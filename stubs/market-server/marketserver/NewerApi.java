// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// The newer classes' API: the paths Network/ConstHelper names and ApiHelper calls on
// ConstHelper.URL_BASE + "/", the OneSignal-style "players" registration, and the browser-only
// pages (bank payment, incentive packages). JSON names follow the Model classes (getX() -> "x",
// or their @SerializedName where they have one).
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import marketserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Answers the newer app API from the in-memory Store. handle tries each method and path pattern in
 * turn and returns the first matching reply, or null when none matches. Most reads build JSON
 * straight from store.data, while sign-in, comments, bookmarks, profile edits, avatars, push
 * players and forms change the Store's own collections. A signed-in caller is found from the
 * request token through userForToken, so those routes need a token from auth/confirm first.
 * Confirm also ties the device-id header to the user, and checksdk later uses that tie to give a
 * priced app's link only to a device whose user owns it.
 */
final class NewerApi {

    /** The newer lists page by 10. */
    static final int PAGE = 10;

    private final Store store;
    private final MarketServer server;
    NewerApi(Store store, MarketServer server) {
        this.store = store;
        this.server = server;
    }

    Reply handle(Req r) {
        // ---- start ----
        if (r.match("GET", "api/v2/updateChecker")) {
            Store.Market m = store.data.market;
            return Reply.json(Reply.obj("versionCode", m.versionCode, "versionName", m.versionName,
                    "link", "apps/" + m.packageId + "/" + m.versionCode + ".apk"));
        }
        if (r.match("POST", "market-install")) {
            store.marketInstallReports++;
            return Reply.json(Reply.obj("success", true, "count", store.marketInstallReports));
        }
        if (r.match("POST", "players")) {
            JsonObject body = r.jsonObject();
            if (ProgramApi.str(body, "identifier") == null) return Reply.json(400, Reply.obj("success", false, "errors", Arrays.asList("identifier is missing")));
            String id = UUID.nameUUIDFromBytes(ProgramApi.str(body, "identifier").getBytes(StandardCharsets.UTF_8)).toString();
            body.addProperty("id", id);
            store.pushPlayers.removeIf(p -> id.equals(ProgramApi.str(p, "id")));
            store.pushPlayers.add(body);
            return Reply.json(Reply.obj("success", true, "id", id));
        }

        // ---- sign-in ----
        if (r.match("POST", "api/v2/auth/login")) {
            String tel = ProgramApi.str(r.jsonObject(), "tel");
            if (Store.normalizePhone(tel).length() != 10) return Reply.json(Reply.obj("success", false, "message", "شماره موبایل درست نیست"));
            store.newSmsCode(tel);
            return Reply.json(Reply.obj("success", true, "message", "کد تایید فرستاده شد"));
        }
        if (r.match("POST", "api/v2/auth/confirm")) {
            JsonObject body = r.jsonObject();
            String tel = ProgramApi.str(body, "tel");
            if (!store.takeSmsCode(tel, ProgramApi.str(body, "confirmationCode"))) {
                return Reply.json(Reply.obj("success", false, "message", "کد تایید درست نیست", "data", null));
            }
            User u = store.userForPhoneSignIn(tel);
            String token = store.newToken(u);
            if (r.header("device-id") != null) store.deviceUsers.put(r.header("device-id"), u.id);
            return Reply.json(Reply.obj("success", true, "message", "خوش آمدید",
                    "data", Reply.obj("token", token, "user", Reply.obj("id", u.id, "tel", u.tel, "firstname", u.firstname, "lastname", u.lastname))));
        }

        // ---- home, categories, search ----
        if (r.match("GET", "api/v2/home")) return Reply.json(home());
        if (r.match("GET", "api/v2/category/movies")) {
            List<JsonObject> movies = new ArrayList<>();
            for (Store.Video v : store.data.videos) movies.add(movie(v));
            return Reply.json(Reply.obj("error", 0, "message", "", "success", true, "data", movies));
        }
        if (r.match("GET", "api/v2/category")) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Category c : store.data.categories) {
                if (c.parentId == null || "books".equals(c.kind)) continue;
                list.add(Reply.obj("id", c.id, "parentId", c.parentId, "title", c.title, "titleEn", c.titleEn, "slug", c.slug,
                        "icon", "contents/categories/" + c.slug + "/96x96.png",
                        "image", server.baseUrl() + "/contents/categories/" + c.slug + "/96x96.png"));
            }
            return Reply.json(Reply.obj("success", true, "data", list));
        }
        if (r.match("GET", "api/v2/category/{cat}")) {
            List<Store.App> in = appsOf(r.var("cat"));
            if (in == null) return Reply.error(404, "no such category");
            List<JsonObject> sections = new ArrayList<>();
            for (String[] s : SECTIONS) {
                List<Store.App> sorted = sort(in, s[0]);
                if (sorted.isEmpty()) continue;
                sections.add(Reply.obj("title", s[1], "slug", s[0], "apps", summaries(Store.page(sorted, 1, PAGE))));
            }
            return Reply.json(Reply.obj("success", true, "data", sections));
        }
        if (r.match("GET", "api/v2/category/{cat}/{sub}")) {
            List<Store.App> in = appsOf(r.var("cat"));
            if (in == null) return Reply.error(404, "no such category");
            return Reply.json(Reply.obj("success", true, "data", summaries(Store.page(sort(in, r.var("sub")), r.qInt("page", 1), 30))));
        }
        if (r.match("GET", "api/v2/search")) {
            String words = r.q("query");
            List<Store.App> found = store.apps(a -> store.matches(a, words));
            found.sort(Comparator.comparingLong((Store.App a) -> -a.downloads));
            return Reply.json(Reply.obj("success", true, "data", summaries(Store.page(found, r.qInt("page", 1), PAGE))));
        }

        // ---- app details, rates, comments ----
        if (r.match("GET", "api/apps")) {
            long dev = ProgramApi.longOf(r.q("developer_id"));
            return Reply.json(Reply.obj("results", summaries(store.apps(a -> a.developerId == dev))));
        }
        if (r.match("GET", "api/apps/{pkg}")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            return Reply.json(Reply.obj("app", appDetails(app)));
        }
        if (r.match("GET", "api/v2/similar/{pkg}")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            List<JsonObject> list = new ArrayList<>();
            for (Store.App a : store.apps(a -> a != app && a.categoryId == app.categoryId)) {
                list.add(Reply.obj("title", a.titleFa, "rate", Store.rate(store.stars("app", a.packageId)),
                        "icon", server.baseUrl() + "/apps/" + a.packageId + "/icon/128x128.png", "packageId", a.packageId));
            }
            return Reply.json(Reply.obj("json", list));
        }
        if (r.match("GET", "api/v2/comment/rate/{pkg}")) {
            if (store.app(r.var("pkg")) == null) return Reply.error(404, "no such app");
            long[] s = store.stars("app", r.var("pkg"));
            return Reply.json(Reply.obj("success", true, "rate", Store.rate(s), "count", Store.total(s),
                    "oneStar", s[0], "twoStar", s[1], "threeStar", s[2], "fourStar", s[3], "fiveStar", s[4]));
        }
        if (r.match("GET", "api/v2/comment/mine/{pkg}")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            Store.Comment c = store.commentOf("app", r.var("pkg"), u.id);
            return Reply.json(Reply.obj("rate", c == null ? 0 : c.rate, "message", c == null ? null : c.text));
        }
        if (r.match("GET", "api/v2/comment/{pkg}")) {
            if (store.app(r.var("pkg")) == null) return Reply.error(404, "no such app");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Comment c : store.comments("app", r.var("pkg"))) {
                if (c.text == null || c.text.isEmpty()) continue; // a rate without words is no comment
                User a = store.user(c.userId);
                list.add(Reply.obj("id", c.id, "user_name", a == null ? null : a.firstname, "user_family", a == null ? null : a.lastname,
                        "lastUpdate", c.date, "rate", c.rate, "commentText", c.text));
            }
            return Reply.json(Reply.obj("success", true, "data", list));
        }
        if (r.match("POST", "api/v2/comment/{pkg}")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            JsonObject body = r.jsonObject();
            Integer rate = body.has("rate") && !body.get("rate").isJsonNull() ? (int) Math.round(body.get("rate").getAsDouble()) : null;
            if (rate != null && (rate < 0 || rate > 5)) return Reply.error(400, "rate must be 0 to 5");
            if (rate != null && rate == 0) rate = null;
            String text = ProgramApi.str(body, "comment");
            if (text != null && text.trim().isEmpty()) text = null;
            store.putComment("app", app.packageId, u, text, rate, ProgramApi.intOf(body, "versionCode", 0), null,
                    ProgramApi.str(body, "deviceName"), "true".equals(r.q("pending")));
            return Reply.json(Reply.obj("success", true, "message", "نظر شما ثبت شد"));
        }
        if (r.match("GET", "api/v2/user/app/check/purchase/{pkg}")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            User u = viewer(r);
            return Reply.json(Reply.obj("success", true, "data", Reply.obj("isPurchased", app.price == 0 || store.owns(u, "app", app.packageId))));
        }
        if (r.match("POST", "api/apps/checksdk")) {
            JsonObject body = r.jsonObject();
            Store.App app = store.app(ProgramApi.str(body, "packageId"));
            Store.Market m = store.data.market;
            if (app == null && m.packageId.equals(ProgramApi.str(body, "packageId"))) {
                return Reply.json(Reply.obj("success", 1, "link", "apps/" + m.packageId + "/" + m.versionCode + ".apk", "err", null));
            }
            if (app == null) return Reply.json(Reply.obj("success", 0, "link", null, "err", "not found"));
            int sdk = ProgramApi.intOf(body, "SDK", ProgramApi.intOf(body, "sdk", 0));
            if (sdk > 0 && sdk < app.minSdk) return Reply.json(Reply.obj("success", 0, "link", null, "err", "no compatible device"));
            // The SDK check names only the device: a priced app's link goes to the user signed in on it who owns the app.
            Long buyer = store.deviceUsers.get(r.header("device-id"));
            if (app.price > 0 && !store.owns(buyer == null ? null : store.user(buyer), "app", app.packageId)) {
                return Reply.json(Reply.obj("success", 0, "link", null, "err", "not purchased"));
            }
            return Reply.json(Reply.obj("success", 1, "link", "apps/" + app.packageId + "/" + app.versionCode + ".apk", "err", null));
        }

        // ---- bookmarks ----
        if (r.match("GET", "api/v2/bookmark")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (String pkg : store.appBookmarks.getOrDefault(u.id, new LinkedHashSet<>())) {
                Store.App a = store.app(pkg);
                if (a != null) list.add(Reply.obj("packageId", a.packageId, "title", a.titleFa, "titleFa", a.titleFa,
                        "versionCode", a.versionCode, "price", a.price));
            }
            return Reply.json(Reply.obj("success", true, "data", Reply.obj("bookmarkedApps", list)));
        }
        if (r.match("GET", "api/v2/bookmark/isbookmarked/{pkg}")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            boolean marked = store.appBookmarks.getOrDefault(u.id, new LinkedHashSet<>()).contains(canonical(r.var("pkg")));
            return Reply.json(Reply.obj("success", true, "data", marked, "isBookmarked", marked));
        }
        if (r.match("POST|DELETE", "api/v2/bookmark/{pkg}")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            if (store.app(r.var("pkg")) == null) return Reply.error(404, "no such app");
            LinkedHashSet<String> set = store.appBookmarks.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
            boolean changed = r.method.equals("POST") ? set.add(canonical(r.var("pkg"))) : set.remove(canonical(r.var("pkg")));
            return Reply.json(Reply.obj("success", true, "message", changed ? "ok" : "unchanged"));
        }

        // ---- the user ----
        if (r.match("GET", "api/users/UserData")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            return Reply.json(userInfo(u));
        }
        if (r.match("POST", "api/users/UserData")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            JsonObject body = r.jsonObject();
            for (String key : body.keySet()) {
                String value = ProgramApi.str(body, key);
                switch (key) {
                    case "firstname": case "first_name": u.firstname = value; break;
                    case "lastname": case "last_name": u.lastname = value; break;
                    case "email": u.email = value; break;
                    case "gender": u.gender = value; break;
                    default: store.extraProfile.computeIfAbsent(u.id, k -> new JsonObject()).add(key, body.get(key));
                }
            }
            return Reply.json(Reply.obj("success", true, "message", "ذخیره شد", "data", userInfo(u)));
        }
        if (r.match("POST", "api/users/v1/avatar")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            byte[] file = Multipart.part(r, "file");
            if (file == null || file.length == 0) return Reply.error(400, "no file part");
            store.avatars.put(u.id, file);
            return Reply.json(Reply.obj("success", true, "message", "ok", "size", file.length));
        }
        if (r.match("POST", "api/v2/contact/feedback")) {
            JsonObject body = r.jsonObject();
            for (String need : new String[]{"first_name", "last_name", "phone_number", "subject", "message"}) {
                String v = ProgramApi.str(body, need);
                if (v == null || v.trim().isEmpty()) return Reply.json(400, Reply.obj("success", false, "message", need + " is empty"));
            }
            server.keepFeedback(viewer(r), body);
            return Reply.json(Reply.obj("success", true, "message", "پیام شما رسید"));
        }
        if (r.match("GET", "api/v2/user/getCredit")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            return Reply.json(Reply.obj("success", true, "data", String.valueOf((double) u.credit)));
        }
        if (r.match("GET", "api/v2/user/apps")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "app")) {
                Store.App a = store.app(p.itemId);
                if (a == null) continue;
                JsonObject row = transaction(p);
                row.addProperty("fk_app_id", a.id);
                row.add("App", Reply.obj("title", a.title, "titleFa", a.titleFa, "packageId", a.packageId));
                list.add(row);
            }
            return Reply.json(enveloped(Store.page(list, r.qInt("page", 1), PAGE)));
        }
        if (r.match("GET", "api/v2/user/movies")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "video")) {
                Store.Video v = store.video(p.itemId);
                if (v == null) continue;
                JsonObject row = transaction(p);
                row.addProperty("fk_video_id", v.id);
                row.add("Video", Reply.obj("image", poster(v), "slug", v.slug, "name", v.name));
                list.add(row);
            }
            return Reply.json(enveloped(Store.page(list, r.qInt("page", 1), PAGE)));
        }
        if (r.match("GET", "api/v2/user/transactions/bank")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Purchase p : store.purchases) if (p.userId == u.id) list.add(transaction(p));
            return Reply.json(enveloped(sized(r, list)));
        }
        if (r.match("GET", "api/v2/user/transactions/services")) {
            if (viewer(r) == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Service s : store.data.services) list.add(Reply.obj("sid", s.sid, "title", s.title));
            return Reply.json(Reply.obj("success", true, "data", list));
        }
        if (r.match("GET", "api/v2/user/transactions/other")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            String sid = r.q("downloaderService");
            List<JsonObject> list = new ArrayList<>();
            for (Store.ServiceCharge c : store.data.serviceCharges) {
                if (c.userId != u.id || (sid != null && !sid.equals(c.sid))) continue;
                list.add(Reply.obj("sid", c.sid, "price", c.price, "credit", c.credit, "datetime", c.datetime, "expire", c.expire));
            }
            return Reply.json(Reply.obj("success", true, "data", sized(r, list)));
        }
        if (r.match("GET", "api/v2/user/tickets")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Ticket t : store.data.tickets) {
                if (t.userId == u.id) list.add(Reply.obj("title", t.title, "code", t.code, "per", t.per, "date", t.date));
            }
            return Reply.json(Reply.obj("success", true, "data", sized(r, list)));
        }
        if (r.match("POST", "api/v2/user/update")) {
            JsonElement body = r.json();
            List<JsonObject> list = new ArrayList<>();
            if (body.isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray()) {
                    if (!e.isJsonObject()) continue;
                    Store.App a = store.app(ProgramApi.str(e.getAsJsonObject(), "packageId"));
                    int installed = ProgramApi.intOf(e.getAsJsonObject(), "versionCode", Integer.MAX_VALUE);
                    if (a != null && a.versionCode > installed) {
                        list.add(Reply.obj("titleFa", a.titleFa, "title", a.title, "packageId", a.packageId, "versionCode", a.versionCode,
                                "link", "apps/" + a.packageId + "/" + a.versionCode + ".apk"));
                    }
                }
            }
            return Reply.json(Reply.obj("success", true, "data", list));
        }
        if (r.match("POST", "api/v2/dorehami")) {
            if (viewer(r) == null) return Reply.error(401, "sign in first");
            JsonObject body = r.jsonObject();
            JsonArray friends = body.has("friends") && body.get("friends").isJsonArray() ? body.getAsJsonArray("friends") : new JsonArray();
            if (friends.size() < 1 || friends.size() > 6) return Reply.error(400, "one to six friends");
            if (ProgramApi.str(body, "name") == null) return Reply.error(400, "name is empty");
            store.dorehamiForms.add(body);
            return Reply.json(Reply.obj("success", true));
        }

        // ---- pages: news, FAQ, about, incentive packages, lottery ----
        if (r.match("GET", "api/v2/news/list")) {
            List<Store.News> sorted = store.data.news.stream().sorted(Comparator.comparing((Store.News n) -> n.createdAt).reversed()).collect(Collectors.toList());
            List<JsonObject> list = new ArrayList<>();
            for (Store.News n : Store.page(sorted, r.qInt("page", 1), PAGE)) {
                list.add(Reply.obj("title", n.title, "content", n.content, "image", n.image, "createdAt", n.createdAt, "slug", n.slug));
            }
            return Reply.json(Reply.arr(list));
        }
        if (r.match("GET", "api/v2/news/single/{slug}")) {
            for (Store.News n : store.data.news) {
                if (n.slug.equals(r.var("slug"))) return Reply.json(Reply.obj("title", n.title, "image", n.image, "content", n.content, "createdAt", n.createdAt));
            }
            return Reply.error(404, "no such news");
        }
        if (r.match("GET", "api/v2/faq/list")) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.FaqGroup g : store.data.faq) list.add(Reply.obj("name", g.name, "faqs", g.faqs));
            return Reply.json(Reply.arr(list));
        }
        if (r.match("GET", "api/v2/home/about")) return Reply.json(Reply.obj("content", withBase(store.data.pages.aboutFa)));
        if (r.match("GET", "api/v2/home/package")) return Reply.json(Reply.obj("content", withBase(store.data.pages.incentivePackages)));
        if (r.match("GET", "api/v2/home/package/guide")) return Reply.json(Reply.obj("content", withBase(store.data.pages.incentiveGuide)));
        if (r.match("GET", "api/v2/home/winners")) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.LotteryCourse c : store.data.lotteryCourses) {
                list.add(Reply.obj("id", c.id, "title", c.title, "image", server.baseUrl() + "/contents/lottery/" + c.image));
            }
            return Reply.json(Reply.arr(list));
        }
        if (r.match("GET", "api/v2/home/winners/{id}")) {
            for (Store.LotteryCourse c : store.data.lotteryCourses) {
                if (String.valueOf(c.id).equals(r.var("id"))) return Reply.json(Reply.obj("title", c.title, "links", c.links));
            }
            return Reply.error(404, "no such course");
        }

        // ---- videos ----
        if (r.match("GET", "api/v2/movies/{slug}")) {
            Store.Video v = store.video(r.var("slug"));
            if (v == null) return Reply.error(404, "no such video");
            return Reply.json(Reply.obj("id", String.valueOf(v.id), "slug", v.slug, "name", v.name, "image", poster(v),
                    "price", v.price, "genres", v.genres, "description", v.description, "crew", v.crew));
        }
        if (r.match("GET", "api/billing/movie_purchased/{id}")) {
            Store.Video v = store.video(r.var("id"));
            if (v == null) return Reply.error(404, "no such video");
            boolean owned = v.price == 0 || store.owns(viewer(r), "video", String.valueOf(v.id));
            return Reply.json(Reply.obj("data", owned, "hls", owned ? server.baseUrl() + "/videos/" + v.slug + "/master.m3u8" : null));
        }

        // ---- payments: refused; purchases come only from MarketServer.markPurchased ----
        if (r.match("POST", "api/v2/purchase/credit/{pkg}") || r.match("POST", "api/billing/movie_purchase/credit/{id}")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            long price = r.var("pkg") != null ? (store.app(r.var("pkg")) == null ? -1 : store.app(r.var("pkg")).price)
                    : (store.video(r.var("id")) == null ? -1 : store.video(r.var("id")).price);
            if (price < 0) return Reply.error(404, "no such item");
            if (u.credit < price) return Reply.json(402, Reply.obj("success", false, "message", "اعتبار کافی نیست"));
            // Even with enough credit the reply is still 402 and u.credit is left as it was, so
            // the credit check only decides which message is sent.
            return Reply.json(402, Reply.obj("success", false, "message", "the stand-in server takes no payment"));
        }
        if (r.match("GET", "api/v2/purchase/bank/{rest...}") || r.match("GET", "api/v2/purchase/movie/bank/{rest...}")) {
            // A fixed page takes the place of the bank gateway. Whatever follows in the path,
            // nothing is paid or recorded.
            return Reply.html(ProgramApi.page("درگاه بانک", "پرداخت در سرور جانشین انجام نمی‌شود."));
        }
        if (r.match("GET", "api/v2/home/package/buy/{phone}")) {
            return Reply.html(ProgramApi.page("بسته‌های تشویقی", "خرید بسته در سرور جانشین انجام نمی‌شود."));
        }
        return null;
    }

    private User viewer(Req r) {
        return store.userForToken(r.token());
    }

    /** Page texts may name the server as {BASE}, for their images. */
    private String withBase(String html) {
        return html == null ? null : html.replace("{BASE}", server.baseUrl());
    }

    private String canonical(String pkg) {
        Store.App a = store.app(pkg);
        return a == null ? pkg : a.packageId;
    }

    /** The sections of a category page: slug and title. */
    private static final String[][] SECTIONS = {
            {"new", "جدیدترین‌ها"}, {"popular", "پرطرفدارترین‌ها"}, {"top", "برترین‌ها"}, {"editor", "پیشنهاد سردبیر"},
    };

    /** The apps of a category slug ("apps", "games", a subcategory), or all of them for "home-page"; null when unknown. */
    private List<Store.App> appsOf(String slug) {
        if ("home-page".equals(slug)) return store.apps(a -> true);
        Store.Category c = store.categoryBySlug(slug);
        if (c == null || "books".equals(c.kind)) return null;
        return store.apps(a -> a.categoryId == c.id || (store.category(a.categoryId) != null && Long.valueOf(c.id).equals(store.category(a.categoryId).parentId)));
    }

    /** A section's order: "new", "popular", "top", "editor", "best-sellers", "games", "apps"; any other slug keeps the store's order. */
    private List<Store.App> sort(List<Store.App> in, String section) {
        List<Store.App> list = new ArrayList<>(in);
        switch (section) {
            case "new": list.sort(Comparator.comparing((Store.App a) -> a.publishDate).reversed()); break;
            case "popular": list.sort(Comparator.comparingLong((Store.App a) -> -a.downloads)); break;
            case "top": list.sort(Comparator.comparingDouble((Store.App a) -> -Store.rate(store.stars("app", a.packageId)))); break;
            case "editor": list.removeIf(a -> !a.tags.contains("editor")); break;
            case "best-sellers": list.removeIf(a -> a.price == 0); list.sort(Comparator.comparingLong((Store.App a) -> -a.downloads)); break;
            case "games": list.removeIf(a -> !"game".equals(a.kind)); break;
            case "apps": list.removeIf(a -> !"app".equals(a.kind)); break;
            default: break;
        }
        return list;
    }

    private JsonArray summaries(List<Store.App> apps) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.App a : apps) list.add(summary(a));
        return Reply.arr(list);
    }

    /** An app in a newer list: {titleFa, title, rate, price, packageId, versionCode}. */
    private JsonObject summary(Store.App a) {
        return Reply.obj("titleFa", a.titleFa, "title", a.title, "rate", Store.rate(store.stars("app", a.packageId)),
                "price", a.price, "packageId", a.packageId, "versionCode", a.versionCode);
    }

    private JsonObject appDetails(Store.App a) {
        long[] s = store.stars("app", a.packageId);
        Store.Category c = store.category(a.categoryId);
        Store.Developer d = store.developer(a.developerId);
        Store.Features latest = a.history.isEmpty() ? null : a.history.get(0);
        return Reply.obj("id", a.id, "packageId", a.packageId, "title", a.title, "titleFa", a.titleFa,
                "description", a.description, "descriptionFa", a.descriptionFa,
                "versionCode", a.versionCode, "version", a.versionName, "price", a.price, "type", a.price == 0 ? "free" : "nonefree",
                "rate", Store.rate(s), "oneStar", s[0], "twoStar", s[1], "threeStar", s[2], "fourStar", s[3], "fiveStar", s[4],
                "hasInapp", a.hasInapp, "size", a.size, "publishDate", a.publishDate,
                "downloadsLocal", a.downloads + a.downloadCompletes, "downloadsCount", a.downloads + a.downloadCompletes,
                "minimum_age", a.minimumAge, "shamad", a.shamad,
                "lastChanges", latest == null ? null : Reply.GSON.toJson(latest.features),
                "permissions", a.permissions.stream().map(p -> p.substring(p.lastIndexOf('.') + 1)).collect(Collectors.joining(",")),
                "screenshotObject", "{\"mobile\":" + a.screenshots + "}",
                "owner", d == null ? null : Reply.obj("id", d.id, "developerName", d.developerName),
                "category", c == null ? null : Reply.obj("id", c.id, "title", c.title, "titleEn", c.titleEn, "slug", c.slug));
    }

    private JsonObject userInfo(User u) {
        // the newer screens put the leading 0 back ("0" + tel), so tel is the ten digits
        return Reply.obj("id", u.id, "firstname", u.firstname, "lastname", u.lastname, "tel", u.tel == null ? null : Store.normalizePhone(u.tel), "email", u.email, "gender", u.gender);
    }

    private String poster(Store.Video v) {
        return server.baseUrl() + "/videos/" + v.slug + "/poster.jpg";
    }

    private JsonObject movie(Store.Video v) {
        return Reply.obj("id", v.id, "image", poster(v), "name", v.name, "price", v.price, "slug", v.slug);
    }

    /** A purchase as the user-panel models' Datum has it. */
    private static JsonObject transaction(Store.Purchase p) {
        String purpose = "app".equals(p.kind) ? "PURCHASE_APP" : "video".equals(p.kind) ? "PURCHASE_VIDEO"
                : "book".equals(p.kind) ? "PURCHASE_BOOK" : "PURCHASE_INAPP";
        return Reply.obj("id", p.orderId, "saleOrderId", p.orderId, "fk_user_id", p.userId, "payload", null, "amount", p.amount,
                "paymentMethod", "EXPIRY_CREDIT", "status", "COMPLETED", "refId", null, "governmentTax", 0, "municipalityTax", 0,
                "purpose", purpose, "date", p.date);
    }

    private static JsonObject enveloped(List<JsonObject> data) {
        return Reply.obj("error", 0, "message", "", "success", true, "data", data);
    }

    /** "?size=N" gives the first N rows (the app asks size=10000 for counts), else page "?page=n" by 10. */
    private static List<JsonObject> sized(Req r, List<JsonObject> all) {
        if (r.q("size") != null) return Store.page(all, 1, Math.max(1, r.qInt("size", PAGE)));
        return Store.page(all, r.qInt("page", 1), PAGE);
    }

    /** GetHome, computed from the store: sliders, list containers, a banner row, the videos. */
    private JsonObject home() {
        List<JsonObject> sliders = new ArrayList<>();
        List<JsonObject> banners = new ArrayList<>();
        for (Store.Banner b : store.data.banners) {
            if ("top".equals(b.place)) {
                String target = b.packageId != null ? "https://appstore.example/apps/" + b.packageId
                        : b.videoSlug != null ? "https://appstore.example/movies/" + b.videoSlug : b.link;
                sliders.add(Reply.obj("image", b.id + ".png", "targetLink", target, "title", b.title));
            } else if ("banner".equals(b.place)) {
                banners.add(Reply.obj("image", b.id + ".png", "title", b.title,
                        "onApp_link", b.onAppLink == null || b.onAppLink.isEmpty() ? null : b.onAppLink,
                        "target_link", b.listSlug == null ? null : "https://appstore.example/list/" + b.listSlug));
            }
        }
        List<JsonObject> bottom = new ArrayList<>();
        String[][] containers = {{"new", "تازه‌ها"}, {"popular", "پرطرفدارها"}, {"games", "بازی‌ها"}, {"best-sellers", "پرفروش‌ها"}};
        for (int i = 0; i < containers.length; i++) {
            List<Store.App> apps = sort(store.apps(a -> true), containers[i][0]);
            if (apps.isEmpty()) continue;
            List<JsonObject> items = new ArrayList<>();
            for (Store.App a : Store.page(apps, 1, PAGE)) items.add(Reply.obj("app", summary(a)));
            bottom.add(Reply.obj("type", "containers", "data", Reply.obj("title", containers[i][1], "slug", containers[i][0], "sorted_items", items)));
            if (i == 1 && !banners.isEmpty()) bottom.add(Reply.obj("type", "multi_sliders", "data", Reply.obj("sliders", banners)));
        }
        List<JsonObject> movies = new ArrayList<>();
        for (Store.Video v : store.data.videos) movies.add(movie(v));
        return Reply.obj("imageHost", server.baseUrl() + "/", "top", Arrays.asList(Reply.obj("sliders", sliders)),
                "bottom", bottom, "movies", movies);
    }
}
