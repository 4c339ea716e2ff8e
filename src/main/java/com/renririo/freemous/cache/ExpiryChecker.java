/*
 * Singleton date filter that accepts a date only when it falls before the server timestamp, and
 * asks the time checker first whether that timestamp can still be used.
 */
package com.renririo.freemous.cache;

import com.renririo.freemous.core.avatar.DateFilter;
import com.renririo.freemous.core.util.Timestamped;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

import java.util.Date;

public class ExpiryChecker implements DateFilter {
    private static DateFilter instance;

    private ExpiryChecker(){

    }

    public static DateFilter getInstance(){

        if(instance==null){
            instance = new ExpiryChecker();
        }
        return instance;
    }


    @Override
    public Boolean accept(Date date) {

        if(!getTimeChecker().isExpired()){
            return getTimeChecker().getTimestamp().after(date);
        }

        // Null, not false, means the timestamp has expired and no answer can be given, so callers
        // must handle three outcomes.
        return null;
    }

    public Timestamped getTimeChecker(){
        return ServerTimeCheckerImpl.getInstance();
    }
}
