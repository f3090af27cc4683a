/*
 * Loads key=value lines from a text file into an in-memory Properties table and serves lookups and
 * in-place updates. loadFile hands the reader to readAll, which passes each line to parseLine.
 * Every error is logged and swallowed, so a missing or unreadable file just leaves the table null
 * or partly filled. Updates change memory only; nothing is written back to the file.
 */
package com.v2.clsdk.dns;

import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class IniReader {

    /**
     * Created by the first non-empty line parsed; it stays null for a missing or empty file.
     * getValue then returns "" and updateValues returns false.
     */
    private Properties properties;

    public IniReader(String fileName) {
        loadFile(fileName, false);
    }

    /**
     * reset clears the earlier entries. Without it, a second load merges into the same table, and
     * later values replace earlier ones for the same key.
     */
    public void loadFile(String fileName, boolean reset) {
        if (TextUtils.isEmpty(fileName)) {
            ClSdkLog.logError("IniReader", "file name is empty");
            return;
        }

        if (reset) {
            if (properties != null) {
                properties.clear();
            }
        }

        try{
            File file = new File(fileName);
            // A file that does not exist is skipped without any log.
            if(file.exists()){
                BufferedReader reader = null;
                FileReader fileReader = new FileReader(file);
                if (fileReader != null){
                    reader = new BufferedReader(fileReader);
                    try{
                        if (reader != null){
                            readAll(reader);
                        }
                    } catch (Exception e) {
                        ClSdkLog.logError("IniReader", "Construct IniReader occur unexpected error: " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (reader != null){
                            reader.close();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            ClSdkLog.logError("IniReader", "File not Found!!!");
            e.printStackTrace();
        } catch (Exception e) {
            ClSdkLog.logError("IniReader", "Construct IniReader occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void readAll(BufferedReader reader) throws IOException {
        String line = null;
        try{
            while((line = reader.readLine()) != null){
                parseLine(line);
            }
        } catch (Exception e) {
            ClSdkLog.logError("IniReader", "Read buffer occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void parseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }

        try {
            // The line is trimmed before the '#' test, so indented comments are skipped.
            line = line.trim();
            if (properties == null) {
                properties = new Properties();
            }

            if (!line.startsWith("#")) {
                // The split is at the first '=', so "a=b=c" stores key "a" with value "b=c". A
                // line with no '=', including a whitespace-only one, gives pos -1; substring then
                // throws, and the line is logged and ignored.
                int pos = line.indexOf('=');
                String key = line.substring(0, pos).trim();
                String value = line.substring(pos + 1).trim();

                properties.setProperty(key, value);
            }
        } catch (Exception e) {
            ClSdkLog.logError("IniReader", "parseLine occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when nothing was loaded, but null for a key that a loaded file lacks.
     */
    public String getValue(String key) {
        String value = "";
        try {
            if (properties != null){
                value = properties.getProperty(key);
            }
        } catch (Exception e) {
            ClSdkLog.logError("IniReader", "getValue occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Only keys already present with a non-empty value are replaced, and new names are ignored. A
     * null map, or a null value, throws inside the try and returns false. Entries applied before
     * that point stay changed.
     */
    public boolean updateValues(Map<String, String> dnsMap) {
        try {
            if (properties == null) {
                ClSdkLog.logDebug("IniReader", "properties is null");
                return false;
            }

            for (Map.Entry<String, String> entry : dnsMap.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(properties.getProperty(entry.getKey()))) {
                    properties.setProperty(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            ClSdkLog.logError("IniReader", "getValue occur unexpected error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
