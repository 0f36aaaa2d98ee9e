package com.melsavio.utils.basic;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFileContentAsString(File file) {
        try {
            // Reads the whole file into memory; a missing file gives "" just like an empty one.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file's content with the text; false when it cannot be written.
     */
    public static boolean writeTextFile(String text, File file) {
        try {
            // Creates the file or truncates it; the parent folder must exist.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
