// Stand-in for the app's backend: the card tab. Card banks with their application links, the
// offers, and shops with their offers; nearby shops are those within reach of the position given,
// nearest first. Data from cards.json.
package com.talnevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Cards {

    Cards(StubServer server) throws IOException {
        JsonObject cards = server.data("cards.json").getAsJsonObject();
        final JsonArray offers = cards.getAsJsonArray("offers");
        final JsonArray shops = cards.getAsJsonArray("shops");
        final double reach = cards.get("reach_km").getAsDouble() * 1000;
        final JsonElement banks = cards.get("banks");
        server.register("card.bank.list", call -> Accounts.data(banks));
        server.register("act.hot.list", call -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < Math.min(offers.size(), call.getInt("count", offers.size())); i++) list.add(offers.get(i));
            return Accounts.data(list);
        });
        server.register("act.detail", call -> {
            for (JsonElement offer : offers) {
                if (offer.getAsJsonObject().get("id").getAsString().equals(call.get("id"))) return Accounts.data(offer);
            }
            throw new StubServer.Fail("活动不存在");
        });
        server.register("card.shop.nearby", call -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(call.get("lat"));
                lng = Double.parseDouble(call.get("lng"));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail("无法获取位置");
            }
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : shops) {
                JsonObject shop = e.getAsJsonObject().deepCopy();
                double metres = distance(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
                if (metres > reach) continue;
                shop.addProperty("dis", String.valueOf(Math.round(metres)));
                shop.remove("lat");
                shop.remove("lng");
                near.add(shop);
            }
            near.sort(Comparator.comparingLong(s -> Long.parseLong(s.get("dis").getAsString())));
            return Accounts.data(near);
        });
    }

    /** Metres along the earth's surface between two positions (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
