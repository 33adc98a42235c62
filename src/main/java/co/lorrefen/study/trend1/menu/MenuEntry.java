/*
 * Describes the entries of the app's navigation menu, each with an icon resource, a title, a
 * description and the class name of the activity it opens. The seven shared instances are kept in
 * a fixed array in display order, and getMenus hands that array out.
 */
package co.lorrefen.study.trend1.menu;

import co.lorrefen.study.trend1.AboutUsActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.MyCoursesActivity;
import co.lorrefen.study.trend1.R;

public class MenuEntry {

    public static final MenuEntry kDashboard = new MenuEntry(R.drawable.ic_home, "Home", "",DashboardActivity.class.getName());
    public static final MenuEntry kMyCourses = new MenuEntry(R.drawable.ic_mycourse, "My Courses", "",MyCoursesActivity.class.getName());
    public static final MenuEntry kLiveClasses = new MenuEntry(R.drawable.ic_live_streame, "Live Classes", "",LiveClassActivity.class.getName());
    public static final MenuEntry kDownloads = new MenuEntry(R.drawable.ic_cloud_download_new, "Downloads", "",DownloadsTabViewActivity.class.getName());
    public static final MenuEntry kAboutUs = new MenuEntry(R.drawable.ic_about_us, "About Us", "",AboutUsActivity.class.getName());
    public static final MenuEntry kShare = new MenuEntry(R.drawable.ic_share, "Share App", "", "");
    public static final MenuEntry kTelegram = new MenuEntry(R.drawable.ic_telegram, "Join Telegram Group", "", "");


    /**
     * Order here is the order callers get from getMenus: Home first and Join Telegram Group last.
     * kShare and kTelegram carry an empty class path where the others name an activity class.
     */
    private static MenuEntry[] menus = new MenuEntry[]{
            kDashboard,
            kMyCourses,
            kLiveClasses,
            kDownloads,
            kAboutUs,
            kShare,
            kTelegram
    };


    private int icon;
    private String title;
    private String description;
    private String classPath;

    /**
     * Every entry built in this class passes an empty description. classPath is a fully qualified
     * class name taken from getName(), not a Class object.
     */
    public MenuEntry(int icon, String title, String description, String classPath) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.classPath = classPath;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClassPath() {
        return classPath;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the menu for
     * every later caller.
     */
    public static MenuEntry[] getMenus() {
        return MenuEntry.menus;
    }
}
