/*
 * Audio stand-in for the device: Robolectric's SoundPool loads nothing from an asset file
 * descriptor. This shadow gives each such load its own sound id and records every sound played,
 * so the device can tell which sound the game played.
 */
package device;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {
	static final AtomicInteger nextSoundId = new AtomicInteger(1);
	/** Ids of the sounds played, oldest first. */
	static final List<Integer> played = new ArrayList<Integer>();

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		return nextSoundId.getAndIncrement();
	}

	@Override
	@Implementation(minSdk = 34)
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		synchronized(played) {
			played.add(soundID);
		}
		return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
	}
}
