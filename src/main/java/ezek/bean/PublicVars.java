/*
 * Static state kept for the life of the process. The set of tracked case numbers is loaded by
 * readBarcodes from a private preferences file, where it is stored as one comma-joined string, and
 * written back there by writeBarcodes. A singleton carries the scanned number, a JSON answer and
 * the push token between screens. addBarcode and removeBarcode change only the set in memory, so
 * writeBarcodes must follow for a change to outlast the process.
 */
package ezek.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * What the screens share: the tracked case numbers, saved in the "Preference" file, the case and
 * the answer that the history screen shows, and the push token.
 */
public class PublicVars {
    private static final PublicVars instance = new PublicVars();
    private static final String BARCODES = "barcodes";

    /**
     * A LinkedHashSet keeps numbers in the order they were added and ignores a repeated one, so
     * each case is listed once, in that order.
     */
    public static Set<String> saveBarcodes = new LinkedHashSet<>();
    public static Map baseInfo;
    public static boolean reloadData = false;

    public boolean showVote = false;
    public String scanBarcode = "";
    private String newBarcode = "";
    private JSONObject jsonObject;
    private String fcmToken = "";

    public static PublicVars getInstance() {
        return instance;
    }

    /** Replaces the tracked numbers with the saved ones. */
    public static void readBarcodes(Context context) {
        saveBarcodes.clear();
        saveBarcodes.addAll(Arrays.asList(TextUtils.split(preferences(context).getString(BARCODES, ""), ",")));
    }

    public static void writeBarcodes(Context context) {
        // commit writes the value before returning, unlike apply.
        preferences(context).edit().putString(BARCODES, TextUtils.join(",", saveBarcodes)).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    public void addBarcode(String barcode) {
        saveBarcodes.add(barcode);
    }

    public void removeBarcode(String barcode) {
        saveBarcodes.remove(barcode);
    }

    public void setNewBarcode(String barcode) {
        newBarcode = barcode;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
