// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// The in-app billing API IABillingUtil calls on its BILLING_URL (".../api/billing"): supported
// check, SKU details, purchases, purchase state, consume, trial, subscription (de)activation.
// A purchase exists only when a test made it with MarketServer.markSkuPurchased; its data is
// signed with the server's RSA key (MarketServer.billingPublicKey()), SHA256withRSA, Base64.
package marketserver;

import com.google.gson.JsonObject;
import marketserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class BillingApi {

    private final Store store;
    private final KeyPair keys;

    BillingApi(Store store, KeyPair keys) {
        this.store = store;
        this.keys = keys;
    }

    Reply handle(Req r) {
        if (r.match("GET", "api/billing/apps/{pkg}/supported")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(400, "unknown package");
            String type = r.q("type") == null ? "" : r.q("type").toLowerCase();
            boolean supported = r.qInt("apiVersion", 0) >= 3 && hasType(app, type);
            if (!supported) return Reply.error(501, "billing is not supported for this type");
            return Reply.json(Reply.obj("data", "yes", "supported", true));
        }
        if (r.match("POST", "api/billing/apps/{pkg}/skus")) {
            Store.App app = store.app(r.var("pkg"));
            if (app == null) return Reply.error(400, "unknown package");
            String type = r.q("type") == null ? "" : r.q("type").toLowerCase();
            List<String> wanted = new ArrayList<>();
            JsonObject body = r.jsonObject();
            if (body.has("skus") && body.get("skus").isJsonArray()) body.getAsJsonArray("skus").forEach(e -> wanted.add(e.getAsString()));
            List<JsonObject> details = new ArrayList<>();
            for (Store.Sku s : app.skus) {
                if (!typeMatches(s, type) || (!wanted.isEmpty() && !wanted.contains(s.sku))) continue;
                details.add(Reply.obj("productId", s.sku, "type", s.type, "price", s.price + " تومان", "title", s.title,
                        "description", s.description, "price_amount_micros", s.price * 1_000_000L, "price_currency_code", "IRT"));
            }
            return Reply.json(Reply.obj("DETAILS_LIST", details));
        }
        if (r.match("GET", "api/billing/apps/{pkg}/purchases")) {
            User u = viewer(r);
            if (u == null) return Reply.error(403, "sign in first");
            String type = r.q("type") == null ? "" : r.q("type").toLowerCase();
            List<String> items = new ArrayList<>(), data = new ArrayList<>(), signs = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "sku")) {
                if (!p.itemId.equalsIgnoreCase(r.var("pkg")) || !typeMatches(sku(p), type)) continue;
                String json = Reply.GSON.toJson(purchaseData(p));
                items.add(p.sku);
                data.add(json);
                signs.add(sign(json));
            }
            return Reply.json(Reply.obj("INAPP_PURCHASE_ITEM_LIST", items, "INAPP_PURCHASE_DATA_LIST", data,
                    "INAPP_DATA_SIGNATURE_LIST", signs, "INAPP_CONTINUATION_TOKEN", null));
        }
        if (r.match("PUT", "api/billing/apps/{pkg}/purchases/{token}/consumed")) {
            User u = viewer(r);
            if (u == null) return Reply.error(403, "sign in first");
            for (Store.Purchase p : store.purchasesOf(u, "sku")) {
                if (p.itemId.equalsIgnoreCase(r.var("pkg")) && p.token.equals(r.var("token"))) {
                    p.consumed = true;
                    return Reply.json(Reply.obj("data", "ok"));
                }
            }
            return Reply.error(404, "no such purchase");
        }
        if (r.match("GET", "api/billing/apps/{pkg}/purchased/sku/{sku}/trial")) {
            Store.Sku s = sku(r.var("pkg"), r.var("sku"));
            if (s == null) return Reply.error(404, "no such sku");
            User u = viewer(r);
            boolean usedBefore = u != null && store.purchase(u.id, "sku", r.var("pkg"), r.var("sku")) != null;
            return Reply.json(Reply.obj("hasTrial", s.trialDays > 0 && !usedBefore, "trialDays", s.trialDays));
        }
        if (r.match("GET", "api/billing/apps/{pkg}/purchased/sku/{sku}") || r.match("GET", "api/billing/apps/{pkg}/purchased/sku/{sku}/info")) {
            if (sku(r.var("pkg"), r.var("sku")) == null) return Reply.error(404, "no such sku");
            User u = viewer(r);
            if (u == null) return Reply.error(403, "sign in first");
            Store.Purchase p = store.purchase(u.id, "sku", r.var("pkg"), r.var("sku"));
            if (p == null) return Reply.json(Reply.obj("data", "no", "code", 6004, "message", "not purchased"));
            return Reply.json(signed(p));
        }
        if (r.match("PUT", "api/billing/apps/{pkg}/sku/{sku}/activate") || r.match("PUT", "api/billing/apps/{pkg}/sku/{sku}/deactivate")) {
            User u = viewer(r);
            if (u == null) return Reply.error(403, "sign in first");
            Store.Purchase p = store.purchase(u.id, "sku", r.var("pkg"), r.var("sku"));
            if (p == null) return Reply.error(404, "no such subscription");
            p.autoRenewing = r.path.endsWith("/activate");
            JsonObject reply = signed(p);
            reply.addProperty(p.autoRenewing ? "activate" : "deactivate", true); // PurchaseAdapter reads "deactivate"
            return Reply.json(reply);
        }
        if (r.match("GET", "api/billing/inapp/subs/purchases")) {
            User u = viewer(r);
            if (u == null) return Reply.error(403, "sign in first");
            List<JsonObject> list = new ArrayList<>();
            for (Store.Purchase p : store.purchasesOf(u, "sku")) {
                Store.Sku s = sku(p);
                if (s == null || !"subs".equals(s.type)) continue;
                list.add(Reply.obj("skuId", p.sku, "packageId", p.itemId, "title", s.title, "type", s.type,
                        "state", p.autoRenewing ? "ACTIVE" : "INACTIVE", "startDate", p.date, "expirationDate", expiry(p.date, s.periodMonths),
                        "autoRenewing", p.autoRenewing, "isAutoRenewing", p.autoRenewing));
            }
            return Reply.json(Reply.obj("purchases", list));
        }
        return null;
    }

    private User viewer(Req r) {
        return store.userForToken(r.token());
    }

    private static boolean hasType(Store.App app, String type) {
        for (Store.Sku s : app.skus) if (typeMatches(s, type)) return true;
        return false;
    }

    /** IABillingUtil sends "inapp" as its own TYPE_INAPP and other types upper-cased. */
    private static boolean typeMatches(Store.Sku s, String type) {
        if (s == null) return false;
        if (type.isEmpty()) return true;
        return type.contains("sub") ? "subs".equals(s.type) : "inapp".equals(s.type);
    }

    private Store.Sku sku(String pkg, String sku) {
        Store.App app = store.app(pkg);
        if (app == null) return null;
        for (Store.Sku s : app.skus) if (s.sku.equals(sku)) return s;
        return null;
    }

    private Store.Sku sku(Store.Purchase p) {
        return sku(p.itemId, p.sku);
    }

    /** The start date moved on by the SKU's period, in the same form. */
    private static String expiry(String date, int periodMonths) {
        return java.time.LocalDate.parse(date.substring(0, 10)).plusMonths(periodMonths) + date.substring(10);
    }

    /** The purchase as Play's INAPP_PURCHASE_DATA has it. */
    private JsonObject purchaseData(Store.Purchase p) {
        // Unlike Play's INAPP_PURCHASE_DATA, where purchaseTime is the moment of purchase, this
        // takes the time of each request, so the same purchase's JSON, and the signature made over
        // it, differ from call to call. Also unlike Play, purchaseState is always 0 (purchased)
        // and developerPayload is always empty.
        return Reply.obj("orderId", "GPA." + p.orderId, "packageName", p.itemId, "productId", p.sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", "",
                "purchaseToken", p.token, "autoRenewing", p.autoRenewing);
    }

    /** {data:"yes", result:<purchase data>, sign:<signature of its JSON text>}. */
    private JsonObject signed(Store.Purchase p) {
        JsonObject data = purchaseData(p);
        return Reply.obj("data", "yes", "result", data, "sign", sign(Reply.GSON.toJson(data)));
    }

    String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
