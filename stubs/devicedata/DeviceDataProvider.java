/*
 * STAND-IN, not part of the app: a small working copy of the phone's own contacts, call log and
 * media (gallery) providers, which are not rebuilt here. Only Robolectric runs use it: the start
 * and the tests register it for all three authorities at once with
 *   Robolectric.setupContentProvider(DeviceDataProvider.class, DeviceDataProvider.AUTHORITIES);
 * It keeps its rows in an in-memory SQLite database, loaded from the plain data file named by
 * dataFile (system property devicedata.file, default stubs/devicedata/device-data.txt; that file
 * describes its own format), and answers the app's queries with their projections, selections,
 * arguments and sort orders applied by SQLite over views named after the ContactsContract,
 * CallLog and MediaStore columns.
 */
package devicedata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeviceDataProvider extends ContentProvider {
    public static final String AUTHORITIES = "com.android.contacts;call_log;media";
    /** The data file the next provider created loads; a run or a test may point it elsewhere. */
    public static String dataFile = System.getProperty("devicedata.file", "stubs/devicedata/device-data.txt");

    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String MEMBER = "vnd.android.cursor.item/group_membership";
    static final String PHOTO = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, DATA = 4, PHONES = 5,
            PHONE_LOOKUP = 6, GROUPS = 7, GROUPS_SUMMARY = 8, CALLS = 9, IMAGES = 10, IMAGE = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Table or view behind each kind of URI. */
    private static final String[] SOURCE = {null, "view_contacts", "view_contacts", "view_data",
            "view_data", "view_phones", "view_phone_lookup", "groups_list", "view_groups_summary",
            "calls", "images", "images"};

    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("com.android.contacts", "groups", GROUPS);
        MATCHER.addURI("com.android.contacts", "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows loaded or inserted here are lost with the provider and never kept between runs,
        // unlike the phone's providers, which keep theirs on disk.
        db = SQLiteDatabase.create(null);
        // Each contact has exactly one raw contact with the same id, and is_primary and
        // is_super_primary are always 0, unlike the phone's contacts provider, where raw contacts
        // carry ids of their own and a number can be made primary.
        for (String sql : new String[] {
                "CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER)",
                "CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data2 TEXT, data4 TEXT, data15 BLOB)",
                "CREATE TABLE groups_list(_id INTEGER PRIMARY KEY, title TEXT)",
                "CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                        + " type INTEGER, duration INTEGER DEFAULT 0)",
                "CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT)",
                "CREATE VIEW view_contacts AS SELECT c._id, c.display_name, c.starred,"
                        + " EXISTS(SELECT 1 FROM data d WHERE d.contact_id = c._id AND d.mimetype = '" + PHONE + "')"
                        + " AS has_phone_number,"
                        + " (SELECT d._id FROM data d WHERE d.contact_id = c._id AND d.mimetype = '" + PHOTO + "')"
                        + " AS photo_id FROM contacts c",
                "CREATE VIEW view_data AS SELECT d._id, d.contact_id, d.contact_id AS raw_contact_id,"
                        + " d.mimetype, d.data1, d.data2, d.data4, d.data15, c.display_name, c.starred,"
                        + " 0 AS is_primary, 0 AS is_super_primary FROM data d JOIN contacts c ON c._id = d.contact_id",
                "CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + PHONE + "'",
                "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, starred,"
                        + " data1 AS number, data2 AS type, data4 AS normalized_number FROM view_phones",
                "CREATE VIEW view_groups_summary AS SELECT g._id, g.title, (SELECT COUNT(*) FROM data d"
                        + " WHERE d.mimetype = '" + MEMBER + "' AND d.data1 = g._id) AS summ_count FROM groups_list g"}) {
            db.execSQL(sql);
        }
        try {
            load(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("device data file " + dataFile, e);
        }
        return true;
    }

    /** Adds the rows of a data file (format at the top of device-data.txt). */
    public void load(String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            ContentValues v = new ContentValues();
            switch (f[0]) {
                case "contact":
                    v.put("_id", f[1]); v.put("display_name", f[2]); v.put("starred", f[3]);
                    db.insertOrThrow("contacts", null, v);
                    if (f.length > 4 && !f[4].isEmpty()) {
                        ContentValues p = row(f[1], PHOTO, null, null);
                        p.put("data15", Base64.decode(f[4], Base64.DEFAULT));
                        db.insertOrThrow("data", null, p);
                    }
                    break;
                case "phone":
                    v = row(f[1], PHONE, f[2], f.length > 3 ? f[3] : "2");
                    v.put("data4", PhoneNumberUtils.normalizeNumber(f[2]));
                    db.insertOrThrow("data", null, v);
                    break;
                case "group":
                    v.put("_id", f[1]); v.put("title", f[2]);
                    db.insertOrThrow("groups_list", null, v);
                    break;
                case "member":
                    db.insertOrThrow("data", null, row(f[2], MEMBER, f[1], null));
                    break;
                case "call":
                    v.put("date", Long.parseLong(f[1])); v.put("number", f[2]);
                    v.put("name", f[3].isEmpty() ? null : f[3]); v.put("type", f.length > 4 ? f[4] : "1");
                    db.insertOrThrow("calls", null, v);
                    break;
                case "image":
                    v.put("_id", f[1]); v.put("_data", f[2]);
                    db.insertOrThrow("images", null, v);
                    break;
                default:
                    throw new IOException("unknown row kind in " + path + ": " + line);
            }
        }
    }

    private static ContentValues row(String contactId, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contactId); v.put("mimetype", mimetype);
        v.put("data1", data1); v.put("data2", data2);
        return v;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No permission is checked here, while the phone's contacts and call log providers throw
        // SecurityException to callers without READ_CONTACTS or READ_CALL_LOG.
        int match = MATCHER.match(uri);
        if (match < 0) return null; // unknown to the real providers too: ContentResolver gives null
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(SOURCE[match]);
        switch (match) {
            case CONTACT: case IMAGE:
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case CONTACT_PHOTO:
                qb.appendWhere("mimetype = '" + PHOTO + "' AND contact_id = " + uri.getPathSegments().get(1));
                break;
            case PHONE_LOOKUP: // matched as the real one does, ignoring separators: 5550101 finds 555-0101
                qb.appendWhere("normalized_number = ");
                qb.appendWhereEscapeString(PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()));
                break;
            case CALLS:
                if (sortOrder == null) sortOrder = "date DESC";
                break;
            default:
                break;
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The call log takes new calls, as the phone's does when a call ends; nothing else is written. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) throw new UnsupportedOperationException("read-only: " + uri);
        return Uri.withAppendedPath(uri, Long.toString(db.insertOrThrow("calls", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The phone's providers let permitted callers update and delete rows; here every such call
        // throws.
        throw new UnsupportedOperationException("read-only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the phone's providers name a MIME type, such as
        // vnd.android.cursor.dir/contact for the contacts list.
        return null;
    }
}
