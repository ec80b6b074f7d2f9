package com.zalbevo.video;

public final class ApiConfig {
    public static String baseUrl = "https://a-api.example/";
    private static boolean debugEnabled = false;
    public static final String initUrl = baseUrl + "api/a_init.php";

    public static final String adListUrl = baseUrl + "api/a_adlist.php";

    public static final String bufferStartUrl = baseUrl + "api/a_video_bufferstart.php";

    public static final String bufferFinishUrl = baseUrl + "api/a_video_bufferfinish.php";

    public static final String canShowUrl = baseUrl + "api/canshow.php";

    public static final String videoStartUrl = baseUrl + "api/a_video_start.php";

    public static final String videoSkipUrl = baseUrl + "api/a_video_skip.php";

    public static final String videoFinishUrl = baseUrl + "api/a_video_finish.php";

    public static final String adShowUrl = baseUrl + "api/a_adshow.php";

    public static final String adClickUrl = baseUrl + "api/a_ad_click.php";

    public static final String downOkUrl = baseUrl + "api/a_downok.php";

    public static final String installUrl = baseUrl + "api/a_install.php";

    public static final String notifyUrl = baseUrl + "api/a_notify.php";

    static final String interstitialInitUrl = baseUrl + "interstitial/a_init.php";

    static final String interstitialAdListUrl = baseUrl + "interstitial/a_adlist.php";

    static final String interstitialCanShowUrl = baseUrl + "interstitial/a_adcanshow.php";

    static final String interstitialDownOkUrl = baseUrl + "interstitial/a_addownok.php";

    static final String interstitialInstallUrl = baseUrl + "interstitial/a_adinstall.php";

    static final String interstitialNotifyUrl = baseUrl + "interstitial/a_adnotify.php";

    public static String installedAppKey = "key_installed_app";

    public static String addPackageAction = "add.package.action";

    public static String addVideoFinishAction = "add.video.finish.action";

    public static String libraryName = "v.so";

    public static String appIdKey = "app_id";

    public static String traceIdKey = "trace_id";

    public static String[] scrambledStrings = new String[]{
            "@}9&l4@e&eJ/a}d&A{hopV-cm)4`U_3r3etl^PNc[:L5ue`0ZdbTR:oZ5KArR?)Kpn)(M_gGjAo~C{Ar",
            "tDdKdS44Tn[8CFaW+v_r|R^jbHRwk_fvU+tiffOcVT?Vu.PivdA5~`oq^k2rqE?Op7M$S_$PuVoo`{xr",
            "az=^e&?OmmOi9}a4LCsny`8C_77Y(t&GmLc3tT2uHOuxdraQqo9LlerFzO|p)I]X_84XBo0)#]r",
            "X8S=e_Fh+cQ?sQiKTQuv})uYe^Tj?dYGJa_A}LUt#Cixc)7[juYBitd~dURohr#fr:qajp?_WF_vp%.oXRnNr",
            "iTM6dBI)nrM&E1a)m/.oa)~DbQIOD_l+ONt_#SJc_$)MuLg0`dW4H.oMI(0r1Bupp.Z~Z_q]}/oOagEr",
            "H%dcoW`Pin_]Gwl.]Qdaa-O_i0xo6r:J69e@%CJs?Xgr_S6o|oA4eur",
            "qa8`on:{snX-00l$u6Ta-My!i&1/urMAAsedp)EsfYYe_:c$&tcM`Ko$QQYoe$#kbX.sv_.Nj]o{QW&r",
            "_zYet#pEan?I|Tip.Olr@WqCpq(CFr0)aOeElvIgrNxQnzT%ai@KD5f#@T[_LL]qdo?hml4MRiin$2tuN!GDb(!W/_.vPTo|H9fr",
            "2&1?eM8?etb%-4aEKa3dhVuo_66&9d:-72l`u60ixMd!uM73ObKAJA_=2jLo&q?@r",
            "M[6Ac%5X+tkq8Quxatc_jZ@de:({Qti9pZaIV+9deQ[g__1a8dLciXl+{?piSr.Vu#gpEbL)i-_x[VSob$:Tr",
            "{w:4s2n(#gUeuEaW}B}t?aXJ_)!Ued$V?al2~xRi=)Y0u)0Jkb_[5n_{l&)o!0LVr",
            "ymV5danXBi|hyY_9s)_dX2.`l]Qq%iL@Bvu6HhIbG%W}_pW7=oV#lJr",
            "_$FaeJ_6]n=wd!o6~d?t6JGKgbo_gnS|+.i7_[jrtO])_AbI-gW)OhiDWY0fkyQ4nvlolou0m#cyf-M_E}(Dok[]2r",
            "%nbke!aFimUP(5a5y7^nyfE8t54CisUn#0oJRclh:t:a_55(Ht#^D)eu]p|n",
            "z9Dzep!v)tyiWgaN4EHtJs:EsPY)8_LJ3am_Kh|ilQaCs^w3s_llA2mH.mus+[AOg",
            "hYS82[?L`_2i[9ee91`tY=aUa#ZsEtLfYes.qoh_sFXPmH8tzi|eq_sUj-y_-h%im}8Q0s11hHg",
            "bao)du0Ron`k5eaPh@gbrx4!eB66UsN72ea+oPRbzft6_qaSBn5&sao^)hviR1z3snEO$r^78he&!ahvK#3k_/2|8mR7MQs_(3rg"
    };
}
