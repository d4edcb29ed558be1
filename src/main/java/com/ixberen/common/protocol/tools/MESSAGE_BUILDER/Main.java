/*
 * A small Swing form that writes Java source for header-only protocol message classes into a
 * folder on disk. The OK button reads the text fields and calls write once for the request class.
 * When the checkbox is ticked it calls write a second time for a matching reply class. write fills
 * a fixed template whose generated write and read move only the descriptor, the size and the type.
 */
package com.ixberen.common.protocol.tools.MESSAGE_BUILDER;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class Main {

	private JFrame frame;
	private JLabel lblMessageName = new JLabel("Message name:");
	private JLabel lblActionName = new JLabel("Constant name:");
	private JLabel lblActionValue = new JLabel("Constant value: ");
	private JLabel lblProtocolVersion = new JLabel("Protocol version:");
	private JLabel lblGenerateReply = new JLabel("Generate reply message");
	private JLabel lblLocation = new JLabel("Create on:");

	private JTextField txtMessageName = new JTextField();
	private JTextField txtActionName = new JTextField();
	private JTextField txtActionValue = new JTextField();
	private JTextField txtProtocolVersion = new JTextField();
	private JTextField txtLocation = new JTextField("c:/temp/ifolder_generated_messages");
	private JCheckBox chkGenerateReply = new JCheckBox();

	private JPanel pnlForm = new JPanel();
	private JPanel pnlButtons = new JPanel();

	private JButton btnOk = new JButton("Ok");
	private JButton btnCancel = new JButton("Cancel");

	/**
	 * A GridLayout with zero rows and two columns grows by one row for every two components, so
	 * each label sits beside its field.
	 */
	private GridLayout pnlFormLayout = new GridLayout(0, 2);
	private FlowLayout pnlButtonsLayout = new FlowLayout();
	private GridLayout formLayout = new GridLayout(0, 1);

	public static void main(String args[]) {
		Main main = new Main();
		main.initGUI();
	}

	public void initGUI() {
		JFrame.setDefaultLookAndFeelDecorated(false);
		// The frame is a local variable, and the Cancel listener captures it.
		JFrame frame = new JFrame("Message Generator v1.0 by Sample Author");

		frame.getContentPane().setLayout(formLayout);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		pnlForm.setSize(200, 300);
		pnlForm.setLayout(pnlFormLayout);

		pnlForm.add(lblMessageName);
		pnlForm.add(txtMessageName);

		pnlForm.add(lblActionName);
		pnlForm.add(txtActionName);

		pnlForm.add(lblActionValue);
		pnlForm.add(txtActionValue);

		pnlForm.add(lblProtocolVersion);
		pnlForm.add(txtProtocolVersion);

		pnlForm.add(lblLocation);
		pnlForm.add(txtLocation);

		// Here the checkbox is added before its label, so the checkbox lands in the left column.
		pnlForm.add(chkGenerateReply);
		pnlForm.add(lblGenerateReply);

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = txtMessageName.getText(), constant = txtActionName.getText();
				try {
					// The request class carries its own constant: the typed name and value are
					// pasted verbatim into the source just ahead of the constructor, and its
					// messageType points at that constant.
					write(name, "public static final byte " + constant + " = " + txtActionValue.getText() + ";\n\n\t", constant);
					// The reply name swaps a trailing "Message" for "ReplyMessage" and keeps any
					// version suffix, so "PingMessage_V4" gives "PingReplyMessage_V4" and "Ping"
					// gives "PingReplyMessage". The reply declares no constant and reuses the
					// request's constant as "PingMessage_V4.PING".
					if (chkGenerateReply.isSelected())
						write(name.replaceFirst("(Message)?(_V\\d+)?$", "ReplyMessage$2"), "", name + "." + constant);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sending WINDOW_CLOSING behaves as if the user closed the window, so
				// EXIT_ON_CLOSE ends the program.
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});

		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);

		frame.getContentPane().add(pnlForm);
		frame.getContentPane().add(pnlButtons);

		frame.setSize(400, 300);
		frame.setVisible(true);
	}

	/**
	 * Writes a header-only message class of com.ixberen.common.protocol.data into the "Create on"
	 * folder, its messageType the given constant and its descriptor the given protocol version's.
	 */
	private void write(String name, String declaration, String type) throws IOException {
		// The result of mkdirs is not checked, so a folder that cannot be created only shows up
		// when writeString fails.
		File dir = new File(txtLocation.getText());
		dir.mkdirs();
		StringBuffer source = new StringBuffer();
		source.append("package com.ixberen.common.protocol.data;\n");
		source.append("\n");
		source.append("import com.ixberen.common.protocol.Message;\n");
		source.append("import com.ixberen.common.protocol.MessageHeader;\n");
		source.append("\n");
		source.append("import java.io.DataInputStream;\n");
		source.append("import java.io.DataOutputStream;\n");
		source.append("import java.io.IOException;\n");
		source.append("\n");
		source.append("public class " + name + " extends MessageHeader implements Message {\n");
		source.append("\n");
		// declaration is either empty or ends in a newline and a tab, so the constructor stays
		// indented in both cases.
		source.append("\t" + declaration + "public " + name + "() {\n");
		source.append("\t\tsuper();\n");
		source.append("\t\tmessageType = " + type + ";\n");
		// The version text becomes part of a constant name, so "4" yields
		// MessageHeader.PROTOCOL4_DESCRIPTOR.
		source.append("\t\tprotocolDescriptor = MessageHeader.PROTOCOL" + txtProtocolVersion.getText() + "_DESCRIPTOR;\n");
		source.append("\t}\n");
		source.append("\n");
		source.append("\tpublic void write(DataOutputStream dos) throws IOException {\n");
		// The generated frame is only 2+2+1 bytes of header, and its messageSize is fixed at 3.
		source.append("\t\tmessageSize = 3;\n");
		source.append("\t\tdos.writeShort(protocolDescriptor);\n");
		source.append("\t\tdos.writeShort(messageSize);\n");
		source.append("\t\tdos.writeByte(messageType);\n");
		source.append("\t}\n");
		source.append("\n");
		source.append("\tpublic void read(DataInputStream dis) throws IOException {\n");
		source.append("\t\tprotocolDescriptor = dis.readShort();\n");
		source.append("\t\tmessageSize = dis.readShort();\n");
		source.append("\t\tmessageType = dis.readByte();\n");
		source.append("\t}\n");
		source.append("\n");
		source.append("\tpublic String toString() {\n");
		source.append("\t\tStringBuffer result = new StringBuffer(\"*" + name + " \");\n");
		source.append("\t\tresult.append(protocolDescriptor);\n");
		source.append("\t\tresult.append(\"--\");\n");
		source.append("\t\tresult.append(messageSize);\n");
		source.append("\t\tresult.append(\"--\");\n");
		source.append("\t\tresult.append(messageType);\n");
		source.append("\t\tresult.append(\" *\");\n");
		source.append("\t\treturn result.toString();\n");
		source.append("\t}\n");
		source.append("}\n");
		// Files.writeString with no options creates the file or truncates an existing one, so
		// running the tool again replaces earlier output of the same name.
		Files.writeString(new File(dir, name + ".java").toPath(), source.toString());
	}
}
