package com.sec.android.app.twlauncher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

class Backup {
    /**
     * Copies the file, replacing the target. Fails when the source is missing or the target's
     * folder does not exist.
     */
    static void copy(String from, String to) throws IOException {
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }
}
