/*
 * Reads a book's volume list either from the copy kept with the book's content or from the server.
 * A server load saves the raw reply before any trimming, so a later cached read sees every volume
 * and chapter whatever filter that load used. Both paths use the same parser and return null on
 * any failure after printing the stack trace.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;

import com.ixneren.readerapi.content.BookContentHelper;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.ApiResponseParser;
import com.ixneren.readerapi.network.BookApi;
import com.iwanvi.common.network.ErrorMsgException;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A book's volumes and chapters: loaded from the server and kept on the device with the book's
 * text (BookContentHelper), so a kept book finds its chapters without the network.
 */
public class VolumeManager {

    private static VolumeManager instance;

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    /** The kept volumes; null when the book's list was never loaded. */
    public List<Volume> getCachedVolumes(String bookId) {
        // Bytes as loadVolumes saved them, encoded as UTF-8 so they decode the same way below.
        byte[] json = BookContentHelper.readVolumes(bookId);
        if (json == null) {
            return null;
        }
        try {
            VolumeListBean bean = ApiResponseParser.parseVolumeList(new String(json, "UTF-8"));
            return bean == null ? null : bean.getVolumes();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the list from the server and keeps it; blocking, so it runs off the main thread. The
     * result holds the volume volumeId (every volume when null) with its chapters from index from
     * up to, not including, to (-1: to the last). null when the list cannot be had.
     */
    public List<Volume> loadVolumes(Context context, String bookId, String volumeId, int from, int to) {
        try {
            String json = BookApi.of(bookId).fetchVolumeList();
            VolumeListBean bean = ApiResponseParser.parseVolumeList(json);
            // A non-zero code is a refusal: nothing is saved, so any list kept earlier stays.
            if (bean == null || bean.getCode() != 0) {
                return null;
            }
            BookContentHelper.saveVolumes(bookId, json.getBytes("UTF-8"));
            List<Volume> volumes = new ArrayList<>();
            for (Volume volume : bean.getVolumes()) {
                // The volume id is matched as text, so volumeId must have the form String.valueOf
                // gives for getVd().
                if (volumeId == null || volumeId.equals(String.valueOf(volume.getVd()))) {
                    List<Chapter> chapters = volume.getChapters();
                    // With 10 chapters: from 3 and to -1 keeps indices 3 to 9; to 20 is capped at
                    // 10; from 12 is clamped to the end and keeps none. The kept range is copied
                    // into a new list, which then replaces the volume's chapters.
                    int end = to < 0 ? chapters.size() : Math.min(to, chapters.size());
                    volume.setChapters(new ArrayList<>(chapters.subList(Math.min(from, end), end)));
                    volumes.add(volume);
                }
            }
            return volumes;
        } catch (ErrorMsgException | JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
