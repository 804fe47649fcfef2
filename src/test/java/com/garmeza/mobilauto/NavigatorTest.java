package com.garmeza.mobilauto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.garmeza.mobilauto.phone.Phone;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Navigator: the chooser offers the installed navigation apps and the store; a choice is kept
 * only with "remember my choice" ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    @Test
    public void chosenNavigatorRememberedWhenAsked() {
        installNavigator("org.example.navigator", "Навигатор");

        String screen = Phone.run(Arrays.asList(
                "dialog Нет",
                "tap Настройки",
                "tap Выбор навигатора",
                "dialog Запомнить выбор",
                "dialog Навигатор"));

        assertTrue(screen, screen.contains("[Выбор навигатора] [Навигатор] [Google Play] ( ) Запомнить выбор"));
        assertEquals("org.example.navigator", storedNavigator());

        // Without the tick the choice is not kept.
        Phone.run(Arrays.asList("tap Выбор навигатора", "dialog Навигатор"));
        assertTrue(Utilities.isStringEmpty(storedNavigator(), false));
    }

    private static void installNavigator(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.labelRes = 1;
        packageManager.installPackage(info);
        packageManager.addStringResource(packageName, 1, label);
        ComponentName activity = new ComponentName(packageName, packageName + ".MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, geo);
    }

    /**
     * The navigator the preferences keep, empty if none.
     */
    private static String storedNavigator() {
        MessageNode node = new MessageNode();
        PlatformUtilities.serializePreferencesNavigatorNode(node);
        return node.getChild(0).getText();
    }
}
