/*
 * Fetches the ad master file and the house ad file and hands them to banner and interstitial
 * listeners. The constructor restores the copies cached in preferences by the last successful
 * download. obtainMasterFile downloads both files on AsyncTask background threads, parses them,
 * caches them, and notifies the registered listeners on that thread. Each register method keeps
 * one listener per slot and calls it at once if data is already held, so a listener gets data
 * whether it registers before or after the download.
 */
package com.symenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.symenia.games.impossiblelaser.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MasterFileManager {

    Activity activity;
	String masterFileUri;
	String houseFileUri;
	/**
	 * Preferences keys for the cached JSON of each file.
	 */
	String PREFS_MASTER_FILE = "MASTER_FILE";
    String PREFS_HOUSE_FILE = "HOUSE_FILE";

	Json json;
	SharedPreferences prefs;
    SharedPreferences.Editor prefsEdit;
	
	/**
	 * Null until a cached copy or a download exists; each successful download replaces it.
	 */
	MasterFileGO masterFileGO;
    HouseFileGO houseFileGO;

    /**
     * One listener per slot; registering again replaces the previous one.
     */
    MasterFileListener bannerMasterFileListener;
    MasterFileListener interstitialMasterFileListener;
    HouseFileListener bannerHouseFileListener;
    HouseFileListener interstitialHouseFileListener;
    InterstitialIntervalListener interstitialIntervalListener;

	public MasterFileManager(Activity activity){
        this.activity = activity;
		json = new Json();
		// Strict JSON output, so the cached strings parse back in the constructor.
		json.setOutputType(JsonWriter.OutputType.json);
        
        // Both cached files share this preferences file.
        prefs = activity.getSharedPreferences(activity.getPackageName() + ".banner_interstitial_master_file", Context.MODE_PRIVATE);
        prefsEdit = prefs.edit();

        // The cached copy from an earlier run lets listeners registered before any download
        // receive data at once.
        if(prefs.contains(PREFS_MASTER_FILE)) {
            masterFileGO = json.fromJson(MasterFileGO.class, prefs.getString(PREFS_MASTER_FILE, null));
        }
        if(prefs.contains(PREFS_HOUSE_FILE)) {
            houseFileGO = json.fromJson(HouseFileGO.class, prefs.getString(PREFS_HOUSE_FILE, null));
        }
	}

    public void obtainMasterFile() {
        AsyncTask<String, Void, Object> masterFileTask = new AsyncTask<String, Void, Object>() {
            // Runs on a background thread, so every listener called from here runs on that thread.
            @Override
            protected Object doInBackground(String... strings) {
                System.out.println("MasterFileManager: Master File");
                // Server address is read from a string resource.
                masterFileUri = activity.getString(R.string.master_file);

                HttpURLConnection conn = null;
                try {
                    String fileString = "";
                    URL url = new URL(masterFileUri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String str;
                    // Lines are joined without separators, since readLine drops line endings and
                    // JSON does not need them.
                    while ((str = reader.readLine()) != null) {
                        fileString += str;
                    }
                    reader.close();

                    // If parsing throws, the field keeps its previous value, nothing is cached,
                    // and no listener is called.
                    masterFileGO = json.fromJson(MasterFileGO.class, fileString);
                    System.out.println("MasterFileManager: Obtained Master File from Cloud");

                    //we store the json file in preferences
                    prefsEdit.putString(PREFS_MASTER_FILE, json.prettyPrint(masterFileGO));
                    prefsEdit.commit();

                    if(bannerMasterFileListener != null)
                        bannerMasterFileListener.masterFileObtained(masterFileGO);
                    if(interstitialMasterFileListener != null)
                        interstitialMasterFileListener.masterFileObtained(masterFileGO);

                    // The interval goes to the listener once for each interstitial entry matching
                    // the package; with no match the listener is not called.
                    if(interstitialIntervalListener != null) {
                        for(int i = 0; i<masterFileGO.interstitial.size; i++) {
                            if(masterFileGO.interstitial.get(i).app.equals(activity.getPackageName())) {
                                interstitialIntervalListener.interstitialIntervalObtained(masterFileGO.interstitial.get(i).interstitialInterval);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network and parse failures end up here; data cached earlier stays in place.
                    System.out.println("#####error obtaining master file from cloud: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Disconnects on success and on failure.
                    if(conn != null) {
                        conn.disconnect();
                    }
                }

                return null;
            }
        };
        // The string argument is not read by doInBackground.
        masterFileTask.execute("");

        // Same download, parse, cache and notify steps for the house file; nothing here delivers
        // an interval.
        AsyncTask<String, Void, Void> houseFileTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                HttpURLConnection conn = null;
                try {
                    System.out.println("MasterFileManager: obtaining House Master File");
                    houseFileUri = activity.getString(R.string.house_file);

                    String fileString = "";
                    URL url = new URL(houseFileUri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String str;
                    while ((str = reader.readLine()) != null) {
                        fileString += str;
                    }
                    reader.close();

                    houseFileGO = json.fromJson(HouseFileGO.class, fileString);
                    System.out.println("MasterFileManager: Obtained House File from Cloud");

                    //we store the json file in preferences
                    prefsEdit.putString(PREFS_HOUSE_FILE, json.prettyPrint(houseFileGO));
                    prefsEdit.commit();

                    if(bannerHouseFileListener != null)
                        bannerHouseFileListener.houseFileObtained(houseFileGO);
                    if(interstitialHouseFileListener != null)
                        interstitialHouseFileListener.houseFileObtained(houseFileGO);
                } catch (Exception e) {
                    // Any failure leaves the earlier house file and its cache in place.
                    e.printStackTrace();
                } finally {
                    if(conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        };
        houseFileTask.execute("");
    }

    /**
     * Registers and, if a master file is already held, delivers it at once on the caller's thread.
     */
    public void getBannerMasterFileListener(MasterFileListener masterFileListener){
        this.bannerMasterFileListener = masterFileListener;
        System.out.println("MasterFileManager: obtaining Banner Master File");
        if(masterFileGO != null)
            bannerMasterFileListener.masterFileObtained(masterFileGO);
    }
    
    public void getInterstitialMasterFileListener(MasterFileListener masterFileListener){
        this.interstitialMasterFileListener = masterFileListener;
        System.out.println("MasterFileManager: obtaining Interstitial Master File");
        if(masterFileGO != null)
            interstitialMasterFileListener.masterFileObtained(masterFileGO);
    }
    
    /**
     * Registers and, if a house file is already held, delivers it at once on the caller's thread.
     */
    public void getBannerHouseFileListener(HouseFileListener houseFileListener){
        this.bannerHouseFileListener = houseFileListener;
        System.out.println("MasterFileManager: obtaining Banner House File");
        if(houseFileGO != null)
		bannerHouseFileListener.houseFileObtained(houseFileGO);
    }
    
    public void getInterstitialHouseFileListener(HouseFileListener houseFileListener){
        this.interstitialHouseFileListener = houseFileListener;
        System.out.println("MasterFileManager: obtaining Interstitial House File");
        if(houseFileGO != null)
		interstitialHouseFileListener.houseFileObtained(houseFileGO);
    }
    
    /**
     * The listener is also kept for the next download. If a master file is held, each matching
     * entry delivers its interval at once.
     */
    public void getInterstitialInterval(InterstitialIntervalListener interstitialIntervalListener){
        this.interstitialIntervalListener = interstitialIntervalListener;
        if(masterFileGO != null) {
            for(int i = 0; i<masterFileGO.interstitial.size; i++) {
                if(masterFileGO.interstitial.get(i).app.equals(activity.getPackageName())) {
                    interstitialIntervalListener.interstitialIntervalObtained(masterFileGO.interstitial.get(i).interstitialInterval);
                }
            }
        }
    }

    /**
     * Receives the parsed master file, cached or downloaded.
     */
    public interface MasterFileListener {
        void masterFileObtained(MasterFileGO masterFileGO);
    }

    /**
     * Receives the parsed house file, cached or downloaded.
     */
    public interface HouseFileListener {
        void houseFileObtained(HouseFileGO houseFileGO);
    }
}
