/*
 * Stores backup schedules as one XML file per backup under a per-user "backups" folder, and reads
 * them back. Each create method builds the shared root (name, type, status "none", created,
 * startTime, entries) with createRootData, adds a schedule element whose child depends on the
 * kind, writes it with writeConf and then registers the data with the running Peer. loadBackups
 * parses each file in the folder and dispatches on the schedule's type attribute to a read method
 * that fills the common fields through readRootData. setFinished rewrites the status to
 * "finished", which readRootData turns into the executed flag. The folder path uses the running
 * Peer's user login, so file operations need a live Peer.
 */
package com.ixberen.client.api.backup;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.SettingsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public final class Backup {

	/**
	 * Folder name under "<software home>/<user login>/" that holds the backup XML files.
	 */
	public static final String	BKP_FOLDER	= "backups";

	private Backup() {
	}

	public static void main(String[] args) {
		File.listRoots();
	}

	/**
	 * The XML is written before the Peer is told; if the Peer call fails, the file stays on disk
	 * and loadBackups still returns it.
	 */
	public static void createOnce(OnceData onceData) {

		Element elRoot = createRootData(onceData.getName(),
				onceData.getType(), onceData.getTime(), onceData.getEntries());
		Document doc = elRoot.getOwnerDocument();

		// The type attribute written here is the value loadBackups switches on to pick readOnce,
		// readDaily, readMonthly or readWeekly.
		Element elS = doc.createElement("schedule");
		elS.setAttribute("type", onceData.getScheduleType());
		elRoot.appendChild(elS);

		Element el = doc.createElement("startDate");
		el.appendChild(doc.createTextNode("" + onceData.getDateStart()));
		elS.appendChild(el);

		printXmlBackupData(elRoot);
		// The file is named after the backup, so creating a backup with an existing name
		// overwrites its file.
		writeConf(elRoot, onceData.getName());

		try {
			Peer.getRunningInstance().addBackup(onceData);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same steps as createOnce; the schedule holds an "every" element that readDaily parses back
	 * as an int.
	 */
	public static void createDaily(DailyData dailyData) {

		Element elRoot = createRootData(dailyData.getName(),
				dailyData.getType(), dailyData.getTime(), dailyData.getEntries());
		Document doc = elRoot.getOwnerDocument();

		Element elS = doc.createElement("schedule");
		elS.setAttribute("type", dailyData.getScheduleType());
		elRoot.appendChild(elS);

		Element el = doc.createElement("every");
		el.appendChild(doc.createTextNode("" + dailyData.getRepeat()));
		elS.appendChild(el);

		printXmlBackupData(elRoot);
		writeConf(elRoot, dailyData.getName());

		try {
			Peer.getRunningInstance().addBackup(dailyData);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same steps as createOnce; the schedule holds a "startDay" element that readMonthly parses
	 * back as an int.
	 */
	public static void createMonthly(MonthlyData monthlyData) {
		
		Element elRoot = createRootData(monthlyData.getName(),
				monthlyData.getType(), monthlyData.getTime(), monthlyData.getEntries());
		Document doc = elRoot.getOwnerDocument();
		
		Element elS = doc.createElement("schedule");
		elS.setAttribute("type", monthlyData.getScheduleType());
		elRoot.appendChild(elS);
		
		Element el = doc.createElement("startDay");
		el.appendChild(doc.createTextNode("" + monthlyData.getDayOfMonth()));
		elS.appendChild(el);
		
		printXmlBackupData(elRoot);
		writeConf(elRoot, monthlyData.getName());
		
		try {
			Peer.getRunningInstance().addBackup(monthlyData);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Does nothing when the backup's file is missing. If loadBackupXML returned null,
	 * getDocumentElement throws NullPointerException, which the inner RuntimeException catch
	 * prints.
	 */
	public static void setFinished(String name) {
		try {

			File bkpFolder = getBackupFolder();
			File file = new File(bkpFolder, name + ".xml");
			if (file.exists()) {
				Document doc = loadBackupXML(file);
				try {
					Element root = doc.getDocumentElement();
					Node e = root.getElementsByTagName("status").item(0);
					root.removeChild(e);
					// The new status goes at the end of the root; readRootData finds it by tag
					// name, so its position does not matter.
					Element elStatus = doc.createElement("status");
					elStatus.appendChild(doc.createTextNode("finished"));
					root.appendChild(elStatus);
					
					writeConf(root, name);
						
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as createOnce; the schedule holds a "weeks" element that readWeekly keeps as
	 * text.
	 */
	public static void createWeekly(WeeklyData weeklyData) {

		Element elRoot = createRootData(weeklyData.getName(),
				weeklyData.getType(), weeklyData.getTime(), weeklyData.getEntries());
		Document doc = elRoot.getOwnerDocument();

		Element elS = doc.createElement("schedule");
		elS.setAttribute("type", weeklyData.getScheduleType());
		elRoot.appendChild(elS);

		Element el = doc.createElement("weeks");
		el.appendChild(doc.createTextNode("" + weeklyData.getWeeks()));
		elS.appendChild(el);

		printXmlBackupData(elRoot);
		writeConf(elRoot, weeklyData.getName());

		try {
			Peer.getRunningInstance().addBackup(weeklyData);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The root element is never appended to its Document; callers reach the document through
	 * getOwnerDocument, and writeConf serializes the element itself. Returns null when no
	 * DocumentBuilder can be configured.
	 */
	static Element createRootData(String name, String type,
			long startTime, File[] entries) {

		Element elRoot = null;
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();
			elRoot = doc.createElement("backup");

			Element elName = doc.createElement("name");
			elName.appendChild(doc.createTextNode(name));
			elRoot.appendChild(elName);

			Element elType = doc.createElement("type");
			elType.appendChild(doc.createTextNode(type));
			elRoot.appendChild(elType);
			
			Element elStatus = doc.createElement("status");
			elStatus.appendChild(doc.createTextNode("none"));
			elRoot.appendChild(elStatus);

			Element elSCreate = doc.createElement("created");
			// Creation time in epoch milliseconds, read back by readRootData into
			// creationTimeMills.
			elSCreate.appendChild(doc.createTextNode("" + System.currentTimeMillis()));
			elRoot.appendChild(elSCreate);

			Element elstartTime = doc.createElement("startTime");
			elstartTime.appendChild(doc.createTextNode(Long.toString(startTime)));
			elRoot.appendChild(elstartTime);

			Element elEntries = doc.createElement("entries");
			// Entries are stored as absolute paths; a DOMException on one entry drops only that
			// entry.
			for (int i = 0; i < entries.length; i++) {
				try {
					Element elEntry = doc.createElement("entry");
					elEntry.appendChild(doc.createTextNode(entries[i]
							.getAbsolutePath()));
					elEntries.appendChild(elEntry);
				} catch (DOMException e) {
					e.printStackTrace();
				}
			}

			elRoot.appendChild(elEntries);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return elRoot;

	}
	
	/**
	 * For software home "/opt/app" and login "user1" this is "/opt/app/user1/backups". A
	 * ConnectionException from Peer.getRunningInstance is passed to the caller.
	 */
	static File getBackupFolder() throws ConnectionException {
		return new File(SettingsManager.getSoftwareHome()+"/"+ Peer.getRunningInstance().getSettings().getUserLogin(), BKP_FOLDER);
	}

	/**
	 * Serializes elRoot to "<name>.xml" in the backup folder, creating the folder if needed. Every
	 * failure is printed and swallowed, so the caller cannot tell whether the file was written.
	 */
	static void writeConf(Element elRoot, String filename) {

		try {

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();

			DOMSource source = new DOMSource(elRoot);

			File bkpFolder = getBackupFolder();
			bkpFolder.mkdirs();
			
			File bkpFile = new File(bkpFolder, filename + ".xml");
			
			if (!bkpFile.exists()) 
				bkpFile.createNewFile();
			
			// FileOutputStream truncates an existing file, so a rewrite replaces the whole
			// content; the stream is closed in finally.
			FileOutputStream out = new FileOutputStream(bkpFile);
			try {

				StreamResult result = new StreamResult(out);

				transformer.transform(source, result);
			} finally {
				out.close();
			}

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes only the XML file; removing the scheduled job is done separately through
	 * BackupScheduler.deschedule.
	 */
	public static void removeBackup(String name) {
		try {
			File bkpFolder = getBackupFolder();
			File backpFile = new File(bkpFolder, name + ".xml");
			if (backpFile.exists())
				backpFile.delete();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty array when the folder can't be resolved or listFiles returns null. A
	 * RuntimeException while reading one file, such as a null document, a missing element or a bad
	 * number, drops only that file.
	 */
	public static BackupData[] loadBackups() {
		BackupData[] backups;

		File bkpFolder;
		try {
			bkpFolder = getBackupFolder();
		} catch (ConnectionException e1) {
			e1.printStackTrace();
			backups = new BackupData[0];
			return backups;
		}

		File[] files = bkpFolder.listFiles();

		if (files != null) {

			Vector items = new Vector();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					continue;
				Document document = loadBackupXML(files[i]);
				try {
					Element root = document.getDocumentElement();
					String type = root.getElementsByTagName("schedule").item(0)
							.getAttributes().getNamedItem("type").getNodeValue();
					// Any type other than "daily", "once" or "monthly" is read as weekly.
					if (type.equals("daily"))
						items.addElement(readDaily(root));
					else if (type.equals("once"))
						items.addElement(readOnce(root));
					else if (type.equals("monthly"))
						items.addElement(readMonthly(root));
					else
						items.addElement(readWeekly(root));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			backups = new BackupData[items.size()];
			items.copyInto(backups);

		} else {
			backups = new BackupData[0];
		}

		return backups;

	}

	/**
	 * Each read method takes the last child of its element as the Text node; a non-numeric value
	 * throws NumberFormatException, which loadBackups catches.
	 */
	public static DailyData readDaily(Element root) {

		DailyData data = new DailyData();

		readRootData(root, data);

		Text text = (Text) root.getElementsByTagName("every").item(0)
				.getLastChild();

		data.setRepeat(Integer.parseInt(text.getNodeValue()));

		return data;

	}

	public static OnceData readOnce(Element root) {

		OnceData data = new OnceData();

		readRootData(root, data);

		Text text = (Text) root.getElementsByTagName("startDate").item(0)
				.getLastChild();

		data.setDateStart(Long.parseLong(text.getNodeValue()));

		return data;

	}
	
	public static MonthlyData readMonthly(Element root) {

		MonthlyData data = new MonthlyData();

		readRootData(root, data);

		Text text = (Text) root.getElementsByTagName("startDay").item(0)
				.getLastChild();

		data.setDayOfMonth(Integer.parseInt(text.getNodeValue()));

		return data;

	}

	public static WeeklyData readWeekly(Element root) {

		WeeklyData data = new WeeklyData();

		readRootData(root, data);

		Text text = (Text) root.getElementsByTagName("weeks").item(0)
				.getLastChild();

		// Weeks are kept as the raw text written by createWeekly, with no parsing.
		data.setWeeks(text.getNodeValue());

		return data;

	}

	/**
	 * Fills the fields shared by all kinds. Only the status "finished" sets executed; "none"
	 * leaves the flag untouched.
	 */
	public static void readRootData(Element root, BackupData backupData) {

		NodeList list = root.getElementsByTagName("name");
		Text text = (Text) list.item(0).getLastChild();

		backupData.setName(text.getNodeValue());

		text = (Text) root.getElementsByTagName("startTime").item(0)
				.getLastChild();

		backupData.setTime(Long.valueOf(text.getNodeValue()));
		
		text = (Text) root.getElementsByTagName("created").item(0).getLastChild();
		
		backupData.setCreationTimeMills(Long.valueOf(text.getNodeValue()));

		text = (Text) root.getElementsByTagName("status").item(0)
				.getLastChild();
		
		if (text.getNodeValue().equals("finished"))
			backupData.setExecuted(true);

		backupData.setScheduleType(root.getElementsByTagName("schedule")
				.item(0).getAttributes().getNamedItem("type").getNodeValue());

		// Each child of "entries" is taken to be an entry element whose last child is its path
		// text, as createRootData writes them, so the array length equals the child count.
		NodeList entries = root.getElementsByTagName("entries").item(0)
				.getChildNodes();

		File[] fileEntries = new File[entries.getLength()];
		for (int i = 0; i < entries.getLength(); i++) {
			text = (Text) entries.item(i).getLastChild();
			fileEntries[i] = new File(text.getNodeValue());
		}

		backupData.setEntries(fileEntries);

	}

	/**
	 * Returns null on any parse, configuration or I/O error. DOCTYPE declarations are refused
	 * where the parser supports that feature, and the setting is skipped otherwise.
	 */
	static Document loadBackupXML(File file) {
		Document doc;

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setValidating(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);

			return doc;

		} catch (SAXException sxe) {
		} catch (ParserConfigurationException pce) {
		} catch (IOException ioe) {
		}

		return null;
	}

	static void printXmlBackupData(Node root) {

		printXmlBackupData(root, 0);

	}

	static void printXmlBackupData(Node node, int level) {

		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			printXmlBackupData(child, level + 1);
		}

	}

	public void schedule(CronBackup cronBackup) {
		
	}

}
