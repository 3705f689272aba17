package com.models;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.paptap.R;

import devTools.appHelpers;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Files the app opens or picks: documents handed to a viewer app, and the parts of a picked file.
 */
public class documentsManager {

    /**
     * Opens a downloaded file (path on disk) in an app that views its type ("pdf"); without one,
     * a message tells that the file can't be opened.
     */
    public static void openDocument(String path, String type, Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "application/" + type);
        try {
            activity.startActivity(view.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } catch (Exception e) {
            appHelpers.mess(activity, null, activity.getResources().getString(R.string.wrong_file_format), "error");
        }
    }

    /**
     * The parts of a file: URI {path, extension, name}, e.g. file:///d/Report.pdf gives
     * {"/d/Report.pdf", "pdf", "Report.pdf"}.
     */
    public static String[] getFileDataFromUri(Uri uri) {
        String path = uri.getPath(), name = new File(path).getName();
        return new String[]{path, FilenameUtils.getExtension(name), name};
    }
}
