/*
 * Starts a LocalFileServer_V2, takes the port it reports, and serves one temporary .mp3 file under
 * the key key1 through the returned EmbeddedServer. A plain HTTP GET with x=key1 must get 200,
 * audio/mpeg and the exact bytes. One with any other key must get 500.
 */
package org.lorvovia.embweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixberen.client.api.LocalFileServer_V2;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A file streamed by a device's file server over HTTP, as another device's player asks for it.
 */
public class EmbeddedServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servesTheFileForItsKeyAndRefusesAnother() throws Exception {
		File song = tmp.newFile("song.mp3");
		Files.write(song.toPath(), "ID3 tune".getBytes("UTF-8"));
		LocalFileServer_V2 fileServer = new LocalFileServer_V2();
		int port = fileServer.startListening(20000, false).getLocalPort();
		EmbeddedServer server = fileServer.createHttpStreamService(song, "key1");

		HttpURLConnection ok = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/d?x=key1").openConnection();
		assertEquals(200, ok.getResponseCode());
		assertEquals("audio/mpeg", ok.getContentType());
		try (InputStream in = ok.getInputStream()) {
			assertEquals("ID3 tune", new String(in.readAllBytes(), "UTF-8"));
		}

		HttpURLConnection wrong = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/d?x=other").openConnection();
		assertEquals(500, wrong.getResponseCode());
		// The refused request also ends the stream service, so its alive flag is false afterwards.
		assertFalse(server.alive);
	}
}
