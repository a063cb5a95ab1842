/*
 * Holds SDK settings in one in-memory JSONObject behind a lazily created singleton, and rewrites
 * the whole object to an app-private file after each put. On disk, the JSON text is encrypted
 * through CryptoUtils with key type 7 and then Base64-encoded. String values are also encrypted
 * and hex-encoded before they enter the JSON, while ints and booleans stay plain. The Context used
 * for all file access is fetched from ConnectionManager inside hasFilePrefix, which the
 * constructor reaches through loadConfig. Exceptions are caught inside the methods, so callers see
 * null, false, a default or no change instead of an error.
 */
package com.lorleza.wlan.sdk.storage;

import android.content.Context;
import android.util.Base64;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.connect.ConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ConfigStore {

    /**
     * While this is null, getInt returns its default and putInt, putBoolean and putString store
     * nothing, because their catch blocks swallow the failure.
     */
    private JSONObject config = null;
    /**
     * Set as a side effect of hasFilePrefix. getFilePath, writeFile and readFile all need it to be
     * non-null.
     */
    private Context context = null;
    private static final String TAG = "WLANSDK";

    private ConfigStore() {
        loadConfig();
    }

    /**
     * Reads only when config is null. A file whose name merely starts with the config file name
     * also passes the check. If decryption fails, readDecryptedBytes returns null, new
     * String(null) throws, the file is deleted and config stays null. The next call then finds no
     * file and starts from an empty JSONObject.
     */
    private void loadConfig() {
        try {
            if (this.config == null) {
                if (hasFilePrefix(CryptoUtils.getFileName(Constants.CONFIG_FILE))) {
                    this.config = new JSONObject(new String(readDecryptedBytes(CryptoUtils.getFileName(Constants.CONFIG_FILE), 7)));
                } else {
                    this.config = new JSONObject();
                }
            }
        } catch (Exception e) {
            deleteFile(CryptoUtils.getFileName(Constants.CONFIG_FILE));
        }
    }


    /**
     * Unlike getBoolean and getString, this method does not call loadConfig first. After a failed
     * load it keeps returning defValue until another call recreates config.
     */
    public final int getInt(String key, int defValue) {
        try {
            return this.config.has(key) ? this.config.getInt(key) : defValue;
        } catch (Exception e) {
        }
        return defValue;
    }

    private String getValue(String key) {
        return getRaw(key);
    }

    /**
     * For keys written by putString, this returns the hex text of the ciphertext, not the stored
     * value. getDecrypted reverses that.
     */
    private String getRaw(String key) {
        try {
            return this.config.has(key) ? this.config.getString(key) : null;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Each change writes the full JSON text and overwrites the file through putBytes. The
     * loadConfig call that follows does not reread the file while config is set.
     */
    private void saveConfig() {
        try {
            if (this.config != null) {
                putBytes(CryptoUtils.getFileName(Constants.CONFIG_FILE), this.config.toString().getBytes());
            }
            loadConfig();
        } catch (Exception e) {
            deleteFile(CryptoUtils.getFileName(Constants.CONFIG_FILE));
        }
    }

    private static volatile ConfigStore instance = null;

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the value as plain text in the JSON, whereas putString encrypts it first.
     */
    private void storeString(String key, String value) {
        try {
            this.config.put(key, value);
            saveConfig();
        } catch (Exception e) {
        }
    }

    private void storeBytes(String key, byte[] content) {
        writeFile(key, content, false);
    }

    private void storeEncrypted(String key, byte[] content, int keyType) {
        try {
            writeFile(key, Base64.encode(CryptoUtils.encrypt(content, keyType), Base64.DEFAULT), false);
        } catch (Exception e) {
        }
    }

    private byte[] readBytes(String path) {
        return readDecryptedBytes(path, 7);
    }

    /**
     * Without a context, getFilePath returns null and new File(null) throws, so the catch makes
     * the call a no-op. A missing file is ignored too, because the result of delete is not
     * checked.
     */
    public final void deleteFile(String filename) {
        try {
            String filepath = getFilePath(filename);
            new File(filepath).delete();
        } catch (Exception e) {
        }
    }

    public final void putInt(String key, int value) {
        try {
            this.config.put(key, value);
            saveConfig();
        } catch (Exception e) {
        }
    }

    public final void putString(String key, String value) {
        putEncryptedString(key, value, 7);
    }

    /**
     * getString always decrypts with key type 7, so only values written with type 7 can be read
     * back through it. A null value throws at getBytes, and nothing is stored. Example:
     * putString("k", v) sets k to the hex of encrypt(v's bytes, 7) and then saves the file.
     */
    public final void putEncryptedString(String key, String value, int type) {
        try {
            byte[] encryptedData = CryptoUtils.encrypt(value.getBytes(), type);
            String encryptedHex = CryptoUtils.toHexString(encryptedData);
            this.config.put(key, encryptedHex);
            saveConfig();
        } catch (Exception e) {
        }
    }

    private String getFilePath(String filename) {
        String str = null;
        try {
            str = this.context.getFilesDir().getAbsolutePath() + "/" + filename;
        } catch (Exception e) {
        }
        return str;
    }

    public final void putBoolean(String key, boolean value) {
        try {
            this.config.put(key, value);
            saveConfig();
        } catch (Exception e) {
        }
    }


    public final void putBytes(String filename, byte[] content) {
        putBytesEncrypted(filename, content, 7);
    }

    /**
     * The file holds Base64 text. Base64.DEFAULT inserts line breaks, and readDecryptedBytes
     * decodes with the same flag.
     */
    public final void putBytesEncrypted(String filename, byte[] content, int keyType) {
        try {
            writeFile(filename, Base64.encode(CryptoUtils.encrypt(content, keyType), Base64.DEFAULT), false);
        } catch (Exception e) {
        }
    }

    /**
     * MODE_PRIVATE on its own truncates an existing file. Adding MODE_APPEND keeps the existing
     * content and writes after it.
     */
    public final void writeFile(String filename, byte[] content, boolean append) {
        int mode = Context.MODE_PRIVATE;
        if (append) {
            mode = Context.MODE_PRIVATE | Context.MODE_APPEND;
        }
        try {
            FileOutputStream fos = this.context.openFileOutput(filename, mode);
            fos.write(content);
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true at the first file name that starts with prefix. With no files, or if fetching
     * the context throws, the result stays false.
     */
    public final boolean hasFilePrefix(String prefix) {
        boolean result = false;
        try {
            ConnectionManager.getInstance();
            this.context = ConnectionManager.getContext();
            String[] files = this.context.fileList();
            for (String file : files) {
                try {
                    if (file.startsWith(prefix)) {
                        result = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * File.lastModified returns 0 for a missing file, so a missing file counts as expired.
     * Example: with ttlMillis of 3600000 and a file changed 7200000 ms ago, 7200000 > 3600000
     * gives true. Without a context, new File(null) throws and the method returns false.
     */
    public final boolean isExpired(String filename, long ttlMillis) {
        try {
            String filepath = getFilePath(filename);
            if (System.currentTimeMillis() - new File(filepath).lastModified() > ttlMillis) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Calls loadConfig first, so after a failed load has deleted the file, this call starts a
     * fresh empty config before reading.
     */
    public final boolean getBoolean(String key, boolean defValue) {
        loadConfig();
        try {
            return this.config.has(key) ? this.config.getBoolean(key) : defValue;
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Sizes the buffer from available() and reads once. A missing file or an unset context makes
     * the open fail, and null is returned.
     */
    public final byte[] readFile(String filename) {
        byte[] data = null;
        try (FileInputStream fis = this.context.openFileInput(filename)) {
            int length = fis.available();
            data = new byte[length];
            fis.read(data, 0, length);
        } catch (Exception e) {
        }
        return data;
    }


    /**
     * Decodes the Base64 and then decrypts, the reverse of putBytesEncrypted. keyType must match
     * the one used for writing. Any failure, including a null from readFile, yields null.
     */
    public final byte[] readDecryptedBytes(String path, int keyType) {
        try {
            return CryptoUtils.decrypt(Base64.decode(readFile(path), Base64.DEFAULT), keyType);
        } catch (Exception e) {
        }
        return null;
    }

    public final String getString(String key) {
        loadConfig();
        return getDecrypted(key);
    }

    /**
     * Converts hex text to bytes, decrypts with key type 7 and builds a String with the platform
     * charset, which matches the getBytes() call in putEncryptedString. A missing key returns
     * null.
     */
    private String getDecrypted(String key) {
        try {
            String hex = getRaw(key);
            if (hex != null) {
                return new String(CryptoUtils.decrypt(CryptoUtils.fromHexString(hex), 7));
            }
        } catch (Exception e) {
        }
        return null;
    }
}
