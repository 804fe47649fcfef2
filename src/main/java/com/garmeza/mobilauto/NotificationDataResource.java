package com.garmeza.mobilauto;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.codename1.impl.android.AndroidImplementation;
import com.codename1.media.Audio;
import com.codename1.media.Media;
import com.codename1.media.MediaManager;

import java.io.IOException;

/**
 * Notification data whose sound is an Android raw resource chosen by ID. It holds at most one
 * Media player at a time and reports sound type 2.
 */
public class NotificationDataResource extends NotificationData {
	
	// Media player
	protected Media player = null;
	
	// Asset file name
	protected String assetFileName = null;
	
	/**
	 * Default class constructor 
	 *
	 */
	public NotificationDataResource() {
		super();
	}
	
	/**
	 * Class constructor
	 * @param id Notification ID 
	 */
	public NotificationDataResource(int id) {
		// The ID is set here, not by the base constructor, because setId's presets apply only if
		// the ID read on entry is still 0. A later setId with a different ID keeps the first ID's
		// asset and durations.
		super();
		// Call class method
		setId(id);
	}
	
	/**
	 * Set notification ID
	 * @param id Notification ID
	 */
	@Override
	public void setId(int id) {
	
		// Check whether ID is being set for the first time
		boolean isFirstSettingId = (getId() == Id.NONE);
		
		// Call inherited class method
		super.setId(id);

		// Set other parameters to preset values if ID has not been set yet
		if (isFirstSettingId) {

			// Asset volume
			setVolume(VOLUME_MAX);
			
			// Set asset file name and specific notification parameters
			switch (getId()) {
			// Each ID maps to a raw resource name that must exist in the package. Vibration and
			// backlight get the same duration, so ID 2 gives 3000 for both. Volume starts at 100,
			// the top of the accepted range.
			case Id.NEW_ORDER:
				assetFileName = "free_orders";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(1000);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(1000);
				break;
			case Id.MANDATORY_ORDER:
				assetFileName = "order";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(3000);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(3000);
				break;
			case Id.CHANGE_STATUS:
				assetFileName = "change_status";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(500);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(500);
				break;
			case Id.CLOSED_STATUS:
				assetFileName = "change_status_exit";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(1000);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(1000);
				break;
			case Id.MESSAGE:
				assetFileName = "message";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(500);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(500);
				break;
			case Id.CONNECTION:
				assetFileName = "reconnect";
				// Set vibration parameters
				setVibrationEnabled(true);
				setVibrationDuration(2000);
				// Set backlight parameters
				setBacklightEnabled(true);
				setBacklightDuration(2000);
				break;
			// Unknown IDs, including 0, get no asset and have vibration and backlight off with
			// zero durations. Since the ID then still reads 0, the presets are applied again on
			// the next call.
			default:
				assetFileName = null;
				// Set vibration parameters
				setVibrationEnabled(false);
				setVibrationDuration(0);
				// Set backlight parameters
				setBacklightEnabled(false);
				setBacklightDuration(0);
				break;
			}
		}
	}
	
	/**
	 * Start reminding player
	 * @param notificationPlayer Notification player instance (or null if manually start)
	 * @return True if succeeded
	 */
	@Override
	protected boolean start(final NotificationPlayer notificationPlayer) {

		// If notification player was created automatically and notification playing is turned OFF 
		if ((notificationPlayer != null) && ((NotificationDataList.getInstance().getSettings() & NotificationDataList.ENABLED) <= 0)) {
			// Skip notification play
			return false;
		}

		// If player already working
		if (player != null) {
			// Stop player
			close();
		}

		// If notification player was created by click on form button or if sound play at notification is turned ON
		if ((notificationPlayer == null) || ((NotificationDataList.getInstance().getSettings() & NotificationDataList.ENABLED_SOUND) > 0)) {
		
			// Create player if not created yet
			if (player == null) {
				// Get applcation
				Application application = Application.getInstance();
				// Playback needs the Android application and its context. Without them start fails
				// before any player exists.
				if (application == null) {
					// Skip, internal error
					return false;
				}
				if (!(application instanceof ApplicationAndroid)) {
					// Skip, internal error
					return false;
				}
				// Get context
				Context localContext = PlatformUtilities.getContext();
				if (localContext == null) {
					// Skip, internal error
					return false;
				}
			
				// Try to create player
				try {
					// Create Resource file URI
					String resourceUrl = "android.resource://" + localContext.getPackageName() + "/raw/" + assetFileName;
					
					// Predefine player completion runnable
					Runnable runnable = new Runnable() {
						// The callback reads the player field when playback completes, not when
						// the runnable is built. It fires only for automatic plays.
						@Override
						public void run() {
							// If notification player present
							if (notificationPlayer != null) {
								// Try to call callback
								try {
									notificationPlayer.onCompletion(player);
								}
								catch (Throwable e) {
									// Show internal error
									e.printStackTrace();
								}
							}
						}
					};

					// Create Android media player from resource
					MediaPlayer mediaPlayer = null;
					try {
						// MediaPlayer.create returns null when the resource cannot be opened. In
						// that case, or on any throw, the MediaManager path below is tried with
						// the same URL.
						mediaPlayer = MediaPlayer.create(localContext, Uri.parse(resourceUrl));
						// If media player created
						if (mediaPlayer != null) {
							// Create audio object in the activity context
							player = new Audio(AndroidImplementation.getActivity(), mediaPlayer, 
										null, runnable);
						}
					}
					catch (Throwable e) {
						// Show internal error
						e.printStackTrace();
						// Reset player
						player = null;
					}
						
					// If player not created yet create player from resource URI
					if (player == null) {
						// The completion runnable is passed only for automatic plays. An
						// IOException here is reported to the notification player with code 1 and
						// leaves no player.
						player = MediaManager.createMedia(resourceUrl, false, 
										(notificationPlayer == null ? null : runnable));
					}
				}
				catch (IOException error) {
					// If notification player present
					if (notificationPlayer != null) {
						// Call callback about error
						notificationPlayer.change(player, this, 1);
					}
					// Reset player
					player = null;
				}

				// If player not created
				if (player == null) {
					// Skip
					return false;
				}

				// If volume could not be set
				if (!setVolume(player, getVolume())) {
					// Skip
					close();
					// A player whose volume cannot be set is released, so no half-configured
					// player stays in the field.
					return false;
				}
				
			}

			// If player not exists anymore
			if (player == null) {
				// Skip starting
				return false;
			}
		}
		
		// Start the player
		try {
			// Give opportunity to start program
			Thread.sleep(0);
			
			// If player loaded and sound play at notification is turned ON
			if (player != null) {
				// Sound plays on a manual start (null argument) or when settings bit 2 is set.
				// Automatic starts also need bit 1, which is checked on entry. With bit 2 clear
				// the player stays null, but the inherited start still runs and true is returned.
				if ((notificationPlayer == null) || ((NotificationDataList.getInstance().getSettings() & NotificationDataList.ENABLED_SOUND) > 0)) {
					// Start player
					player.play();
				}
			}
			
			// Call inherited class method
			super.start(notificationPlayer);
			
			// Give opportunity to start program
			Thread.sleep(0);
			
			// Return result
			return true;
		}
		catch (Exception error) {
			// Any exception, including interruption of the yields, reports failure, and the
			// inherited start may not have run.
			return false;
		}
		
	}
	
