/*
 * Plain data holder for one ad response, with public mutable fields filled by callers. List and
 * map fields start empty rather than null, so readers can iterate them without null checks. res
 * starts at -1 and keeps that value unless it is assigned. toString prints most fields for
 * logging, but leaves out appicon, appname, dplink, lpgclick, lpgclose, vs, vc, vi, hidelogo,
 * vhtml and istouch.
 */
package com.altavel.adsdk;

import java.util.ArrayList;
import java.util.HashMap;

public class AdEntity {
    public int res = -1;
    public String msg;
    public int adt;
    public String img;
    public String title;
    public String desc;
    public String txt;
    public ArrayList<String> click = new ArrayList<>();
    public ArrayList<String> imp = new ArrayList<>();
    public int act;
    public String lpg;
    public int adw;
    public int adh;
    public String logo;
    public String appicon;
    public String appname;
    public String html;
    public String icon;
    public String dplink;
    public String vurl;
    /**
     * Maps an integer key to a list of URLs; it starts empty.
     */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<>();
    public ArrayList<String> lpgclick = new ArrayList<>();
    public ArrayList<String> lpgclose = new ArrayList<>();
    public ArrayList<String> vs = new ArrayList<>();
    public ArrayList<String> vc = new ArrayList<>();
    public ArrayList<String> vi = new ArrayList<>();
    public int duation;
    public int keep;
    public int st;
    public String pkg;
    public ArrayList<String> downsucc = new ArrayList<>();
    public ArrayList<String> installsucc = new ArrayList<>();
    public ArrayList<String> kt = new ArrayList<>();
    public ArrayList<String> appactive = new ArrayList<>();
    public int sin;
    public String md5;
    public int rpt;
    public ArrayList<String> cname = new ArrayList<>();
    public int hidelogo;
    public String iaction;
    public int gotomi;
    public String vhtml;
    public int istouch;

    @Override
    public String toString() {
        return "AdEntity{" +
                "res=" + res +
                ", msg='" + msg + '\'' +
                ", adt=" + adt +
                ", img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", txt='" + txt + '\'' +
                ", click=" + click +
                ", imp=" + imp +
                ", act=" + act +
                ", lpg='" + lpg + '\'' +
                ", adw=" + adw +
                ", adh=" + adh +
                ", logo='" + logo + '\'' +
                ", html='" + html + '\'' +
                ", icon='" + icon + '\'' +
                ", vurl='" + vurl + '\'' +
                ", pt=" + pt +
                ", duation=" + duation +
                ", keep=" + keep +
                ", st=" + st +
                ", pkg='" + pkg + '\'' +
                ", downsucc=" + downsucc +
                ", installsucc=" + installsucc +
                ", kt=" + kt +
                ", appactive=" + appactive +
                ", sin=" + sin +
                ", md5='" + md5 + '\'' +
                ", rpt=" + rpt +
                ", cname=" + cname +
                ", iaction='" + iaction + '\'' +
                ", gotomi=" + gotomi +
                '}';
    }
}
