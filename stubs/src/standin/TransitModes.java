package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The transit data of the stand-in: the bus lines of menu "traffic" ("transit_lines") join the items that the
 * "search" mode of DetailsModes looks through ("details_articles"), so the line lookup's {menuId, title} form finds them.
 */
public class TransitModes {
    public static void register(StandInServer s) {
        for (JsonElement e : s.store.getAsJsonArray("transit_lines")) {
            JsonObject line = e.getAsJsonObject();
            line.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - line.get("daysAgo").getAsInt() * 86400000L)));
            s.store.getAsJsonArray("details_articles").add(line);
        }
    }
}
