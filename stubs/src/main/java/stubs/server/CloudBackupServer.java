// Stand-in for the cloud backup server (BackupServer/*): a small working server on 127.0.0.1 that keeps each user's backups as versions in a folder.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The calls under /BackupServer/. A user is named by the Token (or User) query value; a call
 * without one answers 401. Backup takes a zip (a backupinfo.xml listing BackUpItems, and one
 * folder per item, named by its Url) and keeps it unpacked as a new version. RestoreList and
 * GetLastBackupInfo answer the newest item of each type as backupinfo.xml; Restore?Type=a,b
 * answers a zip of those items; GetBackupInfoList?Type=t lists the versions holding type t;
 * RestoreHistoryDataByType?Type=t&amp;FolderName=v answers type t of version v as a zip and
 * DeleteHistoryDataByType?Type=t&amp;FolderName=v1-v2 removes it from those versions. 204 means
 * no data. Start: new CloudBackupServer(folder, 0).start().
 */
public class CloudBackupServer {
    static final String INFO_XML = "backupinfo.xml";

    private final File root;
    private final HttpServer server;

    public CloudBackupServer(File root, int port) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/BackupServer/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public CloudBackupServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, e.g. "http://127.0.0.1:41234". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        byte[] body = new byte[0];
        try {
            Map<String, String> q = PcsServer.form(ex.getRequestURI().getRawQuery());
            byte[] in = PcsServer.readAll(ex.getRequestBody());
            // The Token (or User) value is not checked against any account. Any non-empty value
            // without '/' and not starting with '.' becomes the user's folder under root as it
            // stands, so each distinct value is its own user.
            String user = q.containsKey("Token") ? q.get("Token") : q.get("User");
            String call = ex.getRequestURI().getPath().substring("/BackupServer/".length());
            if (user == null || user.isEmpty() || user.contains("/") || user.startsWith(".")) {
                status = 401;
            } else {
                body = call(call, new File(root, user), q, in);
                status = body == null ? 204 : 200;
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = String.valueOf(e.getMessage()).getBytes("UTF-8");
        } catch (Exception e) {
            body = String.valueOf(e).getBytes("UTF-8");
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    /** The answer body, or null for "no data". */
    private synchronized byte[] call(String call, File userDir, Map<String, String> q, byte[] in) throws Exception {
        switch (call) {
            case "Backup":
                backup(userDir, in);
                return new byte[0];
            case "RestoreList":
            case "GetLastBackupInfo":
                Map<String, Element> latest = latestItems(userDir, null);
                return latest.isEmpty() ? null : toBytes(infoXml(latest.values()));
            case "Restore":
                return zip(latestItems(userDir, types(q)));
            case "GetBackupInfoList":
                return historyList(userDir, q.get("Type"));
            case "RestoreHistoryDataByType":
                return zip(itemsOf(new File(userDir, folder(q.get("FolderName"))), types(q)));
            case "DeleteHistoryDataByType":
                // FolderName is split on '-' into a list of version names, not a range: "a-b"
                // touches versions a and b only. A version left with no items is deleted entirely.
                for (String version : String.valueOf(q.get("FolderName")).split("-")) {
                    deleteItem(new File(userDir, folder(version)), q.get("Type"));
                }
                return new byte[0];
            default:
                throw new IllegalArgumentException("unknown call " + call);
        }
    }

    private static String folder(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
            throw new IllegalArgumentException("bad FolderName " + name);
        }
        return name;
    }

    private static List<String> types(Map<String, String> q) {
        String t = q.get("Type");
        if (t == null || t.isEmpty()) {
            throw new IllegalArgumentException("Type missing");
        }
        return Arrays.asList(t.split(","));
    }

    /** Unpacks the zip as a new version named by the time, after checking it holds its list. */
    private void backup(File userDir, byte[] zip) throws Exception {
        File version = new File(userDir, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        // A second backup within the same millisecond gets a trailing 0 and a third gets 00. Each
        // longer name sorts after its prefix, so versions() still orders them oldest first.
        while (version.exists()) {
            version = new File(userDir, version.getName() + "0");
        }
        version.mkdirs();
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
            File f = new File(version, e.getName());
            // the app's zip names its top folder "/"
            if (e.isDirectory() && f.getCanonicalPath().equals(version.getCanonicalPath())) {
                continue;
            }
            if (!f.getCanonicalPath().startsWith(version.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("bad entry " + e.getName());
            }
            if (e.isDirectory()) {
                f.mkdirs();
            } else {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), PcsServer.readAll(zin));
            }
        }
        if (!new File(version, INFO_XML).isFile()) {
            deleteTree(version);
            throw new IllegalArgumentException("no " + INFO_XML + " in the backup");
        }
    }

