package com.ixberen.common.protocol.tools.MESSAGE_BUILDER;

import java.awt.FlowLayout;
import java.awt.GridLayout;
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
	 * Zero rows lets the grid grow with each added component, and two columns pair every label
	 * with its field.
	 */
	private GridLayout pnlFormLayout = new GridLayout(0, 2);
	private FlowLayout pnlButtonsLayout = new FlowLayout();
	/**
	 * A single column stacks the form panel above the button row in the order they are added.
	 */
	private GridLayout formLayout = new GridLayout(0, 1);

	public static void main(String args[]) {
		Main main = new Main();
		main.initGUI();
	}

	public void initGUI() {
		JFrame.setDefaultLookAndFeelDecorated(false);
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

		// Here the checkbox is added before its label, so it lands in the left column, unlike the
		// other rows.
		pnlForm.add(chkGenerateReply);
		pnlForm.add(lblGenerateReply);

		btnOk.addActionListener(e -> {
			String name = txtMessageName.getText(), constant = txtActionName.getText();
			try {
				write(name, "public static final byte " + constant + " = " + txtActionValue.getText() + ";\n\n\t", constant);
				if (chkGenerateReply.isSelected())
					write(name.replaceFirst("(Message)?(_V\\d+)?$", "ReplyMessage$2"), "", name + "." + constant);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		btnCancel.addActionListener(e -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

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
		File dir = new File(txtLocation.getText());
		dir.mkdirs();
		Files.writeString(new File(dir, name + ".java").toPath(), """
				package com.ixberen.common.protocol.data;

				import com.ixberen.common.protocol.Message;
				import com.ixberen.common.protocol.MessageHeader;

				import java.io.DataInputStream;
				import java.io.DataOutputStream;
				import java.io.IOException;

				public class %1$s extends MessageHeader implements Message {

					%2$spublic %1$s() {
						super();
						messageType = %3$s;
						protocolDescriptor = MessageHeader.PROTOCOL%4$s_DESCRIPTOR;
					}

					public void write(DataOutputStream dos) throws IOException {
						messageSize = 3;
						dos.writeShort(protocolDescriptor);
						dos.writeShort(messageSize);
						dos.writeByte(messageType);
					}

					public void read(DataInputStream dis) throws IOException {
						protocolDescriptor = dis.readShort();
						messageSize = dis.readShort();
						messageType = dis.readByte();
					}

					public String toString() {
						StringBuffer result = new StringBuffer("*%1$s ");
						result.append(protocolDescriptor);
						result.append("--");
						result.append(messageSize);
						result.append("--");
						result.append(messageType);
						result.append(" *");
						return result.toString();
					}
				}
				""".formatted(name, declaration, type, txtProtocolVersion.getText()));
	}
}
