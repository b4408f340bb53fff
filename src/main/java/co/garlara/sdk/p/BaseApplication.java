/*
 * Holds the process-wide ad state for the app. It copies ad network ids and switches from named
 * config maps into static AdConfig fields, and it builds paired lists of promoted apps and their
 * ad records from JSON files in the app's files directory. The pick methods then choose one entry
 * by weight. At startup onCreate resets the lists, opens ConfigStore, and either loads local data
 * or waits for the Umeng online-config callback, which compares versions and may download and
 * unzip a fresh archive. Downloads, unzipping and list rebuilds run as tasks on one five-thread
 * pool, so the synchronized lists are shared between those tasks and callers of the pick methods.
 * The code relies on index i of primaryApps and primaryAds, and of secondaryApps and secondaryAds,
 * describing the same app.
 */
package co.garlara.sdk.p;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import co.garlara.sdk.MyApplication;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.ads.ActivityHolder;
import app.ads.AdAvailability;
import app.ads.AdConfig;
import app.ads.AdDialogInfo;
import app.ads.AdLogger;
import app.ads.AdUtils;
import app.ads.AdjustHelper;
import app.ads.AppEntry;
import app.ads.AppListParser;
import app.ads.ConfigStore;
import app.ads.ImageDownloader;
import app.ads.MoreLink;
import app.ads.MoreParser;
import app.ads.PrimaryParser;
import app.ads.PushCampaign;
import app.ads.RegionChecker;
import app.ads.SecondaryParser;

import org.json.JSONObject;

/**
 * getInstance returns the object whose onCreate last ran, and null before that.
 */
public class BaseApplication extends Application {

    /**
     * Ad records for the primary set, parsed from each primary app's own config file; entry i
     * belongs to primaryApps entry i.
     */
    protected List<AdDialogInfo> primaryAds;

    /**
     * Secondary app entries from the app list; their weight, skip flag and locale lists drive
     * pickAd.
     */
    protected List<AppEntry> secondaryApps;

    /**
     * Campaigns parsed for secondaryApps, one per app at the same index; pickWeighted returns one
     * of these.
     */
    protected List<PushCampaign> secondaryAds;

    /**
     * Links parsed from the file named after the last path segment of AdConfig.moreUrl; replaced
     * on each loadRemote.
     */
    protected List<MoreLink> moreLinks;

    /**
     * Primary app entries; their weight and score decide both the order and the draw in
     * pickPrimaryAd.
     */
    protected List<AppEntry> primaryApps;

    /**
     * Set in initFields during onCreate and null until then.
     */
    private static BaseApplication instance;

    /**
     * Created in onCreate. It holds the stored data version and the comma list of unzipped files,
     * so it must exist before initItems, checkLocalFiles or fetchServerConfig run.
     */
    protected ConfigStore config;

    /**
     * Every background task goes through post to this pool. With five threads, two posted tasks
     * can run at the same time, which is why the lists are synchronized wrappers.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Set only when the online config reports a version other than the stored one. clearCache
     * deletes old files only while this is true.
     */
    private boolean updatePending = false;

