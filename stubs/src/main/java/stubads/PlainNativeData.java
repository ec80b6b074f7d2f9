/*
 * Not a third-party SDK: the plain native ad that the native-ad stand-ins in this module hand out.
 * Its icon and image are the files under www/cdn.plainads.example/0/{icon,image}/0, served by the
 * stand-in server; exposure and click have no ad server to report to: exposure does nothing and
 * a click is counted in clicks.
 */
package stubads;

import android.view.View;

public class PlainNativeData {
    private final String title;
    private final String desc;
    public int clicks;

    public PlainNativeData(String name, String slot) {
        title = name + " ad";
        desc = "A plain " + name + " ad for slot " + slot;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return "http://cdn.plainads.example/0/icon/0";
    }

    public String getImgUrl() {
        return "http://cdn.plainads.example/0/image/0";
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
        clicks++;
    }
}
