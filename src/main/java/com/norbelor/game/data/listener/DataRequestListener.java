/*
 * Groups the callback interfaces used for data requests, each declaring beginRequest, success and
 * failed, with failures reported as a GameVideoException. ProgressListener extends DataListener
 * with progress updates, while ListDataListener stands alone and delivers an ArrayList of items.
 */
package com.norbelor.game.data.listener;

import com.norbelor.game.data.GameVideoException;

import java.util.ArrayList;

public interface DataRequestListener {

    interface ProgressListener<T> extends DataListener<T> {
        public void progress (int progress);
    }

    interface DataListener<T> {

        public void beginRequest();

        public void success(T data);

        public void failed (GameVideoException e);
    }

    interface ListDataListener<T> {
        void beginRequest();
        void success(ArrayList<T> data);
        void failed (GameVideoException e);
    }
}
