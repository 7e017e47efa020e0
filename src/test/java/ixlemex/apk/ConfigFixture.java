/*
 * Sets each test up with a configuration file and store. fresh marks external storage mounted,
 * writes a serialized empty HashMap to FILE, clears fileObj and writes the default settings under
 * key "0"; setting then edits one entry of that list. deviceData writes rows to a temporary file
 * that is deleted when the JVM exits, and slot builds the four-field list stored per tile.
 */
package ixlemex.apk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: mounts the stand-in storage and starts each test from a configuration file. */
final class ConfigFixture {
    /**
     * A relative path, so it resolves against the test run's working directory.
     */
    static final File FILE = new File("mnt/sdcard/Touch2Dial/IxleMexConfiguration.xml");

    static {
        FILE.deleteOnExit(); // the tests' configuration does not outlive their run
    }

    /** Grants what the main screen asks for at its start (Touch2DiailMainActivity.permissions). */
    static void grantPermissions(Application app) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG);
    }

    /** An empty configuration file with the app's default settings in key "0". */
    static ReadWriteConfigurationToFile fresh(Context context) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FILE.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FILE))) {
            out.writeObject(new HashMap<String, Object>());
        }
        ReadWriteConfigurationToFile.fileObj = null;
        ReadWriteConfigurationToFile store = ReadWriteConfigurationToFile.getinstance(context);
        // setting reads key "0", so it needs this write first.
        store.writeAppSettingDefault();
        return store;
    }

    static void setting(ReadWriteConfigurationToFile store, int index, String value) {
        ArrayList<String> settings = store.getKeyConfiguration("0");
        // Index i is one setting in key "0"; the list is changed in place and written back whole.
        settings.set(index, value);
        store.writeConfigurationByKey("0", settings);
    }

    /** A data file for the device-data stand-in (format in stubs/devicedata/device-data.txt). */
    static String deviceData(String... rows) throws Exception {
        Path file = Files.createTempFile("device-data", ".txt");
        file.toFile().deleteOnExit();
        return Files.write(file, Arrays.asList(rows)).toString();
    }

    static ArrayList<String> slot(String name, String number) {
        // Name, number and two empty fields; the tests read the fourth field as the picture path.
        return new ArrayList<>(Arrays.asList(name, number, "", ""));
    }
}
