package com.renririo.freemous.sync;

import android.os.AsyncTask;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.GenericTypeIndicator;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.renririo.freemous.application.ports.featured.FeaturedStore;
import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.api.fetch.FrameCallback;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.core.frameset.FramesetType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FeaturedSetUpdateTask extends AsyncTask<Void, Void, Void> {


    /**
     * <h1>FeaturedSetUpdateTask</h1>
     * <p>
     * It will attempt to synchronize local files of featured frame with the ones in Firebase.
     * It compares the local "last-pushed tag" with the one of the server and will only try
     * to update if the two differ.
     * <p>
     * If the local last-pushed tag is outdated, the task calls reset() on the FeaturedStore,
     * clears the featured frameset and then retrieves all the names of the frames it
     * must put in there. After all framesets have been downloaded, it updates its last-pushed tag
     * to be that of the server's and then notifies FeaturedStore with finishUpdate(). </p>
     */

    private String lastPush;
    private Set<String> featuredNames = new HashSet<>();
    /**
     * Counts fetches still pending. The last-pushed tag is stored only when this reaches zero.
     */
    private int framesToDownload = 0;

    private FeaturedStore featuredStore;

    public FeaturedSetUpdateTask(FeaturedStore fStore) {
        featuredStore = fStore;
    }


    private void checkForUpdate() {
        String localTag = featuredStore.getLastPush();

        // Any difference from the server tag triggers a full refresh. lastPush has already been
        // set from the server entry before this runs.
        if (lastPush.equals(localTag) == false) {
            LogcatLogger.getInstance().info("Featured Set out of date. Updating...");

            // Reset featured
            featuredStore.reset();

            // Clear the featured frames
            FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).clear();

            // Get list of files
            Firebase fireRef = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/meta/f");
            // The featured frameset has already been cleared at this point. If the name list
            // fails, the set stays empty, and the tag stays old, so the next run tries again.
            Query targetQuery = fireRef.orderByKey();

            targetQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() == false) reportFailure();
                    else {
                        GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                        };
                        HashMap<String, Object> nameList = dataSnapshot.getValue(t);
                        // Only the keys are used as frame names; the values are ignored.
                        featuredNames = nameList.keySet();
                        downloadFeatured();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    reportFailure();
                }
            });

        } else {
            LogcatLogger.getInstance().info("Featured Set up to date.");
        }
    }


    private void downloadFeatured() {

        // Get frames of those names
        framesToDownload = featuredNames.size();
        LogcatLogger.getInstance().error("Featured framesToDownload: " + framesToDownload);

        FrameCallback callback = new FrameCallback() {
            @Override
            public void onFrameFetched(FetchOutcome outcome) {
                if (outcome.isSuccess() == true) {
                    FrameCacher.getInstance().cache(outcome);
                    // The count drops only on success. One failed frame keeps it above zero, so
                    // finishUpdate is not called in this run.
                    framesToDownload--;
                    if (framesToDownload == 0) {
                        featuredStore.updateLastPush(lastPush);
                        featuredStore.finishUpdate();
                        LogcatLogger.getInstance().error("All frames downloaded");
                    }
                } else reportFailure();
            }
        };

        for (String fname : featuredNames) {
            // Fetch frame
            FrameFetchTask task = new FrameFetchTask(fname, FramesetType.FEATURED, callback);
            // Each name gets its own task, and callbacks may arrive in any order.
            task.execute();
        }
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // doInBackground only starts this query. All later work happens in listener callbacks
        // after it has returned.
        Firebase fireRef = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/meta/f_lastPush");
        Query targetQuery = fireRef.orderByKey();

        targetQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() == false) reportFailure();
                else {
                    HashMap<String, String> map;
                    GenericTypeIndicator<HashMap<String, String>> t = new GenericTypeIndicator<HashMap<String, String>>() {
                    };
                    map = dataSnapshot.getValue(t);
                    // The node must be a map with a lastPush key. Anything else is logged as a
                    // failure and nothing is changed.
                    if (map.containsKey("lastPush") == false) reportFailure();
                    else {
                        lastPush = map.get("lastPush");
                        checkForUpdate();
                    }
                }


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                reportFailure();
            }
        });
        return null;
    }


    /**
     * This only logs. No state is rolled back and no one is notified.
     */
    private void reportFailure() {
        LogcatLogger.getInstance().warn("FeaturedUpdateTask has failed.");
    }

}
