package com.dalsabex.prometheus.core.ui;

import java.io.File;

/**
 * The folder that card images are read from when no expansion zip is open, such as a mounted
 * expansion file.
 */
public class ContentStorage {

    private static final ContentStorage instance = new ContentStorage();

    private File root;

    public static ContentStorage getInstance() {
        return instance;
    }

    public File getFile(String relativePath) {
        return new File(root, relativePath);
    }
}
