package com.hrm.android.market.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.main.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the program's background work under Robolectric, where startService only
 * records the intent: it hands the recorded starts to the services as the system would, and it
 * installs and removes packages in the package manager as the system does after the installer or
 * uninstaller the app opened has run.
 */
public class DeviceHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> notRun = new ArrayList<>();
    private ServiceController<DownloadService> downloads;
    private int startId;

    public DeviceHost() {
        // FileProvider keeps the folders it resolved in a static map; each test has new folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the program in as this user (the login the program stores after its own sign-in). */
    public static void signIn(String user) {
        String token = MarketTestBase.server().signIn(user);
        LoginDTO dto = new Gson().fromJson("{\"token\":\"" + token + "\",\"user\":{\"id\":"
                + MarketTestBase.server().userId(user) + "}}", LoginDTO.class);
        AccountManager.getInstance().login(dto);
    }

    /** The program opened on an app's details, as the system does for a tapped market://details link. */
    public static ActivityController<MainActivity> openDetails(String packageId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        return Robolectric.buildActivity(MainActivity.class, link).setup();
    }

    /** Takes the recorded service starts; those not run are kept for {@link #started}. */
    private List<Intent> take() {
        List<Intent> taken = new ArrayList<>(notRun);
        notRun.clear();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            taken.add(intent);
        }
        return taken;
    }

    /** Delivers every recorded start of DownloadService to one running service, in order. */
    public void runDownloadCommands() {
        for (Intent intent : take()) {
            if (isFor(intent, DownloadService.class)) {
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class, intent).create();
                }
                downloads.withIntent(intent).startCommand(0, ++startId);
            } else {
                notRun.add(intent);
            }
        }
    }

    /** Runs every recorded start of this IntentService, each on its worker as the system does; returns how many. */
    public <T extends IntentService> int runIntentService(Class<T> type) {
        int count = 0;
        for (Intent intent : take()) {
            if (isFor(intent, type)) {
                Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
                count++;
            } else {
                notRun.add(intent);
            }
        }
        return count;
    }

    /** The recorded, not yet run starts of this service. */
    public List<Intent> started(Class<?> type) {
        List<Intent> all = take();
        notRun.addAll(all);
        List<Intent> found = new ArrayList<>();
        for (Intent intent : all) {
            if (isFor(intent, type)) {
                found.add(intent);
            }
        }
        return found;
    }

    private static boolean isFor(Intent intent, Class<?> type) {
        return intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The first recorded, not yet taken activity start that matches, taking those before it; null if none. */
    public Intent nextStartedActivity(java.util.function.Predicate<Intent> match) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (match.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /** The package is now installed with this version and a launcher activity. */
    public void install(String packageId, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageId;
        info.versionCode = versionCode;
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageId, packageId + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    public void uninstall(String packageId) {
        shadowOf(app.getPackageManager()).deletePackage(packageId);
    }

    /** Stops the download service the way the system does when the process ends its work. */
    public void close() {
        if (downloads != null) {
            downloads.destroy();
            downloads = null;
        }
    }
}
