/*
 * Builds the Message Generator's Swing form, fills its private text fields and reply checkbox by
 * reflection, and presses Ok. It then reads the two written sources, compiles them against
 * target/classes into a temporary folder, and loads them with a fresh class loader. The loaded
 * classes are checked for their constant, their wire bytes and their toString. The same form's
 * frame is then closed through Cancel.
 */
package com.ixberen.common.protocol.tools.MESSAGE_BUILDER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixberen.common.protocol.MessageHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Message Generator's form (it needs a display: Xvfb), filled in and Ok pressed: the message
 * and its reply are written, compile in com.ixberen.common.protocol.data and carry the constant and
 * descriptor asked for; Cancel closes the form.
 */
public class MainTest {

	/**
	 * JUnit makes a fresh temporary folder for each test and deletes it afterwards, so the sources
	 * and classes written here never outlive the run.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads a field of the form by name, whatever its access, through getDeclaredField and
	 * setAccessible. The unchecked cast defers any type mismatch to the caller's own cast, where
	 * it fails as a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Main main, String name) throws Exception {
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(main);
	}

	@Test
	public void okWritesTheMessageAndItsReplyAndCancelCloses() throws Exception {
		Main main = new Main();
		main.initGUI();
		// The data folder is only named under the temporary root, never made by the test; the
		// classes folder is created empty to receive the compiler's output.
		File data = new File(tmp.getRoot(), "src/com/ixberen/common/protocol/data"), classes = tmp.newFolder("classes");
		// Pairs of field name and text, so the loop below steps by two: form[0] names the field
		// and form[1] is its text, then form[2] and form[3], and so on.
		String[] form = { "txtMessageName", "PingMessage_V5", "txtActionName", "PING", "txtActionValue", "0x70",
				"txtProtocolVersion", "5", "txtLocation", data.getPath() };
		for (int i = 0; i < form.length; i += 2)
			((JTextField) field(main, form[i])).setText(form[i + 1]);
		((AbstractButton) field(main, "chkGenerateReply")).setSelected(true);
		((AbstractButton) field(main, "btnOk")).doClick();

		// The reply's name is the message's name with "Reply" inserted before "Message", since the
		// form only took PingMessage_V5.
		File message = new File(data, "PingMessage_V5.java"), reply = new File(data, "PingReplyMessage_V5.java");
		assertTrue(Files.readString(message.toPath()).contains("public class PingMessage_V5 extends MessageHeader"));
		// Zero is the compiler's success code; target/classes is resolved from the working
		// directory and supplies MessageHeader to the generated sources.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", "-d",
				classes.getPath(), message.getPath(), reply.getPath()));
		// A new loader over the output folder, so these classes are never confused with anything
		// already on the test's class path.
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() });
		// The action constant is a static byte field named after the action; 0x70 is 112 as a
		// byte.
		assertEquals((byte) 0x70, loader.loadClass("com.ixberen.common.protocol.data.PingMessage_V5").getField("PING").get(null));
		for (String name : new String[] { "PingMessage_V5", "PingReplyMessage_V5" }) {
			// Each generated class needs a public no-argument constructor, or newInstance fails
			// here.
			MessageHeader m = (MessageHeader) loader.loadClass("com.ixberen.common.protocol.data." + name).getConstructor().newInstance();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			m.write(new DataOutputStream(bytes));
			// Message and reply write the same five bytes; the last is the action value 112, and
			// the first two read big-endian give 88*256+95 = 22623, the first number toString
			// shows.
			assertEquals("[88, 95, 0, 3, 112]", Arrays.toString(bytes.toByteArray()));
			assertEquals("*" + name + " 22623--3--112 *", m.toString());
		}

		// The frame is found from the Cancel button, so no field naming the frame is needed.
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(field(main, "btnCancel"));
		// Closing is made to dispose the frame, so that after Cancel isDisplayable turns false.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		((AbstractButton) field(main, "btnCancel")).doClick();
		assertFalse(frame.isDisplayable());
	}
}
