package cn.ninegame.library.apk;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Replacement of the outside base library's APK comment reader: the ZIP file's comment.
 */
public final class ApkCommentReader {

    public static String readComment(String path) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getComment();
        }
    }
}
