/*
 * Describes one home-screen widget by type id, name, position and visibility, with an id constant
 * for each known type. Widgets sort by position, and the nested Mapper converts them to and from
 * the JSON objects of the widget list.
 */
package by.solledex.core.home;

import android.support.annotation.NonNull;

import by.solledex.core.datastore.JsonMappable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Widget implements Comparable<Widget> {
    public static final int NEARBY          = 1;
    public static final int CATEGORIES      = 2;
    public static final int ONLINE          = 3;
    public static final int REWARDS         = 4;
    public static final int BILLS           = 5;
    public static final int SPENDING        = 6;
    public static final int UTILIZATION     = 7;
    public static final int WALLET          = 11;
    public static final int BLOG            = 9;
    public static final int TRANSACTIONS    = 12;
    public static final int SPEND_MONITOR   = 8;
    public static final int BONUS_TRACKER   = 13;

    private final int id;
    private String  name;
    private int     position;
    private boolean visible;

    public Widget(int id, String name, int position, boolean visible) {
        this.id         = id;
        this.name       = name;
        this.position   = position;
        this.visible    = visible;
    }

    public int getId()                      { return id; }
    public String getName()                 { return name; }
    public void setName(String name)        { this.name = name; }
    public int getPosition()                { return position; }
    public void setPosition(int position)   { this.position = position; }
    public boolean isVisible()              { return visible; }
    public void setVisibility(boolean flag) { this.visible = flag; }

    @Override
    public int compareTo(@NonNull Widget other) {
        // Orders by ascending position: positions 2 and 5 give -3, so the widget at 2 sorts first.
        return position - other.position;
    }

    public static class Mapper implements JsonMappable<Widget> {
        @Override
        public Widget fromJson(JSONObject data) throws JSONException {
            // getInt and getString throw JSONException when a key is missing, so an entry lacking
            // any of these four fields cannot be mapped.
            int id = data.getInt("app_screen_id");
            String name = data.getString("name");
            int position = data.getInt("position");
            // Only a status of 1 means visible; 0 or any other value hides the widget, and toJson
            // writes 1 or 0 back, so a round trip keeps the flag.
            boolean visible = data.getInt("status") == 1;

            return new Widget(id, name, position, visible);
        }

        @Override
        public JSONObject toJson(Widget item) throws JSONException {
            return new JSONObject()
                    .put("app_screen_id", item.getId())
                    .put("name", item.getName())
                    .put("position", item.getPosition())
                    .put("status", item.isVisible() ? 1 : 0);
        }
    }
}
