// Stand-in for the SCS phone book server, written from DirectoryManager's calls. GET /phonebook with HTTP Basic
// auth answers the phone book XML of a data file (stubs/phonebook.xml: <phonebook><entry> with first-name,
// last-name, number and <contact-information> homePhoneNumber, cellPhoneNumber, emailAddress,
// alternateEmailAddress, imId). The file is re-read when it changes, so an edit shows as a new directory version
// in the bot. The user must be "superadmin" or the number of an entry of the file, the password the shared
// secret: 401 otherwise; 500 when the file can't be read or parsed; 405 for other methods.
package org.renratro.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PhoneBookStub {
    static final String PATH = "/phonebook";

    private final HttpServer m_server;
    private final File m_dataFile;
    private final String m_sharedSecret;
    private long m_loadedModified = -1;
    private long m_loadedLength = -1;
    private byte[] m_xml;
    private Set<String> m_numbers;

    private PhoneBookStub(int port, File dataFile, String sharedSecret) throws IOException {
        m_dataFile = dataFile;
        m_sharedSecret = sharedSecret;
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext(PATH, this::handle);
        m_server.start();
    }

    public static PhoneBookStub start(int port, File dataFile, String sharedSecret) throws IOException {
        return new PhoneBookStub(port, dataFile, sharedSecret);
    }

    public void stop() {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
    }

    private void reload() throws Exception {
        if (m_dataFile.lastModified() == m_loadedModified && m_dataFile.length() == m_loadedLength) {
            return;
        }
        long modified = m_dataFile.lastModified();
        long length = m_dataFile.length();
        byte[] xml = Files.readAllBytes(m_dataFile.toPath());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList entries = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("entry");
        Set<String> numbers = new HashSet<String>();
        for (int i = 0; i < entries.getLength(); i++) {
            NodeList number = ((Element) entries.item(i)).getElementsByTagName("number");
            if (number.getLength() > 0) {
                numbers.add(number.item(0).getTextContent().trim());
            }
        }
        m_xml = xml;
        m_numbers = numbers;
        m_loadedModified = modified;
        m_loadedLength = length;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            StubLauncher.reply(exchange, 405, exchange.getRequestMethod() + " not allowed\n");
            return;
        }
        try {
            reload();
        } catch (Exception e) {
            StubLauncher.reply(exchange, 500, "phone book " + m_dataFile + " unreadable: " + e + "\n");
            return;
        }
        String[] auth = StubLauncher.basicAuth(exchange);
        if (auth == null || !auth[1].equals(m_sharedSecret)
                || !(auth[0].equals("superadmin") || m_numbers.contains(auth[0]))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"phonebook\"");
            StubLauncher.reply(exchange, 401, "unauthorized\n");
            return;
        }
        StubLauncher.reply(exchange, 200, "application/xml", m_xml);
    }
}
