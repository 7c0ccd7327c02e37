package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.core's FileProvider, which is published only as an AAR. The provider's paths
 * resource (meta-data android.support.FILE_PROVIDER_PATHS) lists files-path entries; each shares a
 * directory under the app's files directory, and its name is the first segment of the content Uris
 * of the files in it. The app that receives a Uri reads the file through openFile.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        for (String[] shared : sharedDirectories(context, authority)) {
            String directory = new File(context.getFilesDir(), shared[1]).getAbsolutePath() + "/";
            if (path.startsWith(directory)) {
                return Uri.parse("content://" + authority + "/" + shared[0] + "/" + path.substring(directory.length()));
            }
        }
        throw new IllegalArgumentException(file + " is in no directory that " + authority + " shares");
    }

    /** The name and the path of each files-path entry of the provider with that authority. */
    private static List<String[]> sharedDirectories(Context context, String authority) {
        PackageManager packages = context.getPackageManager();
        ProviderInfo provider = packages.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        List<String[]> shared = new ArrayList<>();
        try (XmlResourceParser paths = provider.loadXmlMetaData(packages, "android.support.FILE_PROVIDER_PATHS")) {
            for (int event = paths.next(); event != XmlPullParser.END_DOCUMENT; event = paths.next()) {
                if (event == XmlPullParser.START_TAG && paths.getName().equals("files-path")) {
                    shared.add(new String[]{paths.getAttributeValue(null, "name"), paths.getAttributeValue(null, "path")});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("the paths of " + authority + " can't be read", e);
        }
        return shared;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getPathSegments().get(0);
        for (String[] shared : sharedDirectories(getContext(), uri.getAuthority())) {
            if (shared[0].equals(name)) {
                File directory = new File(getContext().getFilesDir(), shared[1]);
                File file = new File(directory, uri.getPath().substring(name.length() + 2));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
