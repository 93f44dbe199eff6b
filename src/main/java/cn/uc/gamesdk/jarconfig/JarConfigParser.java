/*
 * Reads a config file, passes its bytes through ContentDecoder, and walks the resulting XML with a
 * pull parser to fill two maps plus a minimum-space value. Each jarApi tag maps a Commands
 * constant to an entry name, and each entry tag maps that name to a class and jar pair. The
 * project tag sets minSpace and writes the version into the shared SdkInfo.version, which
 * getVersion reads back. Callers must run loadConfig before the map getters, which return null
 * until a non-empty path is loaded.
 */
package cn.uc.gamesdk.jarconfig;

import cn.uc.gamesdk.util.IoUtil;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.iface.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JarConfigParser {
	private static final String LOG_TAG = "JarEntryParser";
	private static final String PROJECT_TAG = "project";
	private static final String VERSION_ATTR = "ve";
	private static final String MIN_SPACE_ATTR = "minspace";
	private static final String JAR_API_TAG = "jarApi";
	private static final String JAR_API_NAME_ATTR = "name";
	private static final String ENTRY_TAG = "entry";
	private static final String JAR_API_ENTRY_ATTR = "entry";
	private static final String ENTRY_NAME_ATTR = "name";
	private static final String ENTRY_CLASS_ATTR = "entryclass";
	private static final String ENTRY_JAR_ATTR = "entryjar";
	/**
	 * Values here are entry names, meant to be looked up as keys in entries; nothing checks that a
	 * matching entry tag exists.
	 */
	private HashMap<Commands, String> commandEntries;// <接口名,入口名>
	private LinkedHashMap<String, JarEntry> entries;// <入口名,jar信息实体>
	/**
	 * Stays at 2 unless a project tag carries minspace, and is not reset between loads, so a later
	 * file without the attribute keeps the earlier value.
	 */
	private int minSpace = 2;

	public class JarEntry {
		public String entryClass;
		public String entryJar;
	}

	/**
	 * Any read failure, including a missing file, surfaces as a new IOException whose message
	 * replaces the original cause.
	 */
	private String readFile(String path) throws IOException {
		try {
			/** 读取文件内容并解码为字符串 **/
			byte encryXMLContent[] = IoUtil
					.readBytes(new FileInputStream(new File(path)));

			String resultStr = cn.uc.gamesdk.util.codec.ContentDecoder.decode(encryXMLContent);
			return resultStr;
		} catch (FileNotFoundException e) {
			throw new IOException("找不到XML文件或文件不可读");
		} catch (IOException e) {
			throw new IOException("entry.xml读取错误");
		}
	}

	public int getMinSpace() {
		return minSpace;
	}

	/**
	 * 载入配置文件，解析版本号，命令入口，Jar入口
	 * 
	 * @param path
	 *            配置文件路径
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void loadConfig(String path) throws IOException,
			XmlPullParserException {
		// An empty path leaves both maps and minSpace exactly as a previous call left them.
		if (!StringUtil.isEmpty(path)) {
			this.commandEntries = new HashMap<Commands, String>();
			this.entries = new LinkedHashMap<String, JarEntry>();
			String _content = readFile(path);
			if (_content != null) {
				try {

					/** 以XML解析的方式 **/
					XmlPullParserFactory pullFactory = XmlPullParserFactory
							.newInstance();
					pullFactory.setValidating(false);
					XmlPullParser xpp = pullFactory.newPullParser();
					xpp.setInput(new StringReader(_content));

					// 节点类型int指定如下选项：
					// * START_DOCUMENT
					// * END_DOCUMENT
					// * START_TAG
					// * END_TAG
					// * TEXT
					int eventType = -1;
					String _tag;
					// 通过循环，把Event推前，直到取到End_Document为止
					while (eventType != XmlPullParser.END_DOCUMENT) {
						// 遇到TAG
						if (eventType == XmlPullParser.START_TAG) {
							_tag = xpp.getName();
							// 寻找版本号
							if (PROJECT_TAG.equals(_tag)) {
								String version = xpp.getAttributeValue(null,
										VERSION_ATTR);
								String minSpace = xpp.getAttributeValue(null,
										MIN_SPACE_ATTR);
								// A non-numeric value throws NumberFormatException, which neither
								// catch below intercepts.
								if (minSpace != null) {
									this.minSpace = Integer.parseInt(minSpace);
								}
								// A project tag without ve sets the shared version to null.
								cn.uc.gamesdk.config.SdkInfo.version = version;
							}
							// 寻找接口的入口class
							else if (JAR_API_TAG.equals(_tag)) {
								String _apiName = xpp.getAttributeValue(null,
										JAR_API_NAME_ATTR);
								String _entryName = xpp.getAttributeValue(null,
										JAR_API_ENTRY_ATTR);
								// This exception is caught below and rethrown with the generic
								// parse message.
								if (Commands.getCommand(_apiName) == null) {
									throw new XmlPullParserException("找不到配置文件定义的接口,配置文件错误");
								} else {
									commandEntries.put(
											Commands.getCommand(_apiName),
											_entryName);
								}
							}// 寻找Jar入口控制类的入口
							else if (ENTRY_TAG.equals(_tag)) {
								JarEntry newEntryClass = new JarEntry();
								String _entryClass = xpp.getAttributeValue(
										null, ENTRY_NAME_ATTR);

								String _className = xpp.getAttributeValue(null,
										ENTRY_CLASS_ATTR);
								String _jarName = xpp.getAttributeValue(null,
										ENTRY_JAR_ATTR);
								{
									newEntryClass.entryClass = _className;
									newEntryClass.entryJar = _jarName;
									// A repeated entry name replaces the earlier value but keeps
									// its first position in the LinkedHashMap order.
									entries.put(_entryClass, newEntryClass);
								}

							}
						}
						eventType = xpp.next();
					}
				}
				catch (IOException ioe) {
					throw new IOException("读取Jar配置文件出错");
				} catch (XmlPullParserException ppe) {
					throw new XmlPullParserException("解析Jar配置文件出错");
				}
			}
		}
	}

	public HashMap<Commands, String> getCommandEntries() {
		return commandEntries;
	}

	public LinkedHashMap<String, JarEntry> getEntries() {
		return entries;
	}

	public String getVersion() {
		return cn.uc.gamesdk.config.SdkInfo.version;
	}
}