    /** The versions of the user, oldest first. */
    private static List<File> versions(File userDir) {
        File[] dirs = userDir.listFiles(File::isDirectory);
        List<File> list = new ArrayList<File>(dirs == null ? Arrays.<File>asList() : Arrays.asList(dirs));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** BackUpItems of one version by type, only the given types unless null. */
    private static Map<String, Element> itemsOf(File version, List<String> types) throws Exception {
        Map<String, Element> items = new LinkedHashMap<String, Element>();
        File xml = new File(version, INFO_XML);
        if (xml.isFile()) {
            NodeList list = parse(xml).getElementsByTagName("BackUpItem");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                String type = text(item, "Type");
                if (types == null || types.contains(type)) {
                    item.setUserData("dir", new File(version, text(item, "Url")), null);
                    items.put(type, item);
                }
            }
        }
        return items;
    }

    /** For each type, the item of the newest version that holds it. */
    private static Map<String, Element> latestItems(File userDir, List<String> types) throws Exception {
        Map<String, Element> items = new LinkedHashMap<String, Element>();
        for (File version : versions(userDir)) {
            // Versions are walked oldest first, and putAll overwrites by type, so each type ends
            // with the newest version's item. For example, if v1 holds contacts and sms and v2
            // holds only sms, contacts come from v1 and sms from v2.
            items.putAll(itemsOf(version, types));
        }
        return items;
    }

    private byte[] historyList(File userDir, String type) throws Exception {
        Document doc = newDocument();
        Element rootEl = doc.createElement("BackupInfoList");
        doc.appendChild(rootEl);
        add(doc, rootEl, "Type", type);
        int n = 0;
        for (File version : versions(userDir)) {
            Element item = itemsOf(version, Arrays.asList(String.valueOf(type))).get(type);
            if (item != null) {
                Element e = doc.createElement("BackupInfoDataItem");
                add(doc, e, "Date", text(item, "Time"));
                add(doc, e, "FolderName", version.getName());
                add(doc, e, "Number", text(item, "Number"));
                add(doc, e, "Size", text(item, "Size"));
                rootEl.appendChild(e);
                n++;
            }
        }
        return n == 0 ? null : toBytes(doc);
    }

    /** A zip of the items' folders with a backupinfo.xml listing them; null when there are none. */
    private static byte[] zip(Map<String, Element> items) throws Exception {
        if (items.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        zout.putNextEntry(new ZipEntry(INFO_XML));
        zout.write(toBytes(infoXml(items.values())));
        for (Element item : items.values()) {
            File dir = (File) item.getUserData("dir");
            addTree(zout, dir, dir.getName() + "/");
        }
        zout.close();
        return bytes.toByteArray();
    }

    /** Each folder gets its own entry before its files, as the app's unzip needs. */
    private static void addTree(ZipOutputStream zout, File dir, String prefix) throws IOException {
        zout.putNextEntry(new ZipEntry(prefix));
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addTree(zout, f, prefix + f.getName() + "/");
            } else {
                zout.putNextEntry(new ZipEntry(prefix + f.getName()));
                zout.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static void deleteItem(File version, String type) throws Exception {
        File xml = new File(version, INFO_XML);
        if (!xml.isFile()) {
            return;
        }
        Document doc = parse(xml);
        NodeList list = doc.getElementsByTagName("BackUpItem");
        for (int i = list.getLength() - 1; i >= 0; i--) {
            Element item = (Element) list.item(i);
            if (text(item, "Type").equals(type)) {
                deleteTree(new File(version, folder(text(item, "Url"))));
                item.getParentNode().removeChild(item);
            }
        }
        if (doc.getElementsByTagName("BackUpItem").getLength() == 0) {
            deleteTree(version);
        } else {
            FileOutputStream out = new FileOutputStream(xml);
            out.write(toBytes(doc));
            out.close();
        }
    }

    /** A backupinfo.xml of the given items, in the form the app writes. */
    private static Document infoXml(Iterable<Element> items) throws Exception {
        Document doc = newDocument();
        Element rootEl = doc.createElement("BackupListResult");
        doc.appendChild(rootEl);
        Element meta = doc.createElement("MetaProperties");
        rootEl.appendChild(meta);
        add(doc, meta, "ResultCode", "200");
        Element list = doc.createElement("BackUpList");
        rootEl.appendChild(list);
        int n = 0;
        for (Element item : items) {
            list.appendChild(doc.importNode(item, true));
            n++;
        }
        add(doc, meta, "BackUpCount", String.valueOf(n));
        return doc;
    }

    private static void add(Document doc, Element parent, String tag, String value) {
        Element e = doc.createElement(tag);
        e.appendChild(doc.createTextNode(value == null ? "" : value));
        parent.appendChild(e);
    }

    private static String text(Element parent, String tag) {
        Node n = parent.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static Document parse(File xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(xml);
    }

    private static byte[] toBytes(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