    /**
     * Counts tag/keyword pairs that are equal after trimming, ignoring case, so duplicates count
     * more than once. Example: tags {"Puzzle", " kids"} with keywords {"kids", "KIDS "} give 2.
     */
    private int countMatches(String[] tags, String[] keywords) {
        int score = 0;
        try {
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i].trim();
                for (int j = 0; j < keywords.length; j++) {
                    String keyword = keywords[j].trim();
                    if (tag.equalsIgnoreCase(keyword)) {
                        score++;
                    }
                }
            }
        } catch (Exception e) {
            // A null array or null element throws inside the try and the score becomes 0. This is
            // how an entry without keywords scores.
            score = 0;
        }
        return score;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Checks every archive entry before unzipping. Each name is resolved against dir and made
     * canonical, so ".." parts and symlinks are resolved first. The method returns false at the
     * first entry that lands outside dir, for example "../other/x", and returns true when all
     * entries land at dir itself or below it. The ZipFile is closed in finally, even on the early
     * return.
     */
    private boolean entriesStayInside(File zipFile, File dir) throws IOException {
        String basePath = dir.getCanonicalPath();
        // The separator is appended so that a sibling directory whose name merely starts with
        // dir's name does not pass the prefix test.
        String base = basePath + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                String path = new File(dir, entries.nextElement().getName())
                        .getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(base)) {
                    return false;
                }
            }
        } finally {
            zf.close();
        }
        return true;
    }

    /**
     * Returns the version string from the server map for this device. For the China locale,
     * cn_server is used only when its use_gp value is "true", "on" or "1"; otherwise en_server is
     * used. Returns null when the chosen map has no version key, or when en_server is chosen and
     * is null.
     */
    private String getVersion() {
        String result = null;
        Map<String, String> en = AdUtils.loadMap(this, "en_server");
        Map<String, String> up = en;
        // Locale equality needs both language and country: zh_CN matches, while zh_TW or plain zh
        // do not.
        if (Locale.CHINA.equals(Locale.getDefault())) {
            up = AdUtils.loadMap(this, "cn_server");
            String s = up.get("use_gp");
            boolean useGp = false;
            if (s != null
                    && ("true".equals(s) || "on".equals(s) || "1".equals(s))) {
                useGp = true;
            }
            if (!useGp) {
                up = en;
            }
        }
        if (up != null) {
            result = up.get("version");
        }
        return result;
    }

    /**
     * Removes entries whose app is already installed, from the primary lists when ad is 0 and from
     * the secondary lists when ad is 1; other values do nothing. A successful getPackageInfo means
     * the package is installed, so the entry is removed. Its NameNotFoundException is swallowed,
     * and the entry stays. Each removal goes through the list's iterator while holding that list's
     * lock, because synchronized wrappers do not lock iteration by themselves.
     */
    private void filterInstalled(final int ad) {
        int i;
        if (ad == 0) {
            synchronized (primaryApps) {
                Iterator<AppEntry> it = primaryApps.iterator();
                while (it.hasNext()) {
                    AppEntry next = it.next();
                    try {
                        getPackageManager().getPackageInfo(next.packageName, 0);
                        it.remove();
                    } catch (Exception e) {
                    }
                }
            }
            synchronized (primaryAds) {
                Iterator<AdDialogInfo> it = primaryAds.iterator();
                while (it.hasNext()) {
                    AdDialogInfo next = it.next();
                    try {
                        getPackageManager().getPackageInfo(next.packageName, 0);
                        it.remove();
                    } catch (Exception e) {
                    }
                }
            }

            // Walks both primary lists in step, locking primaryApps and then primaryAds. It drops
            // the pair at the first non-empty installer name for which getInstallerPackageName
            // returns without throwing. The platform throws when that package is not installed, so
            // a listed installer present on the device removes the pair. The walk stops at the end
            // of the shorter list.
            synchronized (primaryApps) {
                synchronized (primaryAds) {
                    Iterator<AdDialogInfo> itA = primaryAds.iterator();
                    Iterator<AppEntry> itP = primaryApps.iterator();
                    while (itA.hasNext() && itP.hasNext()) {
                        AdDialogInfo next = itA.next();
                        itP.next();
                        if (next.installers != null) {
                            for (int k = 0; k < next.installers.length; k++) {
                                if (!TextUtils.isEmpty(next.installers[k])) {
                                    try {
                                        getPackageManager()
                                                .getInstallerPackageName(
                                                        next.installers[k]);
                                        itA.remove();
                                        itP.remove();
                                        break;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (ad == 1) {
            synchronized (secondaryApps) {
                Iterator<AppEntry> it = secondaryApps.iterator();
                while (it.hasNext()) {
                    AppEntry next = it.next();
                    try {
                        getPackageManager().getPackageInfo(next.packageName, 0);
                        it.remove();
                    } catch (Exception e) {
                    }
                }
            }
            synchronized (secondaryAds) {
                Iterator<PushCampaign> it = secondaryAds.iterator();
                while (it.hasNext()) {
                    PushCampaign next = it.next();
                    try {
                        getPackageManager().getPackageInfo(next.packageName, 0);
                        it.remove();
                    } catch (Exception e) {
                    }
                }
            }
            for (i = 0; i < secondaryApps.size(); i++) {
                AppEntry ns = secondaryApps.get(i);
                if (ns != null) {
                }
            }
            for (i = 0; i < secondaryAds.size(); i++) {
                PushCampaign next = secondaryAds.get(i);
                if (next != null) {
                }
            }
        }
    }

    /**
     * Copies ad ids from one config map into AdConfig. Only non-empty values overwrite, so a
     * missing key leaves the earlier value in place. Several keys hold comma lists that are split
     * into arrays without trimming. loadConfig calls this with cn_ad_ids and then ad_ids, so a
     * non-empty ad_ids value wins.
     */
    private void applyConfig(final Map<String, String> map) {
        if (map == null || map.size() == 0)
            return;
        if (!TextUtils.isEmpty(map.get("admob"))) {
            AdConfig.admob = map.get("admob");
        }
        if (!TextUtils.isEmpty(map.get("admob_full"))) {
            AdConfig.admobFull = map.get("admob_full");
        }
        if (!TextUtils.isEmpty(map.get("admob_n"))) {
            AdConfig.nativeAdmobId = map.get("admob_n");
        }
        if (!TextUtils.isEmpty(map.get("fb"))) {
            AdConfig.fb = map.get("fb");
        }
        if (!TextUtils.isEmpty(map.get("fb_f"))) {
            AdConfig.fbFull = map.get("fb_f");
        }
        if (!TextUtils.isEmpty(map.get("fb_n"))) {
            AdConfig.fbNative = map.get("fb_n");
        }
        // fbns gives two native ids. "a,b" sets both. "a" sets only the first; the second keeps
        // its current value and falls back to fbNative only if that value is empty. ",b" leaves
        // the first empty, so it becomes fbNative. Without the key, both ids are reset to
        // fbNative, even if an earlier call set them.
        if (!TextUtils.isEmpty(map.get("fbns"))) {
            String fbns = map.get("fbns");
            String[] ids = fbns.split(",");
            if (ids.length > 0) {
                AdConfig.fbnsFirst = ids[0];
            }
            if (ids.length > 1) {
                AdConfig.fbnsSecond = ids[1];
            }
            if (TextUtils.isEmpty(AdConfig.fbnsFirst)) {
                AdConfig.fbnsFirst = AdConfig.fbNative;
            }
            if (TextUtils.isEmpty(AdConfig.fbnsSecond)) {
                AdConfig.fbnsSecond = AdConfig.fbNative;
            }
        } else {
            AdConfig.fbnsFirst = AdConfig.fbNative;
            AdConfig.fbnsSecond = AdConfig.fbNative;
        }
        if (!TextUtils.isEmpty(map.get("vungle"))) {
            AdConfig.vungleId = map.get("vungle");
        }
        if (!TextUtils.isEmpty(map.get("unity"))) {
            AdConfig.unityId = map.get("unity");
        }
        if (!TextUtils.isEmpty(map.get("adcolony"))) {
            AdConfig.adcolonyAppId = map.get("adcolony");
        }
        if (!TextUtils.isEmpty(map.get("adcolony_z"))) {
            AdConfig.adcolonyZoneId = map.get("adcolony_z");
        }
        if (!TextUtils.isEmpty(map.get("inmobis"))) {
            AdConfig.inmobiIds = map.get("inmobis").split(",");
        }
        if (!TextUtils.isEmpty(map.get("baidus"))) {
            AdConfig.baiduIds = map.get("baidus").split(",");
        }
        if (!TextUtils.isEmpty(map.get("ampiri"))) {
            AdConfig.ampiriIds = map.get("ampiri").split(",");
        }
        if (!TextUtils.isEmpty(map.get("appnext"))) {
            AdConfig.appnextIds = map.get("appnext").split(",");
        }
        if (!TextUtils.isEmpty(map.get("avocarrot"))) {
            AdConfig.avocarrotIds = map.get("avocarrot").split(",");
        }
    }

    /**
     * Picks a campaign by weight among secondary entries not marked skip, using the flags set by
     * pickAdExcluding and markByLocale. The app whose running weight sum first exceeds the random
     * draw gives an index. Example: weights 2 and 3 give a total of 5 and a draw of 0..4; draws 0
     * and 1 pick index 0, and draws 2 to 4 pick index 1. Returns null when the index has no
     * campaign or the campaign's packageName is "empty".
     */
    private PushCampaign pickWeighted() {
        List<AppEntry> validApps = new ArrayList<>();
        // Copying takes a snapshot of the synchronized list, so a concurrent rebuild on the pool
        // cannot break these loops.
        for (AppEntry item : new ArrayList<AppEntry>(secondaryApps)) {
            if (item != null && !item.skip) validApps.add(item);
        }
        List<PushCampaign> validAds = new ArrayList<>();
        for (PushCampaign item : new ArrayList<PushCampaign>(secondaryAds)) {
            if (item != null && !item.skip) validAds.add(item);
        }

        int totalWeight = 0;
        for (int i = 0; i < validApps.size(); i++) {
            AppEntry app = validApps.get(i);
            totalWeight += app.weight;
        }

        // A zero total also covers an empty list. It must return here, before nextInt, which
        // throws for a bound of 0.
        if (totalWeight == 0) {
            return null;
        }
        Random random = new Random();
        int randomWeight = random.nextInt(totalWeight);

        // The app index chosen by weight selects the campaign at the same position
        int index = 0;
        int currentWeight = 0;
        for (int j = 0; j < validApps.size(); j++) {
            AppEntry app = validApps.get(j);
            currentWeight += app.weight;
            if (currentWeight > randomWeight) {
                index = j;
                break;
            }
        }

        PushCampaign push = null;
        if (index >= 0 && index < validAds.size()) {
            push = validAds.get(index);
            if ("empty".equals(push.packageName)) {
                push = null;
            }
        }
        return push;
    }

    /**
     * Must run first in onCreate. It creates the synchronized lists that every other method uses
     * and clears the readiness flags; loadRemote sets configReady again once the primary lists are
     * rebuilt.
     */
    private void initFields() {
        instance = this;
        primaryApps = Collections
                .synchronizedList(new ArrayList<AppEntry>());
        primaryAds = Collections
                .synchronizedList(new ArrayList<AdDialogInfo>());
        secondaryApps = Collections
                .synchronizedList(new ArrayList<AppEntry>());
        secondaryAds = Collections
                .synchronizedList(new ArrayList<PushCampaign>());
        moreLinks = Collections.synchronizedList(new ArrayList<MoreLink>());
        AdConfig.configReady = false;
        AdConfig.moreReady = false;
        AdConfig.secondaryReady = false;
        AdLogger.log("init end!", "base");
    }

    /**
     * Decides at startup whether local files can be used. A stored version of "0.0" counts as an
     * update. Otherwise there is no update when the server map gives no version or the same one.
     * Example: stored "5" with server "5" loads the local files and config; stored "0.0" does
     * neither here and leaves the work to the online-config callback.
     */
    private void initItems() {
        boolean isUpdate = true;
        AdLogger.log("start initItems ... ", "base");
        String configVersion = getConfig().getVersion();
        if (!"0.0".equals(configVersion)) {
            String v = getVersion();
            if (v == null || configVersion.equals(v)) {
                isUpdate = false;
            }
        }
        AdLogger.log("is update?=" + isUpdate, "base");
        if (!isUpdate) {
            AdLogger.log("start init from local ... ", "base");
            if (getApplicationContext() instanceof MyApplication) {
                ((MyApplication) getApplicationContext()).checkLocalFiles();
            }
            AdLogger.log("start init umeng from local ... ", "base");
            loadConfig(this);
        }
    }

    /**
     * Reads a file from the app's private files directory as UTF-8 and joins its lines with no
     * separator, which drops line breaks. An empty name, a missing file or any read error yields
     * "" rather than null, so parsers always receive a string.
     */
    public String readLocalFile(String filename) {
        String json = "";
        if (!TextUtils.isEmpty(filename)) {
            File f = getFileStreamPath(filename);
            if (f != null) {
                Scanner s = null;
                try {
                    s = new Scanner(f, "UTF-8");
                    StringBuilder sb = new StringBuilder();
                    while (s.hasNextLine()) {
                        sb.append(s.nextLine());
                    }
                    json = sb.toString();
                    s.close();
                } catch (Exception e) {
                }
            }
        }
        return json;
    }

    /**
     * Null until onCreate creates it.
     */
    public ConfigStore getConfig() {
        return config;
    }

    /**
     * Picks a secondary campaign with no package excluded.
     */
    public PushCampaign pickAd() {
        return pickAdExcluding(null);
    }

    /**
     * Recomputes every secondary skip flag before a pick. Each flag is reset, then set when the
     * package is in list or is installed on the device. After that, markByLocale adds locale-based
     * skips and pickWeighted draws. The flags live on the shared entries, while the loops walk
     * copies so entries can be edited without iterator errors.
     */
    public PushCampaign pickAdExcluding(final List<String> list) {
        for (final AppEntry app : new ArrayList<AppEntry>(secondaryApps)) {
            if (app != null) {
                app.skip = false;
                if (list != null) {
                    for (final String str : list) {
                        if (app != null && app.packageName.equals(str)) {
                            app.skip = true;
                            break;
                        }
                    }
                }
                if (!app.skip) {
                    try {
                        this.getPackageManager().getPackageInfo(app.packageName,
                                0);
                        app.skip = true;
                    } catch (Exception ex) {
                    }
                }
            }
        }
        for (final PushCampaign ad : new ArrayList<PushCampaign>(this.secondaryAds)) {
            if (ad != null) {
                ad.skip = false;
                if (list != null) {
                    for (final String str : list) {
                        if (ad != null && ad.packageName.equals(str)) {
                            ad.skip = true;
                            break;
                        }
                    }
                }
                if (!ad.skip) {
                    try {
                        this.getPackageManager().getPackageInfo(ad.packageName,
                                0);
                        ad.skip = true;
                    } catch (Exception ex) {
                    }
                }
            }
        }
        PushCampaign picked = null;
        // The locale marks and the draw run only when secondary apps exist; otherwise the result
        // is null.
        if (this.secondaryApps != null && this.secondaryApps.size() > 0) {
            markByLocale();
            picked = pickWeighted();
        }
        return picked;
    }

    /**
     * Removes primary pairs whose app is installed, then draws one pair by weight. An installed
     * app is one for which getApplicationInfo succeeds; matching indexes are collected first and
     * removed afterwards. Returns null when the list is empty.
     */
    public AdDialogInfo pickPrimaryAd() {
        if (primaryApps != null && primaryApps.size() > 0) {
            int size = primaryApps.size();
            AdDialogInfo ad = null;
            PackageManager pm = null;
            ApplicationInfo ai = null;
            int i, j;
            String pack = null;
            List<Integer> indexes = new ArrayList<Integer>();
            for (i = 0; i < size; i++) {
                pack = primaryApps.get(i).packageName;
                ai = null;
                try {
                    pm = getApplicationContext().getPackageManager();
                    ai = pm.getApplicationInfo(pack, 0);
                } catch (Exception e) {
                }
                if (ai != null) {
                    indexes.add(Integer.valueOf(i));
                }
            }
            // Remove from the end so earlier removals do not shift later indexes
            for (i = indexes.size() - 1; i >= 0; i--) {
                j = indexes.get(i);
                // j is an int, so both calls remove by position rather than by object, which keeps
                // the pair aligned.
                primaryApps.remove(j);
                primaryAds.remove(j);
            }
            size = primaryApps.size();
            // cumulative[i] holds the sum of weights 0..i. Example: weights 2 and 3 give [2, 5], a
            // total of 5 and a draw of 0..4. Draws 0 to 2 return index 0 through the first check,
            // and draws 3 and 4 fall in (2, 5] and return index 1. The first entry therefore gets
            // one more draw than its weight.
            int total = 0;
            int[] cumulative = new int[size];
            for (i = 0; i < size; i++) {
                AppEntry ap = primaryApps.get(i);
                total += ap.weight;
                cumulative[i] = total;
            }

            // Returning here also avoids nextInt(0), which throws.
            if (total == 0) {
                return null;
            }
            Random random = new Random();
            int randomWeight = random.nextInt(total);
            for (i = 0; i < size; i++) {
                if (i == 0) {
                    if (randomWeight <= primaryApps.get(i).weight) {
                        return primaryAds.get(i);
                    }
                }
                if (i < size - 1 && randomWeight > cumulative[i] && randomWeight <= cumulative[i + 1]) {
                    return primaryAds.get(i + 1);
                }
            }

            // Reached only when no interval above matched the draw. A uniform pick is then made,
            // and it is turned into null for an "empty" packageName or missing keywords; the
            // weighted returns above skip these checks.
            int index = random.nextInt(size);
            ad = primaryAds.get(index);
            if ("empty".equals(ad.packageName)) {
                ad = null;
            } else {
                if (ad.keywords == null)
                    ad = null;
            }
            return ad;
        }
        return null;
    }

    /**
     * Deletes each file named in the stored comma list from the files directory, but only once the
     * online config has set updatePending; otherwise it does nothing. A failure on one file is
     * ignored, and the loop goes on.
     */
    public void clearCache() {
        if (updatePending) {
            String fns = config.getFileList();
            if (fns != null) {
                File outputDir = getFilesDir();
                for (String fn : fns.split(",")) {
                    try {
                        File toDel = new File(outputDir, fn);
                        if (toDel != null && toDel.exists()) {
                            toDel.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reads the control maps and copies their values into AdConfig static fields. It is
     * synchronized so that runs from initItems and from the online-config callback do not
     * interleave. Values that cannot be parsed as numbers keep the old value.
     */
    public synchronized void loadConfig(Application app) {
        Map<String, String> map = AdUtils.loadMap(app, "native_ctrl");
        if (map != null && map.size() > 0) {
            String sz = map.get("facebookSize");
            if (sz != null) {
                try {
                    AdConfig.facebookSize = Integer.parseInt(sz);
                } catch (Exception e) {
                }
            }
        }

        map = AdUtils.loadMap(app, "ad_ctrl");
        if (map != null && map.size() > 0) {
            String tag = map.get("tag");
            if (tag != null) {
                // The whole string is trimmed and split on commas; each piece is trimmed later, in
                // countMatches.
                AdConfig.tags = TextUtils.split(tag.trim(), ",");
            }
            tag = map.get("ad_delay");
            if (tag != null) {
                try {
                    // ad_delay is given in seconds and stored in milliseconds: "5" becomes 5000.
                    AdConfig.adDelay = Integer.parseInt(tag) * 1000;
                } catch (Exception e) {
                }
            }
            tag = map.get("stickeez");
            if (tag != null) {
                try {
                    AdConfig.stickeez = "on".equalsIgnoreCase(tag);
                } catch (Exception e) {
                }
            }

        }

        try {
            // cn_ad_ids is applied first and ad_ids second. A failure in either is printed and
            // does not stop the rest.
            map = AdUtils.loadMap(app, "cn_ad_ids");
            applyConfig(map);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            map = AdUtils.loadMap(app, "ad_ids");
            applyConfig(map);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        map = AdUtils.loadMap(app, "op_ctrl");
        if (map != null && map.size() > 0) {
            String mb = map.get("mybanner");
            if (!TextUtils.isEmpty(mb)) {
                AdConfig.bannerMode = mb;
            }
            mb = map.get("exit");
            if (!TextUtils.isEmpty(mb)) {
                AdConfig.exit = mb;
            }
        }

        map = AdUtils.loadMap(app, "cn_b_ctrl");
        if (map != null && map.size() > 0) {
            String set = map.get("set");
            if (!TextUtils.isEmpty(set))
                AdConfig.bannerSet = set;
        }

        map = AdUtils.loadMap(app, "cn_ngs_ctrl");
        if (map != null && map.size() > 0) {
            String set = map.get("set");
            if (!TextUtils.isEmpty(set))
                AdConfig.ngsSet = set;
        }

        map = AdUtils.loadMap(app, "banner_ids");
        if (map != null && map.size() > 0) {
            String ids = map.get("admob");
            if (!TextUtils.isEmpty(ids)) {
                AdConfig.bannerAdmobIds = ids.split(",");
            }
        }

        map = AdUtils.loadMap(app, "ngs_ids");
        if (map != null && map.size() > 0) {
            String ids = map.get("admob");
            if (!TextUtils.isEmpty(ids)) {
                AdConfig.ngsAdmobIds = ids.split(",");
            }
        }

        // Compares the device language, such as "fr", with the country lists by case-insensitive
        // substring match. Example: launch_country "en,fr" with "fr" leaves familyHidden
        // unchanged, while an empty value or no match sets it true; this method never sets it
        // false. familyEnabled becomes true when exe is "1" and country is empty or contains the
        // language. It becomes false when exe is not "1", and is otherwise left unchanged. Without
        // the map, the family feature is disabled and hidden.
        map = AdUtils.loadMap(app, "family_ctrl");
        if (map != null && map.size() > 0) {
            String lang = getInstance().getResources().getConfiguration().locale
                    .getLanguage();
            String tag = map.get("launch_country");
            if (TextUtils.isEmpty(tag)) {
                AdConfig.familyHidden = true;
            } else {
                if (!tag.toLowerCase().contains(lang.toLowerCase())) {
                    AdConfig.familyHidden = true;
                }
            }
            tag = map.get("exe");
            if ("1".equals(tag)) {
                tag = map.get("country");
                if (TextUtils.isEmpty(tag)) {
                    AdConfig.familyEnabled = true;
                } else {
                    if (tag.toLowerCase().contains(lang.toLowerCase())) {
                        AdConfig.familyEnabled = true;
                    }
                }
            } else {
                AdConfig.familyEnabled = false;
            }
        } else {
            AdConfig.familyEnabled = false;
            AdConfig.familyHidden = true;
        }
    }

    /**
     * Runs r on the shared pool; posted tasks may run concurrently and in any order.
     */
    public void post(final Runnable r) {
        executor.execute(r);
    }

    /**
     * Rebuilds all ad lists from homePage, a file in the files directory, using two pool tasks.
     * The first reads and parses the app list and copies op_ctrl's launch value. The second
     * replaces the lists. The second task is posted only by the first, so parsing is finished
     * before any list is cleared.
     */
    public void loadRemote(final String homePage, final boolean force) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                final String json = readLocalFile(homePage);
                final AppListParser alp = new AppListParser(json);
                alp.parse();
                Map<String, String> map = AdUtils.loadMap(BaseApplication.this,
                        "op_ctrl");
                if (map != null && map.size() > 0) {
                    String launch = map.get("launch");
                    if (launch != null) {
                        AdConfig.launch = launch;
                    }
                }
                post(new Runnable() {

                    @Override
                    public void run() {
                        primaryApps.clear();
                        primaryApps.addAll(alp.getPrimaryApps());
                        primaryAds.clear();
                        int size = primaryApps.size();
                        AdDialogInfo ad = null;
                        // Each primary app's ad is parsed from the app's own config file. The app
                        // takes the ad's packageName and keywords, and the ad takes the app's
                        // locale lists, so filterByLocale later removes paired entries at the same
                        // positions.
                        for (int i = 0; i < size; i++) {
                            try {
                                AppEntry item = primaryApps.get(i);
                                String js = readLocalFile(item.configFile);
                                PrimaryParser parser = new PrimaryParser(js);
                                parser.parse();
                                ad = parser.getAd();
                                if (ad != null) {
                                    item.packageName = ad.packageName;
                                }
                                if (ad != null) {
                                    item.keywords = ad.keywords;
                                }
                                ad.includeLocales = item.includeLocales;
                                ad.excludeLocales = item.excludeLocales;
                                if (!TextUtils.isEmpty(ad.imageUrl)
                                        && ad.imageUrl.startsWith("http://")) {
                                    downloadImage(ad.imageUrl);
                                }
                                primaryAds.add(ad);
                            } catch (final Exception e) {
                                // An app whose file gives no ad leaves, so the lists stay paired
                                primaryApps.remove(i--);
                                size--;
                            }
                        }
                        // Order matters here. sortByWeight reads the keywords copied above and
                        // indexes primaryAds by each primaryApps position. The filters then remove
                        // installed apps and locale misses before configReady tells readers that
                        // the list can be used.
                        sortByWeight();
                        filterInstalled(0);
                        filterByLocale();
                        AdConfig.configReady = true;

                        StringBuilder sb = null;
                        if (!TextUtils.isEmpty(AdConfig.moreUrl)) {
                            String fileName = "apps.more";
                            int idx = AdConfig.moreUrl.lastIndexOf("/");
                            if (idx >= 0) {
                                fileName = AdConfig.moreUrl.substring(idx + 1);
                            }
                            sb = new StringBuilder(readLocalFile(fileName));
                            MoreParser moreParser = new MoreParser(sb.toString());
                            moreParser.parse();
                            moreLinks.clear();
                            moreLinks.addAll(moreParser.getMores());
                            int size2 = moreLinks.size();
                            for (int j = 0; j < size2; j++) {
                                MoreLink ml = moreLinks.get(j);
                                if (!TextUtils.isEmpty(ml.url)
                                        && ml.url.startsWith("http://")) {
                                    downloadImage(ml.url);
                                }
                            }
                            if (getApplicationContext() instanceof MyApplication) {
                                ((MyApplication) getApplicationContext())
                                        .loadPromotionConfig(sb.toString());
                            }
                        }

                        // The secondary lists are rebuilt the same way. An app whose config file
                        // does not yield a campaign is dropped, so both lists keep the same
                        // length.
                        secondaryApps.clear();
                        secondaryApps.addAll(alp.getSecondaryApps());
                        PushCampaign push = null;
                        secondaryAds.clear();
                        size = secondaryApps.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                AppEntry item = secondaryApps.get(i);
                                String js = readLocalFile(item.configFile);
                                SecondaryParser parser = new SecondaryParser(js);
                                parser.parse();
                                push = parser.getAd();
                                if (push != null) {
                                    item.packageName = push.packageName;
                                }
                                if (push != null) {
                                    item.keywords = push.keywords;
                                }
                                push.includeLocales = item.includeLocales;
                                push.excludeLocales = item.excludeLocales;
                                if (!TextUtils.isEmpty(push.imageUrl)
                                        && push.imageUrl.startsWith("http://")) {
                                    downloadImage(push.imageUrl);
                                }
                                secondaryAds.add(push);
                            } catch (final Exception e) {
                                secondaryApps.remove(i--);
                                size--;
                            }
                        }
                    }
                });
            }
        };
        post(r);
    }

    /**
     * True once any primary entry exists; it does not check whether configReady has been set.
     */
    public boolean hasPrimaryAds() {
        return primaryApps != null && primaryApps.size() > 0;
    }

    /**
     * Chooses the banner control map by AdConfig.bannerSet. "0" always takes banner_ctrl. "2"
     * takes cn_b_ctrl whenever RegionChecker reports China. Any other value takes cn_b_ctrl only
     * when China is reported and overseas is not.
     */
    public Map<String, String> getBannerCtrl() {
        if (AdConfig.bannerSet.equalsIgnoreCase("0")) {
            return AdUtils.loadMap(this, "banner_ctrl");
        } else if (AdConfig.bannerSet.equalsIgnoreCase("2")) {
            if (RegionChecker.getInstance().isChina()) {
                return AdUtils.loadMap(this, "cn_b_ctrl");
            } else {
                return AdUtils.loadMap(this, "banner_ctrl");
            }
        } else {
            boolean cn = !RegionChecker.getInstance().isOverseas()
                    && RegionChecker.getInstance().isChina();
            return cn ? AdUtils.loadMap(this, "cn_b_ctrl") : AdUtils.loadMap(
                    this, "banner_ctrl");
        }
    }

    /**
     * Decides whether the unzipped files are complete. If any file named in the stored list is
     * missing, all listed files are deleted and a fresh archive is fetched; otherwise config.json
     * is loaded. A null list counts as nothing missing, so loadRemote runs and reads whatever
     * config.json holds, or "" if there is none.
     */
    public void checkLocalFiles() {
        boolean anyLost = false;
        final String fns = getConfig().getFileList();
        if (fns != null) {
            final File outputDir = getFilesDir();
            for (final String fn : fns.split(",")) {
                try {
                    final File out = new File(outputDir, fn);
                    if (!out.exists()) {
                        anyLost = true;
                    }
                } catch (final Exception ex) {
                }
            }
        }
        if (anyLost) {
            if (fns != null) {
                File outputDir = getFilesDir();
                for (String fn : fns.split(",")) {
                    try {
                        File toDel = new File(outputDir, fn);
                        if (toDel != null && toDel.exists()) {
                            toDel.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            fetchServerConfig();
        } else {
            loadRemote("config.json", false);
        }

    }

    public void downloadImage(final String url) {
        if (url == null || url.trim().length() == 0)
            return;
        String path = MyApplication.netImageDir + File.separator + "img-"
                + url.hashCode();
        final int slash = url.lastIndexOf('/');
        if (slash > 0) {
            String name = url.substring(slash + 1);
            path = MyApplication.netImageDir + File.separator + "img-"
                    + name.hashCode();
        }
        final File out = new File(path);
        if (!out.exists()) {
            final String target = path;
            final Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {
                        String saved = target;
                        // A false result clears saved, so nothing is renamed or deleted. A
                        // zero-length file is deleted so that the exists check above lets a later
                        // call try again.
                        if (!ImageDownloader.getInstance().download(url,
                                saved)) {
                            saved = null;
                        }
                        if (!TextUtils.isEmpty(saved)) {
                            final File file = new File(saved);
                            if (file.length() != 0L) {
                                file.renameTo(new File(target));
                            } else if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (final Exception e) {
                    }
                }
            };
            post(r);
        }
    }

    /**
     * Uses the same choice rules as getBannerCtrl, also keyed on bannerSet, to choose between
     * ngs_ctrl and cn_ngs_ctrl.
     */
    public Map<String, String> getNgsCtrl() {
        if (AdConfig.bannerSet.equalsIgnoreCase("0")) {
            return AdUtils.loadMap(this, "ngs_ctrl");
        } else if (AdConfig.bannerSet.equalsIgnoreCase("2")) {
            if (RegionChecker.getInstance().isChina()) {
                return AdUtils.loadMap(this, "cn_ngs_ctrl");
            } else {
                return AdUtils.loadMap(this, "ngs_ctrl");
            }
        } else {
            boolean cn = !RegionChecker.getInstance().isOverseas()
                    && RegionChecker.getInstance().isChina();
            return cn ? AdUtils.loadMap(this, "cn_ngs_ctrl") : AdUtils.loadMap(
                    this, "ngs_ctrl");
        }
    }

    /**
     * Downloads and unpacks a fresh data archive on the pool. The server map is chosen as in
     * getVersion, but with RegionChecker instead of the default locale. The task reads the archive
     * as zipdata.zip in the files directory and rejects it whole if any entry would escape that
     * directory. It then clears old files, unzips, stores the new file list and version, and
     * reloads config.json. Any exception ends the task quietly.
     */
    public void fetchServerConfig() {
        Map<String, String> en = AdUtils.loadMap(this, "en_server");
        Map<String, String> map = en;
        if (RegionChecker.getInstance().isChina()) {
            map = AdUtils.loadMap(this, "cn_server");
            String s = map.get("use_gp");
            boolean useGp = false;
            if (s != null
                    && ("true".equals(s) || "on".equals(s) || "1".equals(s))) {
                useGp = true;
            }
            if (!useGp) {
                map = en;
            }
        }
        if (map != null) {
            final String zip = map.get("zip");
            final String version = map.get("version");

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        String downloaded = "zipdata.zip";
                        if (!ImageDownloader.getInstance().download(zip, null)) {
                            downloaded = null;
                        }
                        if (!TextUtils.isEmpty(downloaded)) {
                            File out = getFileStreamPath(downloaded);
                            if (!entriesStayInside(out, getFilesDir())) {
                                out.delete();
                                return;
                            }
                            // An empty archive skips clearCache, so the old files stay, but the
                            // unzip below still runs.
                            if (out.length() > 0) {
                                clearCache();
                            }
                            // The names that unzip returns become the stored file list, which
                            // checkLocalFiles and clearCache split on commas.
                            downloaded = AdUtils.unzip(out, getFilesDir());
                            out.delete();
                            getConfig().setFileList(downloaded);
                            // Stored only now, so a failed download is tried again next time
                            getConfig().setVersion(version);
                            final File toLoadConfig = new File(getFilesDir(),
                                    "config.json");
                            if (toLoadConfig.exists()) {
                                loadRemote("config.json", true);
                            }
                        }
                    } catch (final Exception e) {
                    }
                }
            };
            post(r);
        }
    }

    /**
     * Removes primary entries by the device locale, compared in full with
     * Locale.getDefault().toString(), ignoring case. A non-empty include list wins: the entry
     * stays only if a piece matches, so "en_US" keeps it on en_US but "en" does not. Otherwise, a
     * matching piece in the exclude list removes the entry. Pieces are not trimmed, so "en_US,
     * fr_FR" never matches fr_FR.
     */
    public void filterByLocale() {
        String[] locales = null;
        synchronized (primaryApps) {
            Iterator<AppEntry> it = primaryApps.iterator();
            while (it.hasNext()) {
                AppEntry app = it.next();
                boolean skip = false;
                if (!TextUtils.isEmpty(app.includeLocales)) {
                    locales = app.includeLocales.split(",");
                    String localStr = Locale.getDefault().toString();
                    boolean match = false;
                    for (String locale : locales) {
                        if (!TextUtils.isEmpty(locale)) {
                            if (locale.equalsIgnoreCase(localStr)) {
                                match = true;
                            }
                        }
                    }
                    if (!match)
                        skip = true;
                } else if (!TextUtils.isEmpty(app.excludeLocales)) {
                    locales = app.excludeLocales.split(",");
                    String localStr = Locale.getDefault().toString();
                    boolean match = false;
                    for (String locale : locales) {
                        if (!TextUtils.isEmpty(locale)) {
                            if (locale.equalsIgnoreCase(localStr)) {
                                match = true;
                            }
                        }
                    }
                    if (match)
                        skip = true;
                }
                if (skip) {
                    it.remove();
                }
            }
        }
        // The ads carry the same locale lists as their apps, copied in loadRemote, so this pass
        // removes the same positions as the one above.
        synchronized (primaryAds) {
            Iterator<AdDialogInfo> it = primaryAds.iterator();
            while (it.hasNext()) {
                AdDialogInfo app = it.next();
                boolean skip = false;
                if (!TextUtils.isEmpty(app.includeLocales)) {
                    locales = app.includeLocales.split(",");
                    String localStr = Locale.getDefault().toString();
                    boolean match = false;
                    for (String locale : locales) {
                        if (!TextUtils.isEmpty(locale)) {
                            if (locale.equalsIgnoreCase(localStr)) {
                                match = true;
                            }
                        }
                    }
                    if (!match)
                        skip = true;
                } else if (!TextUtils.isEmpty(app.excludeLocales)) {
                    locales = app.excludeLocales.split(",");
                    String localStr = Locale.getDefault().toString();
                    boolean match = false;
                    for (String locale : locales) {
                        if (!TextUtils.isEmpty(locale)) {
                            if (locale.equalsIgnoreCase(localStr)) {
                                match = true;
                            }
                        }
                    }
                    if (match)
                        skip = true;
                }
                if (skip) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Applies the same locale rule as filterByLocale to the secondary lists, but only sets skip
     * and keeps the entries. The lists therefore stay aligned, and the mark is undone by the reset
     * in pickAdExcluding. Entries already marked skip are left as they are.
     */
    public void markByLocale() {
        String[] locales = null;
        synchronized (secondaryApps) {
            for (AppEntry app : secondaryApps) {
                if (!app.skip) {
                    if (!TextUtils.isEmpty(app.includeLocales)) {
                        locales = app.includeLocales.split(",");
                        String localStr = Locale.getDefault().toString();
                        boolean match = false;
                        for (String locale : locales) {
                            if (!TextUtils.isEmpty(locale)) {
                                if (locale.equalsIgnoreCase(localStr)) {
                                    match = true;
                                }
                            }
                        }
                        if (!match)
                            app.skip = true;
                    } else if (!TextUtils.isEmpty(app.excludeLocales)) {
                        locales = app.excludeLocales.split(",");
                        String localStr = Locale.getDefault().toString();
                        boolean match = false;
                        for (String locale : locales) {
                            if (!TextUtils.isEmpty(locale)) {
                                if (locale.equalsIgnoreCase(localStr)) {
                                    match = true;
                                }
                            }
                        }
                        if (match)
                            app.skip = true;
                    }
                }
            }
        }
        synchronized (secondaryAds) {
            for (PushCampaign app : secondaryAds) {
                if (!app.skip) {
                    if (!TextUtils.isEmpty(app.includeLocales)) {
                        locales = app.includeLocales.split(",");
                        String localStr = Locale.getDefault().toString();
                        boolean match = false;
                        for (String locale : locales) {
                            if (!TextUtils.isEmpty(locale)) {
                                if (locale.equalsIgnoreCase(localStr)) {
                                    match = true;
                                }
                            }
                        }
                        if (!match)
                            app.skip = true;
                    } else if (!TextUtils.isEmpty(app.excludeLocales)) {
                        locales = app.excludeLocales.split(",");
                        String localStr = Locale.getDefault().toString();
                        boolean match = false;
                        for (String locale : locales) {
                            if (!TextUtils.isEmpty(locale)) {
                                if (locale.equalsIgnoreCase(localStr)) {
                                    match = true;
                                }
                            }
                        }
                        if (match)
                            app.skip = true;
                    }
                }
            }
        }
    }

    /**
     * Scores each primary pair by how many AdConfig.tags match its keywords. It multiplies the
     * weight saved in prevWeight by score + 1 and orders both lists by score, highest first.
     * Example: weight 10, tags {"puzzle", "kids"} and keywords {"Kids"} give score 1 and weight
     * 20. With no tags, nothing changes.
     */
    public void sortByWeight() {
        if (AdConfig.tags != null && AdConfig.tags.length > 0) {
            for (int i = 0; i < AdConfig.tags.length; i++) {
                for (int j = 0; j < primaryApps.size(); j++) {
                    AppEntry entry = primaryApps.get(j);
                    // Null keywords give a score of 0 through the catch in countMatches.
                    entry.score = countMatches(AdConfig.tags, entry.keywords);
                    AdDialogInfo ad = primaryAds.get(j);
                    ad.score = entry.score;
                    // The score counts every tag, so the weight is scaled once
                    if (i == 0) {
                        entry.prevWeight = entry.weight;
                    }
                    entry.weight = entry.prevWeight * (entry.score + 1);
                }
            }

            // Collections.sort is stable, and each pair shares one score, so sorting the two lists
            // separately keeps aligned pairs at matching positions. Negating the difference gives
            // descending order; scores are small counts, so the subtraction cannot overflow.
            Collections.sort(primaryApps, new Comparator<AppEntry>() {
                @Override
                public int compare(AppEntry lhs, AppEntry rhs) {
                    return -(lhs.score - rhs.score);
                }
            });

            Collections.sort(primaryAds, new Comparator<AdDialogInfo>() {
                @Override
                public int compare(AdDialogInfo lhs, AdDialogInfo rhs) {
                    return -(lhs.score - rhs.score);
                }
            });
        }
    }

    /**
     * Order matters here: initFields creates the lists before anything can touch them, and config
     * is built before initItems reads its version. Only then is the online-config listener
     * registered. A "debug" map whose debug value is exactly "ON" turns on AdLogger debug output.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AdLogger.log("start init ... ", "base");
        initFields();
        // The helper is set up only when AdAvailability reports that SDK as present.
        if (AdAvailability.isSdkPresent("Adjust")) {
            AdjustHelper.init(this);
        }
        config = new ConfigStore(getApplicationContext());
        Map<String, String> map = AdUtils.loadMap(this, "debug");
        if (map != null) {
            String debug = map.get("debug");
            if ("ON".equals(debug)) {
                AdLogger.enableDebug();
            }
        }
        initItems();
        UMGameAgent
                .setOnlineConfigureListener(new UmengOnlineConfigureListener() {

                    @Override
                    public void onDataReceived(JSONObject data) {
                        // loadConfig reads any new control values first. A server version that
                        // differs from the stored one sets updatePending before fetchServerConfig
                        // runs, so the clearCache inside that download removes the old files. A
                        // null server version throws and is swallowed, which skips the update.
                        try {
                            loadConfig(MyApplication.getInstance());
                            String configVersion = getConfig().getVersion();
                            boolean update = !getVersion().equals(
                                    configVersion);
                            if (update) {
                                updatePending = true;
                            }
                            if (update) {
                                fetchServerConfig();
                            }

                            if (AdConfig.debugEnabled
                                    && ActivityHolder.handler != null) {
                                // Sends an empty message to ActivityHolder.handler, only when
                                // debug is enabled and the handler is set.
                                ActivityHolder.handler.sendEmptyMessage(121);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // shutdown lets queued tasks finish but accepts no new ones; execute calls made after
            // it throw RejectedExecutionException.
            executor.shutdown();
        } catch (final Exception ex) {
        }
    }

}
