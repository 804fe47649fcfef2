/*
 * Plays notification sounds one at a time and queues later requests by notification id. play
 * starts a sound at once when nothing is current and the queue is empty, or when forced; otherwise
 * it appends the id unless that sound is current or already queued. Media completion and error
 * callbacks map the player back to its NotificationData, and change stops it. After completion
 * change moves on to the next queued id; after an error it does not. The static paused flag blocks
 * starts and empties the queue, and unpausing resumes from the queue. The queue object serves as
 * the lock for these steps.
 */
package com.garmeza.mobilauto;

import com.codename1.media.Media;

import java.util.Vector;

public class NotificationPlayer {
    
    // Singleton pattern
    protected static NotificationPlayer instance;
    public static NotificationPlayer getInstance() {
        if (instance == null) instance = new NotificationPlayer();
        return instance;
    }
    public NotificationPlayer() {
        this.currentSoundData = null;
        
        this.queue = new Vector<>();
    }

    protected NotificationData currentSoundData = null;
    protected Vector<Integer> queue = null;
    /**
     * Being static, the pause state is shared by every instance, not only the singleton.
     */
    protected static boolean paused = false;
    
    public void setPaused(boolean enable) {
        paused = enable;
        if (enable) {
            this.stopCurrent(false);
            if (!this.queue.isEmpty()) {
                synchronized (this.queue) {
                    this.queue.removeAllElements();
                }
            }
        } else this.playNext();
    }
    
    public void stopCurrent(boolean playNext) {
        if (this.currentSoundData != null) {
            // The field is cleared before stop is called, so a callback raised during stop no
            // longer matches in change and cannot advance the queue again.
            NotificationData sndData = this.currentSoundData;
            this.currentSoundData = null;
            sndData.stop();
        }
        if (playNext) this.playNext();
    }
    
    public boolean playNext() {
        // Returns true when paused or when the queue is empty, treating "nothing to do" as
        // success; it returns false only when every queued id failed to start, and each failed id
        // is removed from the queue.
        if (!paused && !this.queue.isEmpty()) {
            synchronized (this.queue) {
                while (!this.queue.isEmpty()) {
                    int notificationId = this.queue.firstElement();
                    this.queue.removeElementAt(0);
                    if (this.play(notificationId, true)) return true;
                }
            }
            return false;
        }
        return true;
    }
    
    protected boolean play(int notificationId) {
        return this.play(notificationId, false);
    }
    
    protected boolean play(int notificationId, boolean force) {
        NotificationData sndData = NotificationDataList.getInstance().getItem(notificationId);
        if (sndData == null) return false;
        synchronized (this.queue) {
            // The force flag lets playNext start a queued id even though a sound may still be
            // current; stopCurrent(false) ends that sound first.
            if (!paused && ((this.currentSoundData == null && this.queue.isEmpty()) || force)) {
                this.stopCurrent(false);
                this.currentSoundData = sndData;
                // If this sound cannot start, it is not kept as current and the queue is tried
                // instead; true only if a queued sound started.
                if (!sndData.start(this)) {
                    this.currentSoundData = null;
                    return !this.queue.isEmpty() && playNext();
                }
                return true;
            } else {
                // indexOf compares by equals, so a second request for an id already waiting is
                // found by value and refused.
                Integer idObj = new Integer(notificationId);
                if (this.currentSoundData != sndData && (this.queue.isEmpty() || this.queue.indexOf(idObj) < 0)) {
                    this.queue.addElement(idObj);
                    return true;
                } else return false;
            }
        }
    }

    public void change(Media player, NotificationData sndData, int errorCode) {
        if (sndData != null && this.currentSoundData == sndData) {
            // onCompletion passes 0, so only a normal end advances the queue; any nonzero error
            // code stops the current sound and leaves the queue waiting.
            if (errorCode == 0) this.stopCurrent(true);
            else this.stopCurrent(false);
        }
    }
    
    public void onCompletion(Media player) {
        if (player == null) return;
        this.change(player, NotificationDataList.getInstance().getItemByPlayer(player), 0);
    }

    public boolean onError(Media player, int what, int extra) {
        if (player != null) this.change(player, NotificationDataList.getInstance().getItemByPlayer(player), what);
        // Returns true whether or not the player was null or matched a notification.
        return true;
    }
}
