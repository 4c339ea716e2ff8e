/*
 * Tracks whether the Firebase connection is up and keeps the latest server timestamp. refresh()
 * starts a background schedule that reads .info/connected every intervalSeconds. Each online
 * reading clears offline and calls fetchServerTime(). That method writes the server timestamp
 * placeholder to meta/serverTimestamp and reads the stored value back into serverTime. Callers
 * read this state through isExpired(), which returns the offline flag, and through getTimestamp(),
 * which stays null until the first fetch completes.
 */
package com.renririo.freemous.sync;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.core.util.LogSink;
import com.renririo.freemous.core.util.Timestamped;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ServerTimeCheckerImpl implements Timestamped {

    private static Timestamped instance;

    private static LogSink logger;

    private Date serverTime;
    private int intervalSeconds = 5;

    /**
     * Starts true, so isExpired() reports offline until the first connection check answers online.
     */
    private Boolean offline = true;

    private ServerTimeCheckerImpl() {
        logger = LogcatLogger.getInstance();
    }

    private void fetchServerTime() {
        Firebase firebase = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/meta/serverTimestamp");
        // On write, the server replaces ServerValue.TIMESTAMP with its epoch milliseconds, and the
        // read below returns that number as a Long.
        firebase.setValue(ServerValue.TIMESTAMP);

        firebase.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Long serverEpoch = snapshot.getValue(Long.class);
                // Epoch milliseconds become a Date. Each online check overwrites it with a newer
                // reading.
                serverTime = new Date(serverEpoch);
                logger.info("Server Time Checker: Server time fetched. Server time: " + serverTime.toString());
            }

            @Override
            public void onCancelled(FirebaseError error) { }
        });
    }

    public static Timestamped getInstance() {
        if (instance == null) instance = new ServerTimeCheckerImpl();
        return instance;
    }

    private Runnable connectionCheckTask() {
        return new Runnable() {
            @Override
            public void run() {
                Firebase connectedRef = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/.info/connected");
                connectedRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        boolean connected = snapshot.getValue(Boolean.class);
                        if (connected == true) {
                            offline = false;
                            logger.info("Server Time Checker: App is Online");
                            fetchServerTime();
                        } else {
                            offline = true;
                            logger.info("Server Time Checker: App is Offline");
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError error) { }
                });
            }
        };
    }

    @Override
    public void refresh() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first check runs at once (delay 0) and then every 5 seconds. Each call to refresh()
        // creates its own executor and schedule, so two calls run two schedules side by side.
        scheduler.scheduleAtFixedRate(connectionCheckTask(), 0, intervalSeconds, TimeUnit.SECONDS);
        logger.info("Server Time Checker started time check interval.");
    }

    public boolean hasServerTime() {
        if (serverTime == null) return false;
        else return true;
    }

    @Override
    public Date getTimestamp() {
        if (hasServerTime() == true) return serverTime;
        else return null;
    }

    @Override
    public boolean isExpired() {
        return offline;
    }
}
