package com.zenterio.harpie.singleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Names the FileType of a task file from its extension.
 */
public class FileUtil {
    private static FileUtil singleton = new FileUtil();

    private final Map<String, FileType> types = new HashMap<>();

    private FileUtil() {
        add(FileType.ARCHIVE, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
        add(FileType.AUDIO, "mp3", "wav", "m4a", "aac", "ogg", "amr", "flac", "3ga");
        add(FileType.IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
        // Text documents such as invoices and bills of lading
        add(FileType.INVOICE, "doc", "docx", "odt", "rtf", "txt");
        add(FileType.PDF, "pdf");
        add(FileType.SPREADSHEET, "xls", "xlsx", "ods", "csv");
        add(FileType.VIDEO, "mp4", "3gp", "mkv", "avi", "mov", "webm");
    }

    public static synchronized FileUtil getInstance() {
        return singleton;
    }

    private void add(FileType type, String... extensions) {
        for (String extension : extensions) {
            types.put(extension, type);
        }
    }

    /**
     * The FileType name for an extension without its dot, in any case, e.g. "PDF" for "pdf";
     * "OTHER" for an unknown or empty one.
     */
    public String getFileType(String extension) {
        FileType type = extension == null ? null : types.get(extension.toLowerCase(Locale.US));
        return (type != null ? type : FileType.OTHER).name();
    }
}
