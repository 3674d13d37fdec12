// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// The program's REST API: the paths its RestCommand classes build on Config.REST_BASE_URL
// (HOST + "/api"), the storage counters on Config.storageUrl + "/api/apps/...", and the home
// page HomeFragment fetches itself. JSON names follow the program's DTO getters (getX() -> "x");
// where a getter could stand for either of two names both are written, since Gson skips names a
// class does not have.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import marketserver.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ProgramApi {

    private final Store store;
    private final MarketServer server;

    ProgramApi(Store store, MarketServer server) {
        this.store = store;
        this.server = server;
    }

    /** Answers a request under /api, or null when no route of the program matches. */
    Reply handle(Req r) {
        // ---- start-up ----
        if (r.match("POST", "api/asf/generate")) {
            JsonObject body = r.jsonObject();
            String id = store.newAsfId(body.has("gsfId") ? body.get("gsfId").getAsString() : null);
            return Reply.json(Reply.obj("ASFID", id, "asfid", id));
        }
        if (r.match("GET", "api/common/updateNotificationDelay")) {
            return Reply.json(Reply.obj("delay", store.data.market.updateNotificationDelayHours));
        }
        if (r.match("GET", "api/billing/gateways/status")) {
            Store.Gateways g = store.data.gateways;
            return Reply.json(Reply.obj("gateways", Reply.obj("bankSaman", g.bankSaman, "bankMellat", g.bankMellat,
                    "charging", g.charging, "credit", g.credit)));
        }
        if (r.match("GET", "api/market/update")) {
            Store.Market m = store.data.market;
            return Reply.json(Reply.obj("packageId", m.packageId, "versionCode", m.versionCode, "version", m.versionName, "size", m.size));
        }

        // ---- home, lists, search, categories ----
        if (r.match("GET", "api/common/home")) return Reply.json(home(viewer(r)));
        if (r.match("GET", "api/apps/categories")) return Reply.json(categories(false));
        if (r.match("GET", "api/books/categories")) return Reply.json(categories(true));
        if (r.match("GET", "api/apps") && r.q("developer_id") == null) {
            int page = r.qInt("page", 1), pageSize = r.qInt("pageSize", 30);
            if (r.q("q") != null) {
                String words = r.q("q");
                List<Store.App> found = store.apps(a -> store.matches(a, words));
                found.sort(Comparator.comparingLong((Store.App a) -> -a.downloads));
                return Reply.json(apps(Store.page(found, page, pageSize)));
            }
            if (r.q("developerId") != null) return Reply.json(developerApps(r, page, pageSize));
            return Reply.json(apps(Store.page(listApps(r.q("filter"), r.q("appType"), r.q("category")), page, pageSize)));
        }
        if (r.match("GET", "api/books")) {
            int page = r.qInt("page", 1), pageSize = r.qInt("pageSize", 30);
            return Reply.json(books(Store.page(listBooks(r.q("filter"), r.q("appType"), r.q("category")), page, pageSize)));
        }

        // ---- app details ----
        if (r.match("GET", "api/apps/{pkg}/new")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            return Reply.json(appDetails(app, viewer(r)));
        }
        if (r.match("GET", "api/moreFeatures/{pkg}")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Features f : app.history) list.add(Reply.obj("versionName", f.versionName, "features", Reply.GSON.toJson(f.features)));
            return Reply.json(Reply.obj("featuresList", list));
        }
        if (r.match("GET", "api/apps/{pkg}/related")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            List<Store.App> related = related(app);
            return Reply.json(Reply.obj("apps", apps(Store.page(related, r.qInt("page", 1), r.qInt("pageSize", 30))),
                    "appTitle", app.titleFa, "packageId", app.packageId, "developer", owner(app.developerId)));
        }

        // ---- comments of apps and books ----
        if (r.match("GET", "api/apps/{id}/comments") || r.match("GET", "api/books/{id}/comments")) {
            String kind = r.segments[1].equals("apps") ? "app" : "book";
            if (!exists(kind, r.var("id"))) return Reply.error(404, "no such item");
            User viewer = viewer(r);
            List<JsonObject> list = new ArrayList<>();
            for (Store.Comment c : Store.page(store.comments(kind, r.var("id")), r.qInt("page", 1), r.qInt("pageSize", 30))) {
                list.add(commentDto(c, viewer));
            }
            return Reply.json(Reply.arr(list));
        }
        if (r.match("GET", "api/apps/{id}/comments/mine") || r.match("GET", "api/books/{id}/comments/mine")) {
            String kind = r.segments[1].equals("apps") ? "app" : "book";
            User viewer = viewer(r);
            if (viewer == null) return Reply.error(401, "sign in first");
            Store.Comment c = store.commentOf(kind, r.var("id"), viewer.id);
            return Reply.json(c == null ? new JsonObject() : commentDto(c, viewer));
        }
        if (r.match("POST", "api/apps/{id}/comments") || r.match("POST", "api/books/{id}/comments")) {
            String kind = r.segments[1].equals("apps") ? "app" : "book";
            if (!exists(kind, r.var("id"))) return Reply.error(404, "no such item");
            User viewer = viewer(r);
            if (viewer == null) return Reply.error(401, "sign in first");
            JsonObject body = r.jsonObject();
            String text = str(body, "comment");
            Integer rate = body.has("rate") && !body.get("rate").isJsonNull() ? (int) Math.round(body.get("rate").getAsDouble()) : null;
            if (rate != null && (rate < 1 || rate > 5)) return Reply.error(400, "rate must be 1 to 5");
            Store.Comment c = store.putComment(kind, r.var("id"), viewer, text, rate, intOf(body, "versionCode", 0),
                    str(body, "versionName"), str(body, "deviceName"), false);
            return Reply.json(commentDto(c, viewer));
        }
        if (r.match("POST", "api/apps/{id}/comments/{cid}/like") || r.match("POST", "api/books/{id}/comments/{cid}/like")
                || r.match("POST", "api/apps/{id}/comments/{cid}/unlike") || r.match("POST", "api/books/{id}/comments/{cid}/unlike")) {
            User viewer = viewer(r);
            if (viewer == null) return Reply.error(401, "sign in first");
            Store.Comment c = store.comment(longOf(r.var("cid")));
            if (c == null || !c.itemId.equalsIgnoreCase(r.var("id"))) return Reply.error(404, "no such comment");
            boolean like = r.segments[r.segments.length - 1].equals("like");
            boolean changed = like ? c.likes.add(viewer.id) : c.likes.remove(viewer.id);
            // The words CommentListAdapter matches; it reads "already liked." after an unlike as "not liked yet".
            return Reply.json(Reply.obj("data", changed ? (like ? "liked successfully." : "removed successfully.") : "already liked.",
                    "likeCount", c.likes.size()));
        }

        // ---- audio books ----
        if (r.match("GET", "api/books/{id}")) {
            Store.Book book = store.book(r.var("id"));
            if (book == null) return Reply.error(404, "no such book");
            User viewer = viewer(r);
            boolean purchased = book.price == 0 || store.owns(viewer, "book", book.id);
            List<JsonObject> last = new ArrayList<>();
            for (Store.Comment c : Store.page(store.comments("book", book.id), 1, 3)) last.add(comment(c, viewer));
            return Reply.json(Reply.obj("book", audio(book), "purchased", purchased, "isPurchased", purchased, "lastComments", last,
                    "otherAudiosByDeveloper", books(store.data.books.stream().filter(b -> b.developerId == book.developerId && b != book).collect(Collectors.toList()))));
        }

        // ---- bookmarks (per user; the path names the user, the token must be that user) ----
        if (r.match("GET", "api/users/{uid}/bookmarks/book")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            List<Store.Book> list = new ArrayList<>();
            for (String id : store.bookBookmarks.getOrDefault(u.id, new LinkedHashSet<>())) if (store.book(id) != null) list.add(store.book(id));
            return Reply.json(Reply.obj("bookmarkedAudios", books(list)));
        }
        if (r.match("POST", "api/users/{uid}/bookmarks/book")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            for (String id : idsIn(r.json())) if (store.book(id) != null) store.bookBookmarks.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(id);
            return Reply.json(Reply.obj("data", "ok"));
        }
        if (r.match("POST|DELETE", "api/users/{uid}/bookmarks/book/{id}")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            if (store.book(r.var("id")) == null) return Reply.error(404, "no such book");
            LinkedHashSet<String> set = store.bookBookmarks.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
            boolean changed = r.method.equals("POST") ? set.add(store.book(r.var("id")).id) : set.remove(store.book(r.var("id")).id);
            return Reply.json(Reply.obj("data", changed ? "ok" : "unchanged"));
        }
        if (r.match("GET", "api/users/{uid}/bookmarks")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            List<Store.App> list = new ArrayList<>();
            for (String pkg : store.appBookmarks.getOrDefault(u.id, new LinkedHashSet<>())) if (store.app(pkg) != null) list.add(store.app(pkg));
            return Reply.json(Reply.obj("bookmarkedApps", apps(list)));
        }
        if (r.match("POST", "api/users/{uid}/bookmarks")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            for (String pkg : idsIn(r.json())) if (store.app(pkg) != null) store.appBookmarks.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(store.app(pkg).packageId);
            return Reply.json(Reply.obj("data", "ok"));
        }
        if (r.match("POST|DELETE", "api/users/{uid}/bookmarks/{pkg}")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your bookmarks");
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            LinkedHashSet<String> set = store.appBookmarks.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
            boolean changed = r.method.equals("POST") ? set.add(app.packageId) : set.remove(app.packageId);
            return Reply.json(Reply.obj("data", changed ? "ok" : "unchanged"));
        }

        // ---- sign-in ----
        if (r.match("POST", "api/auth/login")) {
            JsonObject body = r.jsonObject();
            String email = str(body, "email"), password = str(body, "password");
            User u = email == null ? null : store.findUser(email);
            if (u == null || u.password == null || !u.password.equals(password)) return Reply.error(401, "wrong email or password");
            String token = store.newToken(u);
            return Reply.json(Reply.obj("token", token, "email", u.email, "user", user(u, token), "data", Reply.obj("token", token)));
        }
        if (r.match("POST", "api/auth/logout")) {
            String token = r.token();
            if (token != null) store.tokens.remove(token);
            return Reply.json(Reply.obj("data", "ok"));
        }
        if (r.match("POST", "api/auth/send_tel") || r.match("POST", "api/auth/add_tel")
                || r.match("POST", "api/auth/activate_sms_charging") || r.match("GET", "api/auth/resend_activation_code")) {
            String tel = r.q("tel") != null ? r.q("tel") : str(r.jsonObject(), "tel");
            if (tel == null && viewer(r) != null) tel = viewer(r).tel;
            if (Store.normalizePhone(tel).length() != 10) return Reply.json(verification(false, "phone number must have 10 digits", null));
            if (r.path.endsWith("add_tel")) {
                User owner = store.userByPhone(tel), me = viewer(r);
                if (me == null) return Reply.error(401, "sign in first");
                if (owner != null && owner.id != me.id) return Reply.json(verification(false, "this number belongs to another account", null));
            }
            store.newSmsCode(tel);
            User known = store.userByPhone(tel);
            JsonObject data = Reply.obj("id", known != null ? known.id : (r.path.endsWith("add_tel") ? viewer(r).id : 0));
            return Reply.json(verification(true, "code sent", data));
        }
        if (r.match("POST", "api/auth/confirm_tel") || r.match("POST", "api/auth/confirm_sms_charging")) {
            JsonObject body = r.jsonObject();
            String tel = str(body, "tel");
            String code = str(body, "confirmation_code") != null ? str(body, "confirmation_code") : str(body, "code");
            if (tel == null && viewer(r) != null) tel = viewer(r).tel;
            if (!store.takeSmsCode(tel, code)) return Reply.json(verification(false, "wrong code", null));
            User me = viewer(r);
            User u;
            if (me != null && store.userByPhone(tel) == null) {
                me.tel = Store.normalizePhone(tel); // add_tel: the signed-in user takes the number
                u = me;
            } else {
                u = store.userForPhoneSignIn(tel);
            }
            if (r.path.endsWith("confirm_sms_charging")) u.smsChargeActivated = true;
            String token = store.newToken(u);
            return Reply.json(verification(true, "confirmed", Reply.obj("id", u.id, "token", token, "user", user(u, token))));
        }
        if (r.match("GET", "api/users/current")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            return Reply.json(Reply.obj("token", r.token(), "email", u.email, "user", user(u, r.token()), "data", Reply.obj("token", r.token())));
        }
        if (r.match("POST", "api/userinfo")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            return Reply.json(user(u, r.token()));
        }
        if (r.match("POST", "api/users/change_password")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            JsonObject body = r.jsonObject();
            String old = str(body, "oldPassword") != null ? str(body, "oldPassword") : str(body, "currentPassword");
            String fresh = str(body, "newPassword") != null ? str(body, "newPassword") : str(body, "password");
            if (u.password != null && !u.password.equals(old)) return Reply.error(400, "wrong password");
            if (fresh == null || fresh.isEmpty()) return Reply.error(400, "new password is empty");
            u.password = fresh;
            return Reply.json(Reply.obj("data", "ok"));
        }
        if (r.match("POST", "api/users/{uid}") && r.var("uid").matches("\\d+")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your profile");
            JsonObject body = r.jsonObject();
            if (str(body, "firstname") != null) u.firstname = str(body, "firstname");
            if (str(body, "lastname") != null) u.lastname = str(body, "lastname");
            if (str(body, "gender") != null) u.gender = str(body, "gender");
            if (str(body, "email") != null) u.email = str(body, "email");
            return Reply.json(verification(true, "saved", Reply.obj("id", u.id, "user", user(u, r.token()), "token", r.token())));
        }

        // ---- purchases, payments, transactions ----
        if (r.match("GET", "api/billing/purchases")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<Store.App> apps = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "app")) if (store.app(p.itemId) != null) apps.add(store.app(p.itemId));
            List<Store.Book> books = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "book")) if (store.book(p.itemId) != null) books.add(store.book(p.itemId));
            String month = Store.today().substring(0, 7), year = Store.today().substring(0, 4);
            return Reply.json(Reply.obj("purchasedApps", apps(apps), "purchasedBooks", books(books),
                    "monthlyScore", score(u, month), "seasonalScore", score(u, season()), "yearlyScore", score(u, year)));
        }
        if (r.match("GET", "api/billing/purchased/book/{id}")) {
            Store.Book book = store.book(r.var("id"));
            if (book == null) return Reply.error(404, "no such book");
            return Reply.json(Reply.obj("data", book.price == 0 || store.owns(viewer(r), "book", book.id)));
        }
        if (r.match("GET", "api/billing/purchased/{pkg}")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(404, "no such app");
            return Reply.json(Reply.obj("data", app.price == 0 || store.owns(viewer(r), "app", app.packageId)));
        }
        if (r.match("GET", "api/billing/apps/{pkg}/purchased/sku/{sku}") && r.fromRestLayer()) {
            User u = viewer(r);
            return Reply.json(Reply.obj("data", u != null && store.purchase(u.id, "sku", r.var("pkg"), r.var("sku")) != null));
        }
        if (r.match("POST", "api/billing/purchase/credit/{id}") || r.match("POST", "api/billing/purchase/credit/book/{id}")
                || r.match("POST", "api/billing/apps/{id}/purchase/credit/sku/{sku}")) {
            return creditPurchase(r);
        }
        if (r.match("POST", "api/billing/purchase/{id}") || r.match("POST", "api/billing/purchase/book/{id}")
                || r.match("POST", "api/billing/apps/{id}/purchase/sku/{sku}")) {
            return gatewayPurchase(r);
        }
        if (r.match("POST", "api/billing/charging/acceptOtp") || r.match("POST", "api/billing/charging/book/acceptOtp")
                || r.match("POST", "api/billing/charging/sku/acceptOtp")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            String pin = str(r.jsonObject(), "transactionPIN");
            String expected = store.otps.remove(u.id);
            if (expected == null || !expected.equals(pin)) return Reply.json(Reply.obj("success", false, "message", "wrong code"));
            return Reply.json(Reply.obj("success", false, "message", "the stand-in server takes no operator charge"));
        }
        if (r.match("POST", "api/billing/payment/charge")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            JsonObject body = r.jsonObject();
            long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
            if (amount <= 0) return Reply.error(400, "amount must be above zero");
            return Reply.json(Reply.obj("data", gatewayPage(str(body, "gateway"), amount)));
        }
        if (r.match("GET", "api/billing/transactions")) {
            User u = viewer(r);
            if (u == null) return Reply.error(401, "sign in first");
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Purchase p : store.purchases) {
                if (p.userId != u.id) continue;
                rows.add(Reply.obj("amount", String.valueOf(p.amount), "date", p.date, "purpose", purpose(p),
                        "saleOrderId", String.valueOf(p.orderId), "status", "SETTLED"));
            }
            return Reply.json(Reply.obj("results", rows, "metadata", Reply.obj("resultset", Reply.obj("count", rows.size()))));
        }
        if (r.match("GET", "api/billing/expiryCharge/{uid}")) {
            User u = pathUser(r);
            if (u == null) return Reply.error(403, "not your account");
            return Reply.json(Reply.obj("user", Reply.obj("expiryCharge", u.expiryCharge, "expiryChargeCreateDate", Store.today())));
        }
        if (r.match("GET|POST", "api/billing/payment/callback/saman")) {
            return Reply.html(page("درگاه بانک", "پرداخت در سرور جانشین انجام نمی‌شود."));
        }

        // ---- updates, counters, pages, feedback ----
        if (r.match("POST", "api/apps/multiUpdates")) {
            JsonElement body = r.json();
            JsonArray installed = body.isJsonObject() && body.getAsJsonObject().has("apps") ? body.getAsJsonObject().getAsJsonArray("apps")
                    : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
            List<Store.App> updates = new ArrayList<>();
            for (JsonElement e : installed) {
                if (!e.isJsonObject()) continue;
                Store.App app = store.app(str(e.getAsJsonObject(), "packageId"));
                if (app != null && app.versionCode > intOf(e.getAsJsonObject(), "versionCode", Integer.MAX_VALUE)) updates.add(app);
            }
            return Reply.json(apps(updates));
        }
        if (r.match("POST", "api/apps/{pkg}/download_complete") || r.match("POST", "api/apps/{pkg}/installed")) {
            Store.App app = store.app(r.var("pkg"));
            Store.Book book = app == null ? store.book(r.var("pkg")) : null;
            boolean known = app != null || book != null || store.data.market.packageId.equalsIgnoreCase(r.var("pkg"));
            if (!known) return Reply.error(404, "no such app");
            boolean installed = r.path.endsWith("installed");
            if (app != null && installed) app.installs++;
            if (app != null && !installed) app.downloadCompletes++;
            if (book != null && !installed) book.downloadCompletes++;
            // The newer classes send the size as a bare JSON string and read a bare boolean.
            if (r.json().isJsonPrimitive()) return Reply.json(new com.google.gson.JsonPrimitive(true));
            return Reply.json(Reply.obj("data", true));
        }
        if (r.match("GET", "api/common/aboutus")) {
            Store.Pages p = store.data.pages;
            return Reply.json(Reply.obj("value", "EN".equalsIgnoreCase(r.q("ln")) ? p.aboutEn : p.aboutFa));
        }
        if (r.match("GET", "api/common/competition")) {
            Store.Pages p = store.data.pages;
            return Reply.json(Reply.obj("value", "EN".equalsIgnoreCase(r.q("ln")) ? p.competitionEn : p.competitionFa));
        }
        if (r.match("POST", "api/common/contactus")) {
            JsonObject body = r.jsonObject();
            String text = str(body, "feedbackText");
            if (text == null || text.trim().isEmpty()) return Reply.error(400, "feedback text is empty");
            server.keepFeedback(viewer(r), body);
            return Reply.json(Reply.obj("data", true));
        }
        return null;
    }

    // ---- requests ----

    private User viewer(Req r) {
        return store.userForToken(r.token());
    }

    /** The user named in the path (api/users/<id>/...), when the token is that user's. */
    private User pathUser(Req r) {
        User me = viewer(r);
        String uid = r.var("uid");
        if (me == null || uid == null || !uid.equals(String.valueOf(me.id))) return null;
        return me;
    }

    private boolean exists(String kind, String id) {
        return "app".equals(kind) ? store.app(id) != null : store.book(id) != null;
    }

    /** The ids in a bookmark sync body: any strings or packageId/id fields found in its arrays. */
    private static List<String> idsIn(JsonElement body) {
        List<String> ids = new ArrayList<>();
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonPrimitive()) ids.add(e.getAsString());
                else if (e.isJsonObject()) {
                    String id = str(e.getAsJsonObject(), "packageId");
                    if (id == null) id = str(e.getAsJsonObject(), "id");
                    if (id != null) ids.add(id);
                }
            }
        } else if (body.isJsonObject()) {
            for (String key : body.getAsJsonObject().keySet()) ids.addAll(idsIn(body.getAsJsonObject().get(key)));
        }
        return ids;
    }

    static String str(JsonObject o, String name) {
        if (o == null || !o.has(name) || o.get(name).isJsonNull()) return null;
        JsonElement e = o.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String name, int fallback) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? (int) o.get(name).getAsDouble() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long longOf(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- payments: the stand-in takes none; purchases come only from MarketServer.markPurchased ----

    /** CreditPurchaseInfo: data 1 = not enough credit, 2 = no such user, 3 = the stand-in takes no payment. */
    private Reply creditPurchase(Req r) {
        User u = viewer(r);
        if (u == null) return Reply.json(Reply.obj("data", 2));
        long price = priceOf(r);
        if (price < 0) return Reply.error(404, "no such item");
        if (price == 0) return Reply.json(Reply.obj("data", 0));
        if (u.credit < price) return Reply.json(Reply.obj("data", 1));
        return Reply.json(Reply.obj("data", 3, "message", "the stand-in server takes no payment"));
    }

    /** Bank gateways get a reference to a stand-in bank page; "sms" sends an OTP the test reads with otpFor(user). */
    private Reply gatewayPurchase(Req r) {
        User u = viewer(r);
        if (u == null) return Reply.error(401, "sign in first");
        long price = priceOf(r);
        if (price < 0) return Reply.error(404, "no such item");
        String gateway = str(r.jsonObject(), "gateway");
        if ("sms".equalsIgnoreCase(gateway)) {
            if (store.data.gateways.charging == 0) return Reply.json(Reply.obj("success", false, "message", "operator charging is off"));
            store.newOtp(u.id);
            return Reply.json(Reply.obj("success", true, "message", "code sent"));
        }
        return Reply.json(Reply.obj("data", gatewayPage(gateway, price)));
    }

    private JsonObject gatewayPage(String gateway, long amount) {
        String refId = "REF" + System.nanoTime();
        return Reply.obj("refId", refId, "redirectUrl", server.baseUrl() + "/billing/gateway/" + refId
                + "?gateway=" + (gateway == null ? "" : gateway) + "&amount=" + amount);
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** The price of the item a purchase path names, or -1 when there is none. */
    private long priceOf(Req r) {
        String id = r.var("id");
        if (r.path.contains("/book/")) return store.book(id) == null ? -1 : store.book(id).price;
        if (r.var("sku") != null) {
            Store.App app = store.app(id);
            if (app == null) return -1;
            for (Store.Sku s : app.skus) if (s.sku.equals(r.var("sku"))) return s.price;
            return -1;
        }
        return store.app(id) == null ? -1 : store.app(id).price;
    }

    private static String purpose(Store.Purchase p) {
        switch (p.kind) {
            case "book": return "PURCHASE_BOOK";
            case "video": return "PURCHASE_VIDEO";
            case "sku": return "PURCHASE_INAPP";
            default: return "PURCHASE_APP";
        }
    }

    /** A score for the competition tab: the user's comments and purchases in the period. */
    private float score(User u, String period) {
        int n = 0;
        for (Store.Comment c : store.data.comments) if (c.userId == u.id && c.date != null && inPeriod(c.date, period)) n++;
        for (Store.Purchase p : store.purchases) if (p.userId == u.id && inPeriod(p.date, period)) n += 2;
        return n;
    }

    private static boolean inPeriod(String date, String period) {
        if (period.contains("..")) {
            String[] range = period.split("\\.\\.");
            String month = date.substring(0, 7);
            return month.compareTo(range[0]) >= 0 && month.compareTo(range[1]) <= 0;
        }
        return date.startsWith(period);
    }

    /** The current three-month season as "yyyy-MM..yyyy-MM". */
    private static String season() {
        String today = Store.today();
        int month = Integer.parseInt(today.substring(5, 7));
        int first = (month - 1) / 3 * 3 + 1;
        return String.format(Locale.ROOT, "%s-%02d..%s-%02d", today.substring(0, 4), first, today.substring(0, 4), first + 2);
    }

    // ---- lists ----

    /** The program's list filters (GetListByParamsRestCommand) over the store's apps. */
    List<Store.App> listApps(String filter, String appType, String category) {
        Predicate<Store.App> keep = a -> true;
        if ("free".equalsIgnoreCase(appType)) keep = keep.and(a -> a.price == 0);
        if ("nonefree".equalsIgnoreCase(appType)) keep = keep.and(a -> a.price > 0);
        if (category != null && !category.isEmpty() && !"null".equals(category)) {
            long cat = longOf(category);
            keep = keep.and(a -> a.categoryId == cat || (store.category(a.categoryId) != null
                    && Long.valueOf(cat).equals(store.category(a.categoryId).parentId)));
        }
        Comparator<Store.App> order = Comparator.comparing((Store.App a) -> a.titleFa);
        String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        switch (f) {
            case "trend":
                keep = keep.and(a -> a.tags.contains("trend"));
                order = Comparator.comparingLong((Store.App a) -> -a.downloads);
                break;
            case "new":
                order = Comparator.comparing((Store.App a) -> a.publishDate).reversed();
                break;
            case "top":
                order = Comparator.comparingDouble((Store.App a) -> -Store.rate(store.stars("app", a.packageId)));
                break;
            case "popularity":
                order = Comparator.comparingLong((Store.App a) -> -a.downloads);
                break;
            case "editor-choice":
                keep = keep.and(a -> a.tags.contains("editor"));
                break;
            case "editor-choice-games":
                keep = keep.and(a -> a.tags.contains("editor") && "game".equals(a.kind));
                break;
            case "editor-choice-apps":
                keep = keep.and(a -> a.tags.contains("editor") && "app".equals(a.kind));
                break;
            case "best_sellers":
                keep = keep.and(a -> a.price > 0);
                order = Comparator.comparingLong((Store.App a) -> -a.downloads);
                break;
            case "mci":
                keep = keep.and(a -> a.tags.contains("mci"));
                break;
            default:
                // The Iranian-apps list sends a filter ending in "_originated".
                if (f.endsWith("_originated")) keep = keep.and(a -> a.tags.contains("iranian"));
        }
        List<Store.App> list = store.apps(keep);
        list.sort(order);
        return list;
    }

    private List<Store.Book> listBooks(String filter, String appType, String category) {
        Predicate<Store.Book> keep = b -> true;
        if ("free".equalsIgnoreCase(appType)) keep = keep.and(b -> b.price == 0);
        if ("nonefree".equalsIgnoreCase(appType)) keep = keep.and(b -> b.price > 0);
        if (category != null && !category.isEmpty() && !"null".equals(category)) {
            long cat = longOf(category);
            keep = keep.and(b -> b.categoryId == cat || (store.category(b.categoryId) != null
                    && Long.valueOf(cat).equals(store.category(b.categoryId).parentId)));
        }
        List<Store.Book> list = store.data.books.stream().filter(keep).collect(Collectors.toList());
        String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        if (f.equals("new")) list.sort(Comparator.comparing((Store.Book b) -> b.publishDate).reversed());
        else if (f.equals("top")) list.sort(Comparator.comparingDouble((Store.Book b) -> -Store.rate(store.stars("book", b.id))));
        else list.sort(Comparator.comparingLong((Store.Book b) -> -b.downloads));
        return list;
    }

    private List<Store.App> related(Store.App app) {
        List<Store.App> list = store.apps(a -> a != app && a.categoryId == app.categoryId);
        for (Store.App a : store.apps(a -> a != app && a.kind.equals(app.kind) && a.categoryId != app.categoryId)) list.add(a);
        return list;
    }

    private JsonObject developerApps(Req r, int page, int pageSize) {
        long dev = longOf(r.q("developerId"));
        String pkg = r.q("packageId");
        List<Store.App> list = store.apps(a -> a.developerId == dev && !a.packageId.equalsIgnoreCase(pkg == null ? "" : pkg));
        Store.App self = store.app(pkg);
        return Reply.obj("apps", apps(Store.page(list, page, pageSize)), "developer", owner(dev),
                "appTitle", self == null ? null : self.titleFa, "packageId", pkg);
    }

    // ---- JSON of the program's DTOs ----

    JsonArray categories(boolean books) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Category c : store.data.categories) {
            boolean isBook = "books".equals(c.kind);
            if (isBook != books) continue;
            list.add(Reply.obj("id", c.id, "parentId", c.parentId, "title", c.title, "titleEn", c.titleEn,
                    "iconURL", "/contents/categories/" + c.slug + "/96x96.png", "slug", c.slug));
        }
        return Reply.arr(list);
    }

    JsonArray apps(List<Store.App> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.App a : list) out.add(app(a));
        return Reply.arr(out);
    }

    JsonArray books(List<Store.Book> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.Book b : list) out.add(audio(b));
        return Reply.arr(out);
    }

    /** App: title is the Persian title and titleEn the English one, as Category has them. */
    JsonObject app(Store.App a) {
        long[] stars = store.stars("app", a.packageId);
        Store.Features latest = a.history.isEmpty() ? null : a.history.get(0);
        Store.Category c = store.category(a.categoryId);
        Store.Developer d = store.developer(a.developerId);
        return Reply.obj(
                "id", a.id, "packageId", a.packageId,
                "title", a.titleFa, "titleEn", a.title, "titleFa", a.titleFa,
                "description", a.descriptionFa, "descriptionEn", a.description,
                "image", "/apps/" + a.packageId + "/icon/128x128.png",
                "price", a.price, "free", a.price == 0, "type", a.price == 0 ? "free" : "nonefree",
                "rate", Store.rate(stars), "ratersCount", Store.total(stars),
                "oneStar", stars[0], "twoStar", stars[1], "threeStar", stars[2], "fourStar", stars[3], "fiveStar", stars[4],
                "screenshotObject", "{\"mobile\":" + a.screenshots + "}",
                "size", a.size, "version", a.versionName, "versionCode", a.versionCode, "hasInapp", a.hasInapp,
                "category", c == null ? null : Reply.obj("id", c.id, "parentId", c.parentId, "title", c.title, "titleEn", c.titleEn),
                "owner", owner(a.developerId),
                "downloadsCount", a.downloads + a.downloadCompletes, "downloadsLocal", a.downloads + a.downloadCompletes,
                "email", a.email != null ? a.email : (d == null ? null : d.email),
                "website", a.website != null ? a.website : (d == null ? null : d.website),
                "esra", a.minimumAge,
                "lastChanges", latest == null ? null : Reply.GSON.toJson(latest.features),
                "permissions", Reply.GSON.toJson(a.permissions),
                "shamad", a.shamad, "publishDate", a.publishDate);
    }

    JsonObject audio(Store.Book b) {
        long[] stars = store.stars("book", b.id);
        Store.Category c = store.category(b.categoryId);
        Store.Developer d = store.developer(b.developerId);
        return Reply.obj(
                "id", b.id, "title", b.titleFa, "titleEn", b.title, "titleFa", b.titleFa,
                "description", b.descriptionFa, "descriptionEn", b.description,
                "image", "/books/" + b.id + "/icon/128x128.png",
                "price", b.price, "free", b.price == 0, "type", b.price == 0 ? "free" : "nonefree",
                "rate", Store.rate(stars), "oneStar", stars[0], "twoStar", stars[1], "threeStar", stars[2], "fourStar", stars[3], "fiveStar", stars[4],
                "version", b.version, "size", b.size, "tracks", b.tracks,
                "category", c == null ? null : Reply.obj("id", c.id, "parentId", c.parentId, "title", c.title, "titleEn", c.titleEn),
                "owner", owner(b.developerId),
                "downloadsCount", b.downloads + b.downloadCompletes, "downloadsLocal", b.downloads + b.downloadCompletes,
                "email", d == null ? null : d.email, "website", d == null ? null : d.website,
                "lastChanges", "[]", "permissions", "[]", "publishDate", b.publishDate);
    }

    /** The developer as the program's User. */
    JsonObject owner(long developerId) {
        Store.Developer d = store.developer(developerId);
        if (d == null) return null;
        return Reply.obj("id", d.id, "firstname", d.firstname, "lastname", d.lastname, "developerName", d.developerName,
                "username", d.username, "email", d.email);
    }

    /** The program's User; xAccessToken is the login token. */
    static JsonObject user(User u, String token) {
        return Reply.obj("id", u.id, "firstname", u.firstname, "lastname", u.lastname, "username", u.username != null ? u.username : u.tel,
                "email", u.email, "tel", u.tel, "gender", u.gender, "credit", u.credit,
                "smsChargeActivated", u.smsChargeActivated, "xAccessToken", token, "developerName", null);
    }

    private JsonObject comment(Store.Comment c, User viewer) {
        User author = store.user(c.userId);
        return Reply.obj("id", c.id, "commentText", c.text, "likeCount", c.likes.size(),
                "likedByCurrentUser", viewer != null && c.likes.contains(viewer.id),
                "rate", c.rate, "versionCode", c.versionCode, "versionName", c.versionName, "deviceName", c.deviceName,
                "lastUpdate", c.date == null ? null : c.date.substring(0, Math.min(10, c.date.length())),
                "user", author == null ? null : Reply.obj("id", author.id, "firstname", author.firstname, "lastname", author.lastname,
                        "username", author.username));
    }

    /** CommentDto: the comment under both "comment" and "commentObject", the author's display name, the viewer's like. */
    private JsonObject commentDto(Store.Comment c, User viewer) {
        JsonObject comment = comment(c, viewer);
        User author = store.user(c.userId);
        String name = author == null ? "" : ((author.firstname == null ? "" : author.firstname) + " "
                + (author.lastname == null ? "" : author.lastname)).trim();
        return Reply.obj("comment", comment, "commentObject", comment, "userName", name,
                "likedByCurrentUser", viewer != null && c.likes.contains(viewer.id));
    }

    private JsonObject appDetails(Store.App app, User viewer) {
        List<JsonObject> last = new ArrayList<>();
        for (Store.Comment c : Store.page(store.comments("app", app.packageId), 1, 3)) last.add(comment(c, viewer));
        boolean purchased = app.price == 0 || store.owns(viewer, "app", app.packageId);
        return Reply.obj("app", app(app), "appPurchased", purchased, "available", true, "lastComments", last,
                "otherAppsByDeveloper", apps(store.apps(a -> a.developerId == app.developerId && a != app)),
                "relatedApps", apps(Store.page(related(app), 1, 10)));
    }

    private static JsonObject verification(boolean success, String message, JsonObject data) {
        return Reply.obj("success", success, "message", message, "data", data);
    }

    /** HomeDto, computed from the store. */
    private JsonObject home(User viewer) {
        List<JsonObject> thumbs = new ArrayList<>();
        thumbs.add(Reply.obj("type", "app", "title", "برنامه‌های پرطرفدار", "items", apps(Store.page(listApps("popularity", "all", null), 1, 10))));
        thumbs.add(Reply.obj("type", "app", "title", "بازی‌های تازه", "items",
                apps(store.apps(a -> "game".equals(a.kind)).stream().sorted(Comparator.comparing((Store.App a) -> a.publishDate).reversed()).collect(Collectors.toList()))));
        thumbs.add(Reply.obj("type", "audio", "title", "کتاب‌های صوتی", "items", books(listBooks("new", "all", null))));
        List<JsonObject> marketing = new ArrayList<>();
        for (Store.Banner b : store.data.banners) {
            if (b.type == null || b.type.isEmpty()) continue;
            List<JsonObject> images = new ArrayList<>();
            int n = Math.max(1, b.images);
            for (int i = 1; i <= n; i++) images.add(Reply.obj("fetchUrl", "/contents/marketing/" + b.id + "-" + i + ".png"));
            Store.App app = store.app(b.packageId);
            marketing.add(Reply.obj("_id", b.id, "type", b.type, "status", b.status, "text", b.text,
                    "link", b.link,
                    "app", app == null ? null : app(app), "images", images));
        }
        return Reply.obj("thumbs", thumbs, "marketing", marketing, "marketing1", new ArrayList<>(),
                "bestSellers", apps(listApps("BEST_SELLERS", "all", null)),
                "newApps", apps(Store.page(listApps("new", "all", null), 1, 10)),
                "suggestedApp", apps(store.apps(a -> a.tags.contains("suggested") && "app".equals(a.kind))),
                "suggestedGame", apps(store.apps(a -> a.tags.contains("suggested") && "game".equals(a.kind))),
                "editorChooseApps", apps(listApps("editor-choice-apps", "all", null)),
                "editorChooseGames", apps(listApps("editor-choice-games", "all", null)),
                "trendApps", apps(listApps("trend", "all", null)));
    }
}
