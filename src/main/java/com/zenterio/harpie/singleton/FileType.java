package com.zenterio.harpie.singleton;

/**
 * Kinds of task file, named by FileUtil from the file's extension; the names are stored as the
 * document type and read back with valueOf.
 */
public enum FileType {
    ARCHIVE,
    AUDIO,
    IMAGE,
    INVOICE,
    PDF,
    SPREADSHEET,
    VIDEO,
    /**
     * Any extension none of the others claims.
     */
    OTHER
}
