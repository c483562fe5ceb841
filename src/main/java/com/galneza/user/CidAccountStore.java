/*
 * Gives access to the shared-account files of one app id, all kept in one folder fixed when the
 * store is built. listPaths gives each file's absolute path, readUser parses one with Gson,
 * getTime reads its modification time and delete removes it.
 */
package com.galneza.user;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The shared accounts of an app id: one JSON file each under external storage
 * {@code 49app/cid/<appId>/}.
 */
public class CidAccountStore {
    private final File dir;

    public CidAccountStore(String appId) {
        dir = new File(Environment.getExternalStorageDirectory(), "49app/cid/" + appId);
    }

    public String[] listPaths() {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the caller then
        // gets null rather than an empty array.
        if (files == null) {
            return null;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    public CidLoginUser readUser(String path) {
        // Read as UTF-8 whatever the platform default is.
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return new Gson().fromJson(reader, CidLoginUser.class);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getTime(String path) {
        // A missing file gives 0.
        return new File(path).lastModified();
    }

    public void delete(String path) {
        // The result of delete is ignored.
        new File(path).delete();
    }
}
