/*
 * Holds the app's settings and keeps them as JSON, written with Gson to a private file. The
 * constructor loads that file at once, so a new instance already carries the saved values. Only
 * History_number is stored: it starts at DEFAULT_HISTORY_NUMBER, and LoadObject replaces it only
 * with a positive saved value. Save writes the whole object and overwrites the file each time.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.Settings;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;

/**
 * The user's settings, kept as JSON in a private file as AsUser keeps its data: how many scanned
 * products the history keeps.
 */
public class AsSettings {

    public static final int DEFAULT_HISTORY_NUMBER = 50;

    private int History_number = DEFAULT_HISTORY_NUMBER;

    /**
     * transient keeps the file name and the Context out of the JSON, since Gson skips transient
     * fields.
     */
    private transient String NAME_FILE = "AsSettings_Data";
    private transient Context General_Context;

    public AsSettings(Context context) {
        General_Context = context;
        LoadObject();
    }

    public void LoadObject() {
        File file = General_Context.getFileStreamPath(NAME_FILE);
        if (!file.exists()) return;
        try (FileInputStream in = new FileInputStream(file)) {
            AsSettings data = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), AsSettings.class);
            // A missing file or a failed parse leaves the current value, and so does a saved 0 or
            // a negative number: a new instance that reads -3 keeps 50.
            if (data != null && data.History_number > 0) History_number = data.History_number;
        } catch (Exception e) {
            AsLibGlobal.Log("ERROR-AsSettings.LoadObject:" + e.getMessage());
        }
    }

    public void Save() {
        try (FileOutputStream out = General_Context.openFileOutput(NAME_FILE, Context.MODE_PRIVATE)) {
            out.write(new Gson().toJson(this).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AsLibGlobal.Log("ERROR-AsSettings.Save:" + e.getMessage());
        }
    }

    public int getHistory_number() { return History_number; }

    /**
     * No check is made here; FrgSettings validates the number before calling this.
     */
    public void setHistory_number(int history_number) { History_number = history_number; }
}
