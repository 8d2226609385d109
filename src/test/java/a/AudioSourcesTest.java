/*
 * Checks that extraction returns the first http or https sound address and ignores relative paths
 * and non-sound extensions, and that a failed download gives null.
 */
package a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AudioSourcesTest {

	@Test
	void extractSourceFindsTheFirstSoundAddressOrNone() {
		assertEquals("https://x.com/a/b.MP3", AudioSources.extractSource(
				"<a href=\"http://x.com/a.html\"></a><audio src=\"https://x.com/a/b.MP3\"></audio> http://y.org/c.wav"));
		assertNull(AudioSources.extractSource("<audio src=\"/c.wav\"></audio> http://x.com/b.wavy"));
	}

	@Test
	void toFileIsNullWhenTheDownloadFails() {
		assertNull(AudioSources.toFile("http://localhost:1/a.wav"));
	}
}
