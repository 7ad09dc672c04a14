/*
 * Plain serializable bean for one course participant: name and login, profile name, status icon,
 * two image references, last-seen text and the raw roster entry. Every value is a String set and
 * read through plain accessors that do no checks, so a field never set reads back as null.
 */
package com.melralor.upn.participant.model;

import java.io.Serializable;

/**
 * One participant of a course roster. rosterData is the roster entry as JSON text; its "user"
 * field is what a course message is addressed to. statusIcon is "userActive.png",
 * "userInactive.png" or another icon name for an unknown state.
 */
public class ParticipantVO implements Serializable {

    /**
     * Fixed explicitly so that Java serialization keeps accepting instances written earlier as
     * long as the fields stay compatible; changing the number makes those older serialized forms
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4075316526498126147L;
    private String id;
    private String name;
    private String username;
    private String profileName;
    private String statusIcon;
    private String iconImage;
    private String fullImage;
    /**
     * Kept as text; nothing here checks or parses its format.
     */
    private String lastSeen;
    private String rosterData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }
}
