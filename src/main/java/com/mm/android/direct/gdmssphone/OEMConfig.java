/*
 * Holds one shared set of app settings: demo device and default group lists, plus string-valued
 * options and keys that callers read and overwrite through plain getters and setters. The single
 * object comes from instance(), so every part of the app sees the same values once any part sets
 * them. The boolean-like options are kept as the text "true" or "false", so callers compare
 * strings rather than booleans.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.List;

public class OEMConfig {
    private static OEMConfig m_instance = null;
    /**
     * Both lists stay null until setDemoDevices or setDefaultGroup is called, so code reading them
     * through the getters has to handle null.
     */
    private List<Device> m_demoDevices = null;
    private List<Group> m_defaultGroup = null;
    /**
     * These defaults hold until a setter replaces them; nothing in this class checks or converts
     * the values it is given.
     */
    private String oemString = "none";
    private String isSkipCheckPirate = "true";
    private String sender_ID = "YOUR_GCM_SENDER_ID";//GCM推送sender ID
    private String apiKey = "YOUR_GCM_API_KEY";//GCM推送apiKey
    private String identifier  = "DH";
    private String isIdentifier = "true";
    private String isOSVersion = "false";
    private String enableVTO  = "false";
    private String enableFlurry  = "false";
    private String flurryKey  = "YOUR_FLURRY_KEY";

    /**
     * Creates the object on the first call and returns that same object on every later call for
     * the life of the process.
     */
    public static OEMConfig instance() {
        if (m_instance == null) {
            m_instance = new OEMConfig();
        }
        return m_instance;
    }

    public void setDemoDevices(List<Device> demoDevices) {
        this.m_demoDevices = demoDevices;
    }

    public List<Device> getDemoDevices() {
        return m_demoDevices;
    }

    public List<Group> getDefaultGroup() {
        return m_defaultGroup;
    }

    public void setDefaultGroup(List<Group> group) {
        m_defaultGroup = group;
    }

    public String getOemString() {
        return oemString;
    }

    public void setOemString(String oemString) {
        this.oemString = oemString;
    }

    public String getIsSkipCheckPirate() {
        return isSkipCheckPirate;
    }

    public void setIsSkipCheckPirate(String isSkipCheckPirate) {
        this.isSkipCheckPirate = isSkipCheckPirate;
    }

    public String getSender_ID() {
        return sender_ID;
    }

    public void setSender_ID(String sender_ID) {
        this.sender_ID = sender_ID;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getIsIdentifier() { return isIdentifier; }

    public void setIsIdentifier(String isIdentifier) { this.isIdentifier = isIdentifier; }

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String identifier) { this.identifier = identifier; }

    public String getEnableVTO() { return enableVTO; }

    public void setEnableVTO(String enableVTO) { this.enableVTO = enableVTO; }

    public String getIsOSVersion() { return isOSVersion; }

    public void setIsOSVersion(String isOSVersion) { this.isOSVersion = isOSVersion; }

    public String getEnableFlurry() { return enableFlurry; }

    public void setEnableFlurry(String enableFlurry) { this.enableFlurry = enableFlurry; }

    public String getFlurryKey() { return flurryKey; }

    public void setFlurryKey(String flurryKey) { this.flurryKey = flurryKey; }

}