	/**
	 * Update player volume
	 * @param player Player to update volume for
	 * @param newVolume New volume
	 * @return True if succeeded
	 */
	public static boolean setVolume(Media player, int newVolume) {
		
		// Check parameter
		if (player == null) {
			return false;
		}

		// Normalize value
		if (newVolume < VOLUME_MIN) {
			// Clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
			newVolume = VOLUME_MIN;
		}
		else if (newVolume > VOLUME_MAX) {
			newVolume = VOLUME_MAX;
		}
		
		// Process exception
		try {
			// Set new player volume
			player.setVolume(newVolume);
			// Return "OK"
			return true;
		}
		catch (Exception error) {
			return false;
		}
		
	}
	
	/**
	 * Stop reminding player
	 * @return True if succeeded
	 */
	@Override
	protected boolean stop() {
		// Clear all
		close();
		// Return "OK"
		return true;
	}

	/**
	 * Release given player
	 * @param player Player to release
	 * @return True if succeeded
	 */
	public static boolean deletePlayer(Media player) {
		// If player not allocated
		if (player == null) {
			// Return "OK"
			return true;
		}
		// Release player
		try {
			// Cleanup errors are swallowed. Releasing always reports success, and a null player
			// counts as already released.
			player.cleanup();
		}
		catch (Exception error) {
		}
		// Return "OK"
		return true;
	}

	/**
	 * Close reminding player
	 * @return True if succeeded
	 */
	protected boolean close() {
		// If player not allocated
		if (player == null) {
			// Return "OK"
			return true;
		}
		// Deallocate player
		try {
			// The field is cleared even if cleanup throws, so close can be called repeatedly.
			deletePlayer(player);
		}
		catch (Exception error) {
		}
		// Reset player
		player = null;
		// Return "OK"
		return true;
	}

	/**
	 * Clear notification data 
	 */
	@Override
	protected void clear() {
		// Close the player
		close();
	}
	
	/**
	 * Return notification volume
	 * @return Notification volume
	 */
	@Override
	public int getVolume() {
		return volume;
	}
	
	/**
	 * Set notification volume
	 * @param volume New notification volume
	 */
	@Override
	public void setVolume(int volume) {
		// Stored unclamped. Clamping happens only when the volume is applied to a player.
		this.volume = volume;
	}

	/**
	 * Check if media player is current player
	 * @param player Player to check if equal (or null if checking for active references)
	 * @return True if player is used by notification data
	 */
	@Override
	protected boolean isPlayerEqual(Media player) {
		// If checking for active references
		if (player == null) {
			// Return "No, not equal"
			return false;
		}
		else {
			// Return TRUE if players are equal
			return (player == this.player);
		}
	}

	/**
	 * Transform node data to list data
	 * @return Message node
	 */
	@Override
	public MessageNode serialize() {
		// The parent's node is returned unchanged, null included.
		MessageNode node = super.serialize();
		if (node == null) {
			return null;
		}
		return node;
	}

	/**
	 * Return sound type
	 * @return Sound type
	 */
	@Override
	protected int getSoundType() {
		// The form compares this value with 2 to select the "Standard" sound option.
		return SoundType.RESOURCE;
	}

}
