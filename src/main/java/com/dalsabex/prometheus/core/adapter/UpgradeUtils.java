/*
 * Upgrade helpers: reading a JSON array from a content or file URI, and dropping the steps that
 * are marked not processed.
 */
package com.dalsabex.prometheus.core.adapter;

import android.net.Uri;

import com.dalsabex.prometheus.core.MainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UpgradeUtils {
    /**
     * Reads the whole text behind the URI and parses it as one JSON array. Any scheme other than
     * content or file, such as http, returns null, as does a content URI that yields no stream.
     * Malformed text throws JSONException.
     */
    public static JSONArray readJsonArray(MainActivity context, Uri downloadUri) throws IOException, JSONException {
        InputStream downloadStream = null;
        String scheme = downloadUri.getScheme();
        JSONArray jsonArray = null;
        if ("content".equals(scheme)) {
            downloadStream = context.getContentResolver().openInputStream(downloadUri);
            if (downloadStream == null) {
                return null;
            }
            StringBuffer buffer = new StringBuffer();

            BufferedReader reader = null;

            reader = new BufferedReader(new InputStreamReader(downloadStream));

            String line = "";

            try {
                // readLine strips line ends, so each line gets a newline back. The stream is
                // closed even when reading fails.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
            } finally {
                downloadStream.close();
            }

            return new JSONArray(buffer.toString());

        } else if ("file".equals(scheme)) {
            // A file URI is opened by its path, so a missing file throws an IOException.
            downloadStream = new FileInputStream(downloadUri.getPath());
            StringBuffer buffer = new StringBuffer();

            BufferedReader reader = null;

            reader = new BufferedReader(new InputStreamReader(downloadStream));

            String line = "";

            try {
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
            } finally {
                downloadStream.close();
            }

            return new JSONArray(buffer.toString());

        }
        return jsonArray;
    }

    /**
     * Keeps the given order and returns a new list holding the same step objects, so state set on
     * a step later also shows in this list.
     */
    public static List<UpgradeStep> filterProcessedSteps(List<UpgradeStep> values){
        List<UpgradeStep> result = new ArrayList<>();
        for (UpgradeStep step : values){

            if (!step.getState().equals(UpgradeTaskState.NOT_PROCESSED)){
                result.add(step);
            }
        }
        return result;
    }
}
