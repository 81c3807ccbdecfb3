// Stand-in for AndroidX's FileProvider (not served as a jar): content URIs for files under a root
// that the provider's FILE_PROVIDER_PATHS meta-data configures (the cache-path kind only).
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager manager = context.getPackageManager();
        ProviderInfo info = manager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Unknown authority " + authority);
        }
        try (XmlResourceParser paths = info.loadXmlMetaData(manager, "android.support.FILE_PROVIDER_PATHS")) {
            String path = file.getCanonicalPath();
            // Takes the first cache-path root that contains the file, where AndroidX picks the
            // longest matching root of every path kind and caches the parsed roots per authority.
            for (int type = paths.getEventType(); type != XmlPullParser.END_DOCUMENT; type = paths.next()) {
                if (type == XmlPullParser.START_TAG && paths.getName().equals("cache-path")) {
                    String root = new File(context.getCacheDir(), paths.getAttributeValue(null, "path")).getCanonicalPath();
                    if (path.startsWith(root + "/")) {
                        return new Uri.Builder().scheme("content").authority(authority)
                                .appendPath(paths.getAttributeValue(null, "name"))
                                .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/")).build();
                    }
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
    }
}
