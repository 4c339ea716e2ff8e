/*
 * Fetches one frame's raw image string from Firebase and hands at most one FetchOutcome to the
 * callback. doInBackground chooses the path by source. USER frames first read their expiry entry
 * under meta/u and go on to the raw download only if it is not expired. FEATURED frames go
 * straight to the raw download under raws. Every path ends in setResult or reportError, both of
 * which call deliver(). The delivered flag lets only the first outcome through, and cancel() stops
 * delivery altogether.
 */
package com.renririo.freemous.sync;

import android.os.AsyncTask;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.GenericTypeIndicator;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.renririo.freemous.core.api.fetch.Cancellable;
import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.api.fetch.FetchResult;
import com.renririo.freemous.core.api.fetch.FrameCallback;
import com.renririo.freemous.core.api.fetch.FrameError;
import com.renririo.freemous.cache.ExpiryChecker;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.core.frameset.FramesetType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FrameFetchTask extends AsyncTask<Void, Void, Void> implements Cancellable {


    /**
     * <h1>FrameFetchTask</h1>
     * <p>
     * <p>This class runs an async task that gets the raw string data of a frame
     * from the Firebase <code>raws</code> branch.
     * For user frames, the expiry date is checked first.
     * In either case, it hands the callback a <code>FetchOutcome</code> object that is
     * the result of what transpired.</p>
     */


    private boolean cancelled = false;
    /**
     * Set on the first delivery. Later deliver() calls do nothing, such as the second call that
     * reportError makes after setResult.
     */
    private boolean delivered = false;
    private FetchOutcome outcome;
    /**
     * Raw frame string from the raws entry, with any leading PNG data URI prefix removed.
     * setResult copies it into a successful FetchResult.
     */
    private String rawData;
    private String frameId;
    private FramesetType source;
    private FrameCallback callback;

    public FrameFetchTask(String frameId, FramesetType source, FrameCallback callback) {
        this.frameId = frameId;
        this.source = source;
        this.callback = callback;
    }

    private void fetchUserFrame() {
        // Report a network error when the app is offline
        if (ServerTimeCheckerImpl.getInstance().isExpired() == true) {
            // isExpired() returns the offline flag of ServerTimeCheckerImpl. When that flag is
            // set, NETWORK_ERROR is delivered here. deliver() passes only the first outcome, so
            // whatever the query below produces afterwards is dropped.
            reportError(FrameError.NETWORK_ERROR);
        }

        // Get expiration from Firebase
        Firebase fEntryRef = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/meta/u").child(frameId);
        Query queryRef = fEntryRef.orderByKey();

        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() == false) {
                    reportError(FrameError.DOES_NOT_EXIST);
                } else {
                    HashMap<String, String> map;
                    GenericTypeIndicator<HashMap<String, String>> t = new GenericTypeIndicator<HashMap<String, String>>() {
                    };
                    map = dataSnapshot.getValue(t);
                    // The entry must carry expireDate as 14 digits matching yyyyMMddHHmmss. A
                    // missing key and an unparsable value both give DATA_CORRUPTED.
                    if (map.containsKey("expireDate") == true) {
                        String expireDate = map.get("expireDate");
                        SimpleDateFormat fbDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        try {
                            Date expiryDateStamp = fbDateFormat.parse(expireDate);
                            // accept() yields a Boolean with three cases. Null maps to
                            // NETWORK_ERROR, false continues to the raw download, and true gives
                            // EXPIRED.
                            Boolean expired = ExpiryChecker.getInstance().accept(expiryDateStamp);
                            if (expired == null) reportError(FrameError.NETWORK_ERROR);
                            else if (expired == false) fetchFeaturedFrame();
                            else reportError(FrameError.EXPIRED);
                        } catch (ParseException ex) {
                            LogcatLogger.getInstance().warn("ObservableGetFrameTask expire date parsing threw exception.");
                            reportError(FrameError.DATA_CORRUPTED);
                        }
                    } else {
                        reportError(FrameError.DATA_CORRUPTED);
                    }

                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                reportError(FrameError.NETWORK_ERROR);
            }
        });
    }

    private void fetchFeaturedFrame() {
        // This tests AsyncTask's own cancellation through isCancelled(), not the cancelled field
        // set by cancel(). A task cancelled that way reports CANCELLED through the normal delivery
        // path.
        if (isCancelled() == false) {
            LogcatLogger.getInstance().info("Frame " + frameId + " is available. Fetching frame...");
            Firebase fRawRef = new Firebase("https://YOUR_PROJECT_ID.firebaseio.com/raws/").child(frameId);
            Query queryRef = fRawRef.orderByKey();
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() == false) {
                        reportError(FrameError.DOES_NOT_EXIST);
                    } else {
                        HashMap<String, String> map;
                        GenericTypeIndicator<HashMap<String, String>> t = new GenericTypeIndicator<HashMap<String, String>>() {
                        };
                        map = dataSnapshot.getValue(t);
                        rawData = map.get("raw");
                        // A snapshot without a raw key counts as corrupted. The return skips the
                        // prefix check, which needs a non-null string.
                        if (rawData == null) {
                            reportError(FrameError.DATA_CORRUPTED);
                            return;
                        }

                        // Strip a leading data URI prefix
                        if (rawData.startsWith("data:image/png;base64,") == true) {
                            // The prefix "data:image/png;base64," is 22 characters long, so
                            // substring(22) keeps only the payload after the comma.
                            rawData = rawData.substring(22);
                            LogcatLogger.getInstance().error("Detected Raw string started with data: URI. Removed.");
                        }


                        LogcatLogger.getInstance().info("Frame " + frameId + " downloaded. Caching...");
                        // Builds a success result from frameId, source and rawData. setResult
                        // already calls deliver(), so the deliver() on the next line has no
                        // effect.
                        setResult(false, null);
                        deliver();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    reportError(FrameError.NETWORK_ERROR);
                }
            });
        } else reportError(FrameError.CANCELLED);
    }


    /**
     * Passes the stored outcome to the callback at most once, and never after cancel(). A null
     * callback is skipped, but the outcome still counts as delivered.
     */
    public void deliver() {
        if (cancelled == false) {
            if (delivered == false) {
                delivered = true;
                if (callback != null) callback.onFrameFetched(outcome);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Any source other than USER or FEATURED starts no fetch, so no outcome is ever delivered.
        if (source == FramesetType.USER) fetchUserFrame();
        else if (source == FramesetType.FEATURED) fetchFeaturedFrame();

        return null;
    }


    private void reportError(FrameError error) {
        LogcatLogger.getInstance().warn("ObservableGetFrameTask failed. Error: " + error);
        setResult(true, error);
        deliver();
    }


    private void setResult(boolean wentWrong, FrameError error) {
        if (wentWrong == true) {
            outcome = new FetchResult(false, error);
        } else {
            outcome = new FetchResult(true, frameId, source, rawData);
        }
        deliver();
    }

    /**
     * Only blocks delivery. Queries already started keep running, and deliver() discards their
     * results.
     */
    public void cancel() {
        cancelled = true;
    }
}
