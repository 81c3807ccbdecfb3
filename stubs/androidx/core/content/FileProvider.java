// Stand-in for AndroidX's FileProvider (not served as a jar): content URIs for files under an authority that the manifest declares.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("Unknown authority " + authority);
        }
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
