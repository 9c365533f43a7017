/*
 * Holds four key strings in a DataType.KeyData and keeps them through Java serialization. An
 * instance can start empty, be generated through NeuPlayer's native library by encrypt, or be
 * restored with read, and write saves it back. Loading and initializing the library is tracked in
 * static flags shared by all instances and guarded by the synchronized initTools.
 */
package com.garlavo.media.control;

import android.content.Context;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MediaEncryption implements Serializable {

    /**
     * A fixed serialVersionUID keeps files saved by write readable by read after compatible class
     * changes; changing it makes older files fail with InvalidClassException.
     */
    private static final long serialVersionUID = -548492387678694058L;

    /**
     * These flags are static, so each step runs successfully at most once per process; after a
     * failure the flag stays false and the next encrypt tries again.
     */
    private static boolean sLibraryLoaded;
    private static boolean sLibraryInitialized;

    /**
     * Never null, because the private constructor substitutes a fresh KeyData; it is final, so the
     * setters change its fields in place, and writeObject needs KeyData to be Serializable.
     */
    private final DataType.KeyData mData;

    public MediaEncryption() {
        this(null);
    }


    private MediaEncryption(DataType.KeyData data) {
        mData = data != null ? data : new DataType.KeyData();
    }

    /**
     * If the library cannot be loaded or initialized, the method returns an instance with empty
     * key data rather than throwing; a null nonce is passed on as an empty string, and a null
     * context throws.
     */
    public static MediaEncryption encrypt(Context context, String nonce) {
        DataType.KeyData data = initTools(context.getApplicationContext())
                ? NeuPlayer.generateKeyData(nonce != null ? nonce : "")
                : null;
        return new MediaEncryption(data);
    }

    public static MediaEncryption read(File file) throws IOException, ClassNotFoundException {
        return read(new FileInputStream(file));
    }

    /**
     * Closing the ObjectInputStream also closes the given stream; errors from close are ignored so
     * they cannot hide the result, and a stream holding another type throws ClassCastException.
     */
    public static MediaEncryption read(InputStream input) throws IOException, ClassNotFoundException {
        ObjectInputStream oist = null;
        try {
            oist = new ObjectInputStream(input);
            return (MediaEncryption) oist.readObject();
        } finally {
            if (oist != null) {
                try {
                    oist.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * On any failure the partly written file is deleted and the exception is rethrown; Java's
     * precise rethrow lets a caught Throwable pass through while only IOException is declared.
     */
    public void write(File file) throws IOException {
        try {
            write(new FileOutputStream(file));
        } catch (Throwable e) {
            file.delete();
            throw e;
        }
    }

    /**
     * The close inside try lets a flush error come out as an IOException; the close in finally
     * matters only when writeObject threw, and its errors are ignored; both close the given stream
     * as well.
     */
    public void write(OutputStream output) throws IOException {
        ObjectOutputStream oost = null;
        try {
            oost = new ObjectOutputStream(output);
            oost.writeObject(this);
            oost.close();
        } finally {
            if (oost != null) {
                try {
                    oost.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public String getPublicKey() {
        return mData.publicKey;
    }

    /**
     * Setters return this, so calls chain, for example new
     * MediaEncryption().setPublicKey(a).setDeviceKey(b).
     */
    public MediaEncryption setPublicKey(String publicKey) {
        mData.publicKey = publicKey;
        return this;
    }

    public String getDeviceKey() {
        return mData.deviceKey;
    }

    public MediaEncryption setDeviceKey(String deviceKey) {
        mData.deviceKey = deviceKey;
        return this;
    }

    public String getPrivateKey() {
        return mData.privateKey;
    }

    public MediaEncryption setPrivateKey(String privateKey) {
        mData.privateKey = privateKey;
        return this;
    }

    public String getDecryptKey() {
        return mData.decryptKey;
    }

    public MediaEncryption setDecryptKey(String decryptKey) {
        mData.decryptKey = decryptKey;
        return this;
    }

    /**
     * Visible only inside the package, and it returns the live KeyData, so changes made through it
     * are seen by this instance.
     */
    DataType.KeyData getData() {
        return mData;
    }

    /**
     * Loads the library, then initializes it, stopping with false at the first step that fails;
     * being static synchronized, concurrent callers cannot run either step twice.
     */
    private static synchronized boolean initTools(Context context) {
        if (!sLibraryLoaded) {
            if (NeuPlayer.loadLibrary(context)) {
                sLibraryLoaded = true;
            } else {
                return false;
            }
        }

        if (!sLibraryInitialized) {
            if (NeuPlayer.init()) {
                sLibraryInitialized = true;
            } else {
                return false;
            }
        }

        return true;
    }

}
