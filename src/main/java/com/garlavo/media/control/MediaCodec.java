/*
 * Thin static entry points that forward device blacklist entries to NeuPlayer. The array and
 * collection overloads pass each element through the single-model method, and the brand-and-model
 * method drops empty input.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import com.garlavo.media.core.NeuPlayer;

import java.util.Collection;

public final class MediaCodec {

    private MediaCodec() {

    }

    public static void addOMXBlacklist(String model) {
        NeuPlayer.addOMXBlacklist(model);
    }

    /**
     * A null array is ignored. Each element, including null ones, goes to the single-model
     * overload.
     */
    public static void addOMXBlacklist(String[] models) {
        if (models != null) {
            for (String model : models) {
                addOMXBlacklist(model);
            }
        }
    }

    public static void addOMXBlacklist(Collection<String> models) {
        if (models != null) {
            for (String model : models) {
                addOMXBlacklist(model);
            }
        }
    }

    /**
     * Nothing is added unless both brand and model are non-null and non-empty.
     */
    public static void addModelBlacklist(String brand, String model) {
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model)) {
            NeuPlayer.addModelBlacklist(brand, model);
        }
    }
}
